package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.utils.Utils;

/**
 * Rows of table_mysubscription_appointment for a subscription's upcoming or completed tab: the
 * appointment id, date and time, service, status and clinician.
 */
public class AppointmentCursorAdapter extends CursorAdapter {

    public AppointmentCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_subscription_appointment, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.appointmentId.setText(cursor.getString(cursor.getColumnIndex("appointmentId")));
        holder.appointmentDate.setText(Utils.formatDateTime(cursor.getString(cursor.getColumnIndex("startDateTime"))));
        holder.serviceName.setText(cursor.getString(cursor.getColumnIndex("service")));
        holder.status.setText(cursor.getString(cursor.getColumnIndex("status")));
        // The server sends the text "null" for an appointment with no clinician yet.
        String clinician = cursor.getString(cursor.getColumnIndex("servedby"));
        holder.clinicianName.setText(clinician == null || "null".equalsIgnoreCase(clinician) ? "Unassigned" : clinician);
    }

    static class ViewHolder {
        final TextView appointmentId;
        final TextView appointmentDate;
        final TextView serviceName;
        final TextView status;
        final TextView clinicianName;

        ViewHolder(View view) {
            appointmentId = (TextView) view.findViewById(R.id.appointment_id);
            appointmentDate = (TextView) view.findViewById(R.id.appointment_date);
            serviceName = (TextView) view.findViewById(R.id.service_name);
            status = (TextView) view.findViewById(R.id.current_status);
            clinicianName = (TextView) view.findViewById(R.id.clinician_name);
        }
    }
}
