/*
 * Shows one service ticket: its id, creation time, patient, service image and cost, contact
 * details and a three-step status track. onStart reads the "ticket_id" argument. When a
 * "notification" key is also present, getTicket fetches the ticket from the server, writes it to
 * the local database and reads it back; otherwise the ticket is read straight from the database.
 * Either way the cursor is moved to its first row and setData fills the views, finishing with
 * setStatus for the step icons. The views are bound in onCreateView, which runs before onStart, so
 * setData always finds them. The appointments and report-problem buttons send a logged-out user to
 * the login screen, and onActivityResult resumes the chosen action after login.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AppointmentActivity2;
import com.weldenex.alnenix.activities.FeedBackActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.MySubscriptionActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketDetailFragment extends Fragment {

    /**
     * View references bound once in onCreateView; setData and setStatus only write into them, so
     * they stay null until the view has been created.
     */
    private TextView ticketIdTv, patientDetails, patientNameTv, serviceNameTv, serviceCostTv, ticketDateTv, stepOneTv, stepTwoTv, stepThreeTv, equipment_item,substatusTv;
    private ImageView serviceIv, stepOneIv, stepTwoIv, stepThreeIv;
    private ViewGroup serviceCostll, equipmentll;
    private static final String TAG = "TicketDetailFrgmt";
    /**
     * Cursor over the displayed ticket row. Before each new query in onStart or after a fetch, the
     * old cursor is closed, so this fragment holds at most one open at a time.
     */
    private Cursor mCursor;
    private Activity activity;
    /**
     * Created in getTicket and dismissed by whichever Volley listener runs, on success, on a parse
     * failure or on a network error.
     */
    private ProgressDialog progressDialog;
    private Button myAppointmentBtn;
    /**
     * Parsed from the row's service_id column in setData and left unchanged when parsing fails, so
     * it is 0 until a successful parse. setStatus also reads it to decide whether the appointments
     * button may be shown.
     */
    private int serviceId = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Arguments are supplied by whoever creates the fragment; without a bundle nothing loads
        // and the views keep their layout defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only the presence of the key matters here; its value is never read, and "ticket_id"
            // is used on both paths.
            if (bundle.containsKey("notification")) {
                getTicket(bundle.getString("ticket_id"));
            } else {
                // The previous cursor is closed before being replaced, because onStart runs again
                // each time the fragment becomes visible.
                if (mCursor != null) mCursor.close();
                mCursor = App.getDb().getTicket(bundle.getString("ticket_id"));
                // On an empty result moveToFirst returns false, and setData's getCount check then
                // skips all view updates.
                mCursor.moveToFirst();
                setData();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names this screen in UXCam's session analytics once, when the fragment is created rather
        // than on each start.
        UXCam.tagScreenName(getString(R.string.uxcam_screen_service_requested));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ticket_details, container, false);
        equipment_item = view.findViewById(R.id.equipment_items);
        equipmentll = view.findViewById(R.id.equipment_ll);
        serviceCostll = view.findViewById(R.id.service_cost_ll);
        serviceIv = view.findViewById(R.id.service_image);
        ticketIdTv = view.findViewById(R.id.appointment_id);
        ticketDateTv = view.findViewById(R.id.appointment_date);
        patientNameTv = view.findViewById(R.id.patient_name);
        serviceNameTv = view.findViewById(R.id.service_name);
        serviceCostTv = view.findViewById(R.id.service_fee_tv);
        patientDetails = view.findViewById(R.id.patient_details_tv);
        substatusTv = view.findViewById(R.id.substatus_tv);
        LinearLayout reportProblem = view.findViewById(R.id.report_problem_ll);
        myAppointmentBtn = view.findViewById(R.id.my_appointment_btn);

        myAppointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a logged-in user the login screen opens with code
                // MYAPPOINTMENT_AFTER_LOGIN. After a login, onActivityResult continues to the
                // appointments screen.
                if (App.getCurrentUser() != null) {
                    // A failure here, such as getActivity() returning null after detaching, is
                    // only printed, and the click then does nothing.
                    try {
                        Intent intent = new Intent(getActivity(), MySubscriptionActivity.class);
                        intent.putExtra("title", "My Appointments");
                        intent.putExtra("flag", 0);
                        getActivity().startActivity(intent);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                        intent.putExtra("nav", NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN);
                        getActivity().startActivityForResult(intent, NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        reportProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HashMap<String, String> viewFeedback = new HashMap<>();
                    viewFeedback.put("Report_feeedback_initiated", "TRUE");
                    // Without a logged-in user the login screen opens with code
                    // FEEDBACK_AFTER_LOGIN. After a login, onActivityResult continues to the
                    // feedback screen.
                    if (App.getCurrentUser() != null) {
                        Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                        intent.putExtra("nav", NavigatorMod.FEEDBACK_AFTER_LOGIN);
                        getActivity().startActivityForResult(intent, NavigatorMod.FEEDBACK_AFTER_LOGIN);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        stepOneTv = view.findViewById(R.id.stepOneText);
        stepTwoTv = view.findViewById(R.id.steptwoText);
        stepThreeTv = view.findViewById(R.id.stepThreeText);
        stepOneIv = view.findViewById(R.id.ivCheckPointOne);
        stepTwoIv = view.findViewById(R.id.ivCheckPointtwo);
        stepThreeIv = view.findViewById(R.id.ivCheckPointThree);

        // All three step labels start black; setStatus later changes only the icons, plus the
        // label text for two statuses.
        stepOneTv.setTextColor(getResources().getColor(R.color.black));
        stepTwoTv.setTextColor(getResources().getColor(R.color.black));
        stepThreeTv.setTextColor(getResources().getColor(R.color.black));

        return view;
    }

    /**
     * Reads every column from the cursor's current row, so the cursor must already be positioned,
     * as both callers do with moveToFirst. A cursor with no rows leaves every view untouched.
     */
    private void setData() {
        Log.d(TAG, "setData: ");
        if (mCursor.getCount() > 0) {
            try {
                // The id is stored as text. For example "7" gives 7, but a value that is not a
                // whole number throws, and the empty catch keeps the earlier serviceId.
                serviceId = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("service_id")));
            } catch (Exception e) {

            }
            String ticketId = mCursor.getString(mCursor.getColumnIndex("request_id"));
            String ticketCreated = mCursor.getString(mCursor.getColumnIndex("created"));
            String date = mCursor.getString(mCursor.getColumnIndex("date"));
            String time = mCursor.getString(mCursor.getColumnIndex("time"));
            String substatus = mCursor.getString(mCursor.getColumnIndex("sub_status"));
            String patientName = mCursor.getString(mCursor.getColumnIndex("patient_name"));
            String serviceName = mCursor.getString(mCursor.getColumnIndex("service"));
            String serviceCost = mCursor.getString(mCursor.getColumnIndex("cost"));
            String status = mCursor.getString(mCursor.getColumnIndex("ticket_status"));
            String email = mCursor.getString(mCursor.getColumnIndex("email"));
            String phone = mCursor.getString(mCursor.getColumnIndex("phone"));


            // Each known service id chooses an image and a cost label with a rupee prefix, some
            // naming the session length. For example, id 8 with cost "900.00" shows "24 hour
            // session: ₹900.00". Id 71 hides the cost row instead. Any other id leaves the image
            // and the cost text as they were.
            if (serviceId == 4084) {
                loadImage("https://media.homecare.example/service_images/Eldercare.jpg", serviceIv);
                serviceCostTv.setText("₹" + serviceCost);
            } else if (serviceId == 71) {
                loadImage("https://media.homecare.example/service_images/Lab-tests.jpg", serviceIv);
                serviceCostll.setVisibility(View.GONE);
            } else if (serviceId == 2) {
                loadImage("https://media.homecare.example/service_images/Physiotherapy.jpg", serviceIv);
                serviceCostTv.setText("₹" + serviceCost);
            } else if (serviceId == 1) {
                loadImage("https://media.homecare.example/service_images/Nursing.jpg", serviceIv);
                serviceCostTv.setText("1 hour session: ₹" + serviceCost);
            } else if (serviceId == 3) {
                loadImage("https://media.homecare.example/service_images/Doctor.jpg", serviceIv);
                serviceCostTv.setText("₹" + serviceCost);
            } else if (serviceId == 7) {
                loadImage("https://media.homecare.example/service_images/Nursing.jpg", serviceIv);
                serviceCostTv.setText("12 hour session: ₹" + serviceCost);
            } else if (serviceId == 8) {
                loadImage("https://media.homecare.example/service_images/Nursing.jpg", serviceIv);
                serviceCostTv.setText("24 hour session: ₹" + serviceCost);
            } else if (serviceId == 35) {
                loadImage("https://media.homecare.example/service_images/Attendant.jpg", serviceIv);
                serviceCostTv.setText("12 hour session: ₹" + serviceCost);
            } else if (serviceId == 36) {
                loadImage("https://media.homecare.example/service_images/Attendant.jpg", serviceIv);
                serviceCostTv.setText("24 hour session: ₹" + serviceCost);
            } else if (serviceId == 4107) {
                loadImage("https://media.homecare.example/service_images/Vaccination.jpg", serviceIv);
                serviceCostTv.setText("₹" + serviceCost);
            } else if (serviceId == 51) {
                loadImage("https://media.homecare.example/service_images/Postnatal.jpg", serviceIv);
                serviceCostTv.setText("₹" + serviceCost);
            } else if (serviceId == 66) {
                // The equipment row is made visible only in this branch.
                equipmentll.setVisibility(View.VISIBLE);
                String finalItem = "NA";
                String equipment_comment = mCursor.getString(mCursor.getColumnIndex("equipment_comment"));
                // Equipment comment is "name::details::deposit"
                String[] items = equipment_comment.split("::");
                try {
                    finalItem = items[0] + "\n" + items[1].trim() + "\n" + "Deposit:" + items[2];
                    equipment_item.setText(finalItem);
                } catch (Exception ex) {
                    equipment_item.setText("NA");
                }
                loadImage("https://media.homecare.example/service_images/equipments.jpg", serviceIv);
                serviceCostTv.setText("₹" + serviceCost);
            } else if (serviceId == 4310) {
                loadImage("https://media.homecare.example/service_images/surgery.jpg", serviceIv);
                serviceCostTv.setText("₹" + serviceCost);
            }

            // This check runs after the chain above for every service id, so a cost stored exactly
            // as "0.00" (any letter case) hides the cost row. Text such as "0" or "0.0" is still
            // shown.
            if (serviceCost.equalsIgnoreCase("0.00")) {
                serviceCostll.setVisibility(View.GONE);
            }

            ticketIdTv.setText(ticketId);
            // The date view shows the ticket's creation timestamp, formatted by
            // Utils.formatDateTime.
            ticketDateTv.setText(Utils.formatDateTime(ticketCreated));
            patientNameTv.setText(patientName);
            serviceNameTv.setText(serviceName);
            String details = "";
            // A logged-in user sees the primary address plus phone, or email plus phone when no
            // address is stored. Otherwise the ticket's own email and phone are shown.
            if (App.getCurrentUser() != null) {
                details = App.getDb().getPrimaryAddress();
                if (details.equalsIgnoreCase("")) {
                    details = App.getCurrentUser().getEmail() + "\n" + App.getCurrentUser().getPhone();
                } else {
                    details += "\n" + App.getCurrentUser().getPhone();
                }
            } else {
                details = email + "\n" + phone;
            }
            patientDetails.setText(details);
            substatusTv.setText(substatus);
            // Runs last, so the status icons and the appointments button reflect the row that was
            // just read.
            setStatus(status);
        }
    }

    /**
     * Matches the status text without regard to case and sets the three step icons. Labels are
     * changed only for "Appointment booked" and "Sales Done Cross Sale", and no branch resets
     * them, so labels set by one call remain through later calls with other statuses.
     */
    private void setStatus(String status) {
        if (status.equalsIgnoreCase("Requested")) {
            stepOneIv.setImageResource(R.drawable.ic_actived);
            stepTwoIv.setImageResource(R.drawable.ic_action_pending_nextd);
            stepThreeIv.setImageResource(R.drawable.ic_action_pendingd);

        } else if (status.equalsIgnoreCase("Processing")) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_actived);
            stepThreeIv.setImageResource(R.drawable.ic_action_pending_nextd);

        } else if (status.equalsIgnoreCase("Completed")) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_doned);

        } else if (status.equalsIgnoreCase("Appointment booked")) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_actived);
            stepThreeTv.setText("Appointment booked");
            // The appointments button is only ever made visible, here, and only when the service
            // id is not 4310; no branch hides it again.
            if (serviceId != 4310)
                myAppointmentBtn.setVisibility(View.VISIBLE);
        } else if (status.equalsIgnoreCase("Wrongly registered")) {
            // The first two steps show as done and the third as cancelled.
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_action_cancelledd);
        } else if (status.equalsIgnoreCase("Sales Done Cross Sale")) {
            stepOneIv.setImageResource(R.drawable.ic_doned);
            stepTwoIv.setImageResource(R.drawable.ic_doned);
            stepThreeIv.setImageResource(R.drawable.ic_doned);
            stepOneTv.setText("Requested");
            stepTwoTv.setText("Processing");
            stepThreeTv.setText("Completed");

        } else {
            // Any unrecognised status, "Requested" included in behaviour, shows step one as active
            // and the later steps as pending.
            stepOneIv.setImageResource(R.drawable.ic_actived);
            stepTwoIv.setImageResource(R.drawable.ic_action_pending_nextd);
            stepThreeIv.setImageResource(R.drawable.ic_action_pendingd);
        }
    }

    /**
     * fit() waits until the view has been measured and scales the image to it, and centerInside
     * keeps the whole image visible. The placeholder background is shown while loading and again
     * if loading fails.
     */
    public void loadImage(String url, ImageView pImageView) {
        Picasso.with(getActivity())
                .load(url)
                .fit()
                .centerInside()
                .placeholder(R.drawable.placeholder_bg)
                .error(R.drawable.placeholder_bg)
                .into(pImageView);
    }


    /**
     * Both the request code and the result code must be MYAPPOINTMENT_AFTER_LOGIN or
     * FEEDBACK_AFTER_LOGIN. The login screen is started through the host activity, so this only
     * runs if that activity forwards its results here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN) {
                // Re-checking the user means a matching result code with no logged-in user opens
                // nothing.
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(getActivity(), AppointmentActivity2.class);
                    intent.putExtra("title", "My Appointments");
                    intent.putExtra("flag", 0);
                    getActivity().startActivity(intent);
                }
            }
        }else if (requestCode == NavigatorMod.FEEDBACK_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.FEEDBACK_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                    getActivity().startActivity(intent);
                }
            }

        }
    }


    /**
     * Posts a JSON body with patientId and appKey (only when logged in), deviceId and ticketId. A
     * non-cancelable progress dialog blocks the screen until one of the Volley listeners dismisses
     * it.
     */
    private void getTicket(final String pTicketId) {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            String url = "https://api.homecare.example/patientapp/lead/tickets?version=6";

            // If building the parameters fails, the exception is printed and the request still
            // goes out with whatever entries were already added.
            try {
                if (App.getCurrentUser() != null) {
                    params.put("patientId", App.getCurrentUser().getPatientid());
                    params.put("appKey", App.getCurrentUser().getAppkey());
                }
                params.put("deviceId", App.deviceId);
                params.put("ticketId", pTicketId);
                Log.d("URL", url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            PostApi api = new PostApi(Request.Method.POST, url, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject result) {
                            String response_status = null, response_message = null;
                            // A response carrying status and message is an error; otherwise it holds the tickets
                            try {
                                // If "status" is missing, getString throws before the message is
                                // read, so both stay null. If "status" is present but "message" is
                                // missing, status is reset to null. For example, {"status":"fail"}
                                // therefore takes the success path below.
                                response_status = result.getString("status");
                                response_message = result.getString("message");
                            } catch (Exception ex) {
                                response_status = null;
                            }
                            // A response carrying both a status and a message skips storage
                            // entirely and only dismisses the dialog.
                            if (response_message == null && response_status == null) {
                                JSONArray ticket = null;
                                try {
                                    // When "tickets" is missing, ticket stays null and an empty
                                    // list is passed to insertMyTickets below.
                                    ticket = result.getJSONArray("tickets");
                                } catch (Exception e) {
                                }
                                try {
                                    ArrayList<ContentValues> cons = null;
                                    cons = new ArrayList<ContentValues>();
                                    if (ticket != null) {
                                        // Only the first ticket in the array is used. An empty
                                        // array yields null here, and the resulting exception
                                        // reaches the catch below, which dismisses the dialog and
                                        // returns. Missing fields become empty strings through
                                        // optString.
                                        JSONObject ticketObj = ticket.optJSONObject(0);
                                        ContentValues appCon = new ContentValues();
                                        appCon.put("request_id", ticketObj.optString("id"));
                                        appCon.put("patient_name", ticketObj.optString("name"));
                                        appCon.put("age", ticketObj.optString("age"));
                                        appCon.put("gender", ticketObj.optString("gender"));
                                        appCon.put("service", ticketObj.optString("service"));
                                        appCon.put("cost", ticketObj.optString("cost"));
                                        appCon.put("equipment_comment", ticketObj.optString("comment"));
                                        appCon.put("created", ticketObj.optString("createdOn"));
                                        appCon.put("date", ticketObj.optString("preferredDate"));
                                        appCon.put("time", ticketObj.optString("preferredTime"));
                                        appCon.put("ticket_status", ticketObj.optString("ticket_status"));
                                        appCon.put("email", ticketObj.optString("email"));
                                        appCon.put("phone", ticketObj.optString("mobile_number"));
                                        // The server's serviceIds value is stored in the
                                        // service_id column, which setData later parses as a
                                        // single integer.
                                        appCon.put("service_id", ticketObj.optString("serviceIds"));
                                        appCon.put("sub_status", ticketObj.optString("sub_status"));
                                        cons.add(appCon);
                                    }
                                    // With CONFLICT_REPLACE, a stored row that conflicts with the
                                    // new one is replaced rather than kept. The row is then
                                    // re-read by the requested id, not the id returned in the
                                    // response.
                                    App.getDb().insertMyTickets(cons, SQLiteDatabase.CONFLICT_REPLACE);
                                    if (mCursor != null) mCursor.close();
                                    mCursor = App.getDb().getTicket(pTicketId);
                                    mCursor.moveToFirst();
                                    setData();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The dialog must be dismissed here because the return skips
                                    // the dismissal after this block.
                                    progressDialog.dismiss();
                                    return;
                                }
                            }
                            // Reached both after a stored ticket and after an error-carrying
                            // response, so the dialog closes in both cases.
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Logs the Volley error and dismisses the dialog, so the user is left on the
                    // current views.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Log.e("", "Volley Error : " + volleyError);
                }
            });
            // Volley delivers the listener callbacks on the main thread, so the view updates in
            // setData run there.
            App.getVolleyQueue().add(api);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
