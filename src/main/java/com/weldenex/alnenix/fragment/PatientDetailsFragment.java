/*
 * Collects the patient's name, phone, gender, email and flat address as one step of an
 * appointment-booking flow hosted by CreateAppointmentActivity. When the view is created, it
 * prefills phone, locality, flat and gender from the activity's shared appointmentHolder. On
 * proceed it validates the form, writes a new PatientHolder and the flat text into that same
 * holder, and then asks the activity to replace the fragment. The host must also implement
 * FragmentBackPress, because onAttach casts it to both types.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.dataholder.PatientHolder;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

public class PatientDetailsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PatientDetailsFrag";
    CreateAppointmentActivity parentActivity;
    ProgressDialog dialog;
    EditText flat_et, locality_et, patientName_et, phoneNumber_et, email_et;
    Button continue_bt;
    RadioGroup gender_radioGroup;
    String gender, email;
    private String name, flat, phone, locality;
    private RadioButton male_radio, female_radio;
    private FragmentBackPress onBackPress;
    private ViewGroup need_assistance_btn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host is a CreateAppointmentActivity that
        // also implements FragmentBackPress.
        parentActivity = (CreateAppointmentActivity) getActivity();
        onBackPress = (FragmentBackPress) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on parentActivity, which onAttach has already set, because onAttach runs before
        // onCreate.
        parentActivity.setToolbarTitle("Patient Details");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the host's current-fragment value is set back to 6 whenever this
        // screen returns.
        onBackPress.setCurrentFragment(6);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_details, container, false);
        Log.d(TAG, "onCreateView: ");
        // initViews must run first, because initValues writes into the views it looks up.
        initViews(view);
        initValues();
        gender_radioGroup.setOnClickListener(this);
        continue_bt.setOnClickListener(this);
        need_assistance_btn.setOnClickListener(this);
        return view;
    }

    private void initValues() {

        // Name and email are not prefilled; the phone comes from the holder's existing patient.
        phoneNumber_et.setText(parentActivity.appointmentHolder.getPatientHolder().getPhone());
        if (parentActivity.appointmentHolder.getAddressHolder() != null) {
            // Locality and city are joined by a comma, so locality X and city Y show as "X,Y".
            locality_et.setText(parentActivity.appointmentHolder.getAddressHolder().getLocality() + "," + parentActivity.appointmentHolder.getAddressHolder().getCity());
        }
        if (parentActivity.appointmentHolder.getAddressHolder() != null && parentActivity.appointmentHolder.getAddressHolder().getAddress() != null) {
            flat_et.setText(parentActivity.appointmentHolder.getAddressHolder().getAddress());
        }
        // Any gender other than "male" in any letter case, null included, checks the female
        // button.
        if ("male".equalsIgnoreCase(parentActivity.appointmentHolder.getPatientHolder().getGender())) {
            male_radio.setChecked(true);
            female_radio.setChecked(false);
        } else {
            male_radio.setChecked(false);
            female_radio.setChecked(true);
        }

    }

    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        patientName_et = (EditText) view.findViewById(R.id.name_et);
        phoneNumber_et = (EditText) view.findViewById(R.id.phone_et);
        gender_radioGroup = (RadioGroup) view.findViewById(R.id.gender_radio);
        male_radio = (RadioButton) view.findViewById(R.id.radio_male);
        female_radio = (RadioButton) view.findViewById(R.id.radio_female);
        flat_et = (EditText) view.findViewById(R.id.flat_et);
        locality_et = (EditText) view.findViewById(R.id.locality_et);
        continue_bt = (Button) view.findViewById(R.id.proceed_btn);
        need_assistance_btn = (ViewGroup) view.findViewById(R.id.need_assistance_rl);
        email_et = (EditText) view.findViewById(R.id.email_et);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        switch (v.getId()) {
            case R.id.proceed_btn:
                if (validateFormData(v)) {
                    Log.v(TAG, "onClick: - valid form data");
                    // A fresh holder replaces the old one, so only the verified flag is carried
                    // over from it.
                    PatientHolder holder = new PatientHolder();
                    holder.setPhone(phone);
                    holder.setName(name);
                    holder.setGender(gender);
                    holder.setEmail(email);
                    Log.v(TAG, "verified : " + parentActivity.appointmentHolder.getPatientHolder().isVerified());
                    holder.setVerified(parentActivity.appointmentHolder.getPatientHolder().isVerified());
                    // Empty flat text clears the stored address instead of keeping the earlier
                    // one.
                    if (flat != null && !"".equalsIgnoreCase(flat)) {
                        parentActivity.appointmentHolder.getAddressHolder().setAddress(flat);
                    } else {
                        parentActivity.appointmentHolder.getAddressHolder().setAddress("");
                    }
                    parentActivity.appointmentHolder.setPatientHolder(holder);
                    // Called only after the holder is updated, so the next fragment sees the new
                    // details.
                    parentActivity.fragmentReplace();
                } else {
                    Log.v(TAG, "onClick: - invalid form data");
                    Utils.showSnackBar("Please enter patient name and email", continue_bt);
                }
                break;
            case R.id.need_assistance_rl:
                final HashMap<String, Object> map = new HashMap<>();
                // The current service's name and this screen's position are passed with the
                // assistance request.
                map.put("service_name", Utils.getServiceName(parentActivity.appointmentHolder.getService_id()));
                map.put("position", "patient_details_fragment");
                parentActivity.showNeedAssistanceDialog(map);
                break;
        }
    }

    /**
     * An empty name, then an email that fails the pattern, rejects the form.
     */
    private boolean validateFormData(View view) {
        // Also copies each field into the instance fields that onClick reads, so it must run
        // before a holder is built.
        Log.d(TAG, "validateFormData: ");
        name = patientName_et.getText().toString();
        phone = phoneNumber_et.getText().toString();
        flat = flat_et.getText().toString();
        locality = locality_et.getText().toString();
        email = email_et.getText().toString();
        int selectedId = gender_radioGroup.getCheckedRadioButtonId();
        // Any selection other than the male button, including no selection (-1), yields the female
        // button's label.
        if (R.id.radio_male == selectedId) {
            gender = male_radio.getText().toString();
        } else {
            gender = female_radio.getText().toString();
        }
        Log.v(TAG, "name : " + name + ", phone : " + phone + ", flat : " + flat + ", gender : " + gender + ", locality : " + locality);
        // Only an exactly empty name fails; a name made of spaces passes.
        if (name == null || "".equalsIgnoreCase(name) || gender == null) {
            Log.d(TAG, "validateFormData: false");
            return false;
        } else {
            Log.d(TAG, "validateFormData: true");
        }
        if (email == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }
}
