/*
 * Turns each cursor row of a past appointment into a list item. newView inflates the row layout
 * and stores a ViewHolder as the view's tag. bindView reads the appointment columns from the
 * cursor and the patient's name, gender and age from App's current user, then fills the texts, a
 * service background image, a four-step status tracker and a rating bar. A user's change on the
 * rating bar asks for confirmation and then posts the rating through sendClinicianRating on the
 * Volley queue. The call icon logs an analytics event and then either places a call or asks
 * PastAppointmentFragment for call permission.
 */
package com.weldenex.alnenix.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.PastAppointmentFragment;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PastAppointmentCursorAdapter extends CursorAdapter {

    /**
     * Context kept from the constructor; it is used to inflate rows, load images, start call
     * intents and show toasts.
     */
    private Context context;
    private static final String TAG = "TicketCursorAdapter";

    public PastAppointmentCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with attachToRoot false because CursorAdapter adds the returned view to the
        // list itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_appointment, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder is built once per inflated view; bindView gets it back from the tag instead
        // of calling findViewById on every bind.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Patient name, gender and age come from the current user, not the cursor, so every row
        // shows the same patient line, for example "name\n(gender,age)".
        String patient = App.getCurrentUser().getName();
        String status = cursor.getString(cursor.getColumnIndex("status"));
        // Declared final because the rating and call listeners below capture these values.
        final String appointmentId = cursor.getString(cursor.getColumnIndex("appointmentId"));
        String gender = App.getCurrentUser().getGender();
        String age = App.getCurrentUser().getAge();
        final String dateTime = cursor.getString(cursor.getColumnIndex("startDateTime"));
        final String service = cursor.getString(cursor.getColumnIndex("service"));
        final String clinician = cursor.getString(cursor.getColumnIndex("servedby"));
        String rating = cursor.getString(cursor.getColumnIndex("rating"));
        cursor.getString(cursor.getColumnIndex("clinician_number"));
        viewHolder.appointmentDateTv.setText(Utils.formatDateTime(dateTime));
        viewHolder.appointmentIdTv.setText(appointmentId);
        viewHolder.serviceName.setText(service);
        viewHolder.patientName.setText(patient + "\n(" + gender + "," + age + ")");
        // The column can hold the literal text "null", so it is compared as a string. setStatus
        // later reads this label back, so this must run before setStatus.
        if ("null".equalsIgnoreCase(clinician)) {
            viewHolder.clinicianName.setText("Unassigned");
        } else {
            viewHolder.clinicianName.setText(clinician);
        }

        // The service name is mapped to an id by Utils.getServiceID; a matching id picks a remote
        // background image, and any other id uses the local my_account drawable.
        if (Utils.getServiceID(service) == 2) {
            loadImage("https://media.example/service_images/Physiotherapy.jpg", viewHolder.appointmentBackground);
        } else if (Utils.getServiceID(service) == 71) {
            loadImage("https://media.example/service_images/Lab-tests.jpg", viewHolder.appointmentBackground);
        } else if (Utils.getServiceID(service) == 7 || Utils.getServiceID(service) == 8) {
            loadImage("https://media.example/service_images/Nursing.jpg", viewHolder.appointmentBackground);
        } else if (Utils.getServiceID(service) == 35 || Utils.getServiceID(service) == 36) {
            loadImage("https://media.example/service_images/Attendant.jpg", viewHolder.appointmentBackground);
        } else if (Utils.getServiceID(service) == 1 || Utils.getServiceID(service) == 1) {
            loadImage("https://media.example/service_images/Nursing.jpg", viewHolder.appointmentBackground);
        } else {
            viewHolder.appointmentBackground.setImageResource(R.drawable.my_account);
        }
        // Runs after the clinician label is set, because the cancelled case branches on that
        // label's text.
        setStatus(status, viewHolder, rating);
        // A stored rating other than "null" or "0" locks the bar as a display-only indicator;
        // otherwise the user can still rate.
        if (!("null".equalsIgnoreCase(rating)) && !("0".equalsIgnoreCase(rating))) {
            viewHolder.ratingBar.setIsIndicator(true);
        } else {
            viewHolder.ratingBar.setIsIndicator(false);
        }
        // "null" shows zero stars; any other value is parsed as a float, so "4" shows 4.0 stars.
        if (!("null".equalsIgnoreCase(rating))) {
            viewHolder.ratingBar.setRating(Float.valueOf(rating));
        } else {
            viewHolder.ratingBar.setRating(0f);
        }

        // The listener is replaced on every bind so a recycled row never submits for the
        // appointmentId it showed before.
        viewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                // Only user touches open the dialog. The setRating calls above run while the
                // previous bind's listener is still attached, and they report fromUser false.
                if (fromUser) {
                    new AlertDialog.Builder(context)
                            .setTitle("Rating")
                            .setMessage("Do you want to submit rating?")
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The float rating is sent as text, so 3.5 stars is sent as
                                    // "3.5". Cancel only closes the dialog, and the bar keeps
                                    // showing the touched value.
                                    PastAppointmentCursorAdapter.this.sendClinicianRating(String.valueOf(rating), appointmentId);
                                }
                            })
                            .setNegativeButton("CANCEL", null)
                            .show();
                }
            }
        });

        viewHolder.ic_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics payload: the clicked service name, tagged with the past tab as its
                // position.
                HashMap<String, Object> prodViewedAction = new HashMap<>();
                prodViewedAction.put("Click_to_call", service);
                prodViewedAction.put("position", "past_tab");
                Utils.pushCleverTapEvent(prodViewedAction, "Appointment _management", context);
                // The permission is checked at click time. Without it, no call is placed and the
                // fragment's static askingCallPermission is invoked instead.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // Unassigned, cancelled and successful appointments dial one number; any other
                    // status dials the second number.
                    if ("null".equalsIgnoreCase(clinician)) {
                        intent.setData(Uri.parse("tel:5550100"));
                    } else if ("cancelled".equalsIgnoreCase(status) || "successful".equalsIgnoreCase(status)) {
                        intent.setData(Uri.parse("tel:5550100"));
                    } else {
                        intent.setData(Uri.parse("tel:5550101"));
                    }

                    // ACTION_CALL starts the call directly rather than opening the dialer for
                    // confirmation.
                    context.startActivity(intent);

                } else {
                    PastAppointmentFragment.askingCallPermission();
                }
            }
        });
        viewHolder.ratingBar.setNumStars(5);
    }


    /**
     * Picasso loads the URL asynchronously and scales it to fit within the view's bounds. The
     * placeholder shows while loading and stays if loading fails.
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
     * Maps the status, compared case-insensitively, onto the four step icons; status must be
     * non-null because the first test calls a method on it. Only the successful and cancelled
     * branches also set the step visibilities, the fourth step's label, the rating bar, the call
     * icon and the colored status banner. The new, confirmed and other branches change only the
     * icons.
     */
    private void setStatus(String status, ViewHolder viewHolder, String rating) {
        if (status.equalsIgnoreCase("new")) {

            viewHolder.stepOneIv.setImageResource(R.drawable.ic_active);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            viewHolder.stepFourIv.setImageResource(R.drawable.ic_action_pending);

        } else if ("Confirmed".equalsIgnoreCase(status)) {

            viewHolder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepFourIv.setImageResource(R.drawable.ic_action_pending_next);

        } else if ("successful".equalsIgnoreCase(status)) {

            viewHolder.stepOneIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_done);
            viewHolder.stepFourIv.setImageResource(R.drawable.ic_action_done);

            // A successful appointment shows every step and the rating bar, and hides the call
            // icon.
            viewHolder.llAssigned.setVisibility(View.VISIBLE);
            viewHolder.stepTwoTv.setVisibility(View.VISIBLE);
            viewHolder.llConfirmed.setVisibility(View.VISIBLE);
            viewHolder.stepThreeTv.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.ic_call.setVisibility(View.GONE);
            viewHolder.stepFourTv.setText("Successful");
            viewHolder.current_status.setText("Successful");
            viewHolder.current_status.setBackgroundColor(Color.parseColor("#6ac259"));
        } else if ("cancelled".equalsIgnoreCase(status)) {
            // Uses the clinician label that bindView already set. An unassigned cancellation hides
            // the assigned and confirmed steps, and an assigned one shows the assigned step as
            // done.
            if ("Unassigned".equalsIgnoreCase(viewHolder.clinicianName.getText().toString())) {
                viewHolder.stepOneIv.setImageResource(R.drawable.ic_action_done);

                viewHolder.llAssigned.setVisibility(View.GONE);
                viewHolder.stepTwoTv.setVisibility(View.GONE);
                viewHolder.llConfirmed.setVisibility(View.GONE);
                viewHolder.stepThreeTv.setVisibility(View.GONE);

                viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
                viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);

            } else {

                viewHolder.stepOneIv.setImageResource(R.drawable.ic_action_done);
                viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_done);
                viewHolder.llAssigned.setVisibility(View.VISIBLE);
                viewHolder.stepTwoTv.setVisibility(View.VISIBLE);
                viewHolder.llConfirmed.setVisibility(View.GONE);
                viewHolder.stepThreeTv.setVisibility(View.GONE);

                viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            }
            // Shared by both cancelled cases: the last step shows a cancelled mark, rating is
            // hidden and calling stays available.
            viewHolder.stepFourIv.setImageResource(R.drawable.ic_action_cancelled);
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.ic_call.setVisibility(View.VISIBLE);
            viewHolder.stepFourTv.setText("Cancelled");
            viewHolder.current_status.setText("Cancelled");
            viewHolder.current_status.setBackgroundColor(Color.parseColor("#d75a4a"));

        } else {
            // Any status not matched above is drawn the same as "new".
            viewHolder.stepOneIv.setImageResource(R.drawable.ic_active);
            viewHolder.stepTwoIv.setImageResource(R.drawable.ic_action_pending_next);
            viewHolder.stepThreeIv.setImageResource(R.drawable.ic_action_pending);
            viewHolder.stepFourIv.setImageResource(R.drawable.ic_action_pending);

        }

    }

    /**
     * Caches the view lookups of one list_item_appointment row; newView creates it and bindView
     * reads it back from the view tag.
     */
    public class ViewHolder {
        TextView appointmentIdTv, appointmentDateTv, patientName, serviceName, clinicianName, current_status,
                stepOneTv, stepTwoTv, stepThreeTv, stepFourTv;
        ImageView appointmentBackground, ic_call, stepOneIv, stepTwoIv, stepThreeIv, stepFourIv;
        RatingBar ratingBar;
        LinearLayout llBooked, llAssigned, llConfirmed;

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
            stepFourTv = (TextView) view.findViewById(R.id.stepFourText);

            stepOneIv = (ImageView) view.findViewById(R.id.ivCheckPointOne);
            stepTwoIv = (ImageView) view.findViewById(R.id.ivCheckPointtwo);
            stepThreeIv = (ImageView) view.findViewById(R.id.ivCheckPointThree);
            stepFourIv = (ImageView) view.findViewById(R.id.ivCheckPointFour);

            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            clinicianName = (TextView) view.findViewById(R.id.clinician_name);
            ic_call = (ImageView) view.findViewById(R.id.ic_call);
            llBooked = (LinearLayout) view.findViewById(R.id.ll_booked);
            llAssigned = (LinearLayout) view.findViewById(R.id.ll_assigned);
            llConfirmed = (LinearLayout) view.findViewById(R.id.ll_confirmed);
        }
    }

    /**
     * Builds a JSON body from the current user's patient id and app key, a fixed comment and
     * object type, and the given appointment id, and posts it to the rating endpoint. The request
     * runs asynchronously on App's Volley queue.
     */
    private void sendClinicianRating(String rating, String appointmentId) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("patientId", App.getCurrentUser().getPatientid());
        requestParams.put("appKey", App.getCurrentUser().getAppkey());
        requestParams.put("comment", "rating");
        requestParams.put("rating", String.valueOf(rating));
        requestParams.put("object_id", "" + appointmentId);
        requestParams.put("object_type", "appointment");

        String api_name = "rating/add?version=2";
        String URL = "https://api.example/patientapp/" + api_name;

        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(requestParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status")) {
                        // getString also turns a numeric status into text, so 200 and "200" both
                        // show the thank-you toast; any other status shows nothing.
                        if (response.getString("status").equalsIgnoreCase("200")) {
                            Toast.makeText(context, "Feedback received. Thank you for giving your feedback.", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and server errors are logged and reported to the user. The bar keeps the
                // rating the user chose.
                Log.e("", "Volley Error : " + volleyError);
                Toast.makeText(context, "Could not submit rating. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
        App.getVolleyQueue().add(api);
    }
}
