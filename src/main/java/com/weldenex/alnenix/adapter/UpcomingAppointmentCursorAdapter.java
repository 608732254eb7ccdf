/*
 * Shows one appointment per cursor row as a list item with text, a service image, a four-step
 * progress strip and a call button. newView inflates the row and stores a ViewHolder of its child
 * views as the view's tag. bindView reads that holder back to fill the row. bindView sets the
 * clinician label before calling setStatus, and setStatus reads that label back, so the order of
 * those steps matters. Service images go through loadImage, which uses Picasso. The call button
 * sends an analytics event, then either dials directly or asks the fragment to request the phone
 * permission.
 */
package com.weldenex.alnenix.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.UpcomingAppointmentFragment;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

/**
 * Binds each appointment row from the cursor. Patient name, gender and age come from
 * App.getCurrentUser(), not the cursor, so every row shows the same patient.
 */
public class UpcomingAppointmentCursorAdapter extends CursorAdapter {

    private static final String TAG = "TicketCursorAdapter";


    /**
     * Kept from the constructor and used by newView and loadImage; the call listener in bindView
     * uses bindView's own context parameter, which shadows this field.
     */
    private Context context;

    public UpcomingAppointmentCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false applies the layout's params while leaving the
        // list to attach the row itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_appointment, parent, false);
        UpcomingAppointmentCursorAdapter.ViewHolder viewHolder = new UpcomingAppointmentCursorAdapter.ViewHolder(view);
        // bindView casts this tag back to a ViewHolder, so only rows made here can be bound, and
        // recycled rows skip the findViewById lookups.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {


        final UpcomingAppointmentCursorAdapter.ViewHolder viewHolder = (UpcomingAppointmentCursorAdapter.ViewHolder) view.getTag();

        String patient = App.getCurrentUser().getName();
        // Columns are found by name on every bind, so the cursor must carry status, appointmentId,
        // startDateTime, clinician_number, service, servedby and rating.
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String appointmentId = cursor.getString(cursor.getColumnIndex("appointmentId"));
        String gender = App.getCurrentUser().getGender();
        String age = App.getCurrentUser().getAge();
        String dateTime = cursor.getString(cursor.getColumnIndex("startDateTime"));

        cursor.getString(cursor.getColumnIndex("clinician_number"));

        final String service = cursor.getString(cursor.getColumnIndex("service"));

        final String clinician = cursor.getString(cursor.getColumnIndex("servedby"));

        String rating = cursor.getString(cursor.getColumnIndex("rating"));

        viewHolder.appointmentDateTv.setText(Utils.formatDateTime(dateTime));

        viewHolder.appointmentIdTv.setText(appointmentId);
        viewHolder.serviceName.setText(service);
        // Name, gender and age are joined on two lines, e.g. "P", "F", "34" gives "P" then
        // "(F,34)".
        viewHolder.patientName.setText(patient + "\n(" + gender + "," + age + ")");

        // Matches the text "null" in any case, not a Java null; a null clinician goes to the else
        // branch. This label is read again by setStatus and decides the number the call button
        // dials.
        if ("null".equalsIgnoreCase(clinician)) {
            viewHolder.clinicianName.setText("Unassigned");
        } else {
            viewHolder.clinicianName.setText(clinician);
        }

        // Utils.getServiceID is asked again for each test, in this order: 2, 71, 7 or 8, 35 or 36,
        // then 1, each picking a remote image; 7, 8 and 1 share the same image, and any other ID
        // gets the local my_account drawable.
        if (Utils.getServiceID(service) == 2) {
            loadImage("https://media.homecare.example/service_images/Physiotherapy.jpg", viewHolder.appointmentBackground);
        } else if (Utils.getServiceID(service) == 71) {
            loadImage("https://media.homecare.example/service_images/Lab-tests.jpg", viewHolder.appointmentBackground);
        } else if (Utils.getServiceID(service) == 7 || Utils.getServiceID(service) == 8) {
            loadImage("https://media.homecare.example/service_images/Nursing.jpg", viewHolder.appointmentBackground);
        } else if (Utils.getServiceID(service) == 35 || Utils.getServiceID(service) == 36) {
            loadImage("https://media.homecare.example/service_images/Attendant.jpg", viewHolder.appointmentBackground);
        } else if (Utils.getServiceID(service) == 1|| Utils.getServiceID(service) == 1){
            loadImage("https://media.homecare.example/service_images/Nursing.jpg", viewHolder.appointmentBackground);

        }else{
            viewHolder.appointmentBackground.setImageResource(R.drawable.my_account);
        }

        // Hidden on every bind, so a recycled row never shows a rating.
        viewHolder.ratingBar.setVisibility(View.GONE);

        // Must follow the clinicianName setText above, because the cancelled and fallback cases
        // read that label.
        setStatus(status, viewHolder, rating);

        // A fresh listener replaces the old one on each bind, so a recycled row captures this
        // row's service and clinician through the final locals.
        viewHolder.ic_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> appointmentMap = new HashMap<String, Object>();

                appointmentMap.put("Click_to_call", service);
                appointmentMap.put("position", "upcoming_tab");

                Utils.pushCleverTapEvent(appointmentMap, "Appointment _management", context);


                // Checked at click time; ACTION_CALL without CALL_PHONE would throw a
                // SecurityException.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {


                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // Same "null" test as the label: an unassigned booking dials one fixed line,
                    // any named clinician the other.
                    if ("null".equalsIgnoreCase(clinician)) {
                        intent.setData(Uri.parse("tel:18005550100"));
                    } else {
                        intent.setData(Uri.parse("tel:08005550199"));
                    }
                    context.startActivity(intent);


                } else {


                    // No call is placed on this click; the fragment's static method is left to
                    // request the permission.
                    UpcomingAppointmentFragment.askingCallPermission();

                }

            }
        });


    }

    //Loading And Caching images
    public void loadImage(String url, ImageView imageView) {

        // fit() waits until the ImageView is measured, and centerInside scales the image to lie
        // within those bounds; placeholder_bg shows both while loading and on failure.
        Picasso.with(this.context)
                .load(url)
                .fit()
                .centerInside()
                .placeholder(R.drawable.placeholder_bg)
                .error(R.drawable.placeholder_bg)
                .into(imageView);

    }


    /**
     * status must not be null, as the first test calls equalsIgnoreCase on it; the later tests are
     * case-insensitive matches in the order new, successful, cancelled, confirmed, and any other
     * status is decided by the clinician label.
     */
    private void setStatus(String status, UpcomingAppointmentCursorAdapter.ViewHolder holder, String rating) {
        if (status.equalsIgnoreCase("new")) {

            // "new" shows Booked: step one active, step two next, steps three and four pending.
            holder.current_status.setText("Booked");

            holder.current_status.setBackgroundColor(Color.parseColor("#00b200"));

            holder.stepOneIv.setImageResource(R.drawable.ic_active);
            holder.stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
            holder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            holder.stepFourIv.setImageResource(R.drawable.ic_action_pending);


        } else if ("successful".equalsIgnoreCase(status)) {
            // All four steps are marked done.
            holder.current_status.setText("Successful");

            holder.current_status.setBackgroundColor(Color.parseColor("#6ac259"));
            holder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            holder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
            holder.stepThreeIv.setImageResource(R.drawable.ic_action_done);
            holder.stepFourIv.setImageResource(R.drawable.ic_action_done);


        } else if ("cancelled".equalsIgnoreCase(status)) {

            // Whether a clinician was assigned comes from the label set in bindView: a "null"
            // clinician leaves steps one to three pending, otherwise steps one and two are done
            // and step three pending; step four is always the cancelled icon.
            if ("Unassigned".equalsIgnoreCase(holder.clinicianName.getText().toString())) {
                holder.stepOneIv.setImageResource(R.drawable.ic_action_pending);
                holder.stepTwoIv.setImageResource(R.drawable.ic_action_pending);
                holder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            } else {
                holder.stepOneIv.setImageResource(R.drawable.ic_action_done);
                holder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
                holder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            }

            holder.stepFourIv.setImageResource(R.drawable.ic_action_cancelled);
            holder.current_status.setText("Cancelled");
            holder.current_status.setBackgroundColor(Color.parseColor("#777777"));


        }  else if ("Confirmed".equalsIgnoreCase(status)) {
            // Steps one and two done, step three active, step four next.
            holder.current_status.setText("Confirmed");
            holder.current_status.setBackgroundColor(Color.parseColor("#00b200"));
            holder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            holder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
            holder.stepThreeIv.setImageResource(R.drawable.ic_active);
            holder.stepFourIv.setImageResource(R.drawable.ic_action_pending_next);



        } else if (!"Unassigned".equalsIgnoreCase(holder.clinicianName.getText().toString())) {

            // Any unmatched status with a named clinician, e.g. status "x" with clinician "C",
            // shows Assigned in the same grey as Cancelled.
            holder.current_status.setText("Assigned");

            holder.current_status.setBackgroundColor(Color.parseColor("#777777"));

            holder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            holder.stepTwoIv.setImageResource(R.drawable.ic_active);

            holder.stepThreeIv.setImageResource(R.drawable.ic_action_pending_next);
            holder.stepFourIv.setImageResource(R.drawable.ic_action_pending);


        } else {
            // Reached for an unmatched status when the clinician label is "Unassigned": shown as
            // booked, as "new" is.
            holder.current_status.setText("Booked");


            holder.current_status.setBackgroundColor(Color.parseColor("#00b200"));

            holder.stepOneIv.setImageResource(R.drawable.ic_active);

            holder.stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
            holder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            holder.stepFourIv.setImageResource(R.drawable.ic_action_pending);


        }

    }

    /**
     * Inner class that caches every child view once per inflated row; only the four step icons are
     * set by setStatus.
     */
    public class ViewHolder {
        TextView appointmentIdTv;
        TextView appointmentDateTv;
        ImageView appointmentBackground;
        TextView patientName;
        TextView serviceName;
        TextView current_status;
        TextView stepOneTv;
        TextView stepTwoTv;
        TextView stepThreeTv;
        ImageView stepOneIv;
        ImageView stepTwoIv;
        ImageView stepThreeIv;
        ImageView stepFourIv;
        RatingBar ratingBar;


        TextView clinicianName;
        ImageView ic_call;


        public ViewHolder(View view) {

            appointmentIdTv = (TextView) view.findViewById(R.id.appointment_id);
            appointmentDateTv = (TextView) view.findViewById(R.id.appointment_date);
            appointmentBackground = (ImageView) view.findViewById(R.id.service_image);
            patientName = (TextView) view.findViewById(R.id.patient_name);

            serviceName = (TextView) view.findViewById(R.id.service_name);

            current_status = (TextView) view.findViewById(R.id.current_status);

            stepOneTv = (TextView) view.findViewById(R.id.stepOneText);
            stepTwoTv = (TextView) view.findViewById(R.id.steptwoText);
            stepThreeTv = (TextView) view.findViewById(R.id.stepThreeText);

            stepOneIv = (ImageView) view.findViewById(R.id.ivCheckPointOne);
            stepTwoIv = (ImageView) view.findViewById(R.id.ivCheckPointtwo);
            stepThreeIv = (ImageView) view.findViewById(R.id.ivCheckPointThree);
            stepFourIv = (ImageView) view.findViewById(R.id.ivCheckPointFour);

            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);



            clinicianName = (TextView) view.findViewById(R.id.clinician_name);
            ic_call = (ImageView) view.findViewById(R.id.ic_call);

        }
    }
}
