/*
 * Shows a full-screen dialog where the user picks one reason for leaving a booking and sends it as
 * feedback. The reasons come from a string array resource and fill a RecyclerView, and a touch
 * listener records the tapped row in reasonString and selectPosition. The send button checks that
 * a reason exists, then either hands off to the host activity's assistance dialog or posts the
 * feedback through the Volley queue. The close icon, the back key and a successful post each store
 * false under booking_initiated in the app preferences before dismissing.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.adapter.AbandonReasonAdapter;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AbandonReasonFragment extends DialogFragment implements  View.OnClickListener{
    private Button sendFeedback;
    AbandonReasonAdapter abandonReasonAdapter;
    private RecyclerView recyclerView;
    /**
     * Text of the last tapped reason; it stays empty until a row is tapped, and onClick checks for
     * that before sending.
     */
    private String reasonString = "";
    /**
     * Index of the last tapped row, or -1 before any tap. Being static, it is shared by every
     * instance and keeps its value after this dialog closes.
     */
    public static int selectPosition = -1;
    private DescriptionActivity parentActivity;
    ProgressDialog dialog;
    private boolean needAssistance;
    private static final String TAG = "AbandonReasonFrag";

    /**
     * This is an instance method, so a caller needs an existing fragment to get a new one; the
     * returned fragment, not this one, carries the full-screen dialog style.
     */
    public AbandonReasonFragment newInstance() {
        AbandonReasonFragment abandonReasonFragment = new AbandonReasonFragment();
        abandonReasonFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        return abandonReasonFragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //noinspection ConstantConditions
        if (getDialog() != null) {
            // getDialog() is null when the fragment is embedded as a plain fragment, so the window
            // is stretched only when it is shown as a dialog.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DescriptionActivity, or this cast throws ClassCastException; onClick
        // relies on it for toasts and the assistance dialog.
        parentActivity = (DescriptionActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_abandon_booking, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        sendFeedback = (Button) view.findViewById(R.id.btn_feedback_send);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        toolbar.setTitle("Feedback");
        toolbar.setTitleTextColor(getResources().getColor(R.color.alnenixColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getPref().put("booking_initiated",false);
                getDialog().dismiss();
            }
        });

        String[] array = getResources().getStringArray(R.array.abandon_booking_reason);
        // The adapter gets the resource strings as a fixed-size list, and the touch listener reads
        // reasons back from the adapter by row position.
        List<String> reasonList = Arrays.asList(array);
        abandonReasonAdapter = new AbandonReasonAdapter(getActivity(), reasonList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(abandonReasonAdapter);
        initializeListener();
        sendFeedback.setOnClickListener(this);


        // Precondition: the fragment is shown as a dialog, since getDialog() is dereferenced here
        // without a check.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // onKey fires for both the down and the up event of a key; the first back event
                // already dismisses, and returning true stops the default back handling. Other
                // keys return false and behave normally.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    App.getPref().put("booking_initiated",false);
                    getDialog().dismiss();
                    return true;

                }
                return false;

            }
        });


        return view;
    }

    private void initializeListener() {
        // The detector returns true only when a touch sequence ends as a single tap, so scrolls
        // and long presses select nothing.
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        // A single tap on a row selects that reason
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                HashMap<String, Object> propertyMap = new HashMap<String, Object>();

                propertyMap.put("Reasons", reasonString);

                boolean isConsumed =false;
                // Every touch event over the list reaches this method and is fed to the detector;
                // only the up event of a tap passes both checks. Touches over empty space give a
                // null child and are ignored.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mGestureDetector.onTouchEvent(e)) {
                    // The child's position is the row index, e.g. tapping the third row sets
                    // selectPosition to 2 and reasonString to the third reason.
                    String reason = abandonReasonAdapter.getReasonList().get(recyclerView.getChildPosition(child));
                    selectPosition = recyclerView.getChildPosition(child);
                    abandonReasonAdapter.notifyDataSetChanged();
                    reasonString = reason;
                    isConsumed= true;
                }

                // Returning true on a tap keeps that event from reaching the row views; all other
                // events pass through.
                return isConsumed;
            }

            @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }


    public void addFeedBack(String subCategory, String desc, String category) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Feedback");
        dialog.setMessage("Sending your feedback, please wait..");
        dialog.setIndeterminate(true);
        dialog.show();
        HashMap<String,String> params = new HashMap<>();

        // User fields are sent only for a logged-in user; without one the request carries just
        // description and type.
        if(App.getCurrentUser()!=null){
            params.put("name",App.getCurrentUser().getName());
            params.put("email",App.getCurrentUser().getEmail());
            params.put("mobileNumber",App.getCurrentUser().getPhone());
            params.put("patientId", App.getCurrentUser().getPatientid());
            params.put("appKey", App.getCurrentUser().getAppkey());
        }

        // Joins the parts with single spaces in category, subCategory, desc order; with the values
        // onClick passes and a reason X this gives "PatientApp Not booked X".
        params.put("description", category + ' ' + subCategory + ' ' + desc);
        params.put("type", "feedback");

        String api_name = "order/care/add?version=2";
        String URL = "https://api.homecare.example/patientapp/" + api_name;


        PostApi api = new PostApi(PostApi.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null)
                    dialog.dismiss();
                try {

                    Toast.makeText(getActivity(), "Thanks for your feedback. " +
                            "We will work on it to make your experience better.", Toast.LENGTH_SHORT).show();
                    // On success the flag is cleared and the dialog closes; any exception here,
                    // such as one from getActivity() returning null after detach, is caught and
                    // ignored.
                    App.getPref().put("booking_initiated",false);
                    getDialog().dismiss();
                } catch (Exception e) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null)
                    dialog.dismiss();
                try {
                    // On failure the dialog stays open with the chosen reason, so the user can tap
                    // send again.
                    Utils.showSnackBar("Seems like a network issue. Please try in a moment.", recyclerView);
                } catch (Exception e) {
                }
            }
        });
        App.getVolleyQueue().add(api);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback_send:
                if (reasonString == null || reasonString.length() <= 0) {
                    Toast.makeText(parentActivity, "Please select atleast one reason.", Toast.LENGTH_SHORT).show();
                } else {

                    // This one reason, matched ignoring case, goes to the host's assistance dialog
                    // instead of being posted, and this fragment stays open.
                    if("Booking not easy".equalsIgnoreCase(reasonString)){
                        parentActivity.showNeedAssistanceDialog();
                    }else{
                        addFeedBack("Not booked",reasonString,"PatientApp");
                    }
                }
                break;
        }
    }


}
