/*
 * Shows a user's cherish points as an animated arc and lets them redeem points or open the
 * refer-and-earn screen. When the tab becomes visible, setUserVisibleHint redraws the grey
 * background arc and then either replays the cached score or fetches it through CherishStatusApi
 * on the shared Volley queue. It fetches when more than a minute has passed since the last fetch
 * (the time is kept in SharedPreferences) or when the logged-in patient changed. The status
 * response stores the score in userCherishPoints and queues the orange arc animation, whose
 * listeners write the point count and the points-to-go text. Redeeming sends the entered amount
 * through CherishRedeemApi and refetches the score on success, with the one ProgressDialog field
 * shared by both requests.
 */
package com.weldenex.alnenix.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.DecoDrawEffect;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CherishActivity2;
import com.weldenex.alnenix.activities.ShareEarnActivity;
import com.weldenex.alnenix.api.CherishRedeemApi;
import com.weldenex.alnenix.api.CherishStatusApi;
import com.weldenex.alnenix.api.CreditToVoucherApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.CherishFragmentCallback;
import com.weldenex.alnenix.utils.Utils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class CherishFragmentTab2 extends Fragment implements View.OnClickListener {

    private static final String TAG = "CherishTab2";

    /**
     * Upper end of both arc series ranges, so the background track fills to this value and the
     * data arc is drawn on the same 0..200 scale.
     */
    private final float mSeriesMax = 200f;
    CherishActivity2 parentActivity;
    private DecoView mDecoView;
    /**
     * Index returned by DecoView.addSeries for the orange data arc; createEvents targets it, so
     * createDataSeries1 must run first.
     */
    private int mSeries1Index;
    /**
     * Index of the grey background series, set in createBackSeries and used by createBackEvent.
     */
    private int mBackIndex;
    private TextView userCherishPoints_tv;
    private TextView textRemaining;
    private RelativeLayout redeemLayout;
    private RelativeLayout referEarnLayout;

    /**
     * Last score parsed from the status response; it is reused without a request when the tab is
     * shown again within a minute.
     */
    private int userCherishPoints;
    private ProgressDialog dialog;
    /**
     * Patient id used for the last status fetch, compared with the current user to spot a profile
     * switch.
     */
    String patientId = "";
    /**
     * Threshold for the points-to-go text: with 150 points the text reads "50 points to go", with
     * 200 or more it is blank.
     */
    private int minCherishPoints = 200;

    private boolean cherishEnabled = false;

    private boolean _hasLoadedOnce = false;

    CherishFragmentCallback activityCallback;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // isVisible() is false until the view is created and shown, so the arc views used below
        // are set by initViews before any of this runs.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_) {

                // The background track is rebuilt and animated on every show, before deciding
                // whether the data arc can use the cached score.
                createBackSeries();
                createBackEvent();
                // Within the minute the cached userCherishPoints is drawn at once; outside it,
                // drawing waits for the status response, which calls createDataSeries1 and
                // createEvents itself.
                if (lessThanMinute()){
                    createDataSeries1();
                    createEvents();
                    Log.d(TAG, "setUserVisibleHint: less than one minute");

                    try {
                        Log.d(TAG, "setUserVisibleHint: pid : "+ patientId +" user id: "+App.getCurrentUser().getPatientid());
                        // The cached score belongs to patientId; if another profile is now current
                        // it is fetched again even inside the minute.
                        if (patientId != null && !patientId.equalsIgnoreCase(App. getCurrentUser().getPatientid())){
                            Log.d(TAG, "setUserVisibleHint: user switched profile before one minute");
                            initCherishPoints();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else{
                    Log.d(TAG, "setUserVisibleHint: more than one minute");
                    initCherishPoints();
                }


                _hasLoadedOnce = true;
            }

        }
    }

    /**
     * Returns true when the last saved fetch time is at most 60000 ms old: saved at 10000 and now
     * 55000 gives a difference of 45000, so true; no saved value defaults to 0, which makes the
     * difference huge and the result false.
     */
    private boolean lessThanMinute() {
        Log.d(TAG, "lessThanMinute: ");
        boolean result = true;

        SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.time_file_key), Context.MODE_PRIVATE);
        long timeSaved = sharedPref.getLong(getString(R.string.time_value), 0);

        Log.d(TAG, "lessThanMinute: "+timeSaved);
        Date date = new Date();

        Log.d(TAG, "lessThanMinute: "+date.getTime());
        Log.d(TAG, "lessThanMinute:  diff"+  (date.getTime() - timeSaved));
        // The comparison is strict, so a difference of exactly 60000 ms still counts as within the
        // minute.
        if (60000 < (date.getTime() - timeSaved)){
            result = false;
        }

        return result;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");

        View view = inflater.inflate(R.layout.cherish_tab2, container, false);
        // The screen name is tagged each time the view is created, not each time the tab becomes
        // visible.
        UXCam.tagScreenName(getString(R.string.uxcam_screen_cherish));

        initViews(view);
        return view;
    }


    private void initCherishPoints() {
        Log.d(TAG, "initCherishPoints: ");
        // The time is saved before the request is sent, so the one-minute window starts even if
        // the request then fails.
        saveTimeToPref();
        patientId = App. getCurrentUser().getPatientid();

        // A dialog that is already showing is kept rather than replaced; after a successful redeem
        // the redeem dialog stays up until this status response dismisses it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait");
            dialog.show();
        }
        CherishStatusApi statusApi = new CherishStatusApi(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "cherishstatusapi onResponse: " + response.toString());

                if (dialog != null) {
                    dialog.dismiss();
                }
                try {

                    int statusCode = response.getInt("status");
                    Log.d(TAG, "onResponse: error code:" + statusCode);
                    // Status 200 carries the score as a string in cherishScore; a value that is
                    // not an integer throws and is only logged by the catch below. Codes other
                    // than 200 and 500 only dismiss the dialog.
                    if (statusCode == 200) {
                        String pointsRemaining = response.getString("cherishScore");

                        userCherishPoints = Integer.parseInt(pointsRemaining);
                        userCherishPoints_tv.setText("" + userCherishPoints);

                        cherishEnabled = true;
                        Log.d(TAG, "onCreateView: cherish enabled");

                        // The data arc is added only after the score is known, since createEvents
                        // animates it to userCherishPoints.
                        createDataSeries1();
                        createEvents();
                    } else if (statusCode == 500) {
                        cherishEnabled = false;
                        Utils.showSnackBar("Cherish not enabled", userCherishPoints_tv);
                        userCherishPoints_tv.setText("0");
                        textRemaining.setText(minCherishPoints + " points to go");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "cherishstatusapi error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                Log.e(TAG, "onErrorResponse: cherishstatusapi" + error.getMessage());
            }
        });
        App.getVolleyQueue().add(statusApi);
    }

    private void saveTimeToPref() {
        Log.d(TAG, "saveTimeToPref: ");
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.time_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        Date date = new Date();
        editor.putLong(getString(R.string.time_value), date.getTime());
        // commit() writes synchronously, so lessThanMinute sees the new time on the next show.
        editor.commit();
    }


    private void createBackSeries() {
        Log.d(TAG, "createBackSeries: ");
        // Grey track series over 0..mSeriesMax, visible from the start; it is filled by the event
        // queued in createBackEvent.
        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FFE2E2E2"))
                .setRange(0, mSeriesMax, 0)
                .setInitialVisibility(true)
                .build();

        mBackIndex = mDecoView.addSeries(seriesItem);
    }

    private void createDataSeries1() {
        Log.d(TAG, "createDataSeries1: ");

        // Orange data series, hidden at first and revealed by the spiral effect queued in
        // createEvents.
        final SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FFFF8800"))
                .setRange(0, mSeriesMax, 0)
                .setInitialVisibility(false)
                .build();

        seriesItem.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                Log.d(TAG, "onSeriesItemAnimationProgress: " + percentComplete + " , " + currentPosition);

                float percentFilled = ((float) userCherishPoints * 100f / minCherishPoints);
                Log.d(TAG, "percentFilled : " + percentFilled);

                // The count is rewritten on each animation step, undoing the blanking done by
                // resetText.
                userCherishPoints_tv.setText(userCherishPoints + "");

            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {

            }
        });

        seriesItem.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                // Recomputed on each animation step from the current userCherishPoints and
                // minCherishPoints.
                if (userCherishPoints < minCherishPoints) {
                    textRemaining.setText((minCherishPoints - userCherishPoints) + " points to go");
                } else {
                    textRemaining.setText("");
                }

            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {

            }
        });


        mSeries1Index = mDecoView.addSeries(seriesItem);

    }


    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        // The cast requires the host activity to be CherishActivity2 and throws ClassCastException
        // otherwise.
        parentActivity = (CherishActivity2) getActivity();

        mDecoView = view.findViewById(R.id.dynamicArcView);

        userCherishPoints_tv = view.findViewById(R.id.tv_user_cherish_points);
        textRemaining = view.findViewById(R.id.textRemaining);

        redeemLayout = view.findViewById(R.id.redeem_layout);
        referEarnLayout = view.findViewById(R.id.refer_earn_layout);

        redeemLayout.setOnClickListener(this);
        referEarnLayout.setOnClickListener(this);


    }

    private void createBackEvent() {
        Log.d(TAG, "createBackEvent: ");
        // The view is reset before the back series event is queued, so each show starts its
        // animation from the initial state.
        mDecoView.executeReset();

        // Fills the grey track to mSeriesMax over 3000 ms after a 100 ms delay.
        mDecoView.addEvent(new DecoEvent.Builder(mSeriesMax)
                .setIndex(mBackIndex)
                .setDuration(3000)
                .setDelay(100)
                .build());

    }

    private void createEvents() {
        Log.d(TAG, "createEvents: ");
        // The spiral reveal starts at 1250 ms and lasts 2000 ms, ending at 3250 ms, which is when
        // the move to the score below begins.
        mDecoView.addEvent(new DecoEvent.Builder(DecoDrawEffect.EffectType.EFFECT_SPIRAL_OUT)
                .setIndex(mSeries1Index)
                .setDuration(2000)
                .setDelay(1250)
                .build());

        // Moves the data arc to the score; with 150 points it stops three quarters of the way
        // along the 0..200 range.
        mDecoView.addEvent(new DecoEvent.Builder(Float.valueOf(userCherishPoints))
                .setIndex(mSeries1Index)
                .setDelay(3250)
                .build());

        // The texts are blanked here and refilled by the series listeners once the arc animation
        // runs.
        resetText();

    }

    private void resetText() {
        Log.d(TAG, "resetText: ");
        userCherishPoints_tv.setText("");
        textRemaining.setText("");
    }


    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        switch (v.getId()) {
            // Tracks the click first, then asks for an amount in a dialog with a numeric input;
            // the request is sent only from the Redeem button.
            case R.id.redeem_layout:
                analyticsCherish("redeem");
                Log.d(TAG, "onClick: redeem layout clicked");

                // create alert dialog for input cherish points to redeem
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Cherish Points");
                alertDialog.setMessage("Enter points to redeem");

                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                alertDialog.setView(input);

                alertDialog.setPositiveButton("Redeem",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "onClick: redeem button clicked points to redeem : " + input.getText());
                                // Requires a positive cached score and an entry that is neither
                                // empty nor "0"; otherwise a toast is shown and nothing is sent.
                                if (userCherishPoints >= 1) {
                                    String points = input.getText().toString();
                                    if ("null" != points && points != null && !points.isEmpty() && !("0".equalsIgnoreCase(points))) {

                                        try {
                                            redeemPoints(Integer.parseInt(input.getText().toString()));
                                        } catch (NumberFormatException e) {
                                            Toast.makeText(getActivity(), "Enter correct value", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getActivity(), "Enter correct value", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getActivity(), "No Point availbale", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                alertDialog.show();


                break;
            case R.id.refer_earn_layout:
                analyticsCherish("refer_earn");

                // The share screen opens only for a logged-in user; otherwise a snackbar asks the
                // user to log in.
                if (App. getCurrentUser() != null) {

                    Intent intent = new Intent(getActivity(), ShareEarnActivity.class);
                    startActivity(intent);

                } else {
                    Utils.showSnackBar("Please Login", userCherishPoints_tv);
                }


                break;

        }

    }


    /**
     * Sends the amount together with the count text currently shown in userCherishPoints_tv to
     * CherishRedeemApi; the reply is read from result.status and result.message.
     */
    private void redeemPoints(final int cherishPointsToRedeem) {
        Log.d(TAG, "redeemPoints: ");

        // A new dialog replaces the field, so the listeners below dismiss this one.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait");
        dialog.show();
        CherishRedeemApi redeemApi = new CherishRedeemApi(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse: " + response.toString());

                try {
                    JSONObject resultobj = response.getJSONObject("result");
                    String resultString = resultobj.getString("status");
                    // On success the dialog is left open and initCherishPoints reuses it, so it
                    // closes when the refreshed score arrives.
                    if (resultString.equalsIgnoreCase("success")) {
                        Utils.showSnackBar(resultobj.getString("message"), redeemLayout);
                        initCherishPoints();
                    } else {
                        dialog.dismiss();
                        Utils.showSnackBar(resultobj.getString("message"), redeemLayout);
                    }

                } catch (Exception e) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Log.e(TAG, "onResponse: " + e.getMessage());
                    e.printStackTrace();
                    Utils.showSnackBar("Some error occured.. Please try again!!", redeemLayout);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors close the dialog and show the same retry message; the
                // score is not refetched.
                if (dialog != null) {
                    dialog.dismiss();
                }

                error.printStackTrace();
                Utils.showSnackBar("Some error occured.. Please try again!!", redeemLayout);

            }
        }, cherishPointsToRedeem, userCherishPoints_tv.getText().toString());
        App.getVolleyQueue().add(redeemApi);
    }

    private void redeemPointsStepTwo(final int pointsToRedeem) {
        Log.d(TAG, "redeemPointsStepTwo: ");

        JSONObject apiJsonObj = new JSONObject();
        try {
            String patientId = App. getCurrentUser().getPatientid();
            String urlParam = patientId.substring(patientId.length() - 6);
            int value = Integer.parseInt(urlParam);


            apiJsonObj.put("amount", pointsToRedeem / 4);
            apiJsonObj.put("patientId", value + "");
            apiJsonObj.put("voucherTitle", "Health Miles");
            apiJsonObj.put("voucherType", "Redeem");
            apiJsonObj.put("expiryDate", "2020-07-07 12:12:12");
            Log.v("vouchers", apiJsonObj.toString());

            CreditToVoucherApi voucherApi = new CreditToVoucherApi(getActivity(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String resultString = response.getString("status");
                        if (resultString.equalsIgnoreCase("success")) {
                            Utils.showSnackBar("Successfully redeemed " + pointsToRedeem + " points", redeemLayout);
                            initCherishPoints();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        Utils.showSnackBar("Some error occured.. Please try again!!", redeemLayout);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    error.printStackTrace();
                    Utils.showSnackBar("Some error occured.. Please try again!!", redeemLayout);

                }
            }, apiJsonObj);
            App.getVolleyQueue().add(voucherApi);

        } catch (Exception e) {
            if (dialog != null){
                dialog.dismiss();
            }
            e.printStackTrace();
            Utils.showSnackBar("Some error occured.. Please try again!!", redeemLayout);
        }
    }

    /**
     * The click is reported under "alnenix_cherish_" plus the button name. User attributes are
     * added only when a user is logged in; otherwise only the device id is sent.
     */
    private void analyticsCherish(String flic_clicked){

        Log.d(TAG,"analytics_event : alnenix_cherish" );
        // The click is also sent through Utils under the fixed event name alnenix_cherish, with a
        // fixed event type and the button name.
        HashMap analyticsMap = new HashMap();
        analyticsMap.put("eventType", "Health Miles");
        analyticsMap.put("buttonClick", flic_clicked);

       Utils.pushCleverTapEvent(analyticsMap,"alnenix_cherish", getContext());
       if(App. getCurrentUser() != null){
           Tune.getInstance().measureEvent(new TuneEvent("alnenix_cherish_"+ flic_clicked).withAttribute1( App.getCurrentUser().getPatientid()).withAttribute2( Utils.getDeviceId(getActivity())).withAttribute3( App.getCurrentUser().getGender()).withAttribute4( App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
       }
       else{
           Tune.getInstance().measureEvent(new TuneEvent("alnenix_cherish_" + flic_clicked).withAttribute2(Utils.getDeviceId(getActivity())));

       }

    }



}
