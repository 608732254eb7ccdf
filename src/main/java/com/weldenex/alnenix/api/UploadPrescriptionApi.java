/*
 * Uploads prescription images, plus optional text fields, as one multipart POST to the pharmacy
 * service for the current patient. The constructor builds the whole body up front:
 * browser-compatible mode and UTF-8, then each image and text field, then the HttpEntity that
 * getBody and getBodyContentType both read, so the boundary in the header matches the body.
 * Authorization comes from the stored pharmacy token. A reply whose status is not "error" is
 * delivered as raw text; an invalid-token error instead starts a token request, whose success is
 * announced by a local "reload_data" broadcast.
 */
package com.weldenex.alnenix.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.PrescriptionImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.CharsetUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPrescriptionApi extends Request<String> {
    private static final String TAG = "UploadPrescriptionAPI";
    /**
     * Filled once in the constructor; parts added after httpentity is built would not reach the
     * body that is sent.
     */
    MultipartEntityBuilder entity = MultipartEntityBuilder.create();
    /**
     * Every image is added under this one part name, so the file parts all share it.
     */
    private String FILE_PART_NAME = "prescriptions[]";
    HttpEntity httpentity;
    private Context mContext;
    private final Response.Listener<String> mListener;
    private final Map<String, String> mStringPart;
    private final ArrayList<PrescriptionImage> mFilePath;

    public UploadPrescriptionApi(Context pContext,Response.ErrorListener errorListener,
                                 Response.Listener<String> listener,
                                 ArrayList<PrescriptionImage> files,
                                 Map<String,String> mStringPart)
    {
        // getApiUrl is static because it runs inside super(...); mFilePath and mStringPart are
        // assigned next because the body builder reads both.
        super(Request.Method.POST,getApiUrl(),errorListener);
        this.mListener = listener;
        this.mFilePath = files;
        this.mStringPart = mStringPart;
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try { entity.setCharset(CharsetUtils.get("UTF-8")); }
        catch (UnsupportedEncodingException e)
        { e.printStackTrace(); }
        // Must follow the assignment of mFilePath and mStringPart, which it reads, and precede
        // build(), which fixes the parts into httpentity.
        buildMultipartEntity();
        httpentity = entity.build();
        mContext = pContext;
    }

    static String getApiUrl() {
        // Drops the first three characters of the patient id, e.g. "ABC12345" becomes "12345"; an
        // id shorter than three characters throws StringIndexOutOfBoundsException while the
        // request is being constructed.
        String patientId = App.getCurrentUser().getPatientid().substring(3);
        String api_name = "prescriptions?patient_id=";
        String dummy = "https://api.carehub.example/pharmacy-api/" + api_name;
        Log.d("Prescription",dummy);

        return dummy + patientId;

    }



    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The stored pharmacy_token goes out unchanged as the Authorization value;
        // createBasicAuthHeader adds no scheme prefix.
        return createBasicAuthHeader(App.getPref().get("pharmacy_token"));
    }

    Map<String, String> createBasicAuthHeader(String pAuth) {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", pAuth);
        return headerMap;
    }

    private void buildMultipartEntity()
    {
        // Each image is sent with content type image/jpg and its own file name, whatever its real
        // format; an empty list gives a body with text parts only.
        for (int i = 0; i < mFilePath.size(); i++) {
            PrescriptionImage imageModel = mFilePath.get(i);
            File file = new File(imageModel.pres_path);
            entity.addPart(FILE_PART_NAME, new FileBody(file, ContentType.create("image/jpg"), file.getName()));
        }
        // A null map means only the files are sent.
        if(mStringPart != null){
            for ( Map.Entry<String, String> entry : mStringPart.entrySet() ) {
                entity.addTextBody(entry.getKey(), entry.getValue());
            }
        }

    }



    @Override
    public String getBodyContentType() {
        // Read from the built entity, so the multipart boundary named in the header is the one
        // getBody writes.
        return httpentity.getContentType().getValue();
    }
    @Override
    public byte[] getBody() throws AuthFailureError {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Writes the full body into memory on each call; an IOException becomes an
            // IllegalStateException.
            httpentity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new IllegalStateException("Could not write multipart body", e);
        }
        return bos.toByteArray();
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            JSONObject obj = new JSONObject(json);
            // Any status other than "error", a missing one included, counts as success; the body
            // is decoded again as UTF-8 and cached with getCacheEntry().
            if(!obj.optString("status").equalsIgnoreCase("error")){
                return Response.success(new String(response.data, "UTF-8"), getCacheEntry());
            }else {
                // A missing "data" object makes the next line throw, and the outer catch turns
                // that into a ParseError.
                JSONObject data = obj.optJSONObject("data");
                String message = data.optString("message");
                // Only this message, compared without regard to case, starts a token refresh;
                // other error messages fall through.
                if(message.equalsIgnoreCase("Invalid Authorization Token")){
                    final JSONObject tokenBody = new JSONObject();
                    try {
                        tokenBody.put("app_key", App.getCurrentUser().getAppkey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The refresh goes through the queue without auth; only its success sends the
                    // "reload_data" local broadcast, using the context saved by the constructor,
                    // and its failure is ignored.
                    PharmacyTokenApi api = new PharmacyTokenApi(tokenBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Intent intent = new Intent("reload_data");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    },new Response.ErrorListener(){
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    App.getVolleyQueuewithoutAuth().add(api);
                }
            }
            // Reached only for error replies, since the success case returns earlier.
            Log.v(TAG,"response : "+new String(response.data, "UTF-8"));
            System.out.println("Network Response "+new String(response.data, "UTF-8"));

        } catch (Exception e) {
            Log.e("", "Upload Prescription api "+e);
            // Charset, JSON and missing-data failures all end here as a ParseError.
            return Response.error(new ParseError(e));
        }
        // Error replies that parse without an exception end here with a null result.
        return null;
    }


    @Override
    protected void deliverResponse(String response) {
        // Gets the raw reply text, not a parsed object.
        mListener.onResponse(response);
    }
}
