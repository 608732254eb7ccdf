/*
 * Asks the server for the days and slots that fit the booked service, the city's area and the
 * patient's gender. Each day becomes a DayDetail whose slots are sorted into three time bands, and
 * the selected day's slots are drawn as buttons under band headers. The selected day is the static
 * TimeSlotAdapter.selectedItem, which showDays, the day-row tap handler and showSlots all read or
 * write. showSlots indexes days with it, so showDays must set it after the list is rebuilt.
 * Picking an enabled slot writes the holder's datetime, then opens either the phone dialog or the
 * next step.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.NoTimeslotRequestActivity;
import com.weldenex.alnenix.api.GetApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.timeslots.DayDetail;
import com.weldenex.alnenix.timeslots.FormatParser;
import com.weldenex.alnenix.timeslots.TimeSlot;
import com.weldenex.alnenix.timeslots.TimeSlotAdapter;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Booking step 4 of CreateAppointmentActivity: the day and time of the visit. The days and their
 * slots are asked of the server (GET timeslot/get, data = {serviceId, areaId, gender}; answer
 * {"days":[{"date":"yyyy-MM-dd","slots":[{"time":"HHmm","available":bool}]}]}). A free slot is
 * stored in the holder as "dd MMM yyyy HH:mm", the form AppointmentHolder.getFormatDatetime and
 * OrderFragment read. A guest with no phone number yet gives one in PhoneDialogFragment; everyone
 * else goes on through fragmentReplace(). When no slot is free the user can ask for one in
 * NoTimeslotRequestActivity.
 */
public class TimeSlotFragment extends Fragment {

    private static final String TAG = "TimeSlotFragment";

    CreateAppointmentActivity parentActivity;
    FragmentBackPress onBackPress;
    RecyclerView dayList;
    LinearLayout slotContainer;
    TextView noSlotText;
    Button requestSlotButton;
    ProgressDialog dialog;
    /**
     * Rows for the adapter and for showSlots. Each response clears and refills the list, and the
     * list is kept in sorted order.
     */
    ArrayList<DayDetail> days = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts require the host to be a CreateAppointmentActivity that also implements
        // FragmentBackPress. Any other host fails here with ClassCastException.
        parentActivity = (CreateAppointmentActivity) getActivity();
        onBackPress = (FragmentBackPress) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 3 is the time-slot case of CreateAppointmentActivity.onBackPressed.
        onBackPress.setCurrentFragment(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_slot, container, false);
        parentActivity.setActionBarTitle("Select Time Slot");
        parentActivity.getTablayout().setVisibility(View.GONE);
        parentActivity.getSearchLayout().setVisibility(View.GONE);
        slotContainer = (LinearLayout) view.findViewById(R.id.slot_container);
        noSlotText = (TextView) view.findViewById(R.id.no_slot_tv);
        requestSlotButton = (Button) view.findViewById(R.id.request_slot_bt);
        dayList = (RecyclerView) view.findViewById(R.id.day_list);
        dayList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // TimeSlotAdapter's rows have no listener of their own: a tap selects that day.
        dayList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = dayList.getChildAdapterPosition(v);
                        // While the adapter is changing, a row can have no position, and the tap
                        // is then ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            // The adapter is redrawn against the new static selection before the
                            // slot buttons are rebuilt for that day.
                            TimeSlotAdapter.selectedItem = position;
                            dayList.getAdapter().notifyDataSetChanged();
                            showSlots();
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
                row.setOnClickListener(null);
            }
        });
        requestSlotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoTimeslotRequestActivity.class);
                // The service id is passed as a String extra, whatever type the holder stores it
                // in.
                intent.putExtra("serviceId", String.valueOf(parentActivity.appointmentHolder.getService_id()));
                startActivity(intent);
            }
        });
        loadSlots();
        return view;
    }

    /**
     * The patient's gender decides which staff, and so which slots, are free: the booking's
     * patient when one is set, else the logged-in user.
     */
    private String patientGender() {
        // The booking's patient gender wins. If it is missing, the logged-in user's gender is
        // used. With no user the result is null.
        if (parentActivity.appointmentHolder.getPatientHolder() != null
                && parentActivity.appointmentHolder.getPatientHolder().getGender() != null) {
            return parentActivity.appointmentHolder.getPatientHolder().getGender();
        }
        return App.getCurrentUser() != null ? App.getCurrentUser().getGender() : null;
    }

    private void loadSlots() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading available slots...");
        dialog.setCancelable(false);
        dialog.show();
        // The query is one "data" parameter holding the URL-encoded JSON object built below.
        String url = "https://api.carely.example/patientapp/" + "timeslot/get" + "?data=";
        try {
            JSONObject o = new JSONObject();
            o.put("serviceId", parentActivity.appointmentHolder.getService_id());
            o.put("areaId", App.getDb().getCityId(parentActivity.appointmentHolder.getAddressHolder().getCity(), false));
            // With Android's org.json, putting a null value removes the key, so a null gender
            // leaves "gender" out of the query.
            o.put("gender", patientGender());
            url += URLEncoder.encode(o.toString(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "loadSlots: " + e);
        }
        GetApi api = new GetApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is dismissed on both paths before the list is redrawn.
                if (dialog != null) dialog.dismiss();
                showDays(response.optJSONArray("days"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog != null) dialog.dismiss();
                // A failed request is shown as an empty day list, so the no-slot notice and
                // request button appear alongside the snackbar.
                showDays(null);
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", slotContainer);
            }
        }, url);
        App.getVolleyQueue().add(api);
    }

    /**
     * Builds one DayDetail per dated entry, its slots split at 12:00 and 16:00 into morning,
     * afternoon and evening, and selects the first day that has a free slot.
     */
    private void showDays(JSONArray json) {
        days.clear();
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.US);
        SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.US);
        SimpleDateFormat date = new SimpleDateFormat("d", Locale.US);
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.US);
        // A missing "days" array gives zero days.
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject day = json.optJSONObject(i);
            // Entries that aren't objects or whose date doesn't parse are skipped. The raw index i
            // is still passed to DayDetail, so those numbers can have gaps.
            Date dayDate = day == null ? null : FormatParser.parseStringToDate(day.optString("date"));
            if (dayDate == null) continue;
            ArrayList<TimeSlot> morning = new ArrayList<>(), afternoon = new ArrayList<>(), evening = new ArrayList<>();
            boolean anyFree = false;
            JSONArray slots = day.optJSONArray("slots");
            for (int j = 0; slots != null && j < slots.length(); j++) {
                JSONObject slot = slots.optJSONObject(j);
                // A null slot or a time that parseTime reports as "Error" is left out.
                String display = slot == null ? "Error" : FormatParser.parseTime(slot.optString("time"));
                if ("Error".equals(display)) continue;
                // The time is compared as an HHmm number. For example, 1130 goes to morning, 1200
                // to 1559 to afternoon, and 1600 onward to evening.
                Integer time = FormatParser.formatTimeToInt(slot.optString("time"));
                TimeSlot timeSlot = new TimeSlot(display, time, slot.optBoolean("available"));
                // The day counts as available when at least one of its slots is free. showDays and
                // showSlots test this flag through isSlotAvailableAllDay.
                anyFree |= timeSlot.isAvailable();
                (time < 1200 ? morning : time < 1600 ? afternoon : evening).add(timeSlot);
            }
            // Each band is ordered by TimeSlot's own comparison.
            Collections.sort(morning);
            Collections.sort(afternoon);
            Collections.sort(evening);
            days.add(new DayDetail(i, year.format(dayDate), month.format(dayDate), date.format(dayDate),
                    weekday.format(dayDate), dayDate, morning, afternoon, evening, anyFree));
        }
        // Days are sorted before the selection is picked, so selectedItem indexes the sorted list.
        Collections.sort(days);
        TimeSlotAdapter.selectedItem = 0;
        // Scanning from the end leaves the lowest index with a free slot, or 0 if no day has one.
        // For example, flags [false, true, true] end at 1.
        for (int i = days.size() - 1; i >= 0; i--) {
            if (days.get(i).isSlotAvailableAllDay()) TimeSlotAdapter.selectedItem = i;
        }
        dayList.setAdapter(new TimeSlotAdapter(days));
        showSlots();
    }

    private void showSlots() {
        slotContainer.removeAllViews();
        // "Free" is false both when there are no days and when the selected day has no open slot.
        // In either case the notice and request button show.
        boolean free = !days.isEmpty() && days.get(TimeSlotAdapter.selectedItem).isSlotAvailableAllDay();
        noSlotText.setVisibility(free ? View.GONE : View.VISIBLE);
        requestSlotButton.setVisibility(free ? View.GONE : View.VISIBLE);
        // Stops here so that days.get is never called on an empty list.
        if (days.isEmpty()) return;
        DayDetail day = days.get(TimeSlotAdapter.selectedItem);
        addSlots("Morning", day, day.getMorningList());
        addSlots("Afternoon", day, day.getAfternoonList());
        addSlots("Evening", day, day.getEveningList());
    }

    private void addSlots(String title, final DayDetail day, ArrayList<TimeSlot> slots) {
        // An empty band gets no header.
        if (slots.isEmpty()) return;
        TextView header = new TextView(getActivity());
        header.setText(title);
        slotContainer.addView(header);
        for (final TimeSlot slot : slots) {
            Button button = new Button(getActivity());
            button.setText(slot.getDisplayTime());
            // Taken slots are shown but disabled, so only free ones reach pickSlot.
            button.setEnabled(slot.isAvailable());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickSlot(day, slot);
                }
            });
            slotContainer.addView(button);
        }
    }

    private void pickSlot(DayDetail day, TimeSlot slot) {
        // For example, 7 Jan 2017 with display time "09:30" gives "07 Jan 2017 09:30".
        String datetime = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(day.getDayDate()) + " " + slot.getDisplayTime();
        parentActivity.appointmentHolder.setDatetime(datetime);
        // The datetime is stored before either branch runs. Only a guest whose patient has no
        // phone yet gets the phone dialog.
        if (App.getCurrentUser() == null && parentActivity.appointmentHolder.getPatientHolder() != null
                && parentActivity.appointmentHolder.getPatientHolder().getPhone() == null) {
            PhoneDialogFragment phoneDialog = new PhoneDialogFragment();
            Bundle args = new Bundle();
            // The dialog receives the address and service name as text arguments.
            args.putString("address", parentActivity.appointmentHolder.getAddressHolder().getDisplayAddress());
            args.putString("serviceName", Utils.getServiceName(parentActivity.appointmentHolder.getService_id()));
            phoneDialog.setArguments(args);
            phoneDialog.show(getFragmentManager(), "phone");
        } else {
            parentActivity.fragmentReplace();
        }
    }
}
