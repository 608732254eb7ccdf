/*
 * Shows the patient found by the search and lets the user confirm adding them. initData copies
 * phone, patientId and name from the arguments into text views. The add button starts disabled.
 * Tapping the details layout enables it and highlights the selection. The add click then packs the
 * displayed values back into a JSON string and passes it to the host with code 3. onAttach has to
 * supply both host callbacks before onStart runs.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.utils.FragmentDataPass;

import org.json.JSONObject;

public class ShowExistingFamilyFragment extends Fragment implements View.OnClickListener {

    private TextView name, patientId, phone;
    private LinearLayout showDetailLayout, containerLayout;
    private Button addExisting;
    /**
     * Set in onAttach from the host activity. It receives the confirmed patient as a JSON string
     * with code 3.
     */
    private FragmentDataPass activityCallback;
    private static final String TAG = "ShowExistingFamilyFrag";
    private FragmentBackPress fragmentBackPress;
    private CardView cardView;
    private int currentFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_existing_family, container, false);
        initViews(view);
        initData();
        addExisting.setOnClickListener(this);
        showDetailLayout.setOnClickListener(this);
        // The button stays disabled until the details layout is tapped, so the add click cannot
        // happen before a selection.
        addExisting.setEnabled(false);
        return view;
    }

    private void initData() {
        // Needs non-null arguments with the keys phone, patientId and name, matching the object
        // built by the search fragment.
        Bundle bundle = getArguments();
        String phoneStr = bundle.getString("phone");
        String patientIdStr = bundle.getString("patientId");
        String patientNameStr = bundle.getString("name");

        Log.v(TAG, "searchName1 : " +patientNameStr);
        phone.setText(phoneStr);
        patientId.setText(patientIdStr);
        name.setText(patientNameStr);
    }

    private void initViews(View view) {
        addExisting = (Button) view.findViewById(R.id.add_exisiting_bt);
        name = (TextView) view.findViewById(R.id.name_tv);
        phone = (TextView) view.findViewById(R.id.phone_tv);
        patientId = (TextView) view.findViewById(R.id.id_tv);
        showDetailLayout = (LinearLayout) view.findViewById(R.id.layout_show_details);
        cardView = (CardView) view.findViewById(R.id.card_show);
        containerLayout = (LinearLayout) view.findViewById(R.id.layout_container);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_show_details:
                Log.v(TAG, "show detail layout clicked");
                // Enabling works one way only; nothing here disables the button again.
                addExisting.setEnabled(true);
                addExisting.setBackgroundColor(Color.parseColor("#3fc1bf"));
                showDetailLayout.setBackgroundColor(Color.parseColor("#3fc1bf"));
                // The details row and button take the highlight colour, while the surrounding
                // container turns white.
                containerLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case R.id.add_exisiting_bt:
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Values are read back from the text views, which hold what initData copied
                    // from the arguments. The same three keys therefore reach the relation
                    // fragment's initData.
                    jsonObject.put("phone", phone.getText().toString());
                    jsonObject.put("patientId", patientId.getText().toString());
                    jsonObject.put("name", name.getText().toString());
                    Log.v(TAG, "searchName2 : " +jsonObject.get("name"));
                    activityCallback.passData(jsonObject.toString(), 3);
                }catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is only logged and leaves both fields null, so the host activity must
            // implement both interfaces.
            activityCallback = (FragmentDataPass)activity;
            fragmentBackPress = (FragmentBackPress)activity;
        }catch (Exception e) {
            Log.e(TAG, "activity needs to implements fragment data pass"+e);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the value 2 to the host on every start.
        fragmentBackPress.setCurrentFragment(2);
    }
}
