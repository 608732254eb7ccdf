/*
 * Tracks one user's wallet for a payment and drives it through the wallet web service with Volley
 * requests. loadWallet starts a chain of lookups: consumer id, then activation status, then
 * general balance, then voucher balance. Each step is queued from the previous step's success
 * callback, and loadFinishedListener hears onLoadFinished or onError. The resulting walletStatus
 * and flow decide which fragment decideFragment returns. createWallet, getOTP, verifyReceviedOtp
 * and alnenixLinkMapper move the status toward STATUS_ACTIVATED, deductMoneyFromWallet reports to
 * deductListener, and addMoneyToWallet opens a payment web page. A single dialog field is shared
 * by these calls, so each call that creates a dialog replaces the reference to the previous one.
 */
package com.weldenex.alnenix.pojo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.activities.PaymentWebPageActivity;
import com.weldenex.alnenix.api.CreateWalletApi;
import com.weldenex.alnenix.api.LinkAlnenixWalletApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.WalletBalanceApi;
import com.weldenex.alnenix.api.WalletConsumerActivationStatusApi;
import com.weldenex.alnenix.api.WalletConsumerIdApi;
import com.weldenex.alnenix.api.WalletFundApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.PaymentBasicFragment;
import com.weldenex.alnenix.fragment.WalletAddFragment;
import com.weldenex.alnenix.fragment.WalletDeductFragment;
import com.weldenex.alnenix.fragment.WalletFragment;
import com.weldenex.alnenix.fragment.WalletVerificationFragment;
import com.weldenex.alnenix.interfaces.WalletDeductListener;
import com.weldenex.alnenix.interfaces.WalletLoadFinishedListener;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class Wallet {

	/**
	 * Flow values only matter once the wallet is STATUS_ACTIVATED, where decideFragment picks the
	 * deduct screen for FLOW_DEDUCT_MONEY and the wallet screen for FLOW_ADD_MONEY.
	 */
	public static final int FLOW_DEDUCT_MONEY = 0;
	public static final int FLOW_ADD_MONEY = 1;
	/**
	 * Status values are written by the load chain, createWallet and the OTP and link callbacks,
	 * and read by decideFragment, getOTP and verifyReceviedOtp to choose screens and endpoints.
	 */
	public static final int STATUS_NOT_EXISTS = 0;
	public static final int STATUS_EXISTS_NOT_ACTIVATED = 1;
	public static final int STATUS_EXISTS_TO_BE_LINKED = 2;
	public static final int STATUS_ACTIVATED = 3;
	private static final String TAG = "Wallet";
	/**
	 * Used to build every ProgressDialog and Toast and to start PaymentWebPageActivity, so it must
	 * be a context that can show a dialog.
	 */
	Context mCon;

	/**
	 * Stays STATUS_NOT_EXISTS until a load or create response sets it, so decideFragment called
	 * before loading returns a WalletAddFragment.
	 */
	int walletStatus=STATUS_NOT_EXISTS;
	/**
	 * Both balances stay 0 until the load chain parses the service's "balance" strings.
	 */
	double walletBalance=0;
	double voucherBalance=0;
	int flow=FLOW_DEDUCT_MONEY;
	String walletId;
	/**
	 * Supplies the amount, service type, package id, appointment id and temporary mobile number
	 * used by the deduct and OTP requests.
	 */
	Payment payment;
	String walletConsumerId;
	/**
	 * Becomes true only when the final voucher-balance step parses its value.
	 */
	boolean walletLoaded=false;
	WalletDeductListener deductListener;
	WalletLoadFinishedListener loadFinishedListener;
	/**
	 * Shared by the request chains: a step that does not create a dialog dismisses whichever one
	 * the field currently holds.
	 */
	private ProgressDialog dialog;

	public Wallet(Context mCon,Payment payment) {
		super();
		this.mCon = mCon;
		this.payment=payment;
	}

	public int getWalletStatus() {
		return walletStatus;
	}
	public void setWalletStatus(int walletStatus) {
		this.walletStatus = walletStatus;
	}

	/**
	 * Returns at once; results arrive later through loadFinishedListener. Callbacks read that
	 * field when each response arrives, so set it before calling.
	 */
	public void loadWallet(){
		loadWalletConsumerId();
		
	}
	
	public int getFlow() {
		return flow;
	}
	public void setFlow(int flow) {
		this.flow = flow;
	}
	
	public String getWalletConsumerId() {
		return walletConsumerId;
	}
	
	public void setWalletConsumerId(String walletConsumerId) {
		this.walletConsumerId = walletConsumerId;
	}
	
	public double getWalletBalance() {
		return walletBalance;
	}
	public void setWalletBalance(double walletBalance) {
		this.walletBalance = walletBalance;
	}
	
	public double getVoucherBalance() {
		return voucherBalance;
	}
	public void setVoucherBalance(double voucherBalance) {
		this.voucherBalance = voucherBalance;
	}
	
	public WalletDeductListener getDeductListener() {
		return deductListener;
	}
	
	public void setDeductListener(WalletDeductListener deductListener) {
		this.deductListener = deductListener;
	}

	public WalletLoadFinishedListener getLoadFinishedListener() {
		return loadFinishedListener;
	}

	public void setLoadFinishedListener(WalletLoadFinishedListener loadFinishedListener) {
		this.loadFinishedListener = loadFinishedListener;
	}

	public String getWalletId() {
		return walletId;
	}

	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}
	
	public boolean isWalletLoaded() {
		return walletLoaded;
	}

	public void setWalletLoaded(boolean walletLoaded) {
		this.walletLoaded = walletLoaded;
	}
	
	
	/**
	 * Maps status and flow to a screen. For example, STATUS_ACTIVATED with FLOW_ADD_MONEY gives a
	 * WalletFragment. Both not-activated and to-be-linked get the verification screen, and getOTP
	 * and verifyReceviedOtp branch on the status. An unknown status or flow returns null.
	 */
	public PaymentBasicFragment decideFragment(){
		PaymentBasicFragment fragment=null;
		switch (getWalletStatus()) {
		
		case STATUS_NOT_EXISTS:
			fragment=new WalletAddFragment();
			break;
		case STATUS_EXISTS_NOT_ACTIVATED:
			fragment=new WalletVerificationFragment();
			break;
		case STATUS_EXISTS_TO_BE_LINKED:
			fragment=new WalletVerificationFragment();
			
			break;
		case STATUS_ACTIVATED:
			switch (getFlow()) {
			case Wallet.FLOW_DEDUCT_MONEY:
				fragment=new WalletDeductFragment();
				break;
			case Wallet.FLOW_ADD_MONEY:
				fragment=new WalletFragment();

				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

		Log.e("Wallet","wallet decideFragment");

		return fragment;
	}

	/**
	 * Posts mobile number, email, the user's name, patientId and appKey. The response stores the
	 * consumer and wallet ids and sets the status the verification screen then acts on.
	 */
	public void createWallet(String phonenumber, String email) {
		Log.d(TAG, "createWallet: ");
		dialog = new ProgressDialog(mCon);
		dialog.setMessage("Please Wait!!");
		dialog.setCancelable(false);
		dialog.show();
		// the service identifies patients by the last six characters of the id
		String userid=App.getCurrentUser().getPatientid();
		// An id shorter than six characters makes substring throw StringIndexOutOfBoundsException
		// before any request is queued.
		String patientId=userid.substring(userid.length()-6);
		String api_name = "createWalletMob";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobileNo", phonenumber);
		params.put("email", email);
		params.put("name_of_customer", App.getCurrentUser().getName());
		params.put("patientId", patientId);
		params.put("appKey", App.getCurrentUser().getAppkey());

		String URL ="https://ops.service.example/walletwebservice/"+api_name;
		com.weldenex.alnenix.api.CreateWalletApi api = new com.weldenex.alnenix.api.CreateWalletApi(
				Request.Method.POST, URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject jsonObject) {
						try {

							Log.e("create wallet",jsonObject.toString());

							dialog.dismiss();
							// Both ids are read first, so a response missing either key goes to
							// the catch and ends in onError with no status change.
							String consumerid=jsonObject.getString("consumerId");
							String walletId=jsonObject.getString("walletId");
							setWalletConsumerId(consumerid);
							setWalletId(walletId);

							// Example: {"error_code":"101","isActive":"true"} gives
							// STATUS_EXISTS_TO_BE_LINKED. Any other error_code gives
							// STATUS_EXISTS_NOT_ACTIVATED. With "101", an isActive other than
							// "true" or "false" leaves the status as it was.
							if(!jsonObject.getString("error_code").equals("101")){
								setWalletStatus(STATUS_EXISTS_NOT_ACTIVATED);
							}
							else if(jsonObject.getString("error_code").equals("101")){
								if(jsonObject.getString("isActive").equals("true")){
									setWalletStatus(STATUS_EXISTS_TO_BE_LINKED);
								}
								else if(jsonObject.getString("isActive").equals("false")){
									setWalletStatus(STATUS_EXISTS_NOT_ACTIVATED);
								}
							}

							if(loadFinishedListener!=null)loadFinishedListener.onLoadFinished();
						}catch (Exception e) {
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							e.printStackTrace();
							if(loadFinishedListener!=null)loadFinishedListener.onError();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The dialog is dismissed and onError sent only when Volley supplies a non-null
				// error.
				if (volleyError != null) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					if(loadFinishedListener!=null)loadFinishedListener.onError();
				}
			}
		});
		App.getVolleyQueue().add(api);
	}

	/**
	 * First step of loadWallet. The patientId is a path segment and appKey a query parameter, and
	 * this dialog stays shown across the later steps until one of them ends the chain.
	 */
	private void loadWalletConsumerId() {
		dialog = new ProgressDialog(mCon);
		dialog.setMessage("Please Wait!!");
		dialog.setCancelable(false);
		dialog.show();
		String userid=App.getCurrentUser().getPatientid();
		String patientId=userid.substring(userid.length()-6);
		String api_name = "getWalletConsumerId/";
		String URL="https://ops.service.example/walletwebservice/"+api_name;
		// If building the suffix throws, the request still goes out to the bare endpoint URL.
		try {
			URL = URL+patientId+"?appKey="+App.getCurrentUser().getAppkey();
		} catch (Exception e) {
			Log.e("","Exception while getting Wallet Consumer Id : "+e); 
		}
		WalletConsumerIdApi walletConsumerIdApi=new WalletConsumerIdApi(new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				try {
					// An error_code of "404" ends the chain with STATUS_NOT_EXISTS. Any other
					// value reads walletConsumerId, stores it for the later balance URLs and moves
					// to the activation check with the dialog still up.
					if(response.getString("error_code").equals("404")){
						if(dialog!=null)dialog.dismiss();
						setWalletStatus(STATUS_NOT_EXISTS);
						if(loadFinishedListener!=null)loadFinishedListener.onLoadFinished();
					}else{
						String walletConsumerId=response.getString("walletConsumerId");
						setWalletConsumerId(walletConsumerId);
						getWalletActivationStatus(walletConsumerId);
					}	
				} catch (Exception e) {
					if(dialog!=null)dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				if(dialog!=null)dialog.dismiss();
				if(loadFinishedListener!=null)loadFinishedListener.onError();
			}
		}, URL);

		App.getVolleyQueue().add(walletConsumerIdApi);

	}

	/**
	 * Second step. The consumer id is the path segment, and appKey and patientId are query
	 * parameters.
	 */
	private void getWalletActivationStatus(String walletConsumerId) {
		String api_name = "getCustomerRegistrationStatus/";
		String URL="https://ops.service.example/walletwebservice/"+api_name;
		try {
			String userid=App.getCurrentUser().getPatientid();
			String patientId=userid.substring(userid.length()-6);
			URL = URL+walletConsumerId+"?appKey="+App.getCurrentUser().getAppkey()+"&patientId="+patientId;
		} catch (Exception e) {
		}

		WalletConsumerActivationStatusApi walletConsumerActivationStatusApi=new WalletConsumerActivationStatusApi(new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				try {
					// Only activationCode "A" counts as activated and continues to the balance
					// step. Any other code ends the chain as STATUS_EXISTS_NOT_ACTIVATED.
					if(response.getString("activationCode").equals("A")){
						setWalletStatus(STATUS_ACTIVATED);
						loadWalletBalance();
					}else{
						if(dialog!=null)dialog.dismiss();
						setWalletStatus(STATUS_EXISTS_NOT_ACTIVATED);
						if(loadFinishedListener!=null)loadFinishedListener.onLoadFinished();
					}	
				} catch (Exception e) {
					if(dialog!=null)dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				if(dialog!=null)dialog.dismiss();

				Log.e("", "Wallet consumer Activation status Volley Error: "+error); 
				if(loadFinishedListener!=null)loadFinishedListener.onError();
			}
		}, URL);

		App.getVolleyQueue().add(walletConsumerActivationStatusApi);
		
	}

	/**
	 * Third step. It builds its URL from the walletConsumerId field stored by the first step
	 * rather than from a parameter.
	 */
	private void loadWalletBalance() {
		Log.d(TAG, "loadWalletBalance: ");
		String api_name = "getGeneralWalletBalance/";
		String URL="https://ops.service.example/walletwebservice/"+api_name;
		try{
			String userid=App.getCurrentUser().getPatientid();
			String patientId=userid.substring(userid.length()-6);
			URL = URL+getWalletConsumerId()+"?appKey="+App.getCurrentUser().getAppkey()+"&patientId="+patientId;
			Log.e("", "Wallet Balance Check Url built"); 
		}catch(Exception e){
			Log.e("","Ex : "+e);
		}
 
		WalletBalanceApi walletBalanceApi=new WalletBalanceApi(new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {

				try {
					String walletBalance=response.getString("balance");
					// The balance arrives as a string. For example, "250.50" becomes 250.5. A
					// non-numeric value throws into the catch and the voucher step is never
					// queued.
					setWalletBalance(Double.parseDouble(walletBalance));
					loadVoucherBalance();

				} catch (Exception e) {
					if(dialog!=null)dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				if(dialog!=null)dialog.dismiss();

				if(loadFinishedListener!=null)loadFinishedListener.onError();
			}
		}, URL);

		App.getVolleyQueue().add(walletBalanceApi);
	}
	/**
	 * Last step. It reuses the WalletBalanceApi request type against the voucher endpoint and
	 * reads the same "balance" key.
	 */
	private void loadVoucherBalance(){
		String api_name = "getVoucherBalance/";
		String URL="https://ops.service.example/walletwebservice/"+api_name;
		try{
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("appKey", App.getCurrentUser().getAppkey());
			String encodedURL=URLEncoder.encode(jsonParams.toString(), "UTF-8");
			String userid=App.getCurrentUser().getPatientid();
			String patientId=userid.substring(userid.length()-6);
			URL = URL+getWalletConsumerId()+"?appKey="+App.getCurrentUser().getAppkey()+"&patientId="+patientId;
		}catch(Exception ex){}

		WalletBalanceApi walletVoucherBalanceApi=new WalletBalanceApi(new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				// Dismissed first because no later step follows.
				if(dialog!=null)dialog.dismiss();
				try {
					String voucherBalance=response.getString("balance");
					setVoucherBalance(Double.parseDouble(voucherBalance));
					setWalletLoaded(true);
				} catch (Exception e) {
				}


				// Runs even if the voucher parse failed; callers can tell the two cases apart with
				// isWalletLoaded.
				if(loadFinishedListener!=null)loadFinishedListener.onLoadFinished();
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				if(dialog!=null)dialog.dismiss();
				if(loadFinishedListener!=null)loadFinishedListener.onError();
			}
		}, URL);

		App.getVolleyQueue().add(walletVoucherBalanceApi);
		
	}

	/**
	 * Debits payment.getPayAmount() and reports through deductListener, which is called without a
	 * null check and so must be set first. This method creates no dialog of its own.
	 */
	public void deductMoneyFromWallet() {
		String serviceTypeName =payment.getServiceType();
		String packageIdString="";
		
		// A package id of 0 is sent as an empty string; otherwise it is its decimal text, for
		// example 12 becomes "12".
		if(payment.getPackageId()==0){
			packageIdString="";
		}else{
			packageIdString=String.valueOf(payment.getPackageId());
			
		}
		

		HashMap<String, String> params = new HashMap<String, String>();
		String userid=App.getCurrentUser().getPatientid();
		String patientId=userid.substring(userid.length()-6);
		params.put("amount", String.valueOf(payment.getPayAmount()));

		// serviceType is sent only when non-empty.
		if(serviceTypeName.length()>0){
			params.put("serviceType", serviceTypeName);

		}
		params.put("email", App.getCurrentUser().getEmail());
		params.put("mobile", App.getCurrentUser().getPhone());
		// A service type and a package id are never sent together. For example, serviceType
		// "consult" with package 12 posts packageId "" and serviceType "consult", while an empty
		// serviceType posts packageId "12".
		if(serviceTypeName.length()>0){
			params.put("packageId","");
			
		}else{
			params.put("packageId",packageIdString);
			
		}
		params.put("appointmentId",payment.getAppointmentId());
		params.put("appKey",App.getCurrentUser().getAppkey());
		params.put("patientId", patientId);

		String api_name ="debitWalletMobile";
		String URL="https://ops.service.example/walletwebservice/" +api_name;

		Log.e(TAG, "deductMoneyFromWallet: ");
		com.weldenex.alnenix.api.PostApi api = new com.weldenex.alnenix.api.PostApi(Request.Method.POST,
				URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonObject) {
						Log.e(TAG, "deductMoneyFromWallet: "+jsonObject);

						try{
							// The status is compared ignoring case. On success, the service's
							// transactionId is handed to onWalletDeducted; any other status, a
							// missing key or a network error calls onWalletError.
							if (jsonObject.getString("status").equalsIgnoreCase("success")) {
								String transactionId=jsonObject.getString("transactionId");
								deductListener.onWalletDeducted(transactionId);

							}else{

								if (dialog != null && dialog.isShowing())
									dialog.dismiss();

								deductListener.onWalletError();
							}
						} catch (Exception e) {
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							e.printStackTrace();
							deductListener.onWalletError();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				deductListener.onWalletError();
			}
		});
		App.getVolleyQueue().add(api);
		
	}
	
	/**
	 * Chooses endpoint and fields from the current status. STATUS_EXISTS_NOT_ACTIVATED asks
	 * generateotp for the stored consumer id. STATUS_EXISTS_TO_BE_LINKED asks sendWalletLinkOtp
	 * for the payment's temporary mobile number.
	 */
	public void getOTP() {
		Log.d(TAG, "getOTP: ");
		HashMap<String, String> params = new HashMap<String, String>();
		String apiName="";
		String userid=App.getCurrentUser().getPatientid();
		String patientId=userid.substring(userid.length()-6);
		switch (getWalletStatus()) {
		case STATUS_EXISTS_NOT_ACTIVATED:
			params.put("consumer_id", getWalletConsumerId());
			params.put("patientId", patientId);
			params.put("appKey", App.getCurrentUser().getAppkey());


			apiName = "generateotp";
			break;
		case STATUS_EXISTS_TO_BE_LINKED:
			params.put("userId", patientId);

			params.put("mobile_number", payment.getTempMobileNumber());
			params.put("appKey", App.getCurrentUser().getAppkey());
			apiName = "sendWalletLinkOtp";
			break;

		default:
			break;
		}
		Log.v(TAG, "get otp to mobile");
		String URL ="https://ops.service.example/walletwebservice/" +  apiName;
		com.weldenex.alnenix.api.PostApi api = new com.weldenex.alnenix.api.PostApi(Request.Method.POST,
				URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					// The response is only logged; no listener hears whether the OTP was sent.
					public void onResponse(JSONObject jsonObject) {
						Log.v(TAG, "get otp to mobile "+jsonObject.toString());

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, "get otp to mobile  "+volleyError);
				

			}
		});
		App.getVolleyQueue().add(api);
	}
	
	/**
	 * Uses the same status branching as getOTP, so the status must not change between sending and
	 * verifying the OTP. loadFinishedListener is called without a null check and must be set.
	 */
	public void verifyReceviedOtp(String otp) {

		Log.d(TAG, "verifyReceviedOtp: ");
		dialog = new ProgressDialog(mCon);
		dialog.setMessage("Please Wait!!");
		dialog.setCancelable(false);
		dialog.show();
		
		String apiName="";
		String userid=App.getCurrentUser().getPatientid();
		String patientId=userid.substring(userid.length()-6);
		HashMap<String, String> params = new HashMap<String, String>();
		switch (getWalletStatus()) {
		case STATUS_EXISTS_NOT_ACTIVATED:
			params.put("consumerId", getWalletConsumerId());
			params.put("otp", otp);
			params.put("patientId",patientId);
			params.put("appKey", App.getCurrentUser().getAppkey());


			apiName = "doOTPVerification";
			break;
		case STATUS_EXISTS_TO_BE_LINKED:
			params.put("mobile", payment.getTempMobileNumber());
			params.put("otp", otp);
			params.put("appKey", App.getCurrentUser().getAppkey());
			params.put("patientId", patientId);
			apiName = "verifyWalletLinkOtp";
			break;

		default:
			break;
		}
		String URL = "https://ops.service.example/walletwebservice/" + apiName;
		Log.e(TAG, "verify otp ");
		com.weldenex.alnenix.api.PostApi api = new com.weldenex.alnenix.api.PostApi(Request.Method.POST,
				URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonObject) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Log.e(TAG, "verify otp "+jsonObject.toString());

						// The status is read again when the response arrives, so it picks the
						// branch that matches the request sent.
						switch (getWalletStatus()) {
						case STATUS_EXISTS_NOT_ACTIVATED:
							try{
							// Any error_code other than "105", compared ignoring case, activates
							// the wallet; "105" or a missing key reports onError.
							if(!jsonObject.getString("error_code").equalsIgnoreCase("105")){

								analyticsWalletDetailConfirmed();
								setWalletStatus(STATUS_ACTIVATED);

								loadFinishedListener.onLoadFinished();
							} else {
								loadFinishedListener.onError();
							}

						} catch (Exception e) {
							loadFinishedListener.onError();
						}
						break;

						case STATUS_EXISTS_TO_BE_LINKED:
							try {
								// A valid link OTP does not finish here. The wallet is mapped to
								// the patient first, and that response ends the flow.
								if (jsonObject.getString("isValid").equalsIgnoreCase("true")) {
									/* code to link */
									alnenixLinkMapper();
									
								}else{
									loadFinishedListener.onError();
								}
							}catch (Exception e) {
								loadFinishedListener.onError();
							}
						break;

						default:
							break;
						}


						

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.e(TAG, "verify otp "+volleyError.toString());

				loadFinishedListener.onError();

			}
		});
		App.getVolleyQueue().add(api);
	
		
	}
	private void analyticsWalletDetailConfirmed() {
		
	}
	/**
	 * Posts patientId, appKey and the walletId stored by createWallet. Runs after
	 * verifyReceviedOtp has already dismissed its dialog.
	 */
	private void alnenixLinkMapper() {
		Log.d(TAG, "alnenixLinkMapper: ");
		String api_name = "saveWalletPatientMapperMob";
		String userid=App.getCurrentUser().getPatientid();
		String patientId=userid.substring(userid.length()-6);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("patientId", patientId);
		params.put("appKey", App.getCurrentUser().getAppkey());
		params.put("walletId", getWalletId());


		String URL = "https://ops.service.example/walletwebservice/"+api_name;
		Log.e("Wallet ", "Alnenix link mapper :");
		LinkAlnenixWalletApi api = new LinkAlnenixWalletApi (
				Request.Method.POST, URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					// Any successful response activates the wallet; the body is only logged.
					public void onResponse(JSONObject jsonObject) {
						analyticsWalletDetailConfirmed();
						setWalletStatus(STATUS_ACTIVATED);
						
						Log.e("", "RESPONSE RCVD : "+jsonObject); 
						loadFinishedListener.onLoadFinished();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (volleyError != null) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					loadFinishedListener.onError();

				}
			}
		});
		App.getVolleyQueue().add(api);
		
	}
	
	/**
	 * Requests a payment page for the given whole-number amount and opens it in
	 * PaymentWebPageActivity. The page is told to return to the fixed response_url. Nothing here
	 * updates walletBalance.
	 */
	public void addMoneyToWallet(final int money) {
		dialog = new ProgressDialog(mCon);
		dialog.setMessage("Please Wait!!");
		dialog.setCancelable(false);
		dialog.show();
		
		String userid=App.getCurrentUser().getPatientid();
		String patientId=userid.substring(userid.length()-6);
		String api_name = "getPaymentURLMob";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("consumer_id", getWalletConsumerId());
		params.put("amount", String.valueOf(money));
		params.put("email", App.getCurrentUser().getEmail());
		params.put("response_url", "https://my.service.example/wallet/mobile");
		params.put("patientId", patientId);
		params.put("appKey", App.getCurrentUser().getAppkey());

		String URL ="https://ops.service.example/walletwebservice/"+api_name;
		Log.e("Wallet", "addMoneyToWallet :");
		WalletFundApi api = new WalletFundApi(
				Request.Method.POST, URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject jsonObject) {
						Log.e("Wallet", "addMoneyToWallet response :"+jsonObject.toString());
						try {
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							// getString throws rather than returning null for a missing key, so a
							// response without payment_url or code falls to the catch. Only code
							// "200" opens the page, for example with amount 500 passed as the
							// "amount" extra.
							if (jsonObject.getString("payment_url") != null&&jsonObject.getString("code").equals("200")) {
								String paymentUrl	= jsonObject.getString("payment_url");
								Intent intent = new Intent(mCon,
										PaymentWebPageActivity.class);
									intent.putExtra("url",
											jsonObject.getString("payment_url"));
									intent.putExtra("amount", money);
									intent.putExtra("type",PaymentWebPageActivity.TYPE_WALLET);
									
									mCon.startActivity(intent);
									
								}
								// Repeats the dismissal for the path where the code is not "200";
								// the check on isShowing makes a second call harmless.
								if (dialog != null && dialog.isShowing())
									dialog.dismiss();	
						} catch (Exception e) {
							e.printStackTrace();
							
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();	
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (volleyError != null) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					
					// Only network or server failures show a message; a non-"200" code closes the
					// dialog without one.
					Toast.makeText(mCon, "Server Error/Connection Error",Toast.LENGTH_SHORT).show();
					Log.e("", "Volley Error : "+volleyError); 
				}
			}
		});
		App.getVolleyQueue().add(api);
	}

	
	
}
