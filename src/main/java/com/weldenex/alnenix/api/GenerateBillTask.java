/*
 * Creates a pending payment bill on the server from a background thread and hands the reply to a
 * Citrus SDK Callback. doInBackground builds a JSON body from the constructor fields and POSTs it
 * as UTF-8 to App.rewriteUrl of the given URL. It returns the response text only for status 200
 * with a JSON body. Network failures show toasts through the activity's UI thread. onPostExecute
 * calls callback.success with that text, or callback.error with null when the text is null or
 * empty.
 */
package com.weldenex.alnenix.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.citrus.sdk.Callback;
import com.citrus.sdk.response.CitrusError;
import com.weldenex.alnenix.app.App;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateBillTask extends AsyncTask<Void, Void, String> {

	Callback callback;
	double amount;
	Context context;
	Activity act;
	String patientId;
	String appKey;
	String emailId;
	String mobileNumber;
	String paymentMethod ;
	String appointmentId;
	String serviceType;
	String packageId;
	String environment;
	String gateway;
	double walletDeduct;

	String billurl;
	String rechargeAmount;

	public GenerateBillTask(String url, String patientId,
							String appKey, String emailId, String mobileNumber,
							String paymentMethod, double amount,
							String serviceType,
							String packageId,
							String appointmentId,
							String environment,
							Context context, Activity activity, Callback callback, String gateway, double walletDeduct) {
		billurl = url;
		this.context = context;
		this.callback = callback;
		this.amount = amount;
		this.act = activity;
		this.patientId = patientId;
		this.appKey = appKey;
		this.emailId = emailId;
		this.mobileNumber = mobileNumber;
		this.paymentMethod = paymentMethod;
		this.amount = amount;
		this.packageId = packageId;
		this.serviceType = serviceType;
		this.appointmentId = appointmentId;
		this.environment = environment;
		this.gateway = gateway;
		this.walletDeduct = walletDeduct;
	}

	@Override
	protected String doInBackground(Void... params) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(App.rewriteUrl(billurl));
		HttpResponse response = null;
		JSONObject jsonObject;
		JSONObject data = new JSONObject();
		String concatdata = "";

		try {

			data.put("patientId", patientId);
			data.put("appKey", appKey);
			data.put("env", environment);
			// Null serviceType and appointmentId become empty strings, so both keys are always
			// sent. packageId is put as given, and Android's JSONObject.put removes the key when
			// the value is null.
			if (this.serviceType != null) {
				data.put("serviceType", this.serviceType);
			} else {
				data.put("serviceType", "");
			}
			if (this.appointmentId != null) {
				data.put("appointmentId", this.appointmentId);
			} else {
				data.put("appointmentId", "");
			}

			data.put("packageId", this.packageId);
			data.put("amount", amount);
			data.put("emailId", emailId);
			data.put("mobileNumber", mobileNumber);
			data.put("status", "PENDING");
			data.put("paymentMethod", paymentMethod);
			data.put("bankName", "");
			data.put("gateway", gateway);
			// Sent as text, for example 25.5 becomes "25.5" and zero becomes "0.0".
			data.put("wallet_amt", walletDeduct+"");
			data.put("sdkVersionCitrus", "v4");
			// If any put throws, for example because amount is NaN, concatdata stays "" and an
			// empty body is posted.
			concatdata = data.toString();

	
		} catch (Exception e) {

		}

		try {

			StringEntity se = new StringEntity(concatdata, "UTF-8");
			httppost.setEntity(se);
			if ("production".equalsIgnoreCase("stage")) {
				String merchantAccessKey = "<STAGE_ACCESS_KEY>";
				String merchantSecretKey = "<STAGE_SECRET_KEY>";

				String userpassword =
						String.format("%s:%s",merchantAccessKey,merchantSecretKey);
				String auth = "Basic " + Base64.encodeToString(userpassword.getBytes(),
						Base64.NO_WRAP);
				httppost.setHeader("Authorization", auth);


			}

		} catch (Exception e2) {
			e2.printStackTrace();
		}

		try {
			try {

				// On an exception this toast is shown, response stays null, and the check below
				// shows a second toast and returns null.
				response = httpClient.execute(httppost);
			} catch (Exception e) {
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context,
								"Connection to the server was lost, please retry", 1).show();

					}
				});
				e.printStackTrace();
			}
			if (response == null) {

				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context,
								"Please Check your Internet ", 1).show();

					}
				});
				return null;
			}

			// Any status other than 200 falls through to the final return null, which
			// onPostExecute reports as an error.
			if (response.getStatusLine().getStatusCode() == 200) {
				// A body that is not JSON throws JSONException; it is printed and the task ends
				// with null.
				jsonObject = new JSONObject(EntityUtils.toString(response
						.getEntity()));
				if (jsonObject != null) {
					Log.i("Json", jsonObject.toString());
					return jsonObject.toString();

				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (IOException e) {
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							"Please Check your Internet Connection", 1).show();

				}
			});
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String s) {

		if (!TextUtils.isEmpty(s)) {
			callback.success(s);
		} else {
			// The callback receives a null CitrusError, so its error handler must cope with null.
			CitrusError c = null;
			callback.error(c);
		}
	}

}
