/*
 * Hosts the address screens in main_container and switches between a list fragment and an add or
 * edit fragment. The fragments call back through fragmentCall, which sets FRAGMENT_TYPE and either
 * calls loadFragment or builds an edit fragment directly. onCreate shows the list. The same
 * activity also offers a need-assistance dialog that leads to chat or to a callback-request
 * screen.
 */
package com.weldenex.alnenix.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.callbacks.MyAddressCallback;
import com.weldenex.alnenix.dataholder.AppointmentHolder;
import com.weldenex.alnenix.fragment.AddMyAddressFragment;
import com.weldenex.alnenix.fragment.MyAddressFragment;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

public class MyAddress extends AlnenixActivity implements MyAddressCallback {
    private Toolbar toolbar;
    private MyAddressFragment myAddressFragment;
    private AddMyAddressFragment addMyAddressFragment;
    /**
     * Chooses the branch in loadFragment: 1 is the first list, 2 is the empty add form, and 3 is a
     * rebuilt list.
     */
    Integer FRAGMENT_TYPE=1;
    Integer ADD_ADDRESS =2;
    String obj;
    /**
     * A fresh holder; it is used only to fill the extras for the callback-request screen.
     */
    AppointmentHolder appointmentHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        appointmentHolder = new AppointmentHolder();
        // Tags this screen in UXCam with a name from the string resources.
        UXCam.tagScreenName(this.getString(R.string.uxcam_screen_my_address));
        initView();
        initToolbar();
        loadFragment();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
    }

    private void initToolbar(){
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
        toolbar.setTitleTextColor(getResources().getColor(R.color.grey));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Builds one transaction per call and commits it inside the chosen branch; a FRAGMENT_TYPE
     * outside 1 to 3 commits nothing.
     */
    private void loadFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (FRAGMENT_TYPE) {
            case 1:
            myAddressFragment= new MyAddressFragment();
            // The first list is tagged "list" and is not added to the back stack, so it acts as
            // the base screen.
            fragmentTransaction.replace(R.id.main_container,myAddressFragment, "list");
            fragmentTransaction.commit();
            break;

            case 2:
                addMyAddressFragment= new AddMyAddressFragment();
                Bundle bundle=new Bundle();
                addMyAddressFragment.setArguments(bundle);
                // The add form gets an empty bundle and goes on the back stack, so Back returns to
                // the list.
                fragmentTransaction.replace(R.id.main_container,addMyAddressFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 3:
                myAddressFragment = new MyAddressFragment();
                // Pops one back-stack entry when a "list" or "list1" fragment is found, up to two
                // pops in all, before replacing the content with a new list tagged "list1".
                if (getSupportFragmentManager().findFragmentByTag("list") != null) {
                    getSupportFragmentManager().popBackStack();
                }
                if(getSupportFragmentManager().findFragmentByTag("list1") !=null ){
                    getSupportFragmentManager().popBackStack();
                }
                fragmentTransaction.replace(R.id.main_container, myAddressFragment, "list1");
                fragmentTransaction.commit();
        }
    }
    /**
     * Needs initToolbar to have set the support action bar first.
     */
    public void setToolbarTitle(String title){
        getSupportActionBar().setTitle(title);

    }

    @Override
    public void fragmentCall(String obj, int type) {
        FRAGMENT_TYPE=type;
        if(type==2) {
            FRAGMENT_TYPE=2;
            loadFragment();
        }
        else if(type==4){
            FRAGMENT_TYPE=3;
            loadFragment();
        }
        else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            addMyAddressFragment = new AddMyAddressFragment();
            Bundle bundle=new Bundle();
            bundle.putString("obj",obj);
            bundle.putInt("type",2);
            addMyAddressFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, addMyAddressFragment);
            fragmentTransaction.addToBackStack("");
            fragmentTransaction.commit();
        }
    }

    public void showNeedAssistanceDialog(final HashMap<String, Object> propertyMap){
        // Shows a cancelable, title-less dialog that spans the full width, anchored top-left with
        // a y offset of 2000.
        final Dialog needAssistanceDialog = new Dialog(this, R.style.upload_prescription_style);
        needAssistanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        needAssistanceDialog.setContentView(R.layout.dialog_need_assistance);
        needAssistanceDialog.setCancelable(true);
        needAssistanceDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp= needAssistanceDialog.getWindow().getAttributes();
        wmlp.gravity= Gravity.TOP | Gravity.LEFT;
        wmlp.width= WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.y=2000;

        ViewGroup chatll= (ViewGroup)needAssistanceDialog.findViewById(R.id.chat_ll);
        ViewGroup callbackll= (ViewGroup)needAssistanceDialog.findViewById(R.id.callback_ll);
        chatll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an event_type of "chat_with_us" in the shared property map, sends it
                // under "need_assistance", then closes the dialog and opens chat.
                propertyMap.put("event_type", "chat_with_us");
                Utils.pushCleverTapEvent(propertyMap,"need_assistance",MyAddress.this);
                needAssistanceDialog.dismiss();
                Navigate.toChat(MyAddress.this);
            }
        });
        callbackll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the same event_type before the callback screen opens, then the event is
                // sent.
                propertyMap.put("event_type", "chat_with_us");
                Utils.pushCleverTapEvent(propertyMap,"need_assistance",MyAddress.this);
                Intent requestCallback=new Intent(MyAddress.this, RequestCallbackActivity.class);
                if (appointmentHolder.getPatientHolder() != null) {
                    // The gender extra falls back to "male" when there is no patient holder or its
                    // gender is null; the service id is passed as the holder reports it.
                    requestCallback.putExtra("gender", appointmentHolder.getPatientHolder().getGender() == null ? "male" : appointmentHolder.getPatientHolder().getGender());
                }
                else{
                    requestCallback.putExtra("gender", "male");
                }
                requestCallback.putExtra("service_id",appointmentHolder.getService_id());
                startActivity(requestCallback);

            }
        });
        needAssistanceDialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        needAssistanceDialog.show();

    }

}
