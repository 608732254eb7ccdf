/*
 * Hosts the health feed screen: a horizontal strip of interest categories, a tabbed pager of feed
 * pages, and a container that shows one full-screen fragment for an article, notification or
 * bookmark list. onCreate loads categories from the local database, fetches them from the server
 * when none are stored, then picks one of three layouts from the launching intent's extras.
 * Picking a category saves it locally and posts it to the server, then switches the pager to two
 * tabs. A local "categoryupdated" broadcast switches between the two-tab and one-tab pager in the
 * same way. Fragments open the full-screen views by calling passData with one of the type
 * constants.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.HealthFeedCategoryAdapter;
import com.weldenex.alnenix.adapter.HealthFeedFragmentPagerAdapter1;
import com.weldenex.alnenix.api.HealthFeedCategoryApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.HealthFeedNotificationFragment;
import com.weldenex.alnenix.fragment.HealthFeedTagAndBookmarkFragment;
import com.weldenex.alnenix.fragment.HealthFeedlistFragment;
import com.weldenex.alnenix.fragment.HealthFeedwebFragment;
import com.weldenex.alnenix.listeners.RecyclerViewClickListener;
import com.weldenex.alnenix.pager.HealthFeedViewPager;
import com.weldenex.alnenix.pojo.FeedCategory;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthFeedActivity extends AlnenixActivity implements FragmentDataPass, TabLayout.OnTabSelectedListener {

	private static final String TAG = "HealthFeedActivity";
	/**
	 * Type codes that passData switches on; any other value makes passData do nothing.
	 */
	public static final int HEALTHFEED_LIST_FRAGMENT = 0;
	public static final int HEALTHFEED_WEB = 1;
	public static final int HEALTHFEED_NOTIFICATION = 2;
	public static final int HEALTHFEED_TAGS = 4;
	/**
	 * Shared by getCategoryData and saveCategory; each call replaces the reference with a new
	 * dialog, and the network callbacks dismiss whichever one it then holds.
	 */
	private ProgressDialog progressDialog;
	private TabLayout tabLayout;
	private HealthFeedViewPager healthFeedViewPager;
	private Toolbar mToolbar;
	RecyclerView recyclerView;
	CardView categoryCard;
	private HealthFeedCategoryAdapter healthFeedCategoryAdapter;
	/**
	 * Categories backing the strip; item clicks index into it by adapter position, so it must be
	 * the same list the current adapter was built from.
	 */
	private ArrayList<FeedCategory> horizontalList;
	private FrameLayout mContainer;

	/**
	 * Reacts to category changes announced from elsewhere in the app: a "tabcount" extra of "2"
	 * shows the two-tab pager on page index 2, and any other value, including a missing extra,
	 * reloads categories from the database and shows the strip with a one-tab pager.
	 */
	private BroadcastReceiver interestUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive: receiving broadcast ");
			if (intent != null) {

				Log.d(TAG, "onReceive: " + intent.getStringExtra("tabcount"));
				if ("2".equals(intent.getStringExtra("tabcount"))) {

					initTabLayout(2);
					healthFeedViewPager.setCurrentItem(2);

				} else {
					recyclerView.setVisibility(View.VISIBLE);
					categoryCard.setVisibility(View.VISIBLE);
					horizontalList = App.getDb().getHealthFeedCategoryList();

					// A new adapter is built rather than updating the old one, because
					// horizontalList now refers to a different list.
					healthFeedCategoryAdapter = new HealthFeedCategoryAdapter(HealthFeedActivity.this, horizontalList);
					recyclerView.setAdapter(healthFeedCategoryAdapter);
					healthFeedCategoryAdapter.notifyDataSetChanged();
					initTabLayout(1);
				}
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthfeed2);
		Log.d(TAG, "onCreate: ");
		UXCam.tagScreenName(getString(R.string.uxcam_screen_health_feed));

		// Registered before any view setup so updates are caught for the whole life of the
		// activity; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(interestUpdateReceiver,
				new IntentFilter("categoryupdated"));

		mToolbar = (Toolbar) findViewById(R.id.tool_bar);
		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		healthFeedViewPager = (HealthFeedViewPager) findViewById(R.id.healthfeed_pager);
		// Paging is turned off here, and initTabLayout also consumes every touch, so only tab
		// selection changes pages.
		healthFeedViewPager.setPagingEnabled(false);

		mContainer = (FrameLayout) findViewById(R.id.main_container);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_category);
		categoryCard = (CardView) findViewById(R.id.category_card);
		initToolbar();

		horizontalList = App.getDb().getHealthFeedCategoryList();
		Log.d(TAG, "onCreate: " + horizontalList.size());
		// With no stored categories the strip starts empty; getCategoryData replaces its adapter
		// once the request returns.
		if (horizontalList.size() == 0) {
			Log.d(TAG, "onCreate: ");
			getCategoryData();

		}
		Log.d(TAG, "onCreate: horizontal list length : " + horizontalList.size());
		Log.d(TAG, "onCreate: selected category name : " + App.getDb().getSelectedCategoryName());
		Log.d(TAG, "onCreate: selected category  : " + App.getDb().getSelectedCategory());

		healthFeedCategoryAdapter = new HealthFeedCategoryAdapter(this, horizontalList);
		LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
				false);
		recyclerView.setLayoutManager(horizontalLayoutManagaer);
		recyclerView.setAdapter(healthFeedCategoryAdapter);
		healthFeedCategoryAdapter.notifyDataSetChanged();

		// A category tap logs a Tune event, stores the selection, hides the strip and moves to the
		// two-tab pager on page index 2.
		recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(this,
				new RecyclerViewClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// step 1: trigger Tune event
						if (App.getCurrentUser() != null) {
							// Logged-in users send patient id, device id, gender, age and area;
							// without a user only the device id is attached.
							Tune.getInstance()
									.measureEvent(new TuneEvent("article_filter")
											.withAttribute1(App.getCurrentUser().getPatientid())
											.withAttribute2(Utils.getDeviceId(HealthFeedActivity.this))
											.withAttribute3(App.getCurrentUser().getGender())
											.withAttribute4(App.getCurrentUser().getAge())
											.withAttribute5(App.getCurrentUser().getAreaName()));
						} else {
							Tune.getInstance().measureEvent(new TuneEvent("article_filter")
									.withAttribute2(Utils.getDeviceId(HealthFeedActivity.this)));
						}

						// The &amp; replacement affects only the log text.
						Log.d(TAG, "onItemClick: " + position + ", value: " +
								(horizontalList.get(position).getCat_name()).replace("&amp;", "&"));
						// step 2: mark category as true
						horizontalList.get(position).setIs_selected(true);
						// step 3: save it to local db
						saveCategory(horizontalList);

						recyclerView.setVisibility(View.GONE);
						categoryCard.setVisibility(View.GONE);
						// to show tab
						initTabLayout(2);
						healthFeedViewPager.setCurrentItem(2);
					}
				}));

		// Default layout for the two intent-driven cases: the full-screen container is shown and
		// the pager and tabs are hidden; the final else branch reverses this.
		mContainer.setVisibility(View.VISIBLE);
		healthFeedViewPager.setVisibility(View.GONE);
		tabLayout.setVisibility(View.GONE);

		// A "single" extra is wrapped as {"pvalue": single} and shown in the notification
		// fragment.
		if (getIntent().hasExtra("single")) {
			String single = getIntent().getExtras().getString("single");

			try {
				JSONObject obj = new JSONObject();
				obj.put("pvalue", single);
				passData(obj.toString(), HEALTHFEED_NOTIFICATION);
			} catch (Exception e) {
				Log.e(TAG,"onCreate: " + e.getMessage());
			}
		} else if (getIntent().hasExtra("obj")) {
			String extraObj = getIntent().getExtras().getString("obj");
			try {
				JSONObject obj = new JSONObject(extraObj);
				String type = obj.optString("type");
				if (type.equalsIgnoreCase("readmore")) {
					// getString throws when "data" is missing, and that case is caught below, so
					// the screen stays with an empty container.
					JSONObject dataObj = new JSONObject(obj.getString("data"));
					passData(dataObj.toString(), HEALTHFEED_WEB);
				} else if (type.equalsIgnoreCase("bookmark")) {
					passData("bookmark", HEALTHFEED_TAGS);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			mContainer.setVisibility(View.GONE);
			healthFeedViewPager.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.VISIBLE);
			// A non-empty selected category gives two tabs and hides the strip; otherwise the
			// strip is shown with a single tab so the user can pick one.
			if (App.getDb().getSelectedCategory().length() > 0) {
				Log.d(TAG, "onCreate: show 2 tabs , selected category : " + App.getDb().getSelectedCategory());
				// this means we have a selected category
				initTabLayout(2);

				// hide recycler view
				recyclerView.setVisibility(View.GONE);
				categoryCard.setVisibility(View.GONE);

			} else {
				recyclerView.setVisibility(View.VISIBLE);
				categoryCard.setVisibility(View.VISIBLE);
				Log.d(TAG, "onCreate: there is no selected category : " + App.getDb().getSelectedCategory());
				// this means there is no selected category
				initTabLayout(1);
			}
		}
	}

	private void getCategoryData() {
		Log.d(TAG, "getCategoryData: ");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Fetching Interests");
		progressDialog.show();
		// The response array itself is not read: on success the list is reloaded from the database
		// and a fresh adapter installed; on error only the dialog is dismissed and the strip stays
		// empty.
		HealthFeedCategoryApi api = new HealthFeedCategoryApi(new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				horizontalList = App.getDb().getHealthFeedCategoryList();
				healthFeedCategoryAdapter = new HealthFeedCategoryAdapter(HealthFeedActivity.this, horizontalList);
				recyclerView.setAdapter(healthFeedCategoryAdapter);
				healthFeedCategoryAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		App.getVolleyQueue().add(api);
	}

	/**
	 * Rebuilds the pager adapter with value as its tab-count argument (1 or 2 as called here) and
	 * binds the tabs to it again; the activity is added as a tab listener on each call.
	 */
	private void initTabLayout(int value) {
		HealthFeedFragmentPagerAdapter1 adapter = new HealthFeedFragmentPagerAdapter1(getSupportFragmentManager(), this,
				value);
		healthFeedViewPager.setAdapter(adapter);
		// Returning true consumes every touch on the pager, so swipes never reach it; the current
		// item is only set to itself.
		healthFeedViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				healthFeedViewPager.setCurrentItem(healthFeedViewPager.getCurrentItem());
				return true;
			}
		});
		tabLayout.addOnTabSelectedListener(this);
		// Give the TabLayout the ViewPager
		tabLayout.setupWithViewPager(healthFeedViewPager);
	}

	/**
	 * Exceptions are caught so a call made while there is no action bar only prints a stack trace.
	 */
	public void setToolbarTitle(String title) {
		try {
			getSupportActionBar().setTitle(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initToolbar() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getSupportActionBar().setTitle("Health Feed");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// Up is routed through onBackPressed so it steps back through an open article's history
		// like the Back key.
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Rewrites the whole category table from the list: each entry becomes one row of name, image,
	 * id and selected flag, the old rows are deleted, then all are inserted with conflict
	 * replacement.
	 */
	private void saveCategory(ArrayList<FeedCategory> feedCategories) {
		Log.d(TAG, "saveCategory: ");
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Saving your Interest.");
		progressDialog.show();
		ArrayList<ContentValues> values = new ArrayList<>();

		for (FeedCategory category : feedCategories) {
			ContentValues con = new ContentValues();
			con.put("feed_cat_name", category.getCat_name());
			con.put("feed_cat_image", category.getCat_image());
			con.put("feed_cat_id", category.getCat_id());
			con.put("feed_cat_selected", category.is_selected());

			values.add(con);
		}

		App.getDb().deleteHealthFeedCategory();
		App.getDb().insertHealthCategory(values, SQLiteDatabase.CONFLICT_REPLACE);

		// The returned list is discarded; horizontalList is not refreshed here.
		App.getDb().getHealthFeedCategoryList();
		// push selected category to server
		if (App.getCurrentUser() != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("patient_id", App.getCurrentUser().getPatientid());
			params.put("app_key", App.getCurrentUser().getAppkey());
			if (App.getDb().getSelectedCategory().equalsIgnoreCase("")) {
				params.put("clear", "true");
			} else {
				params.put("category_id", App.getDb().getSelectedCategory());
			}
			postAction(new JSONObject(params));
		} else {
			// No request is made, so the dialog opened above is dismissed here instead of in a
			// network callback.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Posts the category payload and reports the outcome with a toast; a response without a
	 * "status" key shows nothing, and any exception while handling it is only logged.
	 */
	private void postAction(JSONObject pObj) {
		PostApi api = new PostApi(Request.Method.POST, Constants.healthfeedCategorySaveURL, pObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// A status of "success" in any letter case counts as saved; every
							// other status value shows the error toast.
							if (response.has("status")) {
								String status = response.optString("status");
								response.optString("message");
								if (status.equalsIgnoreCase("success")) {
									Toast.makeText(HealthFeedActivity.this, "Interest saved", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(HealthFeedActivity.this, "Some error occured", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (Exception e) {
						    Log.e(TAG,"onResponse: " + e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
		App.getVolleyQueue().add(api);
	}

	/** Back, and Up through onOptionsItemSelected, step back through an open article's pages first. */
	@Override
	public void onBackPressed() {
		// The web view is looked up only when the fragment in the main container is the article
		// fragment; for any other fragment, or none, Back goes straight to the default handling.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
		WebView page = shown instanceof HealthFeedwebFragment ? (WebView) shown.getView().findViewById(R.id.healthfeed_web) : null;
		if (page != null && page.canGoBack()) {
			((HealthFeedwebFragment) shown).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregister since the activity is being destroyed
		super.onDestroy();
		// A dialog still showing at destroy time is dismissed so it does not outlive the
		// activity's window.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(interestUpdateReceiver);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void passData(String obj, int type) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The list fragment is added on top of whatever the container holds and gets no arguments;
		// the other types replace the container's content.
		if (type == HEALTHFEED_LIST_FRAGMENT) {
			HealthFeedlistFragment mHealthListFragment = new HealthFeedlistFragment();

			fragmentTransaction.add(R.id.main_container, mHealthListFragment, "feed_fragment");

			fragmentTransaction.commit();
		} else if (type == HEALTHFEED_WEB) {
			// Each full-screen type hides the category strip so it does not stay visible above the
			// fragment.
			recyclerView.setVisibility(View.GONE);
			categoryCard.setVisibility(View.GONE);

			HealthFeedwebFragment mHealthFeedWebFragment = new HealthFeedwebFragment();
			// Custom Animations
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			Bundle bundle = new Bundle();
			bundle.putString("obj", obj);
			// Arguments are set before commit, so the fragment has them when it is created.
			mHealthFeedWebFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.main_container, mHealthFeedWebFragment);

			fragmentTransaction.commit();
		} else if (type == HEALTHFEED_NOTIFICATION) { //for notification
			recyclerView.setVisibility(View.GONE);
			categoryCard.setVisibility(View.GONE);

			HealthFeedNotificationFragment mHealthNotificationFragment = new HealthFeedNotificationFragment();
			Bundle bundle = new Bundle();
			bundle.putString("obj", obj);

			mHealthNotificationFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.main_container, mHealthNotificationFragment);
			fragmentTransaction.commit();
		} else if (type == HEALTHFEED_TAGS) {
			recyclerView.setVisibility(View.GONE);
			categoryCard.setVisibility(View.GONE);

			// Arriving from onCreate, obj is the literal "bookmark" rather than JSON.
			HealthFeedTagAndBookmarkFragment mHealthListTagFragment = new HealthFeedTagAndBookmarkFragment();
			fragmentTransaction.replace(R.id.main_container, mHealthListTagFragment, "feed_tag_fragment");

			Bundle bundle = new Bundle();
			bundle.putString("obj", obj);
			mHealthListTagFragment.setArguments(bundle);

			fragmentTransaction.commit();
		}
	}

	// TabLayout
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Keeps the pager in step with the tab the user tapped, since touch paging on the pager is
		// blocked.
		healthFeedViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated so the toolbar can carry its other items, while share, bookmark and
		// like are hidden on this screen.
		getMenuInflater().inflate(R.menu.health_feed_menu, menu);
		// hide these icons
		menu.findItem(R.id.healthfeed_share).setVisible(false);
		menu.findItem(R.id.healthfeed_bookmark).setVisible(false);
		menu.findItem(R.id.healthfeed_like).setVisible(false);

		return true;
	}
}
