/*
 * Displays a patient profile from string arguments, filling the name, relation, email, phone,
 * gender and age views and loading the picture with the app's Picasso instance. The edit menu item
 * is visible only while the relation text is empty, which is how initData leaves it for a "self"
 * relation or a missing one. Tapping the picture opens a full-image screen when the image URL
 * contains "users". A successful gallery result reloads the email, name and picture from the local
 * user database for the current patient, but only when that user's relation is "Self".
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.DisplayProfileImageActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.app.AppConfig;
import com.weldenex.alnenix.pojo.User;

import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;

public class ViewProfileFragment extends FragmentManagePermission implements View.OnClickListener{


    View relationLineSeperator;
    LinearLayout relationLayout;
    static JSONObject o;
    TextView profileName;
    TextView profileRelation;
    TextView profileEmail;
    TextView profilePhone;
    TextView profileGender;
    TextView profileAge;
    private Context mContext;

    int mode;
    private ProgressDialog pDialog;
    private ImageView profileImage;
    /**
     * Request codes matched in onActivityResult; only the gallery code is acted on there.
     */
    private static final int GALLERY_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 200;
    private String mCapturedImagePath;
    private int flagImage = 0;
    private String mProfileImage;
    private static final String TAG = "ViewProfileFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that the framework calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "relation : "+profileRelation.getText().toString());
        // Depends on onCreateView having filled profileRelation. For example, a relation of "self"
        // hides the relation row and leaves the text empty, so edit is shown, while "Father" sets
        // the text, so edit is hidden. The menu has to contain edit_profile_menu, since findItem's
        // result is used without a check.
        if("".equals(profileRelation.getText().toString())){
                menu.findItem(R.id.edit_profile_menu).setVisible(true);
        }else{
                menu.findItem(R.id.edit_profile_menu).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // initViews must run first, because initData writes into the views that it looks up.
        initViews(view);
        initData();

        Log.v(TAG,"mProfileImage : "+mProfileImage);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen view opens only for a non-null image URL that contains "users";
                // for other values the tap does nothing.
                if(mProfileImage != null && mProfileImage.contains("users")){
                    Intent intent = new Intent(getActivity(),DisplayProfileImageActivity.class);
                    // The bitmap handed over is the image view's drawing cache, meaning what is
                    // currently drawn there, including any placeholder, sent as the "imagebitmap"
                    // parcelable extra.
                    profileImage.buildDrawingCache();
                    Bitmap image= profileImage.getDrawingCache();
                    Bundle extras = new Bundle();
                    extras.putParcelable("imagebitmap", image);
                    intent.putExtras(extras);
                    startActivity(intent);
                }

            }
        });


        return view;
    }

    private void initData() {
        // The fragment must be created with an arguments bundle. Each key is optional, and a null
        // value leaves that view with its layout text.
        String patientName = getArguments().getString("patientName");
        if(patientName != null){
            profileName.setText(patientName);
        }

        String patientRelation = getArguments().getString("patientRelation");
        if(patientRelation != null){
            // The comparison ignores case, so "Self" and "SELF" also hide the relation row and
            // leave the relation text empty.
            if(patientRelation.equalsIgnoreCase("self")){
                relationLayout.setVisibility(View.GONE);
                relationLineSeperator.setVisibility(View.GONE);
            }else{
                relationLayout.setVisibility(View.VISIBLE);
                relationLineSeperator.setVisibility(View.VISIBLE);
                profileRelation.setText(patientRelation);
            }
        }

        String patientEmail = getArguments().getString("patientEmail");
        if(patientEmail != null){
            profileEmail.setText(patientEmail);
        }

        String patientPhone = getArguments().getString("patientPhone");
        if(patientPhone != null){
            profilePhone.setText(patientPhone);
        }

        String patientGender = getArguments().getString("patientGender");
        if(patientGender != null){
            profileGender.setText(patientGender);
        }

        String patientAge = getArguments().getString("patientAge");
        if(patientAge != null){
            profileAge.setText(patientAge);
        }

        mProfileImage = getArguments().getString("patientImage");

        AppConfig.getPicasso(getActivity()).load(mProfileImage).into(profileImage);

        Log.v(TAG,"profile pic : "+mProfileImage);

    }

    private void initViews(View view) {

        profileName = view.findViewById(R.id.name_value_tv);
        profileRelation = view.findViewById(R.id.relation_value_tv);
        profileEmail = view.findViewById(R.id.email_value_tv);
        profilePhone = view.findViewById(R.id.phone_value_tv);
        profileGender = view.findViewById(R.id.gender_value_tv);
        profileAge = view.findViewById(R.id.age_value_tv);
        profileImage = view.findViewById(R.id.profile_image_iv);

        relationLayout = view.findViewById(R.id.relation_layout);
        relationLineSeperator = view.findViewById(R.id.relation_seperator);
    }

    @Override
    public void onClick(View v) {
    }

    private void displayData() {
        // Reads the profile of the current patient from the local user database and updates the
        // views only when the relation is "Self".
        User user = App.getUserDb().getProfileUser(App.getCurrentUser().getPatientid());

        if ("Self".equalsIgnoreCase(user.getRelation())) {
            profileEmail.setText(user.getEmail());
            profileName.setText(user.getName());

            Picasso.with(mContext)
                    .load(user.getProfilePic())
                    .noFade()
                    .placeholder(R.drawable.ic_default_profile)
                    .error(R.drawable.ic_default_profile)
                    .into(profileImage);
            // Puts a circle drawable behind the image view, under the loaded picture.
            profileImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_background));

        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful gallery pick is handled here; any other request code or result is left
        // to the superclass call above.
        if (requestCode == GALLERY_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            User user = App.getUserDb().getProfileUser(App.getCurrentUser().getPatientid());

            if ("Self".equalsIgnoreCase(user.getRelation())) {
                profileEmail.setText(user.getEmail());
                profileName.setText(user.getName());
                Log.v(TAG,"profile image : "+user.getProfilePic().toString());
                AppConfig.getPicasso(getActivity()).load(user.getProfilePic()).noFade()
                        .placeholder(R.drawable.ic_default_profile)
                        .error(R.drawable.ic_default_profile)
                        .into(profileImage);

            }
        }


    }
}
