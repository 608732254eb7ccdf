/*
 * Shows health records from a database cursor as list rows. newView inflates a row and stores a
 * ViewHolder in its tag, and bindView fills that holder from the cursor's current row. Treatment
 * records show their type and prepared date. Every other category shows its name and created date.
 * Both paths try to parse the date as year-month-day and show it shortened, and they keep the raw
 * text if it does not parse.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HealthRecordListAdapter extends CursorAdapter {

    public HealthRecordListAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.health_record_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The tag keeps the holder with the view. When bindView gets a recycled row, it reuses the
        // holder instead of looking up the TextViews again.
        v.setTag(holder);
        return v;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int count = cursor.getCount();
        Log.e("", "--->" + count);

        String diagnosticTitle = cursor.getString(cursor.getColumnIndex("name"));
        String diagnosticType = cursor.getString(cursor.getColumnIndex("type"));
        String diagnosticpreparedDate = cursor.getString(cursor.getColumnIndex("preparedat"));
        String diagnosticPrepared = cursor.getString(cursor.getColumnIndex("createdat"));
        String diagnosticCategory = cursor.getString(cursor.getColumnIndex("category"));

        // These formatters are created on every bind and use the device's default locale, so the
        // short month name follows the phone's language.
        SimpleDateFormat outputFormat1 = new SimpleDateFormat("dd MMM");
        SimpleDateFormat outputFormat2 = new SimpleDateFormat("yy");

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        ViewHolder holder = (ViewHolder) view.getTag();
        // The match ignores case, so "treatment" and "TREATMENT" both take this branch.
        if (diagnosticCategory.equalsIgnoreCase("Treatment")) {
            holder.title.setText(diagnosticType);
            holder.categoryView.setText(diagnosticCategory);
            // Treatment rows are dated by the "preparedat" column, while other rows use
            // "createdat".
            String dateInString = diagnosticpreparedDate;
            Date date1 = null;
            try {
                date1 = inputFormat.parse(dateInString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date1 != null) {
                // A date stored as a four-digit year, month and day is shown as the two-digit day,
                // a space, the short month name, an apostrophe and the two-digit year.
                holder.prepared.setText(outputFormat1.format(date1) + "'" + outputFormat2.format(date1));
            } else {
                // If parsing fails, the raw column text is shown unchanged.
                holder.prepared.setText(dateInString);
            }
        } else {
            holder.title.setText(diagnosticTitle);
            holder.categoryView.setText(diagnosticCategory);
            // The raw created date is set first so that it stays visible when the parse below
            // fails. It is replaced only when a date is parsed.
            holder.prepared.setText(diagnosticPrepared);
            String dateInString = diagnosticPrepared;
            Date date1 = null;
            try {
                date1 = inputFormat.parse(dateInString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date1 != null) {
                holder.prepared.setText(outputFormat1.format(date1) + "'" + outputFormat2.format(date1));
            }
        }
    }

    /**
     * The holder keeps the three TextViews of one row. newView creates it once, and bindView reads
     * it back from the view's tag.
     */
    class ViewHolder {
        TextView title, prepared, categoryView;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title_view);
            categoryView = (TextView) convertView.findViewById(R.id.category_view);
            prepared = (TextView) convertView.findViewById(R.id.prepared_view);
        }
    }
}
