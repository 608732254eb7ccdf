package com.weldenex.alnenix.api;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * GET of one appointment ("appointments" with an appointmentId in its data); the reply holds an
 * "appointments" array. It is sent like every other GET of the app.
 */
public class ParticularAppointmentApi extends GetApi {

    public ParticularAppointmentApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String url) {
        super(listener, errorListener, url);
    }
}
