/*
 * Feeds an autocomplete dropdown with medicines from a remote search. Each filter pass with
 * non-null text empties the shown list and queues a request through loadMedicine. The response
 * handler acts only if it belongs to the newest search. It then appends each returned medicine
 * whose id is not in PharmacySearchActivity.selectedItemIds and shows or hides the shared
 * no-result label. getView draws a row as the name, an Rx icon when a prescription is needed, and
 * a price-and-pack line built from the medicine type.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.PharmacySearchActivity;
import com.weldenex.alnenix.api.PharmacySearchApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.Medicine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicineAutoCompleteAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
    private List<Medicine> resultList = new ArrayList<>();
    /**
     * The number of searches asked; only the latest one's response fills the list.
     */
    private volatile int searches;
    /**
     * Read from the activity's static field once, when the adapter is built; a later change to
     * that field is not seen here.
     */
    private TextView noMedicineFound=PharmacySearchActivity.noItemFound;
    /**
     * These row views are reassigned on every getView call, so they refer only to the row drawn
     * most recently.
     */
    private TextView medicine_name;
    private TextView medicine_price;
    private ImageView medicine_prescriptionRx;

	public MedicineAutoCompleteAdapter(Context context) {
	    mContext = context;
	}

	@Override
	public int getCount() {
	    return resultList.size();
	}

	@Override
	public Medicine getItem(int index) {
	    return resultList.get(index);
	}

	@Override
	public long getItemId(int position) {
	    // The position serves as the id, so ids do not stay with a medicine across searches.
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StringBuffer priceText = new StringBuffer();	    
	    Medicine medicine = getItem(position);	
	    
	    // Reuses the recycled row when one is given; otherwise it inflates a new row without
	    // attaching it.
	    if (convertView == null) {
	    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.medicine_search_row, parent,false);
	    }
	    medicine_name = (TextView) convertView.findViewById(R.id.medicine_name);
	    medicine_price = (TextView) convertView.findViewById(R.id.medicine_price);
	    medicine_prescriptionRx=(ImageView)convertView.findViewById(R.id.medicine_prescriptionrx);
	    medicine_name.setText(medicine.name);
	if(medicine.prescription_required){
		medicine_prescriptionRx.setVisibility(View.VISIBLE);
	} else {
		medicine_prescriptionRx.setVisibility(View.GONE);
	}

	    // A zero effective price leaves out the "Rs ... per " prefix; e.g. 45.5 with type TABLET
	    // and pack "10" gives "Rs 45.5 per 10 tablets", but 0 gives "10 tablets".
	    if(medicine.effective_price!=0)
	    {
		String price=String.valueOf(medicine.effective_price);
		priceText.append("Rs "+price + " per ");
	    }
	    
	    // Types match ignoring case; INJECTION adds no quantity, and any type not listed shows the
	    // packaging text, as ORAL DROPS does.
	    if (medicine.type.equalsIgnoreCase("CAPSULES")) {
			priceText.append(medicine.quantity+" capsules");
		} 
	    else if (medicine.type.equalsIgnoreCase("SYRUP")) {
			priceText.append(medicine.packaging+" bottle");
		} 
	    else if (medicine.type.equalsIgnoreCase("TABLET")) {
			priceText.append(medicine.quantity+" tablets");
		} 
	    else if (medicine.type.equalsIgnoreCase("INJECTION")) {
			priceText.append(" injection");
		}
	    else if (medicine.type.equalsIgnoreCase("ORAL DROPS")) {
			priceText.append(medicine.packaging);
		}
	    else {
			priceText.append(medicine.packaging);
		}	    
	    	    
	    medicine_price.setText(priceText);
		return convertView;
	}
	
	@Override
	public android.widget.Filter getFilter() {
		// A new Filter is made per call, and both steps work on the adapter's own resultList.
		Filter filter = new Filter()
		{
			@Override
	        protected FilterResults performFiltering(CharSequence constraint)
			{	        
				FilterResults filterResults = new FilterResults();
				// Null text gives results whose values are null, so publishResults only
				// invalidates and leaves resultList as it was.
				if(constraint != null)
				{	
					// Only queues a Volley request. The new list is filled later in onResponse, on
					// the main thread, which refreshes the adapter itself.
					loadMedicine(constraint.toString());
				    filterResults.values = new ArrayList<Medicine>();
				}
				return filterResults;
	        }
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{			
				if(results != null && results.values != null)
					{
					// results.values is a new, empty list, so the rows of the last search go.
					resultList = (List<Medicine>) results.values;					
					notifyDataSetChanged();
				}							
				else
					{
						notifyDataSetInvalidated();
					}
			}

		
	    };
	    return filter;	
		
	}

	
	public void loadMedicine(String pQuery) {
		// For example, typing three letters makes searches 1, 2 and 3; if response 2 arrives after
		// search 3 was asked, it is dropped.
		final int search = ++searches;
				
		PharmacySearchApi api = new PharmacySearchApi(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A later search was asked since: its own response fills the list.
				if (search != searches) {
					return;
				}
			    try {
				  	System.out.println("response = "+response);
				  	// A missing "data" array throws and is caught below, so the list stays as the
				  	// filter pass left it.
				  	JSONArray arr = response.getJSONArray("data");	
				  	
				  	for (int i = 0; i < arr.length(); i++) {
				  		Medicine med=new Medicine();
				  		JSONObject lObj = arr.getJSONObject(i);
						// Skips ids already chosen in the activity. The fields read with get throw
						// if absent, which ends the loop but keeps the rows already added.
						// optDouble gives NaN for a missing price instead of throwing.
						if(!PharmacySearchActivity.selectedItemIds.contains(lObj.getInt("id"))){
					  		med.item_id=lObj.getInt("id");
					  		med.name=lObj.getString("name");
					  		med.price=lObj.optDouble("msrp");
					  		med.effective_price=lObj.optDouble("effective_msrp");
					  		med.quantity=lObj.getString("pack");
							med.prescription_required=lObj.getBoolean("prescription_required");
					  		med.discounted_percent=lObj.getInt("discount_percentage");
				  			med.type=lObj.getString("type");
				  			med.packaging=lObj.getString("packaging");
							// Appends to the list the filter pass just emptied and redraws after
							// each added medicine.
							resultList.add(med);
					  		notifyDataSetChanged();					  	
						}
				  	}						  			
		  			// The label follows the final count, so a response whose items were all
		  			// already chosen also shows it.
		  			if (resultList.size()>0) {
		  				noMedicineFound.setVisibility(View.GONE);
		  			}
		  			else{
		  				noMedicineFound.setVisibility(View.VISIBLE);
		  			}			  			
			    } 
			    catch (Exception e) {
			    	Log.e("Exception", "Exception : " + e);
			    }				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		},pQuery);
				
		// Sent on the app's Volley queue without auth; the listeners above run when the response
		// arrives.
		App.getVolleyQueuewithoutAuth().add(api);
	}	
		
}
