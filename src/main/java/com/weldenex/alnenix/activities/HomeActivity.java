/*
 * Runs the app's home screen: it places the home fragment, sets up a toolbar, and builds a
 * navigation drawer whose header shows either a login button or the current user's profile. Each
 * handled drawer item records a property map and passes it to NavigatorMod, while login flows
 * started elsewhere return through onActivityResult, which opens the screen the user first asked
 * for once a user exists. Creating the activity starts a React Native bundle update check and acts
 * on any "deep_link" bundle in the launching intent. Each resume re-checks the app version,
 * refreshes city data and push tokens, and may show a rating prompt. The header's switch row swaps
 * the drawer menu for a list of stored accounts; picking one logs out of both local databases and
 * loads that account's profile over Volley.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdater;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alnenix.porteasupport.Alnenix;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.CityApi;
import com.weldenex.alnenix.api.CityServicableApi;
import com.weldenex.alnenix.api.HealthFeedCategoryApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.api.VersionCheckApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.HomeFragment;
import com.weldenex.alnenix.gcm.MyFirebaseInstanceIDService;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMenuItemClickListener so that it can be the listener for the stored-account items
 * built in addSwitchMenu. It implements DefaultHardwareBackBtnHandler because onResume passes this
 * activity to the React host as its back handler, and it implements the updater interface because
 * updateReactBundle registers it as the parent activity.
 */
public class HomeActivity extends AlnenixActivity implements MenuItem.OnMenuItemClickListener, DefaultHardwareBackBtnHandler, ReactNativeAutoUpdater.Interface {

    /**
     * The five hex strings are parsed when each instance is created and are stored, in this order,
     * in the colors array below.
     */
    int color_1 = Color.parseColor("#9933ff");
    int color_2 = Color.parseColor("#d580ff");
    int color_3 = Color.parseColor("#00b33c");
    int color_4 = Color.parseColor("#e60073");
    int color_5 = Color.parseColor("#4775d1");

    int[] colors = new int[]{color_1, color_2, color_3, color_4, color_5};

    private static final String TAG = "HomeActivity";
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private ImageView mProfilePic;
    private boolean isReact;
    /**
     * True while the drawer lists stored accounts instead of the normal actions; only
     * addSwitchMenu sets it and only addHomeMenu clears it, and the switch row's click handler
     * reads it to choose between them.
     */
    private boolean switchedMode = false;
    /**
     * Loaded in setNavigationHeader only when a user is logged in. A position in this list is also
     * the menu item id given to that account in addSwitchMenu, and onMenuItemClick uses that id to
     * look the account up again.
     */
    private ArrayList<User> switchedUser;
    private Button headerNonLoginView;
    private ViewGroup headerLoginView;
    private ViewGroup SwitchLoginView;
    private Context mContext;
    private ImageView switchProfile;

    /**
     * Defaults for a deep link that opens a service. getDeepLinks overwrites the name, type and id
     * without checking for their keys, so a missing key there leaves null or 0 rather than these
     * values. The tag and type name keep their earlier values when absent.
     */
    private String SERVICETYPE_NAME;
    private ProgressDialog pDialog;
    private int SERVICE_ID = 200;
    private int SERVICE_TYPE = 1;
    private int SERVICE_TAG = 1;
    private String SERVICE_NAME = "Physiotherapy";
    /**
     * Created once per activity instance and shown in onCreate; every refreshHomeData call in this
     * class targets this same instance.
     */
    private HomeFragment homeFragment = new HomeFragment();

    private ReactNativeAutoUpdater updater;


    /**
     * These are compared against the numeric version_status returned by the version check in
     * versionDialogDecision.
     */
    public static final int VERSION_CHECK_ACTIVE = 1;
    public static final int VERSION_CHECK_DORMANT = 2;
    public static final int VERSION_CHECK_EXTINCT = 3;

    /**
     * Target activity class name and URI taken from a non-React deep link.
     */
    private String CLASS, URI;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mContext = this;
        // Starts the React bundle update check with this activity as its parent, before the views
        // below are wired.
        updateReactBundle();

        // Deep links are handled before the drawer and fragment are set up; any screen launched
        // from there opens on top while this one finishes building underneath.
        getDeepLinks(getIntent());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // This local variable shadows the navigationView field, which only the header setup
        // methods called from onStart assign.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }

        showFragment(homeFragment);
        initToolbar();
        Log.d(TAG, "erer "+Utils.getAppointmentCount());

        // Both callbacks of this request are empty, so nothing in this class uses its result.
        getCategoryData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homescreen_menu, menu);
        return true;
    }


    /**
     * Runs on every start, so coming back from another screen, login included, rebuilds the drawer
     * header for the current login state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (App.getCurrentUser() != null)
            setNavigationHeader();
        else
            setNavigationHeaderWithoutLogin();
    }

    /**
     * Hides the profile block and shows the login button. The header views are looked up again on
     * each call rather than cached.
     */
    private void setNavigationHeaderWithoutLogin() {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        headerLoginView = (RelativeLayout) header.findViewById(R.id.profile_info_rl);
        headerNonLoginView = (Button) header.findViewById(R.id.login_btn);
        headerLoginView.setVisibility(View.GONE);
        headerNonLoginView.setVisibility(View.VISIBLE);
        headerNonLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("login", "login_or_signup_clicked");
                propertyMap.put("position", "navigation_drawer");
                // Logs an analytics event with two properties before the login flow starts.
                Utils.pushCleverTapEvent(propertyMap, "logged_in", mContext);
                // Login is launched with HOME_AFTER_LOGIN as its request code, and
                // onActivityResult refreshes the home data again when that code comes back. The
                // refresh on the next line runs at once, before login completes.
                NavigatorMod.getInstance(HomeActivity.this).doLogin(NavigatorMod.HOME_AFTER_LOGIN);
                homeFragment.refreshHomeData();
            }
        });
    }

    /**
     * Called from onStart and, after an account switch, from the delayed runnable in
     * loadPatientProfile.
     */
    private void setNavigationHeader() {

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        SwitchLoginView = (RelativeLayout) header.findViewById(R.id.switch_rl);
        headerLoginView = (RelativeLayout) header.findViewById(R.id.profile_info_rl);
        headerNonLoginView = (Button) header.findViewById(R.id.login_btn);
        headerLoginView.setVisibility(View.VISIBLE);
        headerNonLoginView.setVisibility(View.GONE);

        mProfilePic = (ImageView) header.findViewById(R.id.nav_profile_iv);
        TextView patientName = (TextView) header.findViewById(R.id.nav_patientName_tv);
        TextView patientId = (TextView) header.findViewById(R.id.nav_patientId_tv);
        TextView patientEmail = (TextView) header.findViewById(R.id.nav_patient_email_tv);
        switchProfile = (ImageView) header.findViewById(R.id.switch_profile_iv);

        mProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                intent.putExtra("source", "viewProfile");
                // The profile picture is shared with ProfileActivity under the transition name
                // "profile" for the scene animation.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(HomeActivity.this, mProfilePic, "profile");
                startActivity(intent, options.toBundle());
            }
        });
        if (App.getCurrentUser() != null) {
            App.picasso.load(App.getCurrentUser().getProfilePic()).placeholder(R.drawable.ic_default_profile).error(R.drawable.ic_default_profile).into(mProfilePic);
            patientName.setText(App.getCurrentUser().getName());
            // An email stored as the literal text "null", in any letter case, is shown as an empty
            // line.
            if(!"null".equalsIgnoreCase(App.getCurrentUser().getEmail()))
                patientEmail.setText(App.getCurrentUser().getEmail());
            else
                patientEmail.setText("");

            patientId.setText("ID:" + App.getCurrentUser().getPatientid());

            // The list of switchable accounts is refreshed only inside this logged-in branch, so
            // the switch menu shows whatever was last loaded here.
            switchedUser = App.getUserDb().getUserForSwitchProfile();

        }
        // Each tap toggles the drawer between the account list and the normal menu; switchedMode
        // records which one is showing.
        SwitchLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!switchedMode)
                    addSwitchMenu();
                else
                    addHomeMenu();
            }
        });
    }

    /**
     * Clears the menu and re-inflates the standard drawer actions, which the listener installed in
     * setupDrawerContent handles by their ids.
     */
    private void addHomeMenu() {
        switchedMode = false;
        switchProfile.setImageResource(R.drawable.ic_action_switch_down);
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.drawer_actions);

    }

    /**
     * Gives each stored account an item whose id is its index. For three accounts the ids are 0, 1
     * and 2, and tapping id 1 makes onMenuItemClick load switchedUser.get(1).
     */
    private void addSwitchMenu() {
        switchedMode = true;
        switchProfile.setImageResource(R.drawable.ic_action_switch_up);
        navigationView.getMenu().clear();
        Menu menu = navigationView.getMenu();

        for (int i = 0; i < switchedUser.size(); i++) {
            menu.add(0, i, 0, switchedUser.get(i).getName()).setIcon(R.drawable.ic_default_profile).setOnMenuItemClickListener(this);
        }
        // "Add Account" has its own listener, which closes the drawer and opens AddFamilyActivity
        // with type "1" instead of switching profiles.
        menu.add("Add Account")
                .setIcon(R.drawable.ic_action_family).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mDrawerLayout.closeDrawers();
                Intent intent = new Intent(HomeActivity.this, AddFamilyActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * Replaces whatever is in contentFrame, so calling this again swaps the fragment instead of
     * stacking another one.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
    }

    /**
     * The title is blanked so that only the logo shows. The menu icon set as the home indicator
     * produces android.R.id.home, which onOptionsItemSelected turns into opening the drawer.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("");
        ab.setIcon(R.drawable.alnenix_logo);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * The home and notification items are consumed here; any other id falls through to the
     * superclass, which decides the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.home_notification:
                Intent intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Every handled item closes the drawer, puts a "button_clicked" label next to the shared
     * "position" entry, and delegates to NavigatorMod with that map. Ids with no case only close
     * the drawer.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                mDrawerLayout.closeDrawers();
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("position", "Navigation_Drawer");

                switch (menuItem.getItemId()) {
                    case R.id.alnenix_cherish_menu:
                        propertyMap.put("button_clicked", "Alnenix_cherish");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToCherish(propertyMap);
                        break;
                    case R.id.service_menu:
                        propertyMap.put("button_clicked", "Services");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToServices(propertyMap);
                        break;
                    case R.id.appointment_menu:
                        propertyMap.put("button_clicked", "My_appointments");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToSubsription(propertyMap);
                        break;
                    case R.id.request_menu:
                        propertyMap.put("button_clicked", "Service_Requested");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToRequest(propertyMap);
                        break;
                    case R.id.pharmacy_menu:
                        propertyMap.put("button_clicked", "Pharmacy_orders");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToMyPharmacyOrders(propertyMap);
                        break;
                    case R.id.healthrecord_menu:
                        propertyMap.put("button_clicked", "Health_Records");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToHealth(propertyMap);
                        break;
                    case R.id.prescription_menu:
                        propertyMap.put("button_clicked", "My_Prescriptions");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToMyPrescriptions(propertyMap);
                        break;

                    case R.id.family_menu:
                        propertyMap.put("button_clicked", "My_Family");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToProfile(propertyMap);
                        break;
                    case R.id.bookmark_menu:
                        propertyMap.put("button_clicked", "Bookmarked_Articles");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToBookMarkedArticle(propertyMap);
                        break;
                    case R.id.myaddress_menu:
                        propertyMap.put("button_clicked", "My_Address");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToMyAddress(propertyMap);
                        break;
                    case R.id.payment_menu:
                        propertyMap.put("button_clicked", "Payments");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToPaymentSub(propertyMap);
                        break;
                    case R.id.wallet_menu:
                        propertyMap.put("button_clicked", "Wallets");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToWallet(propertyMap);
                        break;
                    case R.id.feedback_menu:
                        propertyMap.put("button_clicked", "App_Feedback");

                        NavigatorMod.getInstance(HomeActivity.this).showFeedBackDialog(mDrawerLayout, propertyMap);
                        break;
                    case R.id.settings_menu:
                        propertyMap.put("button_clicked", "settings");
                        NavigatorMod.getInstance(HomeActivity.this).navigateToSetting(propertyMap);
                        break;

                }
                // Returning false leaves the tapped item unmarked as selected in the
                // NavigationView.
                return false;
            }
        });
    }

    /**
     * Each branch acts only when resultCode equals the same constant as requestCode. Every branch
     * except the home one also requires that a current user now exists. Requests with no matching
     * constant are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
        if (requestCode == NavigatorMod.NOTIFICATION_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.NOTIFICATION_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, NotificationActivity.class);
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, AppointmentActivity2.class);
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.HEALTH_RECORD_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.HEALTH_RECORD_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, HealthRecordActivity.class);
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.MYPAYMENT_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.MYPAYMENT_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, MySubscriptionActivity.class);
                    intent.putExtra("title", "Payments");
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.ALNENIX_WALLET_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.ALNENIX_WALLET_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, WalletActivity.class);
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.REFERANDEARN_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.REFERANDEARN_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, ShareEarnActivity.class);
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.FEEDBACK_AFTER_LOGIN) {
            // The rating dialog (kind 2) appears only if no feed rating is recorded; otherwise a
            // toast reports that feedback was already received.
            if (resultCode == NavigatorMod.FEEDBACK_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    if (!Utils.getFeedRating()) {
                        Utils.showAppRatingDialog(this, mDrawerLayout, 2);
                    } else {
                        Toast.makeText(mContext, "We already recieved your feedback for App.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == NavigatorMod.PROFILE_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.PROFILE_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.PRESCRIPTION_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.PRESCRIPTION_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, PrescriptionActivity.class);
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.PHARMACY_ORDER_AFTER_LOGIN) {
            // Pharmacy orders reuse PrescriptionActivity, told apart by the "from" extra set to
            // "Pharmacy".
            if (resultCode == NavigatorMod.PHARMACY_ORDER_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, PrescriptionActivity.class);
                    intent.putExtra("from", "Pharmacy");
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.CHAT_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.CHAT_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {

                }
            }
        } else if (requestCode == NavigatorMod.HOME_AFTER_LOGIN) {
            // A home login result refreshes the fragment without checking for a user, so it also
            // refreshes after a login that produced none.
            if (resultCode == NavigatorMod.HOME_AFTER_LOGIN) {
                homeFragment.refreshHomeData();

            }
        } else if (requestCode == NavigatorMod.MYADDRESS_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.MYADDRESS_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, MyAddress.class);
                    startActivity(intent);
                }
            }
        } else if (requestCode == NavigatorMod.BOOKMARK_AFTER_LOGIN) {
            try {
                if (resultCode == NavigatorMod.BOOKMARK_AFTER_LOGIN) {
                    if (App.getCurrentUser() != null) {
                        // HealthFeedActivity receives the JSON text {"type":"bookmark"} as its
                        // "obj" extra; a JSONException while building it is only printed.
                        JSONObject obj = new JSONObject();
                        obj.put("type", "bookmark");
                        Intent intent = new Intent(this, HealthFeedActivity.class);
                        intent.putExtra("obj", obj.toString());
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == NavigatorMod.CHERISH_AFTER_LOGIN) {
            if (resultCode == NavigatorMod.CHERISH_AFTER_LOGIN) {
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(this, CherishActivity2.class);
                    startActivity(intent);
                }
            }
        }

    }


    /**
     * Handles taps on the account items from addSwitchMenu, where the item id is the index into
     * switchedUser. It logs out of both local databases and restores the normal menu before
     * loading the chosen account. The account is read from the in-memory list, which the logout
     * does not clear. The dialog cannot be cancelled, so the user waits until one of the
     * loadPatientProfile callbacks dismisses it.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int position = menuItem.getItemId();
        mDrawerLayout.closeDrawers();

        App.getDb().logout();
        App.getUserDb().logout();

        addHomeMenu();

        User user = switchedUser.get(position);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Please wait...");
        pDialog.show();

        loadPatientProfile(user.getPatientid(), user.getAppkey());
        return false;
    }

    /**
     * Builds a JSON object holding patientId and appKey, percent-encodes its text as UTF-8 (braces
     * become %7B, quotes %22) and appends it after "data=". If encoding fails, the exception is
     * printed and the request goes out with an empty data parameter.
     */
    public void loadPatientProfile(String pPatientId, String pAppkey) {
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", pPatientId);
            o.put("appKey", pAppkey);
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (pDialog != null)
                    pDialog.dismiss();

                // On success it repeats the onResume work of reloading cities and push tokens for
                // the new account, then clears three local history tables. The pharmacy token uses
                // the app key of the current user read after the request, not pAppkey.
                loadServeciableCities();
                loadCity();
                String token = FirebaseInstanceId.getInstance().getToken();
                if (App.getCurrentUser() != null)
                    MyFirebaseInstanceIDService.updateGcmRegistrationId(token);

                MyFirebaseInstanceIDService.updateDeviceId(token, getApplicationContext());
                Alnenix.cleverTap.data.pushGcmRegistrationId(token, true);
                Utils.updateCleverTapLogin();

                App.getDb().deleteHistoryTable("table_payment_history");
                App.getDb().deleteHistoryTable("table_billing_history");
                App.getDb().deleteHistoryTable("table_recent_transaction");
                Utils.getPharmacyToken(App.getCurrentUser().getAppkey());

                // After a one-second delay the header and home fragment are rebuilt; any exception
                // from that is printed rather than thrown.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setNavigationHeader();
                            homeFragment.refreshHomeData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

            }
        }, new Response.ErrorListener() {
            // Because both databases were logged out before the request, a failure leaves the user
            // logged out: the header switches to the login button and the home data is refreshed
            // in that state.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null)
                    pDialog.dismiss();
                Toast.makeText(mContext, "Unable to switch profile. Please login again.", Toast.LENGTH_SHORT).show();
                setNavigationHeaderWithoutLogin();
                homeFragment.refreshHomeData();
            }
        }, url, pAppkey);

        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, which is why they can touch views and dialogs directly.
        App.getVolleyQueue().add(patientApi);
    }

    private void getCategoryData() {
        HealthFeedCategoryApi api = new HealthFeedCategoryApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.getVolleyQueue().add(api);
    }

    /**
     * Pauses the shared React host only when the app has created one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ReactInstanceManager mInstanceManager = App.getReactInstanceManager();
        if (mInstanceManager != null) {
            mInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("activity lifecycle", "homeactivity onResume");

        // These calls run on every resume, so the version check, city loads and token updates
        // repeat each time the user returns to this screen.
        checkVersion();
        loadServeciableCities();
        loadCity();
        String token = FirebaseInstanceId.getInstance().getToken();
        if (App.getCurrentUser() != null)
            MyFirebaseInstanceIDService.updateGcmRegistrationId(token);

        MyFirebaseInstanceIDService.updateDeviceId(token, getApplicationContext());
        Alnenix.cleverTap.data.pushGcmRegistrationId(token, true);

        ReactInstanceManager mInstanceManager = App.getReactInstanceManager();
        if (mInstanceManager != null) {
            // This activity is passed both as the host and as the back-button handler whose
            // invokeDefaultOnBackPressed React calls.
            mInstanceManager.onHostResume(this, this);
            mInstanceManager.showDevOptionsDialog();
        }

        Log.d(TAG, "healthfeed"+Utils.getHealthFeedCount());

        // The rating prompt (kind 2) appears on every resume once the health feed count reaches 10
        // or more and no feed rating is stored. With a count of 12 it keeps appearing until
        // "feed_rating" is set.
        if(Utils.getHealthFeedCount()>=10 && !App.getPref().getBoolean("feed_rating")) {
            Utils.showAppRatingDialog(this, mDrawerLayout, 2);
        }

    }

    /**
     * Reads the "deep_link" bundle and launches one screen from it; an absent or empty bundle does
     * nothing.
     */
    private void getDeepLinks(Intent intent) {

        Bundle b = intent.getBundleExtra("deep_link");
        if (b != null) {
            if (b.size() > 0) {
                // For an "otp" link the flag is read and discarded, and nothing is launched.
                if (b.containsKey("otp")) {
                    b.getBoolean("otp");
                } else {
                    SERVICE_NAME = b.getString("service_name");
                    SERVICE_TYPE = b.getInt("service_type");
                    SERVICE_ID = b.getInt("service_id");
                    isReact = b.getBoolean("isReact");
                    if (b.containsKey("service_tag"))
                        SERVICE_TAG = b.getInt("service_tag");
                    if (b.containsKey("servicetype_name"))
                        SERVICETYPE_NAME = b.getString("servicetype_name");
                    // Class names are compared case-insensitively. The HomeActivity name opens
                    // HealthFeedActivity instead, and any class not named here opens only for a
                    // logged-in user, otherwise the login screen. A missing "class" key, or a name
                    // that cannot be loaded, raises an exception that is only printed.
                    if (!isReact) {
                        try {
                            URI = b.getString("URI");
                            CLASS = b.getString("class");

                            if (CLASS.equalsIgnoreCase("com.weldenex.alnenix.activities.NotificationDetailActivity")) {
                                Intent intent1 = new Intent(this, Class.forName(CLASS));
                                startActivity(intent1);
                            } else if (CLASS.equalsIgnoreCase("com.weldenex.alnenix.activities.OffersActivity")) {
                                Intent intent1 = new Intent(this, Class.forName(CLASS));
                                startActivity(intent1);
                            } else if (CLASS.equalsIgnoreCase("com.weldenex.alnenix.activities.HealthFeedActivity")) {
                                Intent intent1 = new Intent(this, Class.forName(CLASS));
                                if (b.containsKey("single"))
                                    intent1.putExtra("single", b.getString("single"));
                                startActivity(intent1);
                            } else if (CLASS.equalsIgnoreCase("com.weldenex.alnenix.activities.HomeActivity")) {
                                Intent intent1 = new Intent(this, HealthFeedActivity.class);
                                startActivity(intent1);
                            } else if (CLASS.equalsIgnoreCase("com.weldenex.alnenix.activities.DefaultWebView")) {
                                Intent intent1 = new Intent(this, Class.forName(CLASS));
                                intent1.putExtra("url", URI);
                                startActivity(intent1);
                            } else if (CLASS.equalsIgnoreCase("com.weldenex.alnenix.activities.CherishActivity2")) {
                                Intent intent1 = new Intent(this, Class.forName(CLASS));
                                if (b.containsKey("redeem"))
                                    intent1.putExtra("redeem", "true");
                                intent1.putExtra("url", URI);
                                startActivity(intent1);
                            } else if (App.getCurrentUser() != null) {
                                Intent intent1 = new Intent(this, Class.forName(CLASS));
                                startActivity(intent1);
                            } else {
                                Intent intent1 = new Intent(this, LoginRegisterActivity.class);
                                startActivity(intent1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Bundle b1 = new Bundle();
                        b1.putString("service_name", SERVICE_NAME);
                        b1.putInt("service_id", SERVICE_ID);
                        b1.putInt("service_type", SERVICE_TYPE);
                        b1.putInt("service_tag", SERVICE_TAG);
                        b1.putString("servicetype_name", SERVICETYPE_NAME);

                        Intent intent1 = new Intent(this, DescriptionActivity.class);
                        intent1.putExtra("deep_link", b1);
                        startActivity(intent1);
                    }
                }
            }
        }
    }

    /**
     * On success it calls Utils.loadCityServices; errors are ignored.
     */
    public void loadServeciableCities() {

        CityServicableApi cityApi = new CityServicableApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Utils.loadCityServices();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        App.getVolleyQueue().add(cityApi);
    }

    /**
     * Both callbacks are empty. The trailing 0 is passed straight to the CityApi constructor.
     */
    public void loadCity() {

        CityApi cityApi = new CityApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        },0);
        App.getVolleyQueue().add(cityApi);
    }


    /**
     * Sends {"version": versionCode} from the installed package info. Only a response whose status
     * is 200 reaches versionDialogDecision. Failures to read the package, errors while parsing the
     * response and network errors are all swallowed silently.
     */
    public void checkVersion() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            HashMap<String, Integer> params = new HashMap<String, Integer>();
            params.put("version", versionCode);

            VersionCheckApi checkApi = new VersionCheckApi(new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        int status = response.getInt("status");
                        if (status == 200) {
                            String versionStatus = response.getString("version_status");
                            versionDialogDecision(versionStatus);
                        }
                    } catch (Exception e) {

                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            App.getVolleyQueue().add(checkApi);

        } catch (Exception e) {
        }

    }

    /**
     * The status arrives as a string and is parsed here. "2" shows the update dialog with false,
     * "3" shows it with true, and "1" or any other number does nothing. A non-numeric value throws
     * NumberFormatException, which the empty catch in checkVersion's response handler absorbs.
     */
    private void versionDialogDecision(String status) {
        int pStatus = Integer.parseInt(status);
        switch (pStatus) {

            case VERSION_CHECK_ACTIVE:
                break;
            case VERSION_CHECK_DORMANT:
                Utils.showDialog(this, "App Update", "We have updated our app. This brings you new features and bug fixes.", false);
                break;
            case VERSION_CHECK_EXTINCT:
                Utils.showDialog(this, "App Update", "We have updated our app. This brings you new features and bug fixes.", true);
                break;
            default:
                break;
        }
    }

    /**
     * Configures the updater singleton to fetch remote metadata on every check, falling back to a
     * bundled asset of the same name. Only patch updates are downloaded, no host is set for
     * relative download URLs, and a progress display is shown over this activity.
     */
    private void updateReactBundle() {
        updater = ReactNativeAutoUpdater.getInstance(getApplicationContext());
        updater.setUpdateMetadataUrl("https://media.homecare.example/metadata.android.json")
                .setMetadataAssetName("metadata.android.json")
                .setUpdateFrequency(ReactNativeAutoUpdater.ReactNativeAutoUpdaterFrequency.EACH_TIME)
                .setUpdateTypesToDownload(ReactNativeAutoUpdater.ReactNativeAutoUpdaterUpdateType.PATCH)
                .setHostnameForRelativeDownloadURLs(null)
                .showProgress(true)
                .setParentActivity(this)
                .checkForUpdates();


    }

    @Override
    public void updateFinished() {

    }

    /**
     * React calls this when its JavaScript side does not handle a back press; it is left empty
     * here, so nothing follows from that call.
     */
    @Override
    public void invokeDefaultOnBackPressed() {

    }
    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its state stay alive.
        moveTaskToBack(true);
    }

    /**
     * An intent delivered to this existing instance has its deep link handled the same way as the
     * one from onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getDeepLinks(intent);

        // The appointment rating prompt (kind 1) needs at least two appointments and neither
        // "feed_rating" nor "appointment_feedback" stored.
        if(Utils.getAppointmentCount()>=2 && !App.getPref().getBoolean("feed_rating") && !App.getPref().getBoolean("appointment_feedback")) {
            Utils.showAppRatingDialog(this, mDrawerLayout, 1);
        }
        // Unlike onResume, this check needs exactly 10: a count of 11 shows nothing here, though
        // onResume would still prompt.
        if(Utils.getHealthFeedCount() == 10 && !App.getPref().getBoolean("feed_rating")) {
            Utils.showAppRatingDialog(this, mDrawerLayout, 2);
        }

    }
}
