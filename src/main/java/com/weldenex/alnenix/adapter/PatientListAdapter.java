/*
 * Backs a profile-switch list of User objects. Each row shows the user's name, patient id and the
 * name's first letter on a colored round background. getView reuses recycled rows through a
 * ViewHolder kept in the row tag. The adapter uses the caller's list itself, so the caller's
 * changes show up only after the list is refreshed.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

public class PatientListAdapter extends BaseAdapter {
	private static final String TAG = "PatientListAdapter";
	/**
	 * The empty initial list is always replaced by the constructor argument.
	 */
	private ArrayList<User> mUserList = new ArrayList<>();
	Context ctx;
	
	public PatientListAdapter(Context context, ArrayList<User> data) {
		this.ctx = context;
		this.mUserList = data;
	}

	
	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public User getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		LayoutInflater inflator = LayoutInflater.from(ctx);
		ViewHolder holder;
		/*
            Setting up 5 colors to set display letter background in round drawable
        */
		int color_1 = Color.parseColor("#5DADE2");
		int color_2 = Color.parseColor("#C0392B");
		int color_3 = Color.parseColor("#8E44AD");
		int color_4 = Color.parseColor("#F1C40F");
		int color_5 = Color.parseColor("#FF5733");
		// Five colors for the letter circle; the index is picked from a hash below.
		int[] colors = new int[]{color_1, color_2, color_3, color_4, color_5};
		int chosenColor;
		// view holder pattern: reuse recycled rows instead of inflating new ones
		if (row == null) {

			row = inflator.inflate(R.layout.switch_profile_list_item, null);
			holder = new ViewHolder();
			holder.firstLetter = (TextView) row.findViewById(R.id.my_letter);
			holder.name = (TextView) row.findViewById(R.id.switch_name_tv);
			holder.alnenixId = (TextView) row.findViewById(R.id.switch_alnenix_id_tv);
			// The color comes from the name TextView object's hash, so it is fixed when the row is
			// inflated and does not follow the user when the row is recycled.
			chosenColor = colors[holder.name.hashCode() % colors.length];
			// The letter view's background must be a GradientDrawable for this cast and the color
			// change to work.
			GradientDrawable drawable = (GradientDrawable) holder.firstLetter.getBackground();
			drawable.setColor(chosenColor);
			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}
		User user = this.getItem(position);
		// The user's name must be non-null and non-empty, because charAt(0) below takes its first
		// letter; for example "abc" shows "A".
		String chekname = "" + user.getName().toString();
		holder.name.setText(chekname);
		holder.alnenixId.setText(user.getPatientid());
		holder.firstLetter.setText("" + chekname.toUpperCase().charAt(0));
return row;

	}


	class ViewHolder {
		TextView firstLetter, name, alnenixId;
	}

	/**
	 * Expects "year-month-day time" text. It splits on the space and then on dashes, and returns
	 * the day as written plus Utils.getMonth of the month number. Any exception, such as a missing
	 * part, falls back to "Added on " plus the raw text.
	 */
	private String parseCreatedOnDate(String date) {
		try {
			String[] date_time = date.split(" ");
			String mCreatedOnDate = date_time[0];
			String mCreatedOnTime = date_time[1];
			String[] formated_date = mCreatedOnDate.split("-");
			String mYear = formated_date[0];
			String mMonth = formated_date[1];
			String mDay = formated_date[2];
			Integer mMonthNumber = Integer.parseInt(mMonth);
			String mCreatedOnMonth = Utils.getMonth(mMonthNumber);
			return "Added on " + mDay + " " + mCreatedOnMonth;
		} catch (Exception e) {
			return "Added on " + date;
		}
	}

	/**
	 * Click listener that shows a toast with the patient id it was built with.
	 */
	class ViewListener implements View.OnClickListener {
		String pid = "";
		public ViewListener(String pid) {
			this.pid = pid;
			Log.i("", "inside listener constr");
		}
		@Override
		public void onClick(View view) {
			Toast.makeText(ctx, "item clicked is " + this.pid, Toast.LENGTH_LONG).show();
		}
	}
}
