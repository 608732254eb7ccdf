/*
 * Shows a five-page swipeable intro of images, then sends the user on to either the home screen or
 * login/registration. onCreate inflates the layout, looks up the views, attaches
 * CustomPagerAdapter to the ViewPager and wires the circle indicator to the same pager, so both
 * follow one page index. A page-change listener toggles the skip link and the login button
 * depending on whether the last page is showing. Each exit handler first records the
 * "splash_check" preference, then picks its target using the optional "deeplink" bundle from the
 * launching intent.
 */
package com.weldenex.alnenix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.indicator.CirclePageIndicator;
import com.weldenex.alnenix.utils.Navigate;

public class OnBoardingScreenActivity extends AlnenixActivity {

	private static final String TAG = "OnBoardingScreenAct";
	private ViewPager viewPager;
	CustomPagerAdapter customPagerAdapter;
	private Button btnLoginRegister;
	private TextView gotitTv;
	private CirclePageIndicator mViewPagerIndicator;
	private TextView skip;
	/**
	 * Bundle extra "deeplink" from the launching intent; may be null. When it holds any entries,
	 * the got-it and login buttons go home with it instead of opening login/registration.
	 */
	Bundle deeplinkbunle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_screen);
		deeplinkbunle = getIntent().getBundleExtra("deeplink");
		initViews();
		customPagerAdapter = new CustomPagerAdapter(this);
		viewPager.setAdapter(customPagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Index 4 is the last page because the adapter reports 5 pages, so changing
				// getCount without this check would show the login button on the wrong page. On
				// the last page skip is removed and the login button appears; on other pages the
				// button is INVISIBLE, so it keeps its layout space.
				if (position == 4) {
					gotitTv.setVisibility(View.GONE);
					skip.setVisibility(View.GONE);
					btnLoginRegister.setVisibility(View.VISIBLE);
				} else {
					gotitTv.setVisibility(View.GONE);
					skip.setVisibility(View.VISIBLE);
					btnLoginRegister.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Repeats the lookup done in initViews, so skip refers to the same view that the page
		// listener already toggles.
		skip = (TextView) findViewById(R.id.skip);

		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written only when it has never been set, so an existing value is
				// left as it is; this marks onboarding as seen before leaving.
				String check = (App.getPref().get("splash_check"));
				if (check == null) {
					App.getPref().put("splash_check", "YES");
				}
				// Skip goes home in both branches, passing the deeplink bundle as it is, whether
				// it is null, empty or filled.
				if (deeplinkbunle != null && !deeplinkbunle.isEmpty()){
					Navigate.toHome(OnBoardingScreenActivity.this,deeplinkbunle );
					finish();
				}else {
					Navigate.toHome(OnBoardingScreenActivity.this,deeplinkbunle);
					finish();
				}
			}
		});
		mViewPagerIndicator = (CirclePageIndicator) findViewById(R.id.view_pager_indicator);
		// Hooked to the same pager as the adapter, so its dots follow page changes; radius and
		// fill colour only style them.
		mViewPagerIndicator.setViewPager(viewPager);
		mViewPagerIndicator.setRadius(8);
		mViewPagerIndicator.setFillColor(getResources().getColor(R.color.white));

		initializeLoginListener();
	}

	/**
	 * Must run before the page listener and click handlers are attached, since they use the views
	 * found here.
	 */
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		gotitTv = (TextView) findViewById(R.id.gotit_tv);
		skip = (TextView) findViewById(R.id.skip);
		btnLoginRegister = (Button) findViewById(R.id.btn_login_register);
		gotitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String check = (App.getPref().get("splash_check"));
				if (check == null) {
					App.getPref().put("splash_check", "YES");
				}
				// With a non-empty deeplink the user goes straight home; otherwise
				// LoginRegisterActivity opens with type "1" and from "2". finish() takes
				// onboarding off the back stack in both cases.
				if (deeplinkbunle != null && !deeplinkbunle.isEmpty()){
					Navigate.toHome(OnBoardingScreenActivity.this,deeplinkbunle );
					finish();
				}else {
					Intent signin = new Intent(OnBoardingScreenActivity.this, LoginRegisterActivity.class);
					signin.putExtra("type", "1");
					signin.putExtra("from", "2");
					startActivity(signin);
					finish();
				}

			}


		});
	}

	/**
	 * Lets other code jump to a page by index; when the page changes the pager fires
	 * onPageSelected, so skip and login visibility follow.
	 */
	public void changeCurrentViewPagerPage(int id) {
		viewPager.setCurrentItem(id);
	}

	/**
	 * Same exit logic as the got-it link: set the flag, then go home with a deeplink or to
	 * login/registration without one.
	 */
	private void initializeLoginListener() {
		btnLoginRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String check = (App.getPref().get("splash_check"));
				if (check == null) {
					App.getPref().put("splash_check", "YES");
				}
				if (deeplinkbunle != null && !deeplinkbunle.isEmpty()){
					Navigate.toHome(OnBoardingScreenActivity.this,deeplinkbunle );
					finish();
				}else {
					Intent signin = new Intent(OnBoardingScreenActivity.this, LoginRegisterActivity.class);
					signin.putExtra("type", "1");
					signin.putExtra("from", "2");
					startActivity(signin);
					finish();
				}
			}
		});
	}

	/**
	 * Builds every page from one shared layout and only swaps the image by position. The view
	 * returned by instantiateItem is also the key object the pager later passes to
	 * isViewFromObject and destroyItem.
	 */
	class CustomPagerAdapter extends PagerAdapter {

		Context mContext;
		LayoutInflater mLayoutInflater;

		public CustomPagerAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Must stay in step with the five position branches in instantiateItem and the
			// last-page check in onCreate.
			return 5;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The cast assumes the root of pager_onboard_screen is a RelativeLayout; any other
			// root type would throw ClassCastException here and in destroyItem.
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching so that it can be added to the container explicitly
			// below, as PagerAdapter expects instantiateItem to do.
			View itemView = mLayoutInflater.inflate(R.layout.pager_onboard_screen, container, false);

			ImageView img = (ImageView) itemView.findViewById(R.id.imgv);
			if (position==0){
				img.setImageResource(R.drawable.onboarding1);
			}
			else if (position==1){
				img.setImageResource(R.drawable.onboarding2);
			}
			else if (position==2){
				img.setImageResource(R.drawable.onboarding3);
			}
			else if (position==3){
				img.setImageResource(R.drawable.onboarding4);
			}
			else if (position==4){
				img.setImageResource(R.drawable.onboarding5);
			}
			container.addView(itemView);


			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((RelativeLayout) object);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
