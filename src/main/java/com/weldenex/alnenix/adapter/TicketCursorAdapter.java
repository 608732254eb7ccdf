/*
 * Binds each row of a ticket cursor into a list item that shows the ticket id, creation time,
 * service name, patient details, a service background image and a three-step progress tracker.
 * newView inflates the row layout and stores a ViewHolder as the view's tag. bindView, which also
 * receives recycled views, reads that holder back, so every view it gets must have come from
 * newView. bindView reads cursor columns by name, chooses a remote image by numeric service id and
 * loads it through loadImage. It then passes the status text to setStatus, which sets the icons
 * and labels of the tracker. The fields service and serviceId are overwritten on every bind and
 * keep only the last bound row's values.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.utils.Utils;

/**
 * {@link TicketCursorAdapter} exposes a list of  ticket
 * from a {@link Cursor}.
 */
public class TicketCursorAdapter extends CursorAdapter {
    /**
     * Replaced from the "service" column on every bindView call, so the initial "NA" is never what
     * a row displays.
     */
    String service = "NA";
    /**
     * Parsed from "service_id" in bindView and used only to choose the background image for that
     * row.
     */
    int serviceId;
    private static final String TAG ="TicketCursorAdapter";
    /**
     * newView inflates with this stored context, and loadImage builds its Picasso requests with
     * it, rather than using the context passed into each call.
     */
    private Context context;

    public TicketCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
    }

    /*
        This is where we fill-in the views with the contents of the cursor.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is set in newView, and CursorAdapter hands bindView only views that newView
        // created, so this cast holds.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String patient = cursor.getString(cursor.getColumnIndex("patient_name"));
        String status = cursor.getString(cursor
                .getColumnIndex("ticket_status"));

        // A non-numeric service id makes parseInt throw. The fallback 4048 matches none of the ids
        // checked below, so such rows take the final else and get no background.
        try {
            serviceId = Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("service_id")));
        }catch (Exception e){
            serviceId = 4048;
        }

        String ticketId = cursor.getString(cursor
                .getColumnIndex("request_id"));
        String gender = cursor.getString(cursor
                .getColumnIndex("gender"));
        String age = cursor.getString(cursor
                .getColumnIndex("age"));
        String dateTime = cursor.getString(cursor
                .getColumnIndex("created"));

        // read but not shown
        cursor.getString(cursor
                .getColumnIndex("date"));
        cursor.getString(cursor
                .getColumnIndex("time"));

        service = cursor.getString(cursor
                .getColumnIndex("service"));

        viewHolder.appointmentDateTv.setText(Utils.formatDateTime(dateTime));
        viewHolder.appointmentIdTv.setText(ticketId);

        // A blank or whitespace-only name, such as "  ", trims to length 0 and is shown as "NA".
        if (service.trim().length()>0){
            viewHolder.serviceName.setText(service);
        }else {
            viewHolder.serviceName.setText("NA");
        }
        // The age is compared with the literal text "null". For example, patient "A", gender "F"
        // and age "30" give "A" and then "(F,30)" on the next line, while an age of "null" gives
        // "(F)".
        if (!age.equalsIgnoreCase("null")){
            viewHolder.patientName.setText(patient+"\n"+"("+gender+","+age+")");
        }else {
            viewHolder.patientName.setText(patient+"\n"+"("+gender+")");
        }

        // Each id, or pair of ids, maps to one remote image, and every id outside this list takes
        // the final else.
        if (serviceId == 4084){
            loadImage("https://media.app.example/service_images/Eldercare.jpg",viewHolder.ticketBackground);
        }else if (serviceId == 7 || serviceId == 8){
            loadImage("https://media.app.example/service_images/Nursing.jpg",viewHolder.ticketBackground);
        }else if (serviceId == 35 || serviceId == 36){
            loadImage("https://media.app.example/service_images/Attendant.jpg",viewHolder.ticketBackground);
        }else if (serviceId == 4107){
            loadImage("https://media.app.example/service_images/Vaccination.jpg",viewHolder.ticketBackground);
        }else if (serviceId == 51){
            loadImage("https://media.app.example/service_images/Postnatal.jpg",viewHolder.ticketBackground);
        }else if (serviceId == 66){
            loadImage("https://media.app.example/service_images/equipments.jpg",viewHolder.ticketBackground);
        }else if (serviceId == 4310){
            loadImage("https://media.app.example/service_images/surgery.jpg",viewHolder.ticketBackground);
        }else if (serviceId == 3){
            loadImage("https://media.app.example/service_images/Doctor.jpg",viewHolder.ticketBackground);
        }else if (serviceId == 71){
            loadImage("https://media.app.example/service_images/Lab-tests.jpg",viewHolder.ticketBackground);
        }else {
            // Rows are recycled, so a Picasso load started for an earlier row could still finish
            // into this ImageView. Cancelling it before clearing the image stops the old picture
            // from appearing on this row.
            Picasso.with(context).cancelRequest(viewHolder.ticketBackground);
            viewHolder.ticketBackground.setImageDrawable(null);
        }

        // Runs last so the tracker is reset on every bind, including for recycled views.
        setStatus(status, viewHolder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list itself adds the returned row; the parent is
        // passed only so the layout parameters resolve.
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_request, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;

    }

    /**
     * Caches the row's child views so bindView does not call findViewById on every bind. setStatus
     * fills the three step text and icon pairs.
     */
    public class ViewHolder {
        TextView appointmentIdTv;
        TextView appointmentDateTv;
        ImageView ticketBackground;
        TextView patientName;
        TextView stepOneTv;
        TextView stepTwoTv;
        TextView stepThreeTv ;
        TextView serviceName;
        ImageView stepOneIv;
        ImageView stepTwoIv ;
        ImageView stepThreeIv;



        public ViewHolder(View view) {
            appointmentIdTv = (TextView) view.findViewById(R.id.appointment_id);
            appointmentDateTv = (TextView) view.findViewById(R.id.appointment_date);
            ticketBackground = (ImageView) view.findViewById(R.id.service_image);
            patientName = (TextView) view.findViewById(R.id.patient_name);
            serviceName = (TextView) view.findViewById(R.id.service_name);
            stepOneTv = (TextView) view.findViewById(R.id.stepOneText);
            stepTwoTv = (TextView) view.findViewById(R.id.steptwoText);
            stepThreeTv = (TextView) view.findViewById(R.id.stepThreeText);
            stepOneIv = (ImageView) view.findViewById(R.id.ivCheckPointOne);
            stepTwoIv = (ImageView) view.findViewById(R.id.ivCheckPointtwo);
            stepThreeIv = (ImageView) view.findViewById(R.id.ivCheckPointThree);
        }
    }

    /**
     * fit() resizes the image to the ImageView's measured size, and centerInside keeps the whole
     * image visible. The placeholder shows while the image loads and again if the download fails.
     */
    public void loadImage(String url, ImageView pImageView) {

        Picasso.with(context)
                .load(url)
                .fit()
                .centerInside()
                .placeholder(R.drawable.placeholder_bg)
                .error(R.drawable.placeholder_bg)
                .into(pImageView);

    }

    /**
     * Matches the status without regard to case and sets the three step icons and labels. For
     * example, "processing" marks step one done, step two active and step three pending-next. Any
     * status not listed below gets the same layout as "Requested".
     */
    private void setStatus(String status, ViewHolder holder){

            if (status.equalsIgnoreCase("Requested")){
                holder.stepOneIv.setImageResource(R.drawable.ic_active);
                holder.stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
                holder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);

                holder.stepOneTv.setText("Requested");
                holder.stepTwoTv.setText("Processing");
                holder.stepThreeTv.setText("Completed");
            }else if (status.equalsIgnoreCase("Processing")){
                holder.stepOneIv.setImageResource(R.drawable.ic_action_done);
                holder.stepTwoIv.setImageResource(R.drawable.ic_active);
                holder.stepThreeIv.setImageResource(R.drawable.ic_action_pending_next);

                holder.stepOneTv.setText("Requested");
                holder.stepTwoTv.setText("Processing");
                holder.stepThreeTv.setText("Completed");
            }else if (status.equalsIgnoreCase("Completed")){
                holder.stepOneIv.setImageResource(R.drawable.ic_action_done);
                holder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
                holder.stepThreeIv.setImageResource(R.drawable.ic_active);

                holder.stepOneTv.setText("Requested");
                holder.stepTwoTv.setText("Processing");
                holder.stepThreeTv.setText("Completed");
            }else if (status.equalsIgnoreCase("Appointment booked")){

                // Uses the same icons as "Completed" but replaces the third label with
                // "Appointment booked".
                holder.stepOneIv.setImageResource(R.drawable.ic_action_done);
                holder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
                holder.stepThreeIv.setImageResource(R.drawable.ic_active);

                holder.stepOneTv.setText("Requested");
                holder.stepTwoTv.setText("Processing");
                holder.stepThreeTv.setText("Appointment booked");
            }else if (status.equalsIgnoreCase("Wrongly registered")){
                //Wrongly registered
                holder.stepOneIv.setImageResource(R.drawable.ic_action_done);
                // All three steps are marked done and none is active, which differs from
                // "Completed", where the third step shows as active.
                holder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
                holder.stepThreeIv.setImageResource(R.drawable.ic_action_done);
                holder.stepOneTv.setText("Requested");
                holder.stepTwoTv.setText("Processing");
                holder.stepThreeTv.setText("Completed");
            }else if (status.equalsIgnoreCase("Sales Done Cross Sale")){
                holder.stepOneIv.setImageResource(R.drawable.ic_action_done);
                holder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
                holder.stepThreeIv.setImageResource(R.drawable.ic_action_done);
                holder.stepOneTv.setText("Requested");
                holder.stepTwoTv.setText("Processing");
                holder.stepThreeTv.setText("Completed");
            }else {
                // Identical to the "Requested" branch, so unknown statuses show as just requested.
                holder.stepOneIv.setImageResource(R.drawable.ic_active);
                holder.stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
                holder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);

                holder.stepOneTv.setText("Requested");
                holder.stepTwoTv.setText("Processing");
                holder.stepThreeTv.setText("Completed");
            }

    }

}
