/*
 * Fetches the lab package catalogue for the area in LabBaseFragment.cityId and mirrors it into the
 * local database. The constructor builds the GET URL once through getApiUrl, which packs patient
 * id, app key and area id into a URL-encoded JSON data parameter. On Volley's worker thread,
 * parseNetworkResponse first passes the status code to Utils.sendLogoutBroadCast. It then flattens
 * each package's services and subservices into one row per subservice and replaces the stored lab
 * packages with those rows. Finally it hands the parsed body to the listener through
 * deliverResponse. Network errors also pass their status code to the logout broadcast and are then
 * returned unchanged.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.LabBaseFragment;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request : Diagnostics list
 * Response : JSONObject of list
 */
public class LabPackageListApi extends AlnenixJsonObjectRequest {
    /**
     * Receives the parsed body on success. Failures go to the error listener that was handed to
     * the superclass.
     */
    private Response.Listener<JSONObject> listener;
    /**
     * Read once when the request is built, so every stored row carries this id even if
     * LabBaseFragment.cityId changes before the response arrives.
     */
    private final String requestCityId;
    static String cityIdd;
    /**
     * The cityId argument is only stored in the static cityIdd. Both the URL and the stored rows
     * take their area from LabBaseFragment.cityId.
     */
    public LabPackageListApi(Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener, String cityId) {
        super(Method.GET, getApiUrl(), errorListener);
        listener = reponseListener;
        requestCityId = LabBaseFragment.cityId;
        cityIdd = cityId;
        // One retry with backoff multiplier 1.0 allows at most two attempts. Volley adds the
        // current timeout times the multiplier, so the second attempt waits twice
        // Constants.API_TIMEOUT_MS.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));
    }

    /**
     * Static because it is called inside the super(...) call, before any field exists. Without a
     * signed-in user only areaId is sent: areaId "5" gives data=%7B%22areaId%22%3A%225%22%7D. If
     * building or encoding throws, the base URL is returned with an empty data value.
     */
    static String getApiUrl() {
        String URL = "https://api.homecare.example/patientapp/lab/packages?version=7&data=";
        try{
            JSONObject paramObct = new JSONObject();
            if(App.getCurrentUser()!=null){
                paramObct.put("patientId", App.getCurrentUser().getPatientid());
                paramObct.put("appKey", App.getCurrentUser().getAppkey());
            }
            // Putting a null value removes the key, so a null cityId leaves areaId out of the
            // request.
            paramObct.put("areaId", LabBaseFragment.cityId);
            String encoded_params = URLEncoder.encode(paramObct.toString(), "UTF-8");
            URL += encoded_params;
        }catch (Exception e){
        }
        return URL;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Runs before parsing, and its exceptions are swallowed so a broadcast failure cannot stop
        // the parse.
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }
        try {
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            // getJSONArray throws if "packages" is missing. Control then jumps to the catch blocks
            // before the table is touched.
            JSONArray array = appObj.getJSONArray("packages");
            Log.i("", " array "+array);
            // Rows are collected first. The table is cleared and written only after every
            // package has parsed, so a parse failure leaves the stored packages untouched.
            ArrayList<ArrayList<ContentValues>> allCons = new ArrayList<ArrayList<ContentValues>>();
            for(int i=0;i<array.length();i++){
                ArrayList<ContentValues> cons = new ArrayList<ContentValues>();

                JSONObject ob = array.getJSONObject(i);
                // optString does not throw, so missing package fields are stored as empty strings
                // rather than failing the response.
                String id = ob.optString("packageId");
                String packageName = ob.optString("name");
                String description = ob.optString("description");
                String cost = ob.optString("cost");
                String maxDiscount = ob.optString("maxDiscount");
                String tat = ob.optString("tat");
                // Every row from this endpoint is flagged as a package.
                String isPackage = "true";
                String image_url = ob.optString("img_url");


                // When present, the first areaWisePrice entry overrides the top-level cost. For
                // example, cost "1200" with areaWisePrice [{"cost":"999"}] stores 999. A missing
                // or empty array keeps the top-level value.
                try{
                    JSONArray areapricearray = ob.getJSONArray("areaWisePrice");
                    cost = areapricearray.getJSONObject(0).getString("cost");
                }catch (Exception e){
                }


                // Unlike the optional fields above, "service" and each "subservice" are required,
                // so a package without them fails the whole response. A package with an empty
                // service list adds an empty row list.
                JSONArray serviceArray = ob.getJSONArray("service");
                for (int k = 0; k < serviceArray.length(); k++) {


                    JSONObject serviceObj = serviceArray.getJSONObject(k);
                    JSONArray subserviceArray = serviceObj.getJSONArray("subservice");


                    for (int j = 0; j < subserviceArray.length(); j++) {
                        // Package-level values are copied into every row. A package with 3
                        // subservices therefore yields 3 rows that differ only in the test
                        // columns.
                        ContentValues appCon = new ContentValues();
                        // This is the LabBaseFragment.cityId captured when the request was built,
                        // matching the one sent in the URL.
                        appCon.put("diag_cityid", requestCityId);

                        // No city name is available from this response, so the column is always
                        // blank.
                        appCon.put("diag_cityname", "");
                        appCon.put("diag_package_id", id);
                        appCon.put("diag_price", cost);

                        appCon.put("diag_package_name", packageName);
                        appCon.put("diag_package_description", description);
                        appCon.put("diag_package_max_discount", maxDiscount);

                        appCon.put("diag_ispackage", isPackage);

                        appCon.put("diag_tat", tat);
                        appCon.put("img_url", image_url);




                        JSONObject subserviceObj = subserviceArray.getJSONObject(j);


                        // getString throws when a key is missing, so one incomplete subservice
                        // aborts the whole response.
                        appCon.put("diag_labcode", subserviceObj.getString("subserviceId"));
                        appCon.put("diag_labtest", subserviceObj.getString("name"));

                        appCon.put("diag_sample", subserviceObj.getString("sample_type"));
                        appCon.put("diag_prerequiste", subserviceObj.getString("pre_requisite"));



                            cons.add(appCon);
                    }
                }

                allCons.add(cons);

            }
            // The table is cleared first, then each package's rows go to insertDiagnostics in a
            // separate call with CONFLICT_REPLACE.
            App.getDb().deleteAllLabPackage();
            for (ArrayList<ContentValues> packageCons : allCons) {
                App.getDb().insertDiagnostics(packageCons, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // The listener receives the whole response object, not the rows that were stored.
            return Response.success(appObj,HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("", "Diagnostic api exception : "+e);
        } catch(Exception e){
            Log.e("", "Diagnostic api exception : "+e);
        }
        return null;
    }

    /**
     * With Volley's default delivery this runs on the main thread after a successful parse.
     */
    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    /**
     * networkResponse is null for timeouts and connection failures. The resulting exception is
     * swallowed, so only errors that carry an HTTP response reach the logout check.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        } catch (Exception e) {
        }
        return volleyError;
    }
}
