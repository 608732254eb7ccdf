/*
 * Shared behaviour for home-screen fragments: setView binds the home layout's views, fills the
 * service list from App.getAllServices() and draws the chat card. Subclasses later call
 * setOfferCard and setUpcomingAppointmentCard once they have data. Clicks on the offer card, the
 * chat card and the service items push an analytics event through Utils and then navigate, and the
 * upcoming card opens that appointment's details. setView must run first, since the other setters
 * and the click handlers use the views it looks up.
 */
package com.weldenex.alnenix.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.ServiceAdapter;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.pojo.AppointmentModel;
import com.weldenex.alnenix.pojo.Offer;
import com.weldenex.alnenix.pojo.Service;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.RoundCornerTransformation;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.widget.PlayGifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the layout and call setView; this class acts as both the click listener for
 * the cards and the item listener for the service list.
 */
public abstract class BaseHomeFragment extends Fragment implements View.OnClickListener, ServiceAdapter.OnServiceItemClickListener {
    private static final String TAG = "BaseHomeFragment";
    AnimationDrawable blinkAnimation;
    private RecyclerView service_list_rv;
    protected ViewGroup offerCard, upcomingCard;
    private ImageView chat_home_iv;
    private ViewGroup chatCard;
    private ImageView upcomingAppointmentIv;
    private TextView upcomingAppointmentDateTv, upcomingAppointmentStatusTv, upcomingAppointmentClinicianTv, upcomingAppointmentServiceTv;
    private ImageView offerImage;
    private TextView offerNoTv;
    private ImageView offer_semi_iv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects a layout containing every ID below; a missing one leaves its field null, and later
     * calls on it throw.
     */
    protected void setView(View v) {
        service_list_rv = (RecyclerView) v.findViewById(R.id.service_list);
        upcomingAppointmentIv = (ImageView) v.findViewById(R.id.appointment_image_iv);
        upcomingAppointmentDateTv = (TextView) v.findViewById(R.id.appointment_date_tv);
        upcomingAppointmentStatusTv = (TextView) v.findViewById(R.id.appointment_status_tv);
        upcomingAppointmentClinicianTv = (TextView) v.findViewById(R.id.appointment_clinician_tv);
        upcomingAppointmentServiceTv = (TextView) v.findViewById(R.id.appointment_service_tv);
        offerImage = (ImageView) v.findViewById(R.id.offer_iv);
        offerNoTv = (TextView) v.findViewById(R.id.more_tv);
        offer_semi_iv = (ImageView) v.findViewById(R.id.semi_circle);
        chat_home_iv = (ImageView) v.findViewById(R.id.chat_home_iv);
        offerCard = (ViewGroup) v.findViewById(R.id.offer_card_home);
        upcomingCard = (ViewGroup) v.findViewById(R.id.upcomingcard);
        chatCard = (ViewGroup) v.findViewById(R.id.chatcard);
        PlayGifView pGif = (PlayGifView) v.findViewById(R.id.online_iv);
        pGif.setImageResource(R.drawable.blink);

        chatCard.setOnClickListener(this);
        offerCard.setOnClickListener(this);
        // The adapter and onServiceClick both index App.getAllServices(), so a click position maps
        // to the same service only while that list is unchanged.
        ServiceAdapter adapter = new ServiceAdapter(getActivity(), App.getAllServices());
        service_list_rv.setAdapter(adapter);
        adapter.setOnServiceItemClickListener(this);
        setChatCard();

    }


    /**
     * Two RoundCornerTransformation passes are applied, one for the top-left corner and one for
     * the bottom-left corner, so the consult image is rounded on its left side only.
     */
    private void setChatCard() {
        App.picasso.load(R.drawable.consult)
                .placeholder(R.drawable.placeholder_bg)
                .transform(new RoundCornerTransformation(25, 0, RoundCornerTransformation.CornerType.TOP_LEFT))
                .transform(new RoundCornerTransformation(25, 0, RoundCornerTransformation.CornerType.BOTTOM_LEFT))
                .error(R.drawable.placeholder_bg)
                .into(chat_home_iv);

    }

    protected void setOfferCard(List<Offer> offers) {

        // Logged-in users see one banner and guests another; both are rounded on the right side
        // only.
        if (App.getCurrentUser() != null)   //Placeholder Image on card according to whether a user is logged in
            App.picasso.load(R.drawable.cherish)
                    .placeholder(R.drawable.placeholder_bg)
                    .transform(new RoundCornerTransformation(25, 0, RoundCornerTransformation.CornerType.BOTTOM_RIGHT))
                    .transform(new RoundCornerTransformation(25, 0, RoundCornerTransformation.CornerType.TOP_RIGHT))
                    .error(R.drawable.placeholder_bg)
                    .into(offerImage);

        else
            App.picasso.load(R.drawable.newpos)
                    .placeholder(R.drawable.placeholder_bg)
                    .transform(new RoundCornerTransformation(25, 0, RoundCornerTransformation.CornerType.BOTTOM_RIGHT))
                    .transform(new RoundCornerTransformation(25, 0, RoundCornerTransformation.CornerType.TOP_RIGHT))
                    .error(R.drawable.placeholder_bg)
                    .into(offerImage);

        // The card itself stands for the first offer, so the badge counts the rest: 3 offers show
        // "+2" above " more", while 1 offer gives 0 and an empty list gives -1, and both hide the
        // badge.
        int more = offers.size() - 1;//To show more offers count

        if (more > 0) {
            offerNoTv.setVisibility(View.VISIBLE);
            offer_semi_iv.setVisibility(View.VISIBLE);
            offerNoTv.setText("+" + more + "\n more");
        } else {
            offerNoTv.setVisibility(View.GONE);
            offer_semi_iv.setVisibility(View.GONE);
        }

    }


    protected void setUpcomingAppointmentCard(final AppointmentModel pAppointment) {
        // The card is made visible before the data is read, so if anything below throws, it stays
        // visible with whatever it showed before.
        upcomingCard.setVisibility(View.VISIBLE);
        try {
            // The service id is stored as text. A non-numeric id throws NumberFormatException, and
            // an id missing from the map leaves appService null; either way the catch below logs
            // and skips the rest.
            Service appService = App.getServiceMap().get(Integer.parseInt(pAppointment.getAppointmentServiceId()));
            final String serviceImage = appService.getServiceImageLink();
            App.picasso.load(serviceImage)
                    .transform(new RoundCornerTransformation(25, 0, RoundCornerTransformation.CornerType.ALL))
                    .placeholder(R.drawable.placeholder_bg)
                    .error(R.drawable.grey_background)
                    .into(upcomingAppointmentIv);
            upcomingAppointmentDateTv.setText(Utils.formatDateTime(pAppointment.getAppointmentDateTime()));
            upcomingAppointmentStatusTv.setText(pAppointment.getAppointmentStatus());
            // A clinician value equal to the text "null", in any letter case, is shown as "Not
            // Assigned".
            upcomingAppointmentClinicianTv.setText(pAppointment.getAppointmentClinician().equalsIgnoreCase("null") ? "Not Assigned" : pAppointment.getAppointmentClinician());
            upcomingAppointmentServiceTv.setText(pAppointment.getAppointmentService());
            upcomingCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures pAppointment, so it opens the details of the
                    // appointment the card was last filled with.
                    NavigatorMod.getInstance(getActivity()).navigateToMyAppointmentDetails(pAppointment.getAppointmentId());
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "Crash in upcomming appointment");
        }

    }


    @Override
    public void onClick(View view) {

        // Only the offer and chat cards are registered with this listener in setView; any other id
        // falls through the switch without action.
        switch (view.getId()) {
            case R.id.offer_card_home: //To go to offers
                HashMap<String, Object> propertyMapOffer = new HashMap<>();
                propertyMapOffer.put("Offers", "Refer_and_earn");
                Utils.pushCleverTapEvent(propertyMapOffer, "home_screen", getContext());
                NavigatorMod.getInstance(getActivity()).navigateToOffers();
                break;

            case R.id.chatcard: //{to go to chat}
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("Consult_Doctor", "true");
                propertyMap.put("position", "chat_banner");
                Utils.pushCleverTapEvent(propertyMap, "home_screen", getContext());
                Navigate.toChat(getActivity());
                break;


        }

    }

    @Override
    public void onServiceClick(View v, int pPosition) {
        Log.d(TAG, "onServiceClick: " + pPosition);
        ArrayList<String> s;
        s = new ArrayList<>();
        Service service = App.getAllServices().get(pPosition);
        Log.d(TAG, "onServiceClick: " + service.getServiceName());
        HashMap<String, Object> propertyMap = new HashMap<>();
        propertyMap.put("Position", "Home_screen");
        propertyMap.put("Service_Explored", App.getAllServices().get(pPosition).getServiceName());
        Utils.pushCleverTapEvent(propertyMap, "home_screen", getActivity());
        // A service id of -1 marks the consult entry, which opens chat instead of the service
        // description flow.
        if (App.getAllServices().get(pPosition).getServiceId() == -1)//To go to chat if consult service is clicked
            Navigate.toChat(getActivity());
        else
            NavigatorMod.getInstance(getActivity()).navigateToDescriptionFlow(App.getAllServices().get(pPosition)); //For a normal service
    }
}
