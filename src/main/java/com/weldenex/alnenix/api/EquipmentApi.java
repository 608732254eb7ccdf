/*
 * Downloads one page of the rental equipment list and stores it, pricing each item for a chosen
 * area. The constructor builds the GET URL from the current user's patientId and appKey plus the
 * start and end range, sent as URL-encoded JSON in the data parameter. parseNetworkResponse clears
 * the stored equipment only for the page that starts at 0. It maps each item to a row with "On
 * Request" prices and overwrites those prices from the Areas entry whose AREA_ID matches cityId.
 * Later pages add to the rows of the first, so start 0 must be requested first.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentApi extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    /**
     * Compared case-insensitively with each AREA_ID; when null, no area matches and every price
     * stays "On Request".
     */
    String cityId;
    /**
     * Kept so parsing knows whether this response is the first page.
     */
    int start = 0;

    public EquipmentApi(Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener,String cityId
            ,int start,int end
    ) {
        super(Method.GET, getApiUrl(start,end),
                errorListener);
        this.listener = listener;
        this.cityId = cityId;
        this.start = start;

        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));


    }

    /**
     * Builds a JSON object holding patientId, appKey, start and end (for example start 0 and end
     * 20), URL-encodes its text as UTF-8 and appends it after "data=".
     */
    static String getApiUrl(int start, int end)
    {
        String  apiUrl = "https://api.healthcare.example/patientapp/equipment/get?data=";

        JSONObject o = new JSONObject();
        try {
            String encoded_params;

            // When there is no current user, the exception is only printed, and the URL goes out
            // with just start and end.
            try{

                o.put("patientId",App.getCurrentUser().getPatientid());
                o.put("appKey",App.getCurrentUser().getAppkey());

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            o.put("start",start);
            o.put("end",end);

            String param = o.toString();


            encoded_params = URLEncoder.encode(param, "UTF-8");

            apiUrl = apiUrl+encoded_params;


        } catch (Exception e) {

            Log.e("", "get api url : " + e);
        }
        finally {
            // Returning from finally means an encoding failure still yields a URL: the base
            // address with nothing after "data=".
            return apiUrl;
        }



    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try{

            Utils.sendLogoutBroadCast(App.getAppContext(),response.statusCode);
        }
        catch (Exception e)
        {

        }
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            JSONObject appObj = new JSONObject(jsonString);
            JSONObject obj = appObj;
            JSONArray array = obj.getJSONArray("equipments");
            Log.i("", " array " + array);
            ArrayList<ContentValues> cons = new ArrayList<>();

            // the first page replaces the stored equipment list
            if(start == 0)
            {
                // The delete runs before any item is parsed, so a parse failure on page 0 leaves
                // the stored list empty.
                App.getDb().deleteEquipments();
            }

            for(int i=0;i<array.length();i++)
            {
                ContentValues appCon = new ContentValues();

                JSONObject o = array.getJSONObject(i);
                String name = o.getString("Equipment");
                String desc = o.getString("Description");
                String code = o.getString("EquipmentCode");
                // The values are discarded, but getString still throws on a missing key. An item
                // lacking any of these fields fails the whole page.
                o.getString("Rental/Month");
                o.getString("Rental/Day");
                o.getString("Deposit");
                o.getString("status");
                String id = o.getString("id");
                String image = o.getString("Image");


                // The server id becomes the row id, so CONFLICT_REPLACE overwrites an item already
                // stored under that id.
                appCon.put("_id",id);
                appCon.put("equip_code", code);
                appCon.put("equip_name",name);
                appCon.put("equip_desc", desc);
                appCon.put("equip_rent_day", "On Request");
                appCon.put("equip_rent_month", "On Request");
                appCon.put("equip_deposit", "On Request");
                appCon.put("equip_image_url", image);

                // prices of the selected area replace the "On Request" defaults
                JSONArray areaArray = o.getJSONArray("Areas");


                for(int j=0;j<areaArray.length();j++)
                {
                    JSONObject singleArea = areaArray.getJSONObject(j);
                    String areaId = singleArea.getString("AREA_ID");

                    // When more than one entry matches, the last one's prices win.
                    if(cityId != null && cityId.equalsIgnoreCase(areaId))
                    {
                        String rentMonth = singleArea.getString("RENTAL_PER_MONTH");
                        String rentDay = singleArea.getString("RENTAL_PER_DAY");
                        String rentDeposit = singleArea.getString("DEPOSIT");

                        appCon.put("equip_rent_month",rentMonth);
                        appCon.put("equip_rent_day",rentDay);
                        appCon.put("equip_deposit",rentDeposit);
                    }
                }
                cons.add(appCon);
            }
            // The whole page goes into one insert call after every item has parsed.
            App.getDb().insertEquipments(cons,SQLiteDatabase.CONFLICT_REPLACE);


            return Response.success(appObj,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("", "Equipment api exception : " + e);
        } catch (Exception e) {

            Log.e("", "Equipment api exception : " + e);
        }
        return null;


    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {

        listener.onResponse(jsonObject);

    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try{

            Utils.sendLogoutBroadCast(App.getAppContext(),volleyError.networkResponse.statusCode);
        }
        catch (Exception e)
        {

        }
        return volleyError;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }

}
