/*
 * Holds the choices for one payment (amount, method, package, appointment, wallet deduction, card
 * or bank details) and carries it through a gateway. loadPaymentConfig posts to the server for
 * gateway settings, initialises the Citrus client, fills PaytmConfig and the net-banking bank
 * list, then notifies its listener; card, net-banking and Paytm payments rely on what it sets, so
 * it has to finish before startPayment. startPayment shows a progress dialog and either deducts
 * from the wallet directly or has GenerateBillTask build a bill, whose JSON goes to the Citrus
 * card or net-banking call or to the Paytm service. The result callbacks dismiss the shared dialog
 * and show an alert whose button finishes the context, which must be an Activity.
 */
package com.weldenex.alnenix.pojo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.Environment;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.CitrusException;
import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;
import com.citrus.sdk.payment.DebitCardOption;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentBill;
import com.citrus.sdk.payment.PaymentType.PGPayment;
import com.citrus.sdk.response.CitrusError;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.weldenex.alnenix.activities.PaymentWebPageActivity;
import com.weldenex.alnenix.api.GenerateBillTask;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.interfaces.PaymentConfigListener;
import com.weldenex.alnenix.interfaces.WalletDeductListener;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The setters for wallet deduction, final amount, amount after deduction and appointment id return
 * this so they can be chained; the others return void.
 */
public class Payment {
	public static final String TAG = "Payment";
	public static final int PAYMENT_SCREEN_STATE_I = 0;
	public static final int PAYMENT_SCREEN_STATE_II = 1;
	public static final int PAYMENT_SCREEN_STATE_III = 2;
	boolean fromPaymentScreen;
	int state = PAYMENT_SCREEN_STATE_I;
	/**
	 * Full bill amount sent to GenerateBillTask; for Paytm the charged amount is this less
	 * walletDeduct.
	 */
	double payAmount = 0;
	int paymentType = 0;
	int packageId = 0;
	int serviceTypeId = 0;
	String serviceType = "";
	String appointmentId = "";

	/**
	 * Sent with the bill request and subtracted from payAmount when building the Paytm order.
	 */
	double walletDeduct = 0;
	double finalAmount = 0;
	int amountAfterWalletdeduction = 0;

	String tempMobileNumber;

	/**
	 * Assigned only in the config response, and simpliPay is called on it for card and net
	 * banking, so those payments need loadPaymentConfig to have succeeded first.
	 */
	CitrusClient citrusClient;
	CitrusUser citrusUser;

	public boolean isFromPaymentScreen() {
		return fromPaymentScreen;
	}

	public void setFromPaymentScreen(boolean fromPaymentScreen) {
		this.fromPaymentScreen = fromPaymentScreen;
	}

	public double getWalletDeduct() {
		return walletDeduct;
	}

	public Payment setWalletDeduct(double walletDeduct) {
		this.walletDeduct = walletDeduct;
		return this;
	}

	public double getFinalAmount() {
		return finalAmount;
	}

	public Payment setFinalAmount(double finalAmount) {
		this.finalAmount = finalAmount;
		return this;
	}

	public int getAmountAfterWalletdeduction() {
		return amountAfterWalletdeduction;
	}

	public Payment setAmountAfterWalletdeduction(int amountAfterWalletdeduction) {
		this.amountAfterWalletdeduction = amountAfterWalletdeduction;
		return this;
	}

	public String getTempMobileNumber() {
		return tempMobileNumber;
	}

	public void setTempMobileNumber(String tempMobileNumber) {
		this.tempMobileNumber = tempMobileNumber;
	}

	public String getGatewayEnvironment() {
		return gatewayEnvironment;
	}

	public void setGatewayEnvironment(String gatewayEnvironment) {
		this.gatewayEnvironment = gatewayEnvironment;
	}

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public int getServiceTypeId() {
		return serviceTypeId;
	}

	public void setServiceTypeId(int serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getAppointmentId() {
		return appointmentId;
	}

	public Payment setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
		return this;
	}

	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double amount) {
		this.payAmount = amount;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public PaymentCard getCard() {
		return card;
	}

	public void setCard(PaymentCard card) {
		this.card = card;
	}

	public NetBanking getNetBanking() {
		return netBanking;
	}

	public void setNetBanking(NetBanking netBanking) {
		this.netBanking = netBanking;
	}

	public com.weldenex.alnenix.pojo.Wallet getWallet() {
		return wallet;
	}

	public void setWallet(com.weldenex.alnenix.pojo.Wallet wallet) {
		this.wallet = wallet;
	}

	/**
	 * Values of paymentType. startPayment, __startPayment and getPaymentTypeString switch on them;
	 * a value outside 1 to 4 matches no case in startPayment, so no payment is started.
	 */
	public static final int PAYMENT_TYPE_CARD = 1;
	public static final int PAYMENT_TYPE_PAYTM = 2;
	public static final int PAYMENT_TYPE_NETBANKING = 3;
	public static final int PAYMENT_TYPE_WALLET = 4;

	/**
	 * Endpoint handed to GenerateBillTask for creating the bill before card, net-banking or Paytm
	 * payment.
	 */
	public static final String initiateTransactionUrl = "https://api.homecare.example/patientapp/citrus/initiateTransaction";

	private PaymentCard card;
	private NetBanking netBanking;
	private com.weldenex.alnenix.pojo.Wallet wallet;
	private String paymentTypeString;
	/**
	 * Shared by loadPaymentConfig and startPayment; each replaces it with a new non-cancelable
	 * dialog, and the completion callbacks dismiss whichever one is current at that moment.
	 */
	private ProgressDialog dialog;
	/**
	 * Filled from the env field of the config response and passed along with the bill request.
	 */
	private String gatewayEnvironment;
	/**
	 * Used as a Context for dialogs and toasts and also cast to Activity to finish it, so the
	 * caller must pass an Activity or those casts throw.
	 */
	private Context mCon;
	/**
	 * ArrayList keeps duplicates, so each call to loadPaymentConfig appends its six codes again.
	 */
	ArrayList<String> promotedBanks = new ArrayList<>();

	public ArrayList<String> getPromotedBanks() {
		return promotedBanks;
	}

	public void setPromotedBanks(ArrayList<String> promotedBanks) {
		this.promotedBanks = promotedBanks;
	}

	/**
	 * Maps the type code to the label sent with the bill. The wallet code and any unknown code
	 * match no case, so the field keeps its previous value, null if never set; for example type 3
	 * gives "Net Banking", then type 4 still returns "Net Banking".
	 */
	public String getPaymentTypeString() {
		switch (paymentType) {
			case PAYMENT_TYPE_CARD:
				paymentTypeString = "Credit Card";
				break;
			case PAYMENT_TYPE_PAYTM:
				paymentTypeString = "PAYTMCASH";
				break;
			case PAYMENT_TYPE_NETBANKING:
				paymentTypeString = "Net Banking";
				break;
		}
		return paymentTypeString;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Chosen in startPayment for the Paytm branch and used later in proceedToPaytm after the bill
	 * arrives, so it is set only on that path.
	 */
	private PaytmPGService paytmPGService = null;

	/**
	 * The wallet is built with this instance so it can read the payment's values; startPayment
	 * later installs a deduct listener on it.
	 */
	public Payment(Context con) {
		mCon = con;
		this.wallet = new Wallet(mCon, this);
	}

	/**
	 * Posts the patient id, app key, SDK version and environment, then handles the reply
	 * asynchronously on the Volley queue. The listener is called only after a response parsed
	 * without exception; a network error or parse failure dismisses the dialog without notifying
	 * it.
	 */
	public void loadPaymentConfig(final PaymentConfigListener listener) {
		promotedBanks.add("CID010");
		promotedBanks.add("CID001");
		promotedBanks.add("CID002");
		promotedBanks.add("CID005");
		promotedBanks.add("CID044");
		promotedBanks.add("CID033");

		// Non-cancelable so the user cannot leave the screen while the configuration request is in
		// flight.
		dialog = new ProgressDialog(mCon);
		dialog.setMessage("Please Wait!!");
		dialog.setCancelable(false);
		dialog.show();

		HashMap<String, String> params = new HashMap<>();
		params.put("patientId", App.getCurrentUser().getPatientid());
		params.put("appKey", App.getCurrentUser().getAppkey());
		params.put("sdkVersionCitrus", "v4");

		// The two literals differ, so this comparison is false and env is always sent as
		// production.
		if ("production".equalsIgnoreCase("stage")) {
			params.put("env", "sandbox");
		}
		else {
			params.put("env", "production");
		}

		String payment_config = "PG/getMobilePGConfig";
		PostApi api = new PostApi(Request.Method.POST, "https://api.homecare.example/patientapp/" + payment_config, new JSONObject(params), new
				Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// LinkedHashMap keeps insertion order, so the "-1" placeholder stays first and
				// server banks follow in iteration order; for example a banks object with key K
				// and name N yields entries -1 then K.
				LinkedHashMap<String, String> banksList = new LinkedHashMap<>();
				banksList.put("-1", "Please select one");

				try {

					// getString and getJSONObject throw JSONException when a key is missing, which
					// jumps to the catch below and skips Citrus setup, the bank list and Paytm
					// settings that follow.
					String citrusenv = jsonObject.getString("env");
					setGatewayEnvironment(citrusenv);
					JSONObject citrusjson = jsonObject.getJSONObject("citrus");
					JSONObject paytmjson = jsonObject.getJSONObject("paytm");
					jsonObject.getString("env");


					String signupkey = citrusjson.getString("signUpId");
					String signupSecret = citrusjson.getString("signUpSecret");
					String signinkey = citrusjson.getString("signInId");
					String signinsecret = citrusjson.getString("signInSecret");
					String vanity = citrusjson.getString("vanityURL");


					// Reuses the SDK's shared client for this context and initialises it with the
					// keys from the response before any payment call.
					citrusClient = CitrusClient.getInstance(mCon);

					// Same literal comparison as above, so the production environment with logging
					// off is used.
					if ("production".equalsIgnoreCase("stage")) {
						citrusClient.init(signupkey, signupSecret, signinkey, signinsecret, vanity, Environment.SANDBOX);
						citrusClient.enableLog(true);
					} else {

						citrusClient.init(signupkey, signupSecret, signinkey, signinsecret, vanity, Environment.PRODUCTION);
						citrusClient.enableLog(false);
					}

					CitrusClient.getInstance(mCon).getMerchantPaymentOptions(new Callback<MerchantPaymentOption>() {

						@Override
						public void success(MerchantPaymentOption merchantPaymentOption) {
							merchantPaymentOption.getNetbankingOptionList();
						}

						@Override
						public void error(CitrusError error) {

						}
					});

					// Only logs the sign-in status; nothing later depends on it.
					citrusClient.isUserSignedIn(new Callback<Boolean>() {
						@Override
						public void success(Boolean loggedIn) {
							Log.d(TAG, "Logged in status " + loggedIn);
						}

						@Override
						public void error(CitrusError error) {
							Log.d(TAG, error.getMessage());
						}
					});


					// Each key-value pair becomes one selectable bank. A key whose value cannot be
					// read is printed and skipped while the remaining keys are still added.
					JSONObject object = citrusjson.getJSONObject("banks");
					Iterator<String> keys = object.keys();

					while (keys.hasNext()) {
						try {
							String keyValue = keys.next();
							String valueString = object.getString(keyValue);

							banksList.put(keyValue, valueString);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}


					// PaytmConfig holds these statically; proceedToPaytm reads them later to build
					// the merchant and order, so a Paytm payment needs this step to have run.
					PaytmConfig.setServerType(paytmjson.getString("serverType"));
					PaytmConfig.setGenerateChecksum(paytmjson.getString("generateChecksum"));
					PaytmConfig.setValidateChecksum(paytmjson.getString("validateChecksum"));
					PaytmConfig.setMerchantId(paytmjson.getString("merchantId"));
					PaytmConfig.setChannelId(paytmjson.getString("channelId"));
					PaytmConfig.setIndustryTypeId(paytmjson.getString("industryTypeId"));
					PaytmConfig.setWebsite(paytmjson.getString("website"));
					PaytmConfig.setRequestType(paytmjson.getString("requestType"));

				} catch (Exception e) {
					e.printStackTrace();
					if (dialog != null)
						dialog.dismiss();
					return;
				}

				// Any exception in the block above is printed, the dialog dismissed and the
				// listener not notified. Banks are dropped if netBanking was not set before the
				// response arrived.
				if (netBanking != null) {
					netBanking.setAllowedBanks(banksList);
				}

				if (dialog != null)
					dialog.dismiss();

				if (listener != null)
					listener.onLoadFinished();
			}
		}, new Response.ErrorListener() {
			// A network or server failure only dismisses the dialog and logs; no bank list is set
			// and the listener is not called.
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (dialog != null)
					dialog.dismiss();
				Log.e("", "Volley Error Getting Citrus Config: " + volleyError);
			}
		});

		// Queued asynchronously, so the method returns before any of the above callbacks run.
		App.getVolleyQueue().add(api);
	}

	/**
	 * Shows the progress dialog first, then branches on paymentType. Card, net banking and Paytm
	 * go through a server-generated bill; the wallet path deducts directly without a bill.
	 */
	public void startPayment() {
		dialog = new ProgressDialog(mCon);
		dialog.setMessage("Please Wait!!");
		dialog.setCancelable(false);
		dialog.show();

		// Gateway name passed to GenerateBillTask; card and net banking both use the Citrus value.
		String paymentSdk = "CITRUS";

		switch (paymentType) {

			case PAYMENT_TYPE_CARD: {
				paymentSdk = "CITRUS";
				__startPayment(paymentSdk);
				break;
			}

			case PAYMENT_TYPE_NETBANKING: {
				paymentSdk = "CITRUS";
				__startPayment(paymentSdk);
				break;
			}

			// The service is picked here before the bill request so proceedToPaytm can use it once
			// the bill arrives. The literal comparison is false, so the production service is
			// used.
			case PAYMENT_TYPE_PAYTM: {
				paymentSdk = "PAYTMCASH";

				if ("production".equalsIgnoreCase("stage")) {
					paytmPGService = PaytmPGService.getStagingService();
				} else {
					paytmPGService = PaytmPGService.getProductionService();
				}

				__startPayment(paymentSdk);
				break;
			}

			case PAYMENT_TYPE_WALLET: {
				// The listener must be set before deductMoneyFromWallet so the wallet can report
				// the result back here.
				getWallet().setDeductListener(new WalletDeductListener() {
					@Override
					public void onWalletDeducted(String transactionId) {

						if (dialog != null && dialog.isShowing())
							dialog.dismiss();

						// Success alert shows the transaction id; its button opens the payment
						// activity and finishes this one.
						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Successfully paid using Wallet. Transaction id : " + transactionId).setTitle("Payments").setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Navigate.toPaymentActivity(mCon);
								((Activity) mCon).finish();
								if (isFromPaymentScreen())
									;
							}
						}).create().show();
					}

					@Override
					public void onWalletError() {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();

						// On wallet error the button only finishes the activity, without
						// navigating elsewhere.
						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Some error happened").setTitle("Payments").setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity) mCon).finish();
							}
						}).create().show();
					}

				});
				getWallet().deductMoneyFromWallet();
				break;
			}
		}

	}

	/**
	 * Requests a bill from the server and, once it returns, hands the bill JSON to the payment
	 * call for the current type. The progress dialog stays up until that call's own callback
	 * dismisses it.
	 */
	private void __startPayment(String paymentSdk) {

		String serviceTypeName = getServiceType();

		String packageIdString = "";

		// A zero package id is sent as an empty string; for example 12 becomes "12" and 0 becomes
		// "".
		if (getPackageId() == 0) {
			packageIdString = "";
		} else {
			packageIdString = String.valueOf(getPackageId());
		}

		// Uses the current user's id, key, email and phone along with this payment's values and
		// the wallet deduction; the context is passed both as Context and as Activity.
		new GenerateBillTask(initiateTransactionUrl, App.getCurrentUser().getPatientid(), App.getCurrentUser().getAppkey(), App.getCurrentUser().getEmail(), App.getCurrentUser().getPhone(), getPaymentTypeString(), payAmount, serviceTypeName, packageIdString, getAppointmentId(), getGatewayEnvironment(), mCon, (Activity) mCon, new Callback() {
			@Override
			public void success(Object billJson) {
				// Only the three bill-based types are handled; a wallet type never reaches here
				// because startPayment does not call this for it.
				switch (paymentType) {

					case PAYMENT_TYPE_CARD:
						debitCardPayment(billJson);
						break;
					case PAYMENT_TYPE_PAYTM:
						proceedToPaytm(billJson.toString());
						break;
					case PAYMENT_TYPE_NETBANKING:
						netBankPayment(billJson);
						break;
				}

			}

			// A failed bill request only dismisses the dialog; no message is shown.
			@Override
			public void error(CitrusError error) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, paymentSdk, getWalletDeduct()).execute();
	}

	/**
	 * Builds the customer object Citrus requires from the current user; street, zip and country
	 * are fixed values, and city and state both take the area name.
	 */
	private JSONObject filluserDetailsForCitrus() {

		JSONObject customer = new JSONObject();

		try {
			customer.put("firstName", App.getCurrentUser().getName());
			customer.put("lastName", App.getCurrentUser().getName());
			customer.put("email", App.getCurrentUser().getEmail());
			customer.put("mobileNo", App.getCurrentUser().getPhone());
			customer.put("street1", "street1");
			customer.put("street2", "street2");
			customer.put("city", App.getCurrentUser().getAreaName());
			customer.put("state", App.getCurrentUser().getAreaName());
			customer.put("zip", "560071");
			customer.put("country", "India");
		} catch (JSONException e) {
			// A JSONException is printed and the partly filled object is still returned.
			e.printStackTrace();
		}
		return customer;
	}

	/**
	 * Needs setCard to have been called, since every field of the card option is read from
	 * getCard().
	 */
	private void debitCardPayment(final Object BILL_JSON) {
		Log.d(TAG, "debitCardPayment: ");
		DebitCardOption debitCardOption = new DebitCardOption(
				getCard().getName(), getCard().getCardNumber(),
				getCard().getCvv(), Month.getMonth(getCard().getMonth()),
				Year.getYear(getCard().getYear()));
		try {
			String paymentString = BILL_JSON.toString();
			// Parses the server bill into a Citrus bill and combines it with the card option and
			// customer details before paying.
			PGPayment pgPayment = new PGPayment(PaymentBill.fromJSON(paymentString),
					debitCardOption, CitrusUser
					.fromJSONObject(filluserDetailsForCitrus()));
			citrusCallForPayment(pgPayment);
		} catch (CitrusException e) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(mCon, "Payment error. Please try again!! ", Toast.LENGTH_LONG).show();
			Log.d(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Uses the bank name and id selected in netBanking, so a bank must be chosen before the bill
	 * returns.
	 */
	private void netBankPayment(final Object BILL_JSON) {
		NetbankingOption netbankingOption = new NetbankingOption(netBanking
				.getSelectedBankName(), netBanking.getSelectedBankId());
		try {
			String paymentString = BILL_JSON.toString();

			PGPayment pgPayment = new PGPayment(PaymentBill.fromJSON(paymentString),
					netbankingOption, CitrusUser
					.fromJSONObject(filluserDetailsForCitrus()));
			citrusCallForPayment(pgPayment);
		} catch (CitrusException e) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(mCon, "Payment error. Please try again!! ", Toast.LENGTH_LONG).show();
			Log.d(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Sends the payment through the Citrus client set up in loadPaymentConfig. Both outcomes
	 * dismiss the dialog and show a non-cancelable alert.
	 */
	private void citrusCallForPayment(PGPayment paymentObject) {
		citrusClient
				.simpliPay(paymentObject, new Callback<TransactionResponse>() {
					@Override
					public void success(TransactionResponse transactionResponse) {
						Log.d(TAG, "success: ");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						// On success the alert button opens the payment activity and then finishes
						// the current one.
						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Successfully paid.\nTransaction Id : " + transactionResponse.getTransactionId()).setTitle("Payments").setPositiveButton("Dismiss", new
								DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Navigate.toPaymentActivity(mCon);
								((Activity) mCon).finish();
							}
						}).create().show();
					}

					@Override
					public void error(CitrusError error) {
						Log.d(TAG, "error: ");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						// On error the button only finishes the current activity.
						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Payment error. Please try again!! ").setTitle("Payments").setPositiveButton("Dismiss", new
								DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity) mCon).finish();
							}
						}).create().show();
					}
				});
	}

	/**
	 * Builds a Paytm order from the bill and the statically stored PaytmConfig values, then starts
	 * the transaction on the service chosen in startPayment.
	 */
	private void proceedToPaytm(String bill) {

		// Stays null when the bill cannot be parsed or has no merchantTxnId, in which case
		// ORDER_ID is put as null.
		String transaction_id = null;
		try {

			JSONObject transaction = new JSONObject(bill);
			transaction_id = transaction.getString("merchantTxnId");
		} catch (JSONException e) {

		}
		Log.d("paytm", "payment credit");


		// Merchant takes the two checksum settings read from the config response.
		PaytmMerchant Merchant = new PaytmMerchant(PaytmConfig.getGenerateChecksum(), PaytmConfig.getValidateChecksum());
		Log.d("paytm", "trasaction id" + transaction_id);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("REQUEST_TYPE", PaytmConfig.getRequestType());
		paramMap.put("ORDER_ID", transaction_id);
		paramMap.put("MID", PaytmConfig.getMerchantId());
		// The patient id is used as the Paytm customer id.
		paramMap.put("CUST_ID", App.getCurrentUser().getPatientid());
		paramMap.put("CHANNEL_ID", PaytmConfig.getChannelId());
		paramMap.put("INDUSTRY_TYPE_ID", PaytmConfig.getIndustryTypeId());
		paramMap.put("WEBSITE", PaytmConfig.getWebsite());
		// The deduction is the same wallet deduction sent with the bill request.
		double totat_wallet_amt = getWalletDeduct();
		// The amount charged is the bill amount less the wallet deduction. For example, payAmount
		// 500 and deduction 150 gives "350.0"; String.valueOf on a double always keeps at least
		// one decimal digit.
		paramMap.put("TXN_AMOUNT", String.valueOf(getPayAmount() - totat_wallet_amt));


		// The order wraps the parameter map built above.
		PaytmOrder Order = new PaytmOrder(paramMap);

		paytmPGService.initialize(Order, Merchant, null);
		// Every callback below dismisses the dialog and shows an alert; only the success alert
		// navigates to the payment activity, the others just finish the current activity.
		paytmPGService.startPaymentTransaction(mCon, false,
				true, new PaytmPaymentTransactionCallback() {
					@Override
					public void onTransactionSuccess(Bundle inResponse) {
						// Called after a successful transaction; the bundle
						// holds the merchant response parameters.
						Log.d("budda", "payment credit");
						Log.e("paytm success",
								"onTransactionSuccess :" + inResponse.toString());

						if (dialog != null)
							dialog.dismiss();

						// The transaction id shown is the ORDERID value from the response bundle.
						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Successfully paid using PayTm. Transaction Id : " + inResponse.getString("ORDERID")).setTitle("Payments").setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Navigate.toPaymentActivity(mCon);
								((Activity) mCon).finish();
							}
						}).create().show();
					}

					@Override
					public void onTransactionFailure(String inErrorMessage,
													 Bundle inResponse) {
						// Called if the transaction failed.
						Log.e("paytm error", "onTransactionFailure :"
								+ inErrorMessage);
						Log.e("paytm error", "onTransactionFailure :" + inResponse.toString());
						// Failure shows both a toast and the error alert.
						Toast.makeText(mCon, "Transaction Failure", Toast.LENGTH_LONG).show();

						if (dialog != null)
							dialog.dismiss();

						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Payment error. Please try again!! ").setTitle("Payments").setPositiveButton("Dismiss", new
								DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity) mCon).finish();
							}
						}).create().show();
					}

					@Override
					public void networkNotAvailable() {
						// Called if the network is not available.
						Log.e("paytm Error", "networkNotAvailable");
						if (dialog != null)
							dialog.dismiss();

						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Payment error. Please try again!! ").setTitle("Payments").setPositiveButton("Dismiss", new
								DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity) mCon).finish();
							}
						}).create().show();
					}

					@Override
					public void clientAuthenticationFailed(String inErrorMessage) {
						// Called if client authentication failed; the message
						// describes the reason.
						Log.e("paytm Error", "clientAuthenticationFailed :"
								+ inErrorMessage);
						if (dialog != null)
							dialog.dismiss();

						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Payment error. Please try again!! ").setTitle("Payments").setPositiveButton("Dismiss", new
								DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity) mCon).finish();
							}
						}).create().show();
					}

					@Override
					public void someUIErrorOccurred(String inErrorMessage) {
						// Called if a UI error occurred while loading the page.
						Log.e("paytm Error", "someUIErrorOccurred : " + inErrorMessage);
						if (dialog != null)
							dialog.dismiss();

						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Payment error. Please try again!! ").setTitle("Payments").setPositiveButton("Dismiss", new
								DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity) mCon).finish();
							}
						}).create().show();
					}

					@Override
					public void onErrorLoadingWebPage(int iniErrorCode,
													  String inErrorMessage, String inFailingUrl) {
						// Called when the web view failed to load; gives the
						// url that failed.
						Log.e("paytm Error", "someUIErrorOccurred : " + iniErrorCode + " : " + inErrorMessage + " : " + inFailingUrl);
						if (dialog != null)
							dialog.dismiss();

						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Payment error. Please try again!! ").setTitle("Payments").setPositiveButton("Dismiss", new
								DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity) mCon).finish();
							}
						}).create().show();
					}

					@Override
					public void onBackPressedCancelTransaction() {
						// Backing out of the payment page is treated as a failure, with the same
						// toast and alert.
						Toast.makeText(mCon, "Transaction Failure", Toast.LENGTH_LONG).show();
						if (dialog != null)
							dialog.dismiss();

						new AlertDialog.Builder(mCon).setCancelable(false).setMessage("Payment error. Please try again!! ").setTitle("Payments").setPositiveButton("Dismiss", new
								DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity) mCon).finish();
							}
						}).create().show();
					}

				});
	}

	/**
	 * Takes a raw server response and an error text. A non-empty response is parsed for
	 * redirectUrl and opens the payment web page with it; an empty one shows the error text as a
	 * toast.
	 */
	private void processresponse(String response, String error) {
		Log.i("Payment Response", "response" + response + " error" + error);
		if (!TextUtils.isEmpty(response)) {
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				JSONObject redirect = new JSONObject(response);
				Intent intent = new Intent(mCon,
						PaymentWebPageActivity.class);

				// A missing redirectUrl key throws JSONException, which is printed after the
				// dialog was already dismissed. An empty value shows the raw response as a toast
				// instead of opening the page.
				if (!TextUtils.isEmpty(redirect.getString("redirectUrl"))) {
					intent.putExtra("url", redirect.getString("redirectUrl"));
					// The service type name is derived from serviceTypeId and passed with the URL
					// to the web page activity.
					intent.putExtra("service_type", Utils
							.getServiceTypeName(getServiceTypeId()));
					mCon.startActivity(intent);
					((Activity) mCon).finish();
				} else {
					Toast.makeText(mCon, response, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// With an empty response the dialog is dismissed and the error text is shown.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(mCon, error, Toast.LENGTH_LONG).show();
		}
	}

}
