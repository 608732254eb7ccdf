/*
 * Lets the user pick a rental start date on a calendar that blocks past days, and a duration from
 * a fixed list. The choices are stored on the host CreateAppointmentActivity's appointmentHolder,
 * and the host is then asked through FragmentCallback to move to the next step. The host must be a
 * CreateAppointmentActivity, since onCreateView casts it, and must implement FragmentCallback for
 * Continue to advance. selected_date is written by onDateSelected and onResume and read by the
 * Continue handler, as day/month/year with a 1-based month.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.adapter.CalendarAdapter;
import com.weldenex.alnenix.callbacks.FragmentCallback;
import com.weldenex.alnenix.dataholder.EquipmentEventHolder;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RentalDateFragment extends Fragment implements OnDateSelectedListener {

    private static final String TAG = RentalDateFragment.class.getSimpleName();

    /**
     * Stays null if the host does not implement the interface, since the cast failure is only
     * logged; the Continue handler's call then throws inside its try block and is logged.
     */
    FragmentCallback activityCallback;
    MaterialCalendarView widget;
    public String selected_date = "";
    CreateAppointmentActivity parentActivity;
    int serviceId = 0;
    /**
     * Copied from the appointment holder in onCreateView; eqname, eqrent_day and eqdeposit are
     * passed to the analytics call on Continue.
     */
    String eqname, eqcode, eqrent_day,eqrent_month, eqdeposit, locality, city, pin, addressId;

    int isLoggedin;
    String type;
    TextView startdate;
    EditText duration;
    String street;
    String hno;
    Button btn_continue;

    Calendar calendar;

    public GregorianCalendar month;
    public GregorianCalendar itemmonth;
    public ArrayList<String> items;
    public CalendarAdapter adapter;
    public Handler handler;

    /**
     * The chosen label itself, such as "3 Months", is what gets stored as the duration.
     */
    private String[] durationList = {"15 days", "30 days", "45 days", "60 days", "3 Months"};

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (FragmentCallback) activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }

    public RentalDateFragment() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the minimum date from the calendar captured in onCreateView, so the cut-off is
        // the moment the view was created.
        widget.state().edit().setMinimumDate(calendar.getTime()).commit();
        try {
            // Any exception, such as no date being selected, leaves the label and the field
            // unchanged. A selection the calendar restored sets both, as onDateSelected does.
            CalendarDay calendarDay = widget.getSelectedDate();
            // CalendarDay months are 0-based, so a day of 5 with month index 2 becomes "5/3/"
            // followed by the year.
            selected_date = calendarDay.getDay() + "/" + (calendarDay.getMonth() + 1) + "/" + calendarDay.getYear();
            startdate.setText("Start Date: " + selected_date);
        } catch (Exception w) {


        }


    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((CreateAppointmentActivity) getActivity()).setActionBarTitle("Rental Duration");
        View view = inflater.inflate(R.layout.fragment_rentaldate, null);

        parentActivity = (CreateAppointmentActivity) getActivity();

        widget = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        widget.setOnDateChangedListener(this);

        //Prevent past dates to be selected by restricting minimum date for widget.
        calendar = Calendar.getInstance();
        widget.state().edit().setMinimumDate(calendar.getTime()).commit();

        Utils.showSnackBar(" Please select start date and duration for which equipment is required", container);


        Bundle args = getArguments();
        // The first null holder or accessor aborts the remaining reads, leaving later fields null
        // and serviceId at 0 if it was the first read to fail.
        try {
            serviceId = parentActivity.appointmentHolder.getService_id();
            eqname = parentActivity.appointmentHolder.getEquipmentHolder().getName();
            eqcode = parentActivity.appointmentHolder.getEquipmentHolder().getCode();
            eqrent_day = parentActivity.appointmentHolder.getEquipmentHolder().getRentDay();
            eqrent_month = parentActivity.appointmentHolder.getEquipmentHolder().getRentMonth();
            eqdeposit = parentActivity.appointmentHolder.getEquipmentHolder().getDeposit();
            locality = parentActivity.appointmentHolder.getAddressHolder().getLocality();
            city = parentActivity.appointmentHolder.getAddressHolder().getCity();
            pin = parentActivity.appointmentHolder.getAddressHolder().getPincode();
            addressId = parentActivity.appointmentHolder.getAddressHolder().getAddressid() + "";
        } catch (Exception e) {
        }


        // Changes the JVM default locale for the whole process, not just this screen.
        Locale.setDefault(Locale.US);

        month = (GregorianCalendar) GregorianCalendar.getInstance();
        itemmonth = (GregorianCalendar) month.clone();

        items = new ArrayList<String>();

        adapter = new CalendarAdapter(getActivity(), month);

        btn_continue = (Button) view.findViewById(R.id.proceedButton);
        startdate = (TextView) view.findViewById(R.id.rentaldate);

        duration = (EditText) view.findViewById(R.id.duration_edittext);
        // Not focusable, so a tap runs the click listener to open the picker instead of bringing
        // up a keyboard.
        duration.setFocusable(false);
        duration.setFocusableInTouchMode(false);

        duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                View convertView = inflater.inflate(R.layout.equipment_rental_duration, null);
                builder.setView(convertView);
                builder.setTitle("Duration");
                final ListView lv = (ListView) convertView.findViewById(R.id.time_list);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, durationList);
                lv.setAdapter(adapter);

                lv.setItemsCanFocus(true);

                // A tap on a row writes the label at once; the OK button only dismisses the
                // dialog.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        duration.setText(durationList[position]);
                    }
                });
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });
                builder.show();
            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsEquipmentDuration();
                // The date check comes before the duration check; each missing value shows a
                // snackbar and stops there.
                if (startdate.getText().toString().equals("")) {
                    Utils.showSnackBarwithOk("Please select a date", btn_continue);
                } else if (duration.getText().toString().equals("")) {
                    Utils.showSnackBarwithOk("Please select number of days.", btn_continue);
                } else {
                    try {
                        String duration_days = duration.getText().toString();
                        // selected_date fills both of the first two arguments, and the duration is
                        // the label string, such as "15 days".
                        EquipmentEventHolder equipmentEventHolder = new EquipmentEventHolder(selected_date, selected_date, duration_days);
                        // The holder is updated before fragmentReplace, so the next step can read
                        // the rental event from it.
                        parentActivity.appointmentHolder.setEquipmentEventHolder(equipmentEventHolder);

                        pushRentalDurationAnalyticsData(selected_date, duration_days, eqname, eqrent_day,eqdeposit);

                        activityCallback.fragmentReplace();
                    } catch (Exception e) {
                        Log.e("", "Rental date fragment : " + e);
                    }
                }
            }
        });
        return view;
    }

    private void analyticsEquipmentDuration(){
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay calendarDay, boolean selected) {
        // Validates a calendar tap against the start of today, then updates selected_date and the
        // label.
        Date selectedDate = calendarDay.getDate();

        // Get calendar set to current date and time
        Calendar cal = Calendar.getInstance();

        // Set time of calendar to 0 hours, minutes, seconds and milliseconds
        // Note: Calendar set to current date but 00:00:00:00 time
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));


        Date todayDate = cal.getTime();
        // Compare selected date with today's date.
        if (selectedDate.getTime() < todayDate.getTime()) {
            // On rejection, selected_date and the label keep their previous values.
            Utils.showSnackBar("Sorry, cannot select a past date.", getView());
        } else {
            selected_date = calendarDay.getDay() + "/" + (calendarDay.getMonth() + 1) + "/" + calendarDay.getYear();
            startdate.setText("Start Date: " + selected_date);
        }
    }

    public void pushRentalDurationAnalyticsData(String startDate, String duration_days ,String equipment, String rent, String deposit) {
    }
}
