/*
 * Builds a static FAQ screen from hard-coded text. When the view is created, onCreateView inflates
 * the layout, finds the expandable list, fills an ordered list of four section titles and a map
 * from each title to its question-and-answer list, then builds CherishFaqExpandableListAdapter
 * from both and sets it on the list. That order matters: the adapter is built from listHeaderData
 * and listDataChild, which stay null until preloadData has run. Nothing is loaded from the network
 * or from storage, so the content only changes by editing preloadData.
 */
package com.weldenex.alnenix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.CherishFaqExpandableListAdapter;
import com.weldenex.alnenix.pojo.CherishFaq;

import java.util.ArrayList;
import java.util.HashMap;

public class CherishFAQFragment extends Fragment {
    private static final String TAG = "CherishFAQFragment";
    private ExpandableListView expandableListView;
    /**
     * Section titles in display order; they are also the keys of listDataChild, so both
     * collections must hold the same strings.
     */
    private ArrayList<String> listHeaderData;
    /**
     * Maps each section title to its questions; a HashMap keeps no order, so group order comes
     * only from listHeaderData.
     */
    private HashMap<String, ArrayList<CherishFaq>> listDataChild;

    private CherishFaqExpandableListAdapter cherishFaqExpandableListAdapter;

    public CherishFAQFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would give the view a parent before that happens.
        View rootView = inflater.inflate(R.layout.fragment_cherish_faq, container, false);
        initializeView(rootView);
        // Must come before initializeExpandableAdapter, which passes these collections to the
        // adapter; swapping the two calls would hand it null lists.
        preloadData();
        initializeExpandableAdapter();
        analyticsCherishFAQ();
        return rootView;
    }

    private void analyticsCherishFAQ() {

    }

    private void initializeView(View view) {
        // Kept in a field so initializeExpandableAdapter can set the adapter on it later in the
        // same onCreateView pass.
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
    }

    private void initializeExpandableAdapter() {

        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached to its activity.
        cherishFaqExpandableListAdapter = new CherishFaqExpandableListAdapter(getActivity(), listHeaderData, listDataChild);
        expandableListView.setAdapter(cherishFaqExpandableListAdapter);

    }

    private void preloadData() {
        // New collections are made on every call, so each time the view is recreated it gets fresh
        // lists rather than appending duplicates to old ones.
        listHeaderData = new ArrayList<>();
        listHeaderData.add("About the Program");
        listHeaderData.add("Health Miles");
        listHeaderData.add("Family ID");
        listHeaderData.add("Account Access");
        listDataChild = new HashMap<>();

        // Children of the first section, "About the Program"; each list's number matches one more
        // than the index of the header it is stored under at the end.
        ArrayList<CherishFaq> questionAnswer1 = new ArrayList<>();
        questionAnswer1.add(new CherishFaq("What is Alnenix Cherish?", "Alnenix Cherish is a flagship engagement program for its customers. It is a\n" +
                "registered entity of Alnenix medical, which aims to provide expert medical " +
                "service with a motto of HEAL. INSPIRE. ENGAGE."));

        questionAnswer1.add(new CherishFaq("What are the benefits of becoming a Alnenix Cherish programme member?",
                "Here are some benefits of becoming a member of Alnenix Cherish:\n" +
                        "Enjoy member-only exclusive offers and deals\n" +
                        "Earn Health Miles on every interaction with Alnenix. These Health Miles can be\n" +
                        "used to redeem Alnenix services amongst your family members using your family\n" +
                        "ID.\n" +
                        "As you progress through your Alnenix Cherish journey, you would also be entitled \n" +
                        "to dedicated Health Manager, who will be your one point of contact for you and\n" +
                        "your family’s health needs."));

        questionAnswer1.add(new CherishFaq("Who are referred to as members?", "Any customer availing Alnenix medical services with a valid Alnenix ID will be " +
                "considered as a member of Alnenix Cherish."));

        questionAnswer1.add(new CherishFaq("How can I join this program?", "Once a customer avails Alnenix service he/she is automatically enrolled to this " +
                "program."));

        questionAnswer1.add(new CherishFaq("What is a Alnenix ID?", "Every customer visiting Alnenix is assigned a unique ID called the Alnenix ID, which is used in all communications." +
                " This is sent to the registered email id and is used as login credential for the member website."));

        ArrayList<CherishFaq> questionAnswer2 = new ArrayList<>();
        questionAnswer2.add(new CherishFaq("What are Health miles?", "With Alnenix Cherish you can earn Health Miles for adhering to your treatment\n" +
                "plan, utilizing services from Alnenix and ensuring that you and your loved ones \n" +
                "lead a healthy life. You can also earn Health Miles for giving successful \n" +
                "referrals."));

        questionAnswer2.add(new CherishFaq("How can I view and utilize the Health miles?", "You may view your Health Miles by using your account on the patient portal \n" +
                "(http://portal.example) or the App. The Health miles can be redeemed as money in Alnenix wallet which can be used to pay for Alnenix services."));

        // The 200 stated here is the same minimum that CherishFragment checks before a redeem
        // amount is accepted.
        questionAnswer2.add(new CherishFaq("Is there any minimum redemption threshold?", "The minimum point criterion for redemption is 200 Health Miles."));

        questionAnswer2.add(new CherishFaq("Do I have to renew the membership or is there any renewal charge?", "The membership to this program is lifetime and there are no renewal charges.\n" +
                "The membership can only be cancelled on blacklisting of the customer."));

        ArrayList<CherishFaq> questionAnswer3 = new ArrayList<>();
        questionAnswer3.add(new CherishFaq("What is a Family ID?", "A family Id is a group ID which will be generated in the future linking all the \n" +
                "members of the Family. You will be informed when the ID is available for use."));

        questionAnswer3.add(new CherishFaq("How can I make use of the Family ID when it is made available?", "All members under a family ID will have a cumulative Health Miles balance \n" +
                "which is a sum of individual Health Miles. This can then be redeemed by any \n" +
                "family member, akin to an insurance floater cover."));

        questionAnswer3.add(new CherishFaq("How can I address any query related to the program?", "One can call up the help desk number 080 5550 1234 or write " +
                "to\u00a0help@support.example\u00a0to seek any help related to Alnenix Cherish."));

        ArrayList<CherishFaq> questionsAnswer4 = new ArrayList<>();
        questionsAnswer4.add(new CherishFaq("If I forget my password or patient ID, how can I retrieve it?", "You can retrieve them by clicking on “Can’t Login?” on the patient portal and sharing your Patient ID (in case of a forgotten password) or your mobile number (in case of a forgotten Patient ID). Your details will be sent to you via an Email / SMS.\n" +
                "For further assistance, please connect with the our Helpdesk at 080 5550 1234 " +
                "or email us at help@support.example"));

        questionsAnswer4.add(new CherishFaq("How can I change my password?", "On the home page, you can click on your profile name and select “Change Password”.\n" +
                "For further assistance, please connect with the our Helpdesk at 080 5550 1234 " +
                "or email us at help@support.example"));

        questionsAnswer4.add(new CherishFaq("What if I forget the Family ID?", "To help you recall your Family ID, we would suggest that you contact the our Helpdesk at 080 5550 1234 or email us at help@support.example"));


        // Keys are read back from listHeaderData by index, so a title edited above stays matched
        // with its questions: index 0 gets the first list, index 3 the fourth. Two equal titles
        // would make the later put overwrite the earlier list.
        listDataChild.put(listHeaderData.get(0), questionAnswer1);
        listDataChild.put(listHeaderData.get(1), questionAnswer2);
        listDataChild.put(listHeaderData.get(2), questionAnswer3);
        listDataChild.put(listHeaderData.get(3), questionsAnswer4);
    }


}
