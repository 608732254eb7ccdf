/*
 * Shows equipment rows from a database Cursor, each with a picture, name, deposit and daily rent.
 * newView inflates the row once and stores its child views in a ViewHolder tag. bindView then
 * reuses that tag to fill the row from the cursor's current record.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.R;

public class EquipmentListAdapter extends CursorAdapter {
	Context con = null;
	public EquipmentListAdapter(Context context, Cursor c) {
		super(context, c);
		con = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View v = LayoutInflater.from(context).inflate(R.layout.equipment_list_item, parent, false);

		ViewHolder holder=new ViewHolder();
		holder.equipImage = (ImageView)v.findViewById(R.id.thumb_view);
		holder.equipName = (TextView)v.findViewById(R.id.eq_name_view);
		holder.equipDeposit = (TextView)v.findViewById(R.id.eq_deposit);
		holder.priceView = (TextView)v.findViewById(R.id.eq_price);
		
		v.setTag(holder);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Log.e("", "--->"+cursor.getCount());
		// Columns are looked up by name on each bind; the cursor must carry equip_name,
		// equip_desc, equip_rent_day, equip_deposit, equip_code and equip_image_url.
		String name =	cursor.getString(cursor.getColumnIndex("equip_name"));
		cursor.getString(cursor.getColumnIndex("equip_desc"));
		String cost =	cursor.getString(cursor.getColumnIndex("equip_rent_day"));
		String deposit =	cursor.getString(cursor.getColumnIndex("equip_deposit"));
		cursor.getString(cursor.getColumnIndex("equip_code"));
		String image = cursor.getString(cursor.getColumnIndex("equip_image_url"));

		ViewHolder holder=(ViewHolder)view.getTag();;

		holder.equipName.setText(""+name);
		holder.equipDeposit.setText("Deposit \u20b9 " + deposit);
		// A rent of 120 shows as "Rent ₹ 120" with "per day" on a second line.
		holder.priceView.setText("Rent \u20b9 " + cost+"\n per day");
		// The image is scaled to fit inside the view, with the placeholder shown while loading and
		// on error.
		Picasso.with(con).load(image).fit().centerInside().placeholder(R.drawable.placeholder_bg)
				.error(R.drawable.placeholder_bg).into(holder.equipImage);
	}

	class ViewHolder {
		ImageView equipImage;
		TextView equipName;
		TextView equipDeposit;
		TextView priceView;
	}
}
