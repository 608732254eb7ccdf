/*
 * Runs the pharmacy checkout screen: it shows the cart and delivery address, collects prescription
 * images, applies an optional coupon and places the order. Prescription images come from the
 * camera, the gallery or earlier prescriptions. Camera and gallery pictures are compressed off the
 * main thread into local files, and those files go into imagesFromCameraGallery. Earlier
 * prescriptions already have server ids, so only their ids go into uploadedImage. Pressing the
 * order button uploads any local files first, adds the returned ids to uploadedImage, then sends
 * the order with every id. The cart and camera path shared through Utils are cleared on back
 * navigation and after a successful order.
 */
package com.weldenex.alnenix.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.PharmacyOrderCartAdapter;
import com.weldenex.alnenix.adapter.PrescriptionUploadAdapter;
import com.weldenex.alnenix.api.CouponCheckApi;
import com.weldenex.alnenix.api.PlacePharmacyOrderApi;
import com.weldenex.alnenix.api.UploadPrescriptionApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.dataholder.AddressHolder;
import com.weldenex.alnenix.listeners.OnAddPrescriptionListener;
import com.weldenex.alnenix.pojo.Medicine;
import com.weldenex.alnenix.pojo.PrescriptionImage;
import com.weldenex.alnenix.pojo.PrescriptionModel;
import com.weldenex.alnenix.utils.ImageUtils;
import com.weldenex.alnenix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Three lists track prescriptions: the adapter's display list, the local files still to upload,
 * and the server ids ready to send with the order. An image added or removed must be updated in
 * each list it belongs to.
 */
public class PrescriptionUploadActivity extends AlnenixActivity implements View.OnClickListener {

    /**
     * A camera result is compressed and written over the picture the camera saved at the path
     * chosen in setImageUri.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 11;
    private static final int GALLERY_IMAGE_REQUEST_CODE = 21;
    /**
     * The result for this code is only accepted with result code 200, not RESULT_OK, so
     * PrescriptionActivity must return 200 along with an "image" extra.
     */
    private static final int ORDER_HISTORY_IMAGE_REQUEST_CODE = 201;

    private RecyclerView cart_list;
    private TextView address_tv;
    private Button orderBtn;
    private ArrayList<Medicine> medicineList = new ArrayList<>();
    private AddressHolder selectedAddress;
    /**
     * Starts as true and is only recomputed when a cart exists. With no cart, the order button
     * still demands a prescription.
     */
    private boolean isPrescriptionReq = true;
    private CardView cart_parent, prescription_cart;


    /**
     * One map is reused for every analytics event; each push overwrites the single
     * "booking_initiated" key before sending.
     */
    HashMap<String, Object> propertyMap = new HashMap<>();
    private final static String TAG = "PresUploadActivity";

    private ProgressDialog dialog;
    private PrescriptionUploadAdapter adapter;
    /**
     * Backing list handed to the strip adapter, holding both history and local images; it is what
     * onSaveInstanceState stores.
     */
    private ArrayList<PrescriptionImage> imageToBeUploaded;
    /**
     * Local compressed files not yet on the server; while this is non-empty, the order button
     * uploads them before ordering.
     */
    private ArrayList<PrescriptionImage> imagesFromCameraGallery;
    private Uri fileUri;
    private String mTotalCost;
    private String mCapturedImagePath;
    private String source;
    private ProgressDialog pDialog;
    /**
     * Server prescription ids, as strings: history picks added directly, plus ids returned by
     * uploadImage. The whole list is sent as "prescriptions".
     */
    private ArrayList<String> uploadedImage = new ArrayList<>();
    /**
     * An empty string means no coupon is applied; createDataForOrder adds "discount_code" only
     * when this is non-empty.
     */
    private String mCouponCode = "";

    /**
     * Kept so checkCouponCode can retitle the coupon item after a successful apply.
     */
    private Menu menu;
    private Dialog couponDialog;
    private ProgressDialog progressDialog;
    private RecyclerView mGalleryRecyclerView;
    private Toolbar toolbar;

    /**
     * Reads the cart from Utils and the saved address from preferences, then builds the
     * prescription strip before deciding card visibility. The strip must exist first because
     * restored state and activity results add images to its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_upload_new);
        source = getIntent().getStringExtra("source");
        imageToBeUploaded = new ArrayList<>();
        imagesFromCameraGallery = new ArrayList<>();

        // The total is fixed here from the cart as it stands at creation and later passed to the
        // thank-you screen.
        medicineList = Utils.getCartMedicineList();
        mTotalCost = calculateTotalCost();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        mGalleryRecyclerView = (RecyclerView) findViewById(R.id.gallery);
        cart_parent = (CardView) findViewById(R.id.medicine_cart_root);
        cart_list = (RecyclerView) findViewById(R.id.medicine_cart);
        prescription_cart = (CardView) findViewById(R.id.prescription_cart_root);

        address_tv = (TextView) findViewById(R.id.address_tv);
        orderBtn = (Button) findViewById(R.id.order_btn);
        orderBtn.setOnClickListener(this);

        // The address is stored in preferences as Gson JSON under "address" and is parsed back
        // into an AddressHolder.
        Gson gson = new Gson();
        String json = App.getPref().get("address");
        selectedAddress = gson.fromJson(json, AddressHolder.class);
        Log.d(TAG, "getting address here" + selectedAddress.getDisplayAddress() + selectedAddress.getAddress());
        address_tv.setText(selectedAddress.getDisplayAddress());

        initPrescriptionRecyclerView();
        // With a cart, the prescription card shows only if some medicine needs one. A null cart
        // hides the whole cart card.
        if (medicineList != null) {
            cart_parent.setVisibility(View.VISIBLE);
            isPrescriptionReq = isPrescriptionRequired();
            if (isPrescriptionReq) {
                prescription_cart.setVisibility(View.VISIBLE);
            } else {
                prescription_cart.setVisibility(View.GONE);
            }
            initMedicineRecylerView();
        } else {
            cart_parent.setVisibility(View.GONE);
        }

        initToolbar();
    }

    /**
     * Hides the first menu item, the coupon action, when the cart is null or empty, since a coupon
     * has nothing to apply to.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apply_coupon_pharmacy, menu);
        if (medicineList == null || medicineList.size() == 0) {
            menu.getItem(0).setVisible(false);
        }
        this.menu = menu;
        return true;
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Checkout");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initMedicineRecylerView() {
        cart_list.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        cart_list.setLayoutManager(mLayoutManager);
        PharmacyOrderCartAdapter orderAdapter = new PharmacyOrderCartAdapter(this, medicineList);
        cart_list.setAdapter(orderAdapter);
    }

    /**
     * Lays the strip out horizontally over imageToBeUploaded. Tapping the add tile opens the image
     * picker, and tapping a thumbnail opens a full-screen preview that can delete it.
     */
    private void initPrescriptionRecyclerView() {

        mGalleryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PrescriptionUploadAdapter(this, imageToBeUploaded);

        // Logs an analytics event, with user attributes when signed in or only the device id
        // otherwise, then offers camera, gallery or history.
        adapter.setOnAddPrescriptionListener(new OnAddPrescriptionListener() {
            @Override
            public void onAddPrescription() {
                if (App.getCurrentUser() != null) {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_prescription_added").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(PrescriptionUploadActivity.this)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                } else {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_prescription_added").withAttribute2(Utils.getDeviceId(PrescriptionUploadActivity.this)));
                }
                propertyMap.put("booking_initiated", "prescription_added");
                Utils.pushCleverTapEvent(propertyMap, "pharmacy", PrescriptionUploadActivity.this.getBaseContext());

                showImagePickerDialog();
            }
        });

        // Logs the same analytics event as adding does, then previews the tapped image.
        adapter.setOnPrescriptionClickListener(new PrescriptionUploadAdapter.onPrescriptionClickListener() {
            @Override
            public void onPrescriptionClick(View view) {

                if (App.getCurrentUser() != null) {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_prescription_added").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(PrescriptionUploadActivity.this)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                } else {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_prescription_added").withAttribute2(Utils.getDeviceId(PrescriptionUploadActivity.this)));
                }
                propertyMap.put("booking_initiated", "prescription_added");
                Utils.pushCleverTapEvent(propertyMap, "pharmacy", PrescriptionUploadActivity.this);

                // The position is taken once when the preview opens; the delete button below uses
                // this same index.
                final int itemPosition = mGalleryRecyclerView.getChildLayoutPosition(view);
                PrescriptionImage model = adapter.getData().get(itemPosition);
                final Dialog dialog = new Dialog(PrescriptionUploadActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_image_view);
                ImageView image = (ImageView) dialog.findViewById(R.id.prescription_iv);
                ImageView image_delete = (ImageView) dialog.findViewById(R.id.delete_prescription);
                image_delete.setVisibility(View.VISIBLE);

                // Attaching PhotoViewAttacher gives the preview pinch-zoom and pan.
                new PhotoViewAttacher(image);
                image_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A history image drops its id from uploadedImage. Any image is then
                        // removed from the adapter list and from imagesFromCameraGallery; that
                        // last removal changes nothing for a history image, which is never in that
                        // list.
                        PrescriptionImage image = adapter.getData().get(itemPosition);
                        if (image.pres_type.equalsIgnoreCase("history")) {
                            deleteImageFromHistory(image);
                        }
                        adapter.getData().remove(itemPosition);
                        imagesFromCameraGallery.remove(image);
                        adapter.notifyItemRemoved(itemPosition);
                        dialog.dismiss();

                    }
                });
                // History paths are loaded by Picasso as a location string, while local images are
                // loaded from a File and fitted to the view.
                if (model.pres_type.equalsIgnoreCase("history"))
                    Picasso.with(PrescriptionUploadActivity.this).load(model.pres_path).placeholder(R.drawable.grey_background).error(R.drawable.grey_background).into(image);
                else
                    Picasso.with(PrescriptionUploadActivity.this).load(new File(model.pres_path)).fit().placeholder(R.drawable.grey_background).error(R.drawable.grey_background).into(image);
                dialog.show();
            }
        });
        mGalleryRecyclerView.setAdapter(adapter);
    }


    /**
     * Removes only the first id that matches case-insensitively and stops. With a duplicate id,
     * one copy stays in uploadedImage and is still sent.
     */
    private void deleteImageFromHistory(PrescriptionImage image) {
        for (int i = 0; i < uploadedImage.size(); i++) {
            try {
                if (uploadedImage.get(i).equalsIgnoreCase(image.pres_id)) {
                    uploadedImage.remove(i);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Clears the camera path and cart held in Utils so a later checkout does not pick up this
     * one's data.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.setCameraImagePath("");
        Utils.setCartMedicineList(null);
    }

    /**
     * The home item calls the superclass back handler directly, so it repeats the same Utils
     * clearing as onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                Utils.setCameraImagePath("");
                Utils.setCartMedicineList(null);
                break;
            case R.id.menu_apply:
                // The item's title is the coupon state. If it reads the apply_coupon string, the
                // coupon dialog opens. Otherwise a coupon is applied, so the title is reset and
                // the code cleared.
                if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.apply_coupon))) {
                    showCouponDialog();
                } else {
                    item.setTitle(getString(R.string.apply_coupon));
                    mCouponCode = "";
                    Toast.makeText(this, "Coupon removed successfully", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Order flow: when a prescription is required, local images are uploaded first and placeOrder
     * runs from the upload callback. Otherwise ids from history are sent directly, or the user is
     * asked to add one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_btn:

                propertyMap.put("booking_initiated", "confirm_order");
                Utils.pushCleverTapEvent(propertyMap, "pharmacy", this);
                // If both local images and history ids exist, the upload path is taken, and the
                // history ids travel with the uploaded ones because uploadImage appends to
                // uploadedImage.
                if (isPrescriptionReq) {
                    if (imagesFromCameraGallery != null && imagesFromCameraGallery.size() > 0) {
                        uploadImage(imagesFromCameraGallery);
                        return;
                    } else if (uploadedImage.size() > 0) {
                        placeOrder(uploadedImage);
                    } else {
                        Utils.showSnackBar("Please upload your prescriptions", orderBtn);
                    }
                } else {
                    // Without a required prescription, the order still carries any history ids
                    // picked, and it carries an empty list if none were picked.
                    placeOrder(uploadedImage);
                }
                break;
        }
    }

    /**
     * Builds a full-width dialog from the forgot-password layout, repurposing its mobile-number
     * field and button for coupon entry. A blank entry only shows a toast.
     */
    private void showCouponDialog() {
        couponDialog = new Dialog(this);
        couponDialog.setContentView(R.layout.dialog_forgot_password);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = couponDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        couponDialog.setTitle("Enter Coupon");

        final TextInputEditText cet_coupon = (TextInputEditText) couponDialog.findViewById(R.id.cet_mobile_no);
        final Button btn_verify_coupon = (Button) couponDialog.findViewById(R.id.bt_verify_mobile_no);

        // The layout's password rows are hidden because only the single input and button are
        // needed here.
        RelativeLayout newpassword = (RelativeLayout) couponDialog.findViewById(R.id.new_rlPwdLayout);
        newpassword.setVisibility(View.GONE);
        RelativeLayout confirmpassword = (RelativeLayout) couponDialog.findViewById(R.id.confirm_rlPwdLayout);
        confirmpassword.setVisibility(View.GONE);

        cet_coupon.setVisibility(View.VISIBLE);
        btn_verify_coupon.setVisibility(View.VISIBLE);

        btn_verify_coupon.setText("Apply Coupon");
        cet_coupon.setHint("Enter Coupon code");

        btn_verify_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String couponCode = cet_coupon.getText().toString().trim();
                if (couponCode.length() > 0) {
                    checkCouponCode(couponCode);
                } else {
                    Toast.makeText(PrescriptionUploadActivity.this, "Please enter coupon code", Toast.LENGTH_SHORT).show();
                }
            }
        });
        couponDialog.show();
    }

    /**
     * Sends the cart and code to the coupon check, behind a non-cancelable spinner. The "object"
     * field of the response decides the result. On success the code is stored, the menu item
     * becomes "Remove Coupon" and the dialog closes. On rejection the code is cleared and the
     * dialog stays open to retry.
     */
    public void checkCouponCode(final String pCouponCode) {

        this.progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();


        CouponCheckApi Api = new CouponCheckApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PrescriptionUploadActivity.this.progressDialog != null)
                    PrescriptionUploadActivity.this.progressDialog.dismiss();
                try {
                    System.out.println("response = " + response);
                    JSONObject jObj = response;
                    String status = jObj.optString("object");
                    // The server's "data.message" text is shown to the user in both the success
                    // and the rejection case.
                    String msg = jObj.optJSONObject("data").optString("message");
                    if (status.equalsIgnoreCase("coupons:pharmacy:apply:success")) {
                        menu.findItem(R.id.menu_apply).setTitle("Remove Coupon");
                        mCouponCode = pCouponCode;
                        Toast.makeText(PrescriptionUploadActivity.this, msg, Toast.LENGTH_SHORT).show();
                        couponDialog.dismiss();
                    } else if (status.equalsIgnoreCase("coupons:pharmacy:apply:error")) {
                        mCouponCode = "";
                        Toast.makeText(PrescriptionUploadActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("Exception", "Exception : " + e);
                }

            }
        }, new Response.ErrorListener() {
            // A network failure only removes the spinner; mCouponCode and the menu title keep
            // whatever they held before.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (PrescriptionUploadActivity.this.progressDialog != null)
                    PrescriptionUploadActivity.this.progressDialog.dismiss();
            }
        }, createDataForCoupon(pCouponCode));

        App.getVolleyQueue().add(Api);
    }

    /**
     * Sends each cart line with its item id, prescription flag, name, line total, packaging and
     * quantity, plus the code as "discount_code". A null cart gives an empty "cart" array.
     */
    private JSONObject createDataForCoupon(String coupon) {
        JSONObject obj = new JSONObject();

        try {
            JSONArray cartArray = new JSONArray();
            if (medicineList != null) {
                for (int i = 0; i < medicineList.size(); i++) {
                    Medicine med = medicineList.get(i);
                    JSONObject cartObj = new JSONObject();
                    cartObj.put("itemId", med.item_id);
                    cartObj.put("isPrescription", med.prescription_required);
                    cartObj.put("name", med.name);
                    cartObj.put("cost", med.item_total_price);
                    cartObj.put("packaging", med.packaging);
                    cartObj.put("quantity", med.item_count);
                    cartArray.put(cartObj);
                }

            }
            obj.put("cart", cartArray);
            obj.put("discount_code", coupon);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * Offers three sources. Camera needs both CAMERA and WRITE_EXTERNAL_STORAGE, gallery needs
     * READ_EXTERNAL_STORAGE, and a missing grant goes through askMarshmallowPermission instead.
     * History opens PrescriptionActivity for a result. The dialog closes after any choice.
     */
    private void showImagePickerDialog() {
        final Dialog pDialog = new Dialog(this);
        pDialog.setContentView(R.layout.dialog_pick_image);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = pDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView camera = (TextView) pDialog.findViewById(R.id.camera);
        TextView gallery = (TextView) pDialog.findViewById(R.id.gallery);
        TextView prescription = (TextView) pDialog.findViewById(R.id.prescription);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both permissions are needed because the camera writes its picture into public
                // external storage.
                if (isPermissionsGranted(PrescriptionUploadActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
                    captureImage();
                } else {
                    askMarshmallowPermission(0);
                }
                pDialog.dismiss();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPermissionGranted(PrescriptionUploadActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openGallery();
                } else {
                    askMarshmallowPermission(1);
                }
                pDialog.dismiss();
            }
        });

        prescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras ask PrescriptionActivity to act as a picker; its choice comes back in
                // onActivityResult under ORDER_HISTORY_IMAGE_REQUEST_CODE.
                Intent intent = new Intent(PrescriptionUploadActivity.this, PrescriptionActivity.class);
                intent.putExtra("upload", true);
                intent.putExtra("from", "Prescription");
                startActivityForResult(intent, ORDER_HISTORY_IMAGE_REQUEST_CODE);
                pDialog.dismiss();
            }
        });
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Shows a spinner and posts the order built by createDataForOrder. On success it clears the
     * shared cart and camera path, logs an order event, and replaces the whole task with the
     * thank-you screen. On failure only the spinner closes, so the user can press order again.
     */
    private void placeOrder(ArrayList<String> prescriptionImages) {

        Log.d(TAG, "placeOrder: ");
        pDialog = new ProgressDialog(PrescriptionUploadActivity.this);

        pDialog.setMessage("Placing Request");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        // The dialog is not cancelable, but releasing the back key still dismisses it. Returning
        // false lets the key event continue to be handled normally.
        pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    pDialog.dismiss();
                }
                return false;
            }
        });
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
        PlacePharmacyOrderApi api = new PlacePharmacyOrderApi(PrescriptionUploadActivity.this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }

                // The server's order id is read from "data.order_id" and shown as "appointment_id"
                // on the thank-you screen.
                JSONObject dataObj = response.optJSONObject("data");
                final String order_id = dataObj.optString("order_id");

                Utils.setCartMedicineList(null);
                Utils.setCameraImagePath("");
                if (App.getCurrentUser() != null) {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_order_placed").withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(PrescriptionUploadActivity.this)).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName()));
                } else {
                    Tune.getInstance().measureEvent(new TuneEvent("pharmacy_order_placed").withAttribute2(Utils.getDeviceId(PrescriptionUploadActivity.this)));

                }

                Intent intent = new Intent(PrescriptionUploadActivity.this, ThankYouPharmacyActivity.class);
                // NEW_TASK with CLEAR_TASK removes this checkout and everything under it from the
                // back stack, so back cannot return to a placed order.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("type", 3);
                intent.putExtra("appointment_id", order_id);
                intent.putExtra("address", selectedAddress.getDisplayAddress());
                // mTotalCost is either the summed line totals or the "as per Mrp" text from
                // calculateTotalCost.
                intent.putExtra("cost", mTotalCost);
                intent.putExtra("message", getString(R.string.pharmacy_success));
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        }, createDataForOrder(prescriptionImages));

        App.getVolleyQueuewithoutAuth().add(api);
    }

    /**
     * Builds the order body with the prescription ids, the same cart lines as the coupon check,
     * the address id and pincode when an address exists, and the current user's name and phone. A
     * JSONException stops filling the object, and whatever fields were already added are still
     * sent.
     */
    private JSONObject createDataForOrder(ArrayList<String> pUploadedImages) {
        JSONObject obj = new JSONObject();

        try {
            // The id strings are copied into a JSON array of strings. For example, history id "12"
            // plus uploaded id 40 give ["12","40"].
            JSONArray uploadedImages = new JSONArray(pUploadedImages);
            obj.put("prescriptions", uploadedImages);

            JSONArray cartArray = new JSONArray();
            if (medicineList != null) {
                for (int i = 0; i < medicineList.size(); i++) {
                    Medicine med = medicineList.get(i);
                    JSONObject cartObj = new JSONObject();
                    cartObj.put("itemId", med.item_id);
                    cartObj.put("isPrescription", med.prescription_required);
                    cartObj.put("name", med.name);
                    cartObj.put("cost", med.item_total_price);
                    cartObj.put("packaging", med.packaging);
                    cartObj.put("quantity", med.item_count);
                    cartArray.put(cartObj);
                }

            }
            obj.put("cart", cartArray);

            if (selectedAddress != null) {
                obj.put("address_id", selectedAddress.getAddressid());
                obj.put("pincode", selectedAddress.getPincode());
            }

            obj.put("addressName", App.getCurrentUser().getName());
            obj.put("addressMobile", App.getCurrentUser().getPhone());
            // The discount code is only sent once the coupon check has accepted it and the user
            // has not removed it.
            if (mCouponCode.length() > 0) {
                obj.put("discount_code", mCouponCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * Uploads the local files and reads "data" as an array of objects whose "id" ints become
     * strings appended to uploadedImage, then orders with that list. The parameter is the camera
     * and gallery list passed from onClick, not the field of the same name.
     */
    private void uploadImage(final ArrayList<PrescriptionImage> imageToBeUploaded) {

        dialog = new ProgressDialog(this);
        dialog.setMessage("Uploading Prescription Images, Please Wait!");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    dialog.dismiss();
                return false;
            }
        });
        dialog.show();

        UploadPrescriptionApi api = new UploadPrescriptionApi(this, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.v(TAG, "" + error);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    // A reply that is not JSON raises JSONException, which is only logged, so no
                    // order is placed for that press.
                    JSONObject pObj = new JSONObject(response);
                    if (pObj != null) {
                        JSONArray jsonArray = pObj.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int pres_id = jsonArray.getJSONObject(i).optInt("id");
                                uploadedImage.add(String.valueOf(pres_id));
                            }
                        }
                    }

                    // An empty or missing "data" array still leads to placeOrder, carrying only
                    // whatever ids uploadedImage already held.
                    placeOrder(uploadedImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, imageToBeUploaded, null);
        App.getVolleyQueuewithoutAuth().add(api);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState called");

        // Saves the pending camera Uri and picture path and the adapter's image list so they
        // survive recreation.
        if (outState != null) {
            outState.putParcelable("file_uri", fileUri);
            outState.putString("image_path", mCapturedImagePath);
            outState.putParcelableArrayList("image_list", imageToBeUploaded);
        } else {
            Log.v(TAG, "onSaveInstanceState Bundle null");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        Log.v(TAG, "onRestoreInstanceState called");
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
            mCapturedImagePath = savedInstanceState.getString("image_path");
            // Each saved image goes back on the strip built in onCreate and into the list it is
            // ordered from: a history image's id, or a camera or gallery image to upload.
            for (PrescriptionImage image : savedInstanceState.<PrescriptionImage>getParcelableArrayList("image_list")) {
                adapter.setData(image);
                if (image.pres_type.equalsIgnoreCase("history")) {
                    uploadedImage.add(image.pres_id);
                } else {
                    imagesFromCameraGallery.add(image);
                }
            }
        } else {
            Log.v(TAG, "onRestoreInstanceState Bundle null");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY_IMAGE_REQUEST_CODE);
    }

    /**
     * The camera writes its full-size picture to the Uri from setImageUri rather than returning a
     * thumbnail.
     */
    private void captureImage() {
        Log.v(TAG, "Camera open called");
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                setImageUri());
        startActivityForResult(cameraIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Picks a file in the external DCIM folder named "image" plus the current epoch milliseconds
     * and ".jpg". It records that path in the field and in Utils, and returns a FileProvider
     * content Uri for the camera to write to.
     */
    public Uri setImageUri() {
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".jpg");
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared for the app, or getUriForFile throws.
        Uri imgUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        this.mCapturedImagePath = file.getPath();
        Utils.setCameraImagePath(mCapturedImagePath);
        return imgUri;
    }

    /**
     * Dispatches on the request code. Camera and gallery results start compression, while a
     * history pick becomes a history image whose id is ready to send. Any exception in any branch
     * is caught and reported as a cancelled selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            String filePath;
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    Log.v(TAG, "Camera result called");
                    // mCapturedImagePath comes back from the saved state if the activity is
                    // recreated while the camera is open. The copy kept in Utils by setImageUri is
                    // used should it still be missing.
                    String path = mCapturedImagePath == null ? Utils.getCameraImagePath() : mCapturedImagePath;
                    // The camera case passes one path, so the task compresses the picture and
                    // writes it back over the same file.
                    new ImageCompressingAsynctack().execute(path);

                    Log.v(TAG, "camera image path = " + path);
                    Toast.makeText(this, "The image has been selected.",
                            Toast.LENGTH_SHORT).show();
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "User cancelled image capture",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Sorry! Failed to capture image",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == GALLERY_IMAGE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // Utils.getPath turns the gallery content Uri into a file path for compression.
                    Uri selectedImage = data.getData();
                    filePath = Utils.getPath(this, selectedImage);
                    // The compressed bytes go to a new file of the app's own, named as a camera
                    // picture is, and that copy is shown and uploaded. The gallery's file stays
                    // as it was.
                    mCapturedImagePath = new File(getCacheDir(), "image" + new Date().getTime() + ".jpg").getPath();
                    new ImageCompressingAsynctack().execute(filePath, mCapturedImagePath);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "User cancelled image selection",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Sorry! Failed to select image",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == ORDER_HISTORY_IMAGE_REQUEST_CODE && resultCode == 200) {
                PrescriptionModel model = data.getParcelableExtra("image");
                PrescriptionImage image = new PrescriptionImage();
                image.pres_id = String.valueOf(model.prescription_id);
                image.pres_path = model.prescription_image;
                image.pres_type = "history";
                adapter.setData(image);
                uploadedImage.add(image.pres_id);
            }
        } catch (Exception e) {
            Log.e("image", "exception :" + e);
            Toast.makeText(this, "Image selection cancelled",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The log shows whole kibibytes by integer division; 250000 bytes logs as 244.
     */
    public void writeToFile(byte[] array) {
        try {
            Log.d(TAG, "byte size: " + array.length / 1024);
            // The target is read from the field when this runs, not from the paths passed to the
            // task. It must still name the file meant for the image being compressed.
            String path = mCapturedImagePath;
            FileOutputStream stream = new FileOutputStream(path);
            stream.write(array);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses an image on a background thread behind a spinner. On completion it adds the
     * result to the strip and to the upload list, so each execution adds one image.
     */
    private class ImageCompressingAsynctack extends AsyncTask<String, Void, byte[]> {

        ProgressDialog dialog;
        private String imagePath;

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(PrescriptionUploadActivity.this);
                dialog.setMessage("Please wait...");
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setIndeterminate(true);
                dialog.show();
            } catch (Exception e) {
                // Nothing to handle
            }
        }

        @Override
        protected byte[] doInBackground(String... strings) {
            // The first argument is the source image and the last is the output. With a single
            // argument they are the same file.
            if (!(strings.length == 0 || strings[0] == null)) {
                System.out.println("camera image for compression = " + strings[0]);
                // The last path given is the file the compressed bytes go to: the camera's own
                // picture, or the app's copy of a gallery image.
                imagePath = strings[strings.length - 1];
                byte[] bytes = ImageUtils.compressImage(strings[0]);
                writeToFile(bytes);
            }
            // The compressed bytes are already on disk through writeToFile, so nothing is returned
            // and onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // Gallery images are also typed "camera": any type other than "history" marks a local
            // file to upload and load from disk.
            PrescriptionImage image = new PrescriptionImage();
            image.pres_id = "";
            image.pres_path = imagePath;
            image.pres_type = "camera";
            Log.v(TAG, "camera image after compression = " + image.pres_path);
            adapter.setData(image);

            imagesFromCameraGallery.add(image);
        }
    }

    /**
     * The mode is stored in a field and checked again inside the grant callbacks: 0 retries the
     * camera and 1 retries the gallery after permission is granted.
     */
    int mode;

    // mode 0 = camera capture, mode 1 = gallery pick
    private void askMarshmallowPermission(int permissionMode) {
        mode = permissionMode;
        if (mode == 0) {
            askCompactPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    if (mode == 0) {
                        captureImage();
                    } else if (mode == 1) {
                        openGallery();
                    }
                }

                @Override
                public void permissionDenied() {

                    // Denying the permission closes the whole checkout screen, not just the
                    // picker.
                    finish();
                }

                // When the user has chosen never to be asked again, nothing happens and the screen
                // stays open.
                @Override
                public void permissionForeverDienid() {

                }
            });

        } else if (mode == 1) {
            String whichPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            askCompactPermission(whichPermission, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    if (mode == 0) {
                        captureImage();
                    } else if (mode == 1) {
                        openGallery();
                    }
                }

                @Override
                public void permissionDenied() {

                    finish();
                }

                @Override
                public void permissionForeverDienid() {

                }
            });
        }
    }

    /**
     * Returns true as soon as one cart medicine needs a prescription; an empty cart returns false.
     */
    private boolean isPrescriptionRequired() {
        for (int i = 0; i < medicineList.size(); i++) {
            Medicine med = medicineList.get(i);
            if (med.prescription_required) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "as per Mrp" for a null or empty cart, or as soon as any medicine has an effective
     * price of 0. Otherwise it sums item_total_price; for example, lines of 120.5 and 79.5 give
     * "200.0".
     */
    private String calculateTotalCost() {
        String totalCost = "as per Mrp";
        if (medicineList != null && medicineList.size() != 0) {
            double cost = 0;
            for (Medicine med : medicineList) {
                if (med.effective_price == 0) {
                    return totalCost;
                } else {
                    cost += med.item_total_price;
                }
            }
            totalCost = String.valueOf(cost);
        }
        return totalCost;
    }
}
