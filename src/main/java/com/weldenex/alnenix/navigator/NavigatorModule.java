/*
 * Bridges a React Native screen to the app's native Android screens, dialogs and analytics, with
 * each bridge method started from JavaScript. Most navigation methods check App.getCurrentUser():
 * with a user they start the target activity at once, and without one they call doLogin with a
 * request code. When the login screen returns, onActivityResult matches that same code and reopens
 * the target. Data goes back to JavaScript only as named events through sendEvent, or through
 * callbacks in the popup and logout dialogs. The popup methods share view fields that the layout
 * initialisers fill, so a layout must be inflated before the options are applied.
 */
package com.weldenex.alnenix.navigator;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AboutUsActivity;
import com.weldenex.alnenix.activities.AddFamilyActivity;
import com.weldenex.alnenix.activities.AppointmentActivity2;
import com.weldenex.alnenix.activities.CherishActivity2;
import com.weldenex.alnenix.activities.ContactUsACtivity;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.FeedBackActivity;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.activities.HealthRecordActivity;
import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.MyAddress;
import com.weldenex.alnenix.activities.MySubscriptionActivity;
import com.weldenex.alnenix.activities.NotificationActivity;
import com.weldenex.alnenix.activities.OffersActivity;
import com.weldenex.alnenix.activities.PrescriptionActivity;
import com.weldenex.alnenix.activities.ProfileActivity;
import com.weldenex.alnenix.activities.RequestCallbackActivity;
import com.weldenex.alnenix.activities.RequestHistory;
import com.weldenex.alnenix.activities.ShareEarnActivity;
import com.weldenex.alnenix.activities.WalletActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.stage.GiveFeedback;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import io.smooch.core.Smooch;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for activity results and host lifecycle events in the constructor. It also acts
 * as both connection listeners of the Google API client that logoutGoogle builds, so the Google
 * sign-out finishes in onConnected.
 */
public class NavigatorModule extends ReactContextBaseJavaModule implements ActivityEventListener
                , LifecycleEventListener
        , GoogleApiClient.OnConnectionFailedListener
        , GoogleApiClient.ConnectionCallbacks{

    private static final String E_FAILED_TO_SHOW_LOGIN = "E_FAILED_TO_SHOW_LOGIN";
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String LOGIN_CANCELLED = "LOGIN_CANCELLED";
    public static final String REACT_CLASS = "PopupWindow";
    /**
     * Each *_AFTER_LOGIN value is used three ways: as the "nav" extra, as the request code for
     * startActivityForResult, and as the result code that onActivityResult expects back. All
     * values in this list differ from one another, which the if-else chain in onActivityResult
     * depends on to pick one branch.
     */
    public final static int BOOKING_FLOW_AFTER_LOGIN=100;
    public final static int NOTIFICATION_AFTER_LOGIN=101;
    public final static int HEALTH_RECORD_AFTER_LOGIN=104;
    public final static int ALNENIX_WALLET_AFTER_LOGIN=105;
    public final static int CHAT_AFTER_LOGIN=107;
    public final static int PHARMACY_AFTER_LOGIN=108;
    public final static int MYAPPOINTMENT_AFTER_LOGIN=109;
    public final static int MYPAYMENT_AFTER_LOGIN=110;
    public final static  int PROFILE_AFTER_LOGIN=111;
    public final static int PRESCRIPTION_AFTER_LOGIN=114;
    public final static int FEEDBACK_AFTER_LOGIN=113;
    public final static int REFERANDEARN_AFTER_LOGIN=103;
    public final static int BOOKING_FLOW_AFTER_LOGIN_NEW=117;
    public final static int PHARMACY_ORDER_AFTER_LOGIN=116;
    public final static int BOOKMARK_AFTER_LOGIN=115;
    public final static int CHERISH_AFTER_LOGIN=119;
    public final static int FAMILY_BOOKING_FLOW_AFTER_LOGIN=118;
    /**
     * Passed as the request code when the change-password screen opens; onActivityResult has no
     * branch for it, so this module does nothing with that result.
     */
    public final static  int CHANGEPASSWORDREQCODE=201;
    public final static  int MYADDRESS_AFTER_LOGIN=202;
    /**
     * Pairs with the "review_service_id" preference: navigateToReview stores the service before
     * login, and the matching onActivityResult branch reads it back.
     */
    private final static int GIVEFEEDBACK_AFTER_LOGIN=1;
    /**
     * Used as the request code for the location permission request; Android reports that outcome
     * to the activity's permission callback, not to onActivityResult here.
     */
    public final static int MY_PERMISSIONS_REQUEST_READ_LOCATIONS=200;

    private Promise mPickerPromise;
    private TextView logoutCancelTv;
    private TextView logoutTv;
    /**
     * Created anew on each logoutGoogle call and read again in onConnected and its sign-out
     * callback, so it always refers to the most recent sign-out attempt.
     */
    private GoogleApiClient mGoogleApiClient;

    private static final String TAG = "NavigatorModule";

    /**
     * These views and the popup are shared by the nurse and attendant popups; popupWindow holds
     * the most recently created popup, and that is the one the click listeners dismiss.
     */
    TextView title;
    PopupWindow popupWindow;
    LinearLayout  centerLayout;

    /**
     * Values passed back to JavaScript as the second and third callback arguments, after a null
     * first argument that means no error.
     */
    static final String LOGOUT = "logout";
    static final String CANCEL_LOGOUT = "cancel";
    static final String ACTION_BUTTON_CLICKED = "buttonClicked";


    /**
     * Filled by initNursingLayout and initAttendantLayout each time those layouts are inflated;
     * the popup methods then set their texts and click listeners.
     */
    TextView one_hr_nursing;
    TextView twelve_hr_nursing;
    TextView twentyfour_hr_nursing;
    TextView twelve_hr_attendant;
    TextView twentyfour_hr_attendant;

    /**
     * Keys read from the options map that JavaScript passes to the popup methods; any key may be
     * missing, and each is checked with hasKey first.
     */
    static final String TITLE = "title";
    static final String MESSAGE_TEXT_COLOR = "messageTextColor";
    static final String MESSAGE_TEXT_SIZE = "messageTextSize";
    static final String TITLE_TEXT_COLOR = "titleTextColor";
    static final String TITLE_TEXT_SIZE = "titleTextSize";
    static final String STYLE = "style";
    static final String MARGIN = "margin";
    static final String WINDOW_COLOR = "windowColor";

    /**
     * Option keys for button texts, also sent back as the third callback argument to say which
     * button was tapped.
     */
    static final String ONE_HOUR_NURSING = "one_hour_nursing";
    static final String TWELVE_HOUR_NURSING = "twelve_hour_nursing";
    static final String TWENTYFOUR_HOUR_NURSING = "twentyfour_hour_nursing";
    static final String ATTENDANT_TITLE = "attendant_title";
    LinearLayout attendantCenterLayout;
    TextView attendantTitle;
    static final String TWELVE_HOUR_ATTENDANT = "twelve_hour_attendant";
    static final String TWENTYFOUR_HOUR_ATTENDANT = "twentyfour_hour_attendant";

    //gender static details
    static final String MALE="male";
    /**
     * MALE is also the fallback gender for booking and callback requests when no user or no stored
     * gender is known.
     */
    static final String FEMALE="female";
    static final String OTHER="others";

    /**
     * Set by the constructor, so getInstance returns the instance built last, or null if none has
     * been built yet.
     */
    private static NavigatorModule navigatorModule;
    /**
     * Shared by every analytics push in this class: keys are put but never removed, so an event
     * can carry values left by earlier calls, such as Booking_for from a previous dialog tap.
     */
    HashMap<String,Object> propertyMap = new HashMap<>();
    /**
     * The React context calls onActivityResult and onHostResume on this instance only because of
     * these two registrations.
     */
    public NavigatorModule(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
        navigatorModule=this;
    }

    public static NavigatorModule getInstance(){return  navigatorModule;}

    @Override
    //getName is required to define the name of the module represented in JavaScript
    public String getName() {
        return "NavigatorModule";
    }

    /**
     * Starts a booking for a service, first logging a Tune event named after the service. The path
     * then depends on login state, serviceId and type. Logged in with serviceId 2: the booking-for
     * dialog. Logged in with any other id: the booking screen directly. Guest with serviceId 2 and
     * type other than 2: the gender dialog. Every other guest case: the booking screen with gender
     * male. Example: guest, serviceId 2, type 1 leads to the gender dialog; guest, serviceId 2,
     * type 2 books directly.
     */
    @ReactMethod
    public void navigateToBookingFlow(int serviceId,int type,int serviceTag,String serviceTypeName){
        Log.d(TAG, "navigateToBookingFlow:  serviceId : "+serviceId +", serviceName: "+serviceTypeName);
        // The id, type and tag are turned into strings. service_type feeds the guest type check
        // below, and service_tag is passed on, because the booking screens receive the tag as a
        // String extra.
        String service_id = String.valueOf(serviceId);
        String service_type = String.valueOf(type);
        String service_tag = String.valueOf(serviceTag);
        // Only a missing name is replaced with the one looked up from serviceId; the Tune event
        // below always uses the looked-up name, whatever name was passed.
        if(serviceTypeName==null) serviceTypeName = Utils.getServiceName(serviceId);
        if(App.getCurrentUser()!=null) {
            Log.d(TAG, "navigateToBookingFlow: user obj is not null");
            // Logged-in users add patient id, device id, gender, age and area as event attributes;
            // guests send only the device id in the second attribute slot.
            Tune.getInstance().measureEvent(new TuneEvent(Utils.getServiceName(serviceId) + "_initiated")
                    .withAttribute1(App.getCurrentUser().getPatientid())
                    .withAttribute2(Utils.getDeviceId(getCurrentActivity()))
                    .withAttribute3(App.getCurrentUser().getGender())
                    .withAttribute4(App.getCurrentUser().getAge() ).withAttribute5(App.getCurrentUser().getAreaName()));
        }else
            Tune.getInstance().measureEvent(new TuneEvent(Utils.getServiceName(serviceId)+"_initiated").withAttribute2(Utils.getDeviceId(getCurrentActivity())));

        if(App.getCurrentUser()!=null){

            if(serviceId==2 ) {
                showBookingForDialog(serviceId, type, service_tag, serviceTypeName);
            }else
                startBookingFlow(serviceId,type,service_tag,serviceTypeName);
        }else {
            // For a guest this compares the type as a string, so type 2 skips the gender question
            // even when serviceId is 2.
            if(!service_type.equalsIgnoreCase("2")) {
                // The string form of serviceId is parsed back into the same int, so this is the
                // same test as serviceId == 2.
                if (Integer.parseInt(service_id) == 2)
                    showGenderDialog(serviceId,type,service_tag,serviceTypeName);
                else
                    startBookingFlow(serviceId,type,service_tag,serviceTypeName);
            }else startBookingFlow(serviceId,type,service_tag,serviceTypeName);
        }
    }

    @ReactMethod
    public void navigateToReview(int serviceId){
        Log.d(TAG, "navigateToReview: "+serviceId);
        if(App.getCurrentUser()!=null) {
            // The service id goes into the intent as an int extra named "service_id" for the
            // feedback screen.
            Intent intent = new Intent(getCurrentActivity(), GiveFeedback.class);
            intent.putExtra("service_id",serviceId);
            getCurrentActivity().startActivity(intent);
        }else {
            // The service is kept across the login screen, for onActivityResult to open its review.
            App.getPref().putInt("review_service_id", serviceId);
            doLogin(GIVEFEEDBACK_AFTER_LOGIN);
        }
    }

    @ReactMethod
    public void navigateToSubsription(){
        // With a user the screen opens with no extras; after a login, the MYAPPOINTMENT branch of
        // onActivityResult opens it with a title and flag 0 instead.
        if(App.getCurrentUser()!=null) {
            Intent intent = new Intent(getCurrentActivity(), AppointmentActivity2.class);
            getCurrentActivity().startActivity(intent);
        }else
            doLogin(MYAPPOINTMENT_AFTER_LOGIN);
    }

    @ReactMethod
    public void navigateToCherish(){
        Log.d(TAG, "navigateToCherish: ");
        if(App.getCurrentUser()!=null) {
            Log.d(TAG, "navigateToCherish: user is logged in");
            Intent intent = new Intent(getCurrentActivity(), CherishActivity2.class);
            getCurrentActivity().startActivity(intent);
        }else {
            Log.d(TAG, "navigateToCherish: user is not logged in");
            doLogin(CHERISH_AFTER_LOGIN);
        }
    }

    @ReactMethod
    public void navigateToProfile(){
        // The "source" extra is the only difference from navigateToEditProfile. Both share
        // PROFILE_AFTER_LOGIN, and after login onActivityResult opens ProfileActivity without any
        // source extra.
        if(App.getCurrentUser()!=null) {
            Intent intent = new Intent(getCurrentActivity(), ProfileActivity.class);
            intent.putExtra("source", "viewFamily");
            getCurrentActivity().startActivity(intent);
        }else {
            doLogin(PROFILE_AFTER_LOGIN);
        }
    }

    @ReactMethod
    public void navigateToEditProfile(){
        if(App.getCurrentUser()!=null) {
            Intent intent = new Intent(getCurrentActivity(), ProfileActivity.class);
            intent.putExtra("source", "viewProfile");
            getCurrentActivity().startActivity(intent);
        }else
            doLogin(PROFILE_AFTER_LOGIN);
    }
    @ReactMethod
    public void navigateToLogin(){
        // Opened without a request code, so a login started here never reaches onActivityResult
        // and no screen follows it.
        Intent intent = new Intent(getCurrentActivity(), LoginRegisterActivity.class);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void navigateToSignUp(){
        Navigate.toSignUp(getCurrentActivity());
    }

    @ReactMethod
    public void navigateToChat(){
        Log.d(TAG, "navigateToChat: ");
        // With a user, the Smooch session is logged in under the patient id and the profile gets
        // name, email and the phone, gender and patient id properties before the conversation
        // opens. A guest gets the conversation with no identity set.
        if(App.getCurrentUser()!=null) {
            User skUser = User.getCurrentUser();
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("phone",App.getCurrentUser().getPhone());
            properties.put("gender",App.getCurrentUser().getGender());
            properties.put("patientId",App.getCurrentUser().getPatientid());
            Smooch.login(App.getCurrentUser().getPatientid(), null);
            skUser.setFirstName(App.getCurrentUser().getName());
            skUser.setEmail(App.getCurrentUser().getEmail());
            skUser.addProperties(properties);
            ConversationActivity.show(getCurrentActivity());
        }else {
            ConversationActivity.show(getCurrentActivity());
        }
    }

    @ReactMethod
    public void navigateToAboutUs(){
        Intent intent = new Intent(getCurrentActivity(), AboutUsActivity.class);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void navigateToHealth(){
        if(App.getCurrentUser()!=null) {
            Intent intent = new Intent(getCurrentActivity(), HealthRecordActivity.class);
            getCurrentActivity().startActivity(intent);
        }else {
            doLogin(HEALTH_RECORD_AFTER_LOGIN);
        }
    }

    @ReactMethod
    public void navigateToOffers(){

        // Two events are pushed with the same position and name but different event names, one per
        // analytics category, before the login check.
        logAnalytics("Home_screen","refer_and_earn_card","home_screen_banner","");
        logAnalytics("Home_screen","refer_and_earn_card","User_activity","");
        if(App.getCurrentUser()!=null) {
            Intent intent = new Intent(getCurrentActivity(), ShareEarnActivity.class);
            getCurrentActivity().startActivity(intent);
        }else {
            doLogin(REFERANDEARN_AFTER_LOGIN);
        }
    }

    @ReactMethod
    public void navigateToSwitchProfile(){
        Log.d(TAG, "navigateToSwitchProfile: ");
        // Does nothing when no user is logged in. The "type" and "from" string extras select how
        // the login screen behaves, and no result is requested.
        if(App.getCurrentUser()!=null) {
            Intent intent = new Intent(getCurrentActivity(), LoginRegisterActivity.class);
            intent.putExtra("type", "3");
            intent.putExtra("from", "0");
            getCurrentActivity().startActivity(intent);
        }
    }

    @ReactMethod
    public void navigateToFeedback(){
        // Any exception, such as a missing current activity, is only printed, so JavaScript gets
        // no sign that navigation failed.
        try {
            if (App.getCurrentUser() != null) {
                Intent intent = new Intent(getCurrentActivity(), FeedBackActivity.class);
                getCurrentActivity().startActivity(intent);
            } else {
                doLogin(FEEDBACK_AFTER_LOGIN);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void navigateToHomeScreen(){
        Navigate.toHome(getCurrentActivity(),new Bundle());
    }

    @ReactMethod
    public void navigateToHealthFeed(){
        // Sends an app-wide broadcast instead of starting an activity; any receiver registered for
        // this action gets the "type" value "feed".
        Intent intent=new Intent();
        intent.putExtra("type","feed");
        intent.setAction("com.weldenex.ontabchange");
        getCurrentActivity().sendBroadcast(intent);
    }

    @ReactMethod
    public void navigateToChatFragment(){
        logAnalytics("Home_screen","chat_card","home_screen_banner","");
        logAnalytics("Home_screen","chat_card","User_activity","");
        // Same broadcast action as navigateToHealthFeed, with "type" set to "chat"; it follows the
        // two analytics pushes for the chat card.
        Intent intent=new Intent();
        intent.putExtra("type","chat");
        intent.setAction("com.weldenex.ontabchange");
        getCurrentActivity().sendBroadcast(intent);
    }

    @ReactMethod
    public void navigateToHealthFeedWeb(String modelData){
        Log.d(TAG, "navigateToHealthFeedWeb: ");
        // The model data is kept as a single string under "data" next to type "readmore", and the
        // whole object goes to the screen as a JSON string extra. If put throws, the partly filled
        // object is still sent.
        JSONObject obj=new JSONObject();
        try {
            obj.put("data",modelData);
            obj.put("type","readmore");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getCurrentActivity(), HealthFeedActivity.class);
        intent.putExtra("obj",obj.toString());
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void navigateToContactUs(){
        try {
                Intent intent = new Intent(getCurrentActivity(), ContactUsACtivity.class);
                getCurrentActivity().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void navigateToWallet(){
        Log.d(TAG, "navigateToWallet: ");
        // After a login, the ALNENIX_WALLET branch of onActivityResult opens the same screen once
        // a user is present.
        if(App.getCurrentUser()!=null) {
            Intent intent = new Intent(getCurrentActivity(), WalletActivity.class);
            getCurrentActivity().startActivity(intent);
        }else {
            doLogin(ALNENIX_WALLET_AFTER_LOGIN);
        }
    }

    @ReactMethod
    public void navToHealth(){
        Intent intent = new Intent(getCurrentActivity(),HomeActivity.class);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void navigateToPromotion(){
        // The title extra gives the screen the fixed text "Offers".
        Intent intent = new Intent(getCurrentActivity(),OffersActivity.class);
        intent.putExtra("title","Offers");
        getCurrentActivity().startActivity(intent);
    }

    /**
     * Returns nothing to the caller; the answer is a "loginstatus" event whose "islogin" value is
     * the string "true" or "false", so JavaScript must subscribe before calling.
     */
    @ReactMethod
    public void isUserLogin(){
        WritableMap params = Arguments.createMap();
        if(App.getCurrentUser()!=null) params.putString("islogin","true");
        else params.putString("islogin","false");
        sendEvent(getReactApplicationContext(), "loginstatus", params);
    }

    /**
     * Replies through a "cost" event, not a return value. If location permission is missing, an
     * explanation dialog is shown but the price lookup still goes on.
     */
    @ReactMethod
    public void getServiceCost(int pServiceId){
        if (!Utils.isPermissionGranted(getCurrentActivity(), "location")) {
            if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                ExplanationDialog("Alnenix App requires your location for better " +
                        "pricing and service information.");
            }
        }
        String cost;
        try {
            // The price is read for the current address's locality when an address is known, else
            // for the "Default" entry.
            if (App.getCurrentAddress() != null) {
                String city = App.getCurrentAddress().getLocality();
                cost = App.getDb().getServiceCost(city, pServiceId);
            } else {
                cost = App.getDb().getServiceCost("Default", pServiceId);
            }
            // Only for service 71 is a cost of "0" shown as "Price on Request". Any exception in
            // the lookup, including a null cost reaching equalsIgnoreCase here, also gives "Price
            // on Request". Example: city lookup returns "0" for id 71, and the event carries
            // "Price on Request"; for id 70 the "0" is sent as is.
            if(pServiceId ==71){
                if(cost.equalsIgnoreCase("0")){
                    cost = "Price on Request";
                }
            }
        }catch (Exception e){
            cost = "Price on Request";
        }

        WritableMap params = Arguments.createMap();
        params.putString("service_cost",cost);
        sendEvent(getReactApplicationContext(), "cost", params);
    }

    @ReactMethod
    public void navigateToDescriptionFlow(String serviceName,int serviceId,int type,int serviceTag,String serviceTypeName){
        try {
            // All five values go into one bundle that Navigate.toDescription receives; the id,
            // type and tag stay ints here, unlike the String tag used by the booking methods.
            Bundle b = new Bundle();
            b.putString("service_name", serviceName);
            b.putInt("service_id", serviceId);
            b.putInt("service_type", type);
            b.putInt("service_tag", serviceTag);
            b.putString("servicetype_name",serviceTypeName);
            Navigate.toDescription(getCurrentActivity(), b );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void navigateToChangePassword(){
        Intent intent = new Intent(getCurrentActivity(),LoginRegisterActivity.class);
        intent.putExtra("type","11");
        intent.putExtra("from","12");
        // Started for a result with CHANGEPASSWORDREQCODE; the "type" and "from" strings tell the
        // login screen which mode to open in.
        getCurrentActivity().startActivityForResult(intent,CHANGEPASSWORDREQCODE);
    }

    @ReactMethod
    public void onBackPress(){
        // Bridge methods run on a background thread, so the back press is posted to the UI thread
        // before the React instance manager handles it. Nothing happens if no manager exists.
        getCurrentActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(App.getReactInstanceManager()!=null){
                    App.getReactInstanceManager().onBackPressed();
                }
            }
        });
    }

    @ReactMethod
    public void navigateToFaq(){
        // The description screen gets a "deep_link" bundle with id 4000 and name "faq", not
        // separate intent extras.
        Bundle b = new Bundle();
        b.putInt("service_id", 4000);
        b.putString("service_name", "faq");
        Intent intent = new Intent(getCurrentActivity(), DescriptionActivity.class);
        intent.putExtra("deep_link",b);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void showNeedAssistanceDialog(int serviceId){
        Log.d(TAG, "showNeedAssistanceDialog: ");
        showAssistanceDialog(serviceId);
    }

    /**
     * Builds a dialog with two choices, chat and callback request. It is placed at the top-left
     * with a y offset of 2000 and stretched to full width, and it can be cancelled by back or an
     * outside tap.
     */
    public void showAssistanceDialog(int serviceId){
        final Dialog needAssistanceDialog = new Dialog(getCurrentActivity(), R.style.upload_prescription_style);
        needAssistanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        needAssistanceDialog.setContentView(R.layout.dialog_need_assistance);
        needAssistanceDialog.setCancelable(true);
        needAssistanceDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp =  needAssistanceDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.y = 2000;

        ViewGroup chatll = (ViewGroup)needAssistanceDialog.findViewById(R.id.chat_ll);
        ViewGroup callbackll = (ViewGroup)needAssistanceDialog.findViewById(R.id.callback_ll);

        chatll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needAssistanceDialog.dismiss();
                // The dialog is dismissed before chat opens so it is not left over the chat
                // screen.
                Navigate.toChat(getCurrentActivity());
            }
        });

        callbackll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getCurrentActivity(), RequestCallbackActivity.class);
                // The callback screen gets the user's gender, or MALE when there is no user or the
                // stored gender is null. The captured serviceId is passed on with it.
                if(App.getCurrentUser()!=null)intent.putExtra("gender", App.getCurrentUser().getGender()==null?MALE:App.getCurrentUser().getGender());
                else intent.putExtra("gender", MALE);
                intent.putExtra("service_id",serviceId);
                getCurrentActivity().startActivity(intent);
            }
        });

        // The animation is set before show so the enter animation applies on first display.
        needAssistanceDialog.getWindow().setWindowAnimations((R.style.dialog_animation));
        needAssistanceDialog.show();
    }

    /**
     * Requests both location permissions only when neither is granted; if either one is already
     * granted, nothing is asked.
     */
    private void checkLocationPermission(){
        if (ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getCurrentActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_READ_LOCATIONS);
        }
    }

    @ReactMethod
    public void getUserDetails(){
        // Sends nothing when no user is logged in. Any exception, such as a null email reaching
        // equalsIgnoreCase, is printed, and no "user" event is sent.
        try {
            if(App.getCurrentUser()!=null) {
                com.weldenex.alnenix.pojo.User user = App.getCurrentUser();
                WritableMap params = Arguments.createMap();
                // "switch" is sent only when more than one user is stored; with one user the value
                // is an empty string.
                if (App.getUserDb().getAllUsers().size() > 1)
                    params.putString("show", "switch");
                else
                    params.putString("show","");
                params.putString("patientId", user.getPatientid());
                params.putString("patientImage", user.getProfilePic());
                params.putString("patientName", user.getName());
                // A stored email equal to the text "null" in any letter case is sent as a single
                // space.
                params.putString("patientEmail",user.getEmail().equalsIgnoreCase("null")?" ":user.getEmail());
                sendEvent(getReactApplicationContext(), "user", params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getTrendingHealthFeed(){
        Gson gson = new Gson();
        // The top articles from the database are serialized by Gson into one JSON string, so
        // JavaScript must parse the "feed" value itself.
        String data = gson.toJson(App.getDb().getTopHealthFeedArticles());
        WritableMap params = Arguments.createMap();
        params.putString("feed",data);
        sendEvent(getReactApplicationContext(), "feed", params);
    }

    /**
     * Only emits the "logout" event with an empty map; unlike logout(), it clears no database and
     * does not sign out of Google.
     */
    @ReactMethod
    public void AppLogout(){
        WritableMap params = Arguments.createMap();
        sendEvent(getReactApplicationContext(), "logout", params);
    }

    @ReactMethod
    public void navigateToNotification(){
        Intent intent = new Intent(getCurrentActivity(),NotificationActivity.class);
        getCurrentActivity().startActivity(intent);
    }

    /**
     * Builds a map from the non-empty arguments and pushes it under eventName. Empty strings are
     * left out, but a null argument throws on length(). Example:
     * ("Home_screen","chat_card","User_activity","") sends {position: Home_screen, serviceName:
     * chat_card} as event "User_activity".
     */
    @ReactMethod
    public void logAnalytics(String position,String name,String eventName,String eventType){

        Log.d(TAG, "analytics_event : "+eventName);
        HashMap<String, Object> analyticsMap=new HashMap<>();
        if(position.length()>0)
            analyticsMap.put("position",position);
        if(name.length()>0)
            analyticsMap.put("serviceName",name);
        if(eventType.length()>0)
            analyticsMap.put("eventType",eventType);
        Utils.pushCleverTapEvent(analyticsMap,eventName,getCurrentActivity());
    }

    @ReactMethod
    public void logout(){
        // Order matters here: both databases are cleared first, then JavaScript is told, then
        // Google sign-out starts. An exception in an early step skips the rest and is only logged.
        try{
            App.getDb().logout();
            App.getUserDb().logout();
            WritableMap params = Arguments.createMap();
            sendEvent(getReactApplicationContext(), "logout", params);
            logoutGoogle();
        }catch (Exception e){
            Log.e(TAG, "logout: "+e.getMessage() );
        }
    }

    /**
     * Only starts the sign-out: the client connects in the background, and the actual signOut call
     * happens in onConnected. If the connection fails, onConnectionFailed only logs and the Google
     * account stays signed in.
     */
    private void logoutGoogle() {
        Log.d(TAG, "logoutGoogle: ");
        try {
            //google signout account
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(getCurrentActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();

            mGoogleApiClient.connect();
        }catch (Exception e){
            Log.e(TAG, e.getMessage() );
        }
    }

    @ReactMethod
    public void navigateToRequest(){
        try {
            Intent intent = new Intent(getCurrentActivity(), RequestHistory.class);
            getCurrentActivity().startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void navigateToLikedArticle(){
        try {
            // The health feed screen opens in bookmark mode with a JSON string
            // {"type":"bookmark"}. A guest is sent to login, and the BOOKMARK branch of
            // onActivityResult calls this method again.
            if (App.getCurrentUser() != null) {
                JSONObject obj = new JSONObject();
                obj.put("type", "bookmark");
                Intent intent = new Intent(getCurrentActivity(), HealthFeedActivity.class);
                intent.putExtra("obj", obj.toString());
                getCurrentActivity().startActivity(intent);
            } else {
                doLogin(BOOKMARK_AFTER_LOGIN);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void onServiceListBackPress(){
        try {
            // Opens the health record screen directly, with no login check.
            Intent intent = new Intent(getCurrentActivity(), HealthRecordActivity.class);
            getCurrentActivity().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void onFaqBackPress(){
        try {
            Navigate.toHome(getCurrentActivity(),new Bundle());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void navigateToMyPrescriptions(){
        try {
            // Shares PrescriptionActivity with pharmacy orders, told apart only by the "from"
            // extra. After a login, the PRESCRIPTION branch of onActivityResult opens it without
            // that extra.
            if (App.getCurrentUser() != null) {
                Intent intent = new Intent(getCurrentActivity(), PrescriptionActivity.class);
                intent.putExtra("from", "Prescription");
                getCurrentActivity().startActivity(intent);
            } else {
                doLogin(PRESCRIPTION_AFTER_LOGIN);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void navigateToMyPharmacyOrders(){
        Log.d(TAG, "navigateToMyPharmacyOrders: ");
        try {
            // After a login, onActivityResult calls this method again, so the "from" value
            // "Pharmacy" is set on that path too.
            if (App.getCurrentUser() != null) {
                Intent intent = new Intent(getCurrentActivity(), PrescriptionActivity.class);
                intent.putExtra("from", "Pharmacy");
                getCurrentActivity().startActivity(intent);
            } else {
                doLogin(PHARMACY_ORDER_AFTER_LOGIN);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Emits the event on the JavaScript device event emitter under eventName. Listeners subscribe
     * by that name, and params may be null.
     */
    private void sendEvent(ReactContext reactContext
            ,String eventName
            ,@Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Shows a full-screen popup with three nursing choices. A null options map makes the callback
     * get an error string as its only argument, and nothing is shown. A tap dismisses the popup
     * and calls back with (null, "buttonClicked", the button's key).
     */
    @ReactMethod
    public  void showNursePopupWindow(ReadableMap options, final Callback callback){
        if(options==null){
            if(callback!=null){
                callback.invoke("options must be not null");
            }
            return;
        }
        View view=null;
        int style=0;
        if(options.hasKey(STYLE)){
            style=options.getInt(STYLE);
        }
        // Only style 0, which is also the default when no style key is given, inflates a fresh
        // layout. With any other style, the steps below use the views kept from an earlier
        // inflation.
        if(style==0){
            view=initNursingLayout();
            if(options.hasKey(TITLE)){
                title.setVisibility(View.VISIBLE);
                title.setText(options.getString(TITLE));
                if(options.hasKey(TITLE_TEXT_SIZE)){
                    title.setTextSize(options.getInt(TITLE_TEXT_SIZE));
                }
                if(options.hasKey(TITLE_TEXT_COLOR)){
                    title.setTextColor(Color.parseColor(options.getString(TITLE_TEXT_COLOR)));
                }
            }
            if(options.hasKey(MARGIN)){
                int margin=options.getInt(MARGIN);
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // The margin is applied to the left and right only; the card stays centred
                // vertically in its RelativeLayout parent.
                params.setMargins(margin,0,margin,0);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                centerLayout.setLayoutParams(params);
            }
        }


        // Runs after the style block, so the message size and color override the title size and
        // color when both are given. Example: titleTextSize 18 and messageTextSize 14 leave the
        // title at 14.
        if(options.hasKey(TITLE)){
            title.setText(options.getString(TITLE));
            if(options.hasKey(MESSAGE_TEXT_SIZE)){
                title.setTextSize(options.getInt(MESSAGE_TEXT_SIZE));
            }
            if(options.hasKey(MESSAGE_TEXT_COLOR)){
                title.setTextColor(Color.parseColor(options.getString(MESSAGE_TEXT_COLOR)));
            }
        }


        // A button keeps its layout text when its key is missing.
        if(options.hasKey(ONE_HOUR_NURSING)){
            one_hr_nursing.setText(options.getString(ONE_HOUR_NURSING));
        }
        if(options.hasKey(TWELVE_HOUR_NURSING)){
            twelve_hr_nursing.setText(options.getString(TWELVE_HOUR_NURSING));
        }
        if(options.hasKey(TWENTYFOUR_HOUR_NURSING)){
            twentyfour_hr_nursing.setText(options.getString(TWENTYFOUR_HOUR_NURSING));
        }

        one_hr_nursing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed only when a callback exists; with a null callback a tap
                // leaves the popup open.
                if(callback!=null){
                    popupWindow.dismiss();
                    callback.invoke(null,ACTION_BUTTON_CLICKED,ONE_HOUR_NURSING);
                }
            }
        });
        twelve_hr_nursing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    popupWindow.dismiss();
                    callback.invoke(null,ACTION_BUTTON_CLICKED,TWELVE_HOUR_NURSING);
                }
            }
        });
        twentyfour_hr_nursing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    popupWindow.dismiss();
                    callback.invoke(null,ACTION_BUTTON_CLICKED,TWENTYFOUR_HOUR_NURSING);
                }
            }
        });
        // The popup fills the whole screen, and the color drawable is its background behind the
        // centred card. Color.parseColor throws on a malformed windowColor, and that exception is
        // not caught here.
        popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable drawable;
        if(options.hasKey(WINDOW_COLOR)){
            drawable= new ColorDrawable(Color.parseColor(options.getString(WINDOW_COLOR)));
        }else {
            drawable = new ColorDrawable(Color.parseColor("#50000000"));
        }
        popupWindow.setBackgroundDrawable(drawable);
        // Focusable and outside-touchable let the back key and outside taps close the popup
        // without any callback.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup is not shown while the activity is finishing, since a window cannot be
        // attached to it then.
        if(!getCurrentActivity().isFinishing())popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    /**
     * Inflated with no parent, so the root's own layout params are dropped; the card's margins are
     * set later in code. It replaces the shared view fields, so an older popup's fields no longer
     * point to its views.
     */
    private View initNursingLayout(){
        View view= LayoutInflater.from(getCurrentActivity()).inflate(R.layout.pop_window_nurse,null);
        centerLayout= (LinearLayout) view.findViewById(R.id.centerLayout);
        title = (TextView) view.findViewById(R.id.title);
        one_hr_nursing =  (TextView) view.findViewById(R.id.tv_Nurse_1_hr);
        twelve_hr_nursing =  (TextView) view.findViewById(R.id.tv_Nurse_12_hr);
        twentyfour_hr_nursing =  (TextView) view.findViewById(R.id.tv_Nurse_24_hr);

        return view;
    }

    /**
     * Works like showNursePopupWindow with two attendant choices; it reads "attendant_title" for
     * its heading, and the shared title-size and color keys style it.
     */
    @ReactMethod
    public  void showAttendantPopupWindow(ReadableMap options, final Callback callback){
        if(options==null){
            if(callback!=null){
                callback.invoke("options must be not null");
            }
            return;
        }
        View view = null;
        int style = 0;
        if (options.hasKey(STYLE)) {
            style = options.getInt(STYLE);
        }
        if (style == 0) {
            view = initAttendantLayout();
            if (options.hasKey(ATTENDANT_TITLE)){
                attendantTitle.setVisibility(View.VISIBLE);
                attendantTitle.setText(options.getString(ATTENDANT_TITLE));
                if(options.hasKey(TITLE_TEXT_SIZE)) {
                    attendantTitle.setTextSize(options.getInt(TITLE_TEXT_SIZE));
                }
                if(options.hasKey(TITLE_TEXT_COLOR)){
                    attendantTitle.setTextColor(Color.parseColor(options.getString(TITLE_TEXT_COLOR)));
                }
            }
            if(options.hasKey(MARGIN)){
                int margin=options.getInt(MARGIN);
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin,0,margin,0);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                attendantCenterLayout.setLayoutParams(params);
            }
        }


        // Runs after the style block, so the message size and color win over the title ones when
        // both are present.
        if(options.hasKey(ATTENDANT_TITLE)){
            attendantTitle.setText(options.getString(ATTENDANT_TITLE));
            if(options.hasKey(MESSAGE_TEXT_SIZE)){
                attendantTitle.setTextSize(options.getInt(MESSAGE_TEXT_SIZE));
            }
            if(options.hasKey(MESSAGE_TEXT_COLOR)){
                attendantTitle.setTextColor(Color.parseColor(options.getString(MESSAGE_TEXT_COLOR)));
            }
        }

        if(options.hasKey(TWELVE_HOUR_ATTENDANT)){
            twelve_hr_attendant.setText(options.getString(TWELVE_HOUR_ATTENDANT));
        }
        if(options.hasKey(TWENTYFOUR_HOUR_ATTENDANT)){
            twentyfour_hr_attendant.setText(options.getString(TWENTYFOUR_HOUR_ATTENDANT));
        }

        twelve_hr_attendant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the nurse popup, a null callback leaves the popup open on tap.
                if(callback!=null){
                    popupWindow.dismiss();
                    callback.invoke(null,ACTION_BUTTON_CLICKED,TWELVE_HOUR_ATTENDANT);
                }
            }
        });
        twentyfour_hr_attendant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    popupWindow.dismiss();
                    callback.invoke(null,ACTION_BUTTON_CLICKED,TWENTYFOUR_HOUR_ATTENDANT);
                }
            }
        });
        popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable drawable;
        if(options.hasKey(WINDOW_COLOR)){
            drawable= new ColorDrawable(Color.parseColor(options.getString(WINDOW_COLOR)));
        }else {
            drawable = new ColorDrawable(Color.parseColor("#50000000"));
        }
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        if(!getCurrentActivity().isFinishing())popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    /**
     * Replaces the attendant view fields with the views of a newly inflated layout that has no
     * parent.
     */
    private View initAttendantLayout(){
        View view= LayoutInflater.from(getCurrentActivity()).inflate(R.layout.pop_window_attendant,null);
        attendantCenterLayout= (LinearLayout) view.findViewById(R.id.attendant_centerLayout);
        attendantTitle = (TextView) view.findViewById(R.id.attendant_title);
        twelve_hr_attendant =  (TextView) view.findViewById(R.id.tv_attendant_12_hr);
        twentyfour_hr_attendant =  (TextView) view.findViewById(R.id.tv_attendant_24_hr);

        return view;
    }

    /**
     * Yes reports "logout" and No reports "cancel" through the callback. Cancelling by back or an
     * outside tap invokes nothing, and any exception while building or showing the dialog is
     * ignored.
     */
    @ReactMethod
    public void showLogoutDialog(final Callback callback){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
            builder.setMessage("Are you sure you want to sign out?");

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(callback!=null){
                        dialog.dismiss();
                        callback.invoke(null,ACTION_BUTTON_CLICKED,LOGOUT);
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(callback!=null){
                        dialog.dismiss();
                        callback.invoke(null,ACTION_BUTTON_CLICKED,CANCEL_LOGOUT);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }catch (Exception e){

        }
    }

    /**
     * Shows a cancellable dialog with a fixed message and no buttons, so it can only be closed by
     * cancelling it.
     */
    @ReactMethod
    public void showPriceDialog(String json,final Callback callback){
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
            builder.setMessage("Are you sure you want to sign out?");

            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        }catch (Exception e){

        }
    }

    @ReactMethod
    public void navigateToRateUs(){
        // The store app is tried first through its market scheme; if no app handles it,
        // ActivityNotFoundException leads to the web store page. A failure of that second start is
        // not caught.
        Uri uri = Uri.parse("market://details?id=com.weldenex.alnenix");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getCurrentActivity().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Uri uri1 = Uri.parse("http://play.google.com/store/apps/details?id=com.weldenex.alnenix");
            Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
            getCurrentActivity().startActivity(goToMarket1);
        }
    }

    @ReactMethod
    public void doLogin(int pScreen){
        // pScreen is both the "nav" extra and the request code, so the login screen learns the
        // target and onActivityResult can match the reply. A null activity throws inside the try
        // and is only printed.
        final Activity currentActivity = getCurrentActivity();
        try {
            Intent intent = new Intent(currentActivity, LoginRegisterActivity.class);
            intent.putExtra("nav", pScreen);
            currentActivity.startActivityForResult(intent, pScreen);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always books with gender MALE; startBookingFlowWithGender is the variant that takes the
     * gender from the caller.
     */
    public void startBookingFlow(int serviceId,int type,String service_tag,String servicetype){
        Log.d(TAG, "startBookingFlow: ");
        try {
            Intent intent = new Intent(getCurrentActivity(), CreateAppointmentActivity.class);
            intent.putExtra("service_id", serviceId);
            intent.putExtra("service_type", type);
            intent.putExtra("service_tag", service_tag);
            intent.putExtra("servicetype_name",servicetype);
            // Without a chosen gender, MALE goes to the booking screen as the default.
            intent.putExtra("gender",MALE);
            getCurrentActivity().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void startBookingFlowWithGender(int serviceId,int type,String service_tag,String servicetype,String gender){
        Log.d(TAG, "startBookingFlowWithGender: ");
        try {
            Intent intent = new Intent(getCurrentActivity(), CreateAppointmentActivity.class);
            intent.putExtra("service_id", serviceId);
            intent.putExtra("service_type", type);
            intent.putExtra("service_tag", service_tag);
            intent.putExtra("servicetype_name",servicetype);
            intent.putExtra("gender",gender);
            getCurrentActivity().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
        if(requestCode==BOOKING_FLOW_AFTER_LOGIN){
            // DescriptionActivity, the page whose JS asked for this login, opens the booking for
            // its own service; this module is not told which service that is.
            Log.d(TAG, "onActivityResult: self booking after login");
        }else if(requestCode==FAMILY_BOOKING_FLOW_AFTER_LOGIN){
            Log.d(TAG, "onActivityResult: family booking after login");
            // A matching result here only logs; this module starts no screen for a family booking.
            if (resultCode == FAMILY_BOOKING_FLOW_AFTER_LOGIN) {
                Log.d(TAG, "onActivityResult: family booking after login");
            }
        }else if(requestCode==NOTIFICATION_AFTER_LOGIN){
            if(resultCode==NOTIFICATION_AFTER_LOGIN && App.getCurrentUser()!=null){
                Intent bookingintent = new Intent(getCurrentActivity(), NotificationActivity.class);
                getCurrentActivity().startActivity(bookingintent);
            }
        }else if(requestCode==CHAT_AFTER_LOGIN){
            // This branch checks only the result code, not whether a user exists, before opening
            // the conversation.
            if(resultCode==CHAT_AFTER_LOGIN){
                ConversationActivity.show(getCurrentActivity());
            }
        }else if(requestCode==MYAPPOINTMENT_AFTER_LOGIN){
            if(resultCode==MYAPPOINTMENT_AFTER_LOGIN && App.getCurrentUser()!=null){
                Intent intent1 = new Intent(getCurrentActivity(), AppointmentActivity2.class);
                // Unlike navigateToSubsription, this path adds a title and flag 0 to the
                // appointment screen.
                intent1.putExtra("title","My Appointments");
                intent1.putExtra("flag",0);
                getCurrentActivity().startActivity(intent1);
            }
        }else if(requestCode==HEALTH_RECORD_AFTER_LOGIN){
            if(resultCode==HEALTH_RECORD_AFTER_LOGIN && App.getCurrentUser()!=null){
                Intent healthintent = new Intent(getCurrentActivity(), HealthRecordActivity.class);
                getCurrentActivity().startActivity(healthintent);
            }
        }else if(requestCode==MYPAYMENT_AFTER_LOGIN){
            if(resultCode==MYPAYMENT_AFTER_LOGIN && App.getCurrentUser()!=null) {
                // Opens the subscription screen as "Payments" with flag 1; no bridge method in
                // this class asks for login with this code.
                Intent subIntent = new Intent(getCurrentActivity(), MySubscriptionActivity.class);
                subIntent.putExtra("title", "Payments");
                subIntent.putExtra("flag", 1);
                getCurrentActivity().startActivity(subIntent);
            }
        }else if(requestCode==ALNENIX_WALLET_AFTER_LOGIN){
            if(resultCode==ALNENIX_WALLET_AFTER_LOGIN && App.getCurrentUser()!=null) {
                Intent walletIntent = new Intent(getCurrentActivity(), WalletActivity.class);
                getCurrentActivity().startActivity(walletIntent);
            }
        }else if(requestCode==REFERANDEARN_AFTER_LOGIN){
            if(resultCode==REFERANDEARN_AFTER_LOGIN && App.getCurrentUser()!=null) {
                Intent iIntent = new Intent(getCurrentActivity(), ShareEarnActivity.class);
                getCurrentActivity().startActivity(iIntent);
            }
        }else if(requestCode==FEEDBACK_AFTER_LOGIN){
            if(resultCode==FEEDBACK_AFTER_LOGIN && App.getCurrentUser()!=null) {
                Intent iIntent = new Intent(getCurrentActivity(), FeedBackActivity.class);
                getCurrentActivity().startActivity(iIntent);
            }
        }else if(requestCode==PROFILE_AFTER_LOGIN){
            if(resultCode==PROFILE_AFTER_LOGIN && App.getCurrentUser()!=null) {
                // Opens ProfileActivity without the "source" extra, whichever profile method asked
                // for the login.
                Intent iIntent = new Intent(getCurrentActivity(), ProfileActivity.class);
                getCurrentActivity().startActivity(iIntent);
            }
        }else if(requestCode==PRESCRIPTION_AFTER_LOGIN){
            if(resultCode==PRESCRIPTION_AFTER_LOGIN && App.getCurrentUser()!=null) {
                Intent presIntent = new Intent(getCurrentActivity(), PrescriptionActivity.class);
                getCurrentActivity().startActivity(presIntent);
            }
        }else if(requestCode==CHERISH_AFTER_LOGIN){
            if(resultCode==CHERISH_AFTER_LOGIN && App.getCurrentUser()!=null) {
                Intent presIntent = new Intent(getCurrentActivity(), CherishActivity2.class);
                getCurrentActivity().startActivity(presIntent);
            }
        }else if(requestCode==MYADDRESS_AFTER_LOGIN){
            // Each of these opens its screen through the navigation that asked for the login.
            if(resultCode==MYADDRESS_AFTER_LOGIN && App.getCurrentUser()!=null)
                navigateToMyAddress();
        }else if(requestCode==PHARMACY_ORDER_AFTER_LOGIN){
            if(resultCode==PHARMACY_ORDER_AFTER_LOGIN && App.getCurrentUser()!=null)
                navigateToMyPharmacyOrders();
        }else if(requestCode==BOOKMARK_AFTER_LOGIN){
            if(resultCode==BOOKMARK_AFTER_LOGIN && App.getCurrentUser()!=null)
                navigateToLikedArticle();
        }else if(requestCode==GIVEFEEDBACK_AFTER_LOGIN){
            // Reads the service stored by navigateToReview, defaulting to 0 when none was saved,
            // and calls that method again now that a user exists.
            if(resultCode==GIVEFEEDBACK_AFTER_LOGIN && App.getCurrentUser()!=null)
                navigateToReview(App.getPref().getInt("review_service_id", 0));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: ");
    }

    @Override
    public void onHostResume() {
        // Each time the host activity resumes, JavaScript gets a fresh "user" event when a user is
        // logged in.
        getUserDetails();
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    /**
     * A dialog that cannot be cancelled by back or an outside tap. Ok closes it and requests the
     * location permissions, and Cancel only closes it.
     */
    public void ExplanationDialog(final String msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getCurrentActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle("Permission");
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkLocationPermission();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Records the service under Service_Requested or Service_Interesed in the shared map, then
     * pushes a "services" event. Types 1 and 4 use Service_Requested only for "Diagnostic" or
     * "Nursing Visit", matched in any letter case; every other type always uses Service_Requested.
     * Example: type 4 with "Nursing Visit" is requested, and type 1 with "Physio" is interested.
     */
    public void serviceInterestedOrServiceRequested(int type,String serviceTypeName,int serviceId){
        Log.d(TAG, "serviceInterestedOrServiceRequested: ");
        if(type==1||type==4) {
            if (serviceTypeName.equalsIgnoreCase("Diagnostic")||serviceTypeName.equalsIgnoreCase("Nursing Visit"))
                propertyMap.put("Service_Requested",Utils.getServiceName(serviceId));
            else
                propertyMap.put("Service_Interesed",Utils.getServiceName(serviceId));
        }else
            propertyMap.put("Service_Requested", Utils.getServiceName(serviceId));
        Utils.pushCleverTapEvent(propertyMap,"services",getReactApplicationContext());
    }

    public void showBookingForDialog(final int serviceId,final int type,final String serviceTag,final String serviceTypeName){
        Log.d(TAG, "showBookingForDialog: serviceId : "+serviceId+", serviceName : "+serviceTypeName);
        // Booking-for dialog, placed and animated like the assistance dialog. It is shown before
        // its views are looked up; setContentView has already created them.
        final Dialog bookingDialog = new Dialog(getCurrentActivity(), R.style.healthfeed_filter_style);
        bookingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookingDialog.setContentView(R.layout.dialog_bookingfor);
        bookingDialog.setCancelable(true);
        bookingDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp =  bookingDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.y = 2000;
        bookingDialog.getWindow().setWindowAnimations((R.style.dialog_animation));
        bookingDialog.show();
        LinearLayout self_tv = (LinearLayout) bookingDialog.findViewById(R.id.self_ll);
        LinearLayout family_tv = (LinearLayout) bookingDialog.findViewById(R.id.family_ll);
        LinearLayout other_tv = (LinearLayout) bookingDialog.findViewById(R.id.other_ll);

        self_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: self");
                // The self option is reached only from navigateToBookingFlow with a user present,
                // and startBookingFlowWithGender below reads the user's gender without a null
                // check.
                if(App.getCurrentUser()!=null) {
                    Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_booking_for_self")
                            .withAttribute1(App.getCurrentUser().getPatientid())
                            .withAttribute2(Utils.getDeviceId(getCurrentActivity()))
                            .withAttribute3(App.getCurrentUser().getGender())
                            .withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                }else
                    Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_booking_for_self").withAttribute2(Utils.getDeviceId(getCurrentActivity())));
                // Booking_for stays in the shared map, so the "services" event pushed next also
                // carries it.
                propertyMap.put("Booking_for","self");
                Utils.pushCleverTapEvent(propertyMap,"booking_initiated",getReactApplicationContext());
                Log.d(TAG, "self click: serviceId : "+serviceId+", serviceName : "+serviceTypeName);
                serviceInterestedOrServiceRequested(type,serviceTypeName,serviceId);
                startBookingFlowWithGender(serviceId,type,serviceTag,serviceTypeName,App.getCurrentUser().getGender());
                bookingDialog.dismiss();
            }
        });

        family_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: family");
                propertyMap.put("Booking_for","famly_or_friend");
                Utils.pushCleverTapEvent(propertyMap,"booking_initiated",getReactApplicationContext());
                if(App.getCurrentUser()!=null) {
                    Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_booking_for_family")
                            .withAttribute1(App.getCurrentUser().getPatientid())
                            .withAttribute2(Utils.getDeviceId(getCurrentActivity()))
                            .withAttribute3(App.getCurrentUser().getGender())
                            .withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                }else
                    Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_booking_for_family").withAttribute2(Utils.getDeviceId(getCurrentActivity())));
                serviceInterestedOrServiceRequested(type,serviceTypeName,serviceId);
                // The service fields are saved to preferences as strings before login opens for
                // the family booking; this module does not read them back.
                App.getPref().put("service_id", String.valueOf(serviceId));
                App.getPref().put("service_type", String.valueOf(type));
                App.getPref().put("servicetype_name", serviceTypeName);
                App.getPref().put("service_tag", serviceTag);
                Intent intent = new Intent(getCurrentActivity(), LoginRegisterActivity.class);
                intent.putExtra("nav",FAMILY_BOOKING_FLOW_AFTER_LOGIN);
                intent.putExtra("booking","family");
                // The result comes back to the FAMILY_BOOKING branch of onActivityResult, which
                // only logs.
                getCurrentActivity().startActivityForResult(intent,FAMILY_BOOKING_FLOW_AFTER_LOGIN);
                bookingDialog.dismiss();
            }
        });

        other_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: other");
                Toast.makeText(getCurrentActivity(),"First add new family or friends for booking appointment for them",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getCurrentActivity(), AddFamilyActivity.class);
                // The family screen gets type "5" as a string. The toast tells the user to add a
                // person first, since this option books for someone not yet saved.
                intent.putExtra("type", String.valueOf(5));
                // The address and city are passed only when a current address is known.
                if(App.getCurrentAddress()!=null) {
                    intent.putExtra("address", App.getCurrentAddress().getAddressLine(0));
                    intent.putExtra("city", App.getCurrentAddress().getLocality());
                }
                getCurrentActivity().startActivity(intent);
                bookingDialog.dismiss();
            }
        });
    }

    /**
     * Only male and female are offered; OTHER is not. Each choice starts the booking with that
     * gender, closes the dialog and then logs a Tune event with the gender. Exceptions while
     * building the dialog are only logged.
     */
    public void showGenderDialog(final int serviceId,final int type,final String serviceTag,final String serviceTypeName){
        try {
            final Dialog genderDialog = new Dialog(getCurrentActivity(), R.style.healthfeed_filter_style);
            genderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            genderDialog.setContentView(R.layout.dialog_gender);
            genderDialog.setCancelable(true);
            genderDialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams wmlp = genderDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.y = 2000;
            genderDialog.getWindow().setWindowAnimations((R.style.dialog_animation));
            genderDialog.show();
            LinearLayout maleTV = (LinearLayout) genderDialog.findViewById(R.id.male_ll);
            LinearLayout femaleTV = (LinearLayout) genderDialog.findViewById(R.id.female_ll);

            maleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBookingFlowWithGender(serviceId, type, serviceTag, serviceTypeName, "male");
                    genderDialog.dismiss();
                    Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_booking_for")
                            .withAttribute2(Utils.getDeviceId(getCurrentActivity()))
                            .withAttribute3("male"));
                }
            });

            femaleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBookingFlowWithGender(serviceId, type, serviceTag, serviceTypeName, "female");
                    genderDialog.dismiss();
                    Tune.getInstance().measureEvent(new TuneEvent("physiotherapy_booking_for")
                            .withAttribute2(Utils.getDeviceId(getCurrentActivity()))
                            .withAttribute3("female"));
                }
            });
        }catch (Exception e){
            Log.e(TAG, "showGenderDialog: "+e.getMessage() );
        }
    }

    @ReactMethod
    public void navigateToSetting(){

         // Opens the description screen as a deep link with id 600, name "Description", and type
         // and tag 0, all carried in one bundle.
         Bundle b = new Bundle();
        b.putString("service_name", "Description");
        b.putInt("service_id", 600);
        b.putInt("service_type", 0);
        b.putInt("service_tag",0);
        Intent intent1 = new Intent(getCurrentActivity(), DescriptionActivity.class);
        intent1.putExtra("deep_link",b);
        getCurrentActivity().startActivity(intent1);
    }

    @ReactMethod
    public void navigateToMyAddress(){
        Log.d(TAG, "navigateToMyAddress: ");
        if(App.getCurrentUser()!=null) {
            Intent intent1 = new Intent(getCurrentActivity(),MyAddress.class);
            getCurrentActivity().startActivity(intent1);
        }else {
            // After login, the MYADDRESS branch of onActivityResult calls this method again.
            doLogin(MYADDRESS_AFTER_LOGIN);
        }
    }

    @ReactMethod
    public void navigateToPSTChat(){
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs; signOut is never called on this path, so the Google account stays signed in.
        Log.e(TAG, "onConnectionFailed: googleapi cient connection failed" );
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected: google api client is now connected");
        // signOut needs a connected client, which is why it runs here. The client is disconnected
        // only in the result callback, after the sign-out reply arrives.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        Log.d(TAG, "onResult: logged out successfully");
                        mGoogleApiClient.disconnect();
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs; the pending sign-out is not retried here.
        Log.d(TAG, "onConnectionSuspended: ");
    }
}
