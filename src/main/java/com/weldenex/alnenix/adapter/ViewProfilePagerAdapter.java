/*
 * Turns a list of users into pager pages, one ViewProfileFragment per position, each given that
 * user's profile fields as string arguments. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged makes the pager destroy its pages and rebuild them from the list.
 */
package com.weldenex.alnenix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.weldenex.alnenix.fragment.ViewProfileFragment;
import com.weldenex.alnenix.pojo.User;

import java.util.ArrayList;

public class ViewProfilePagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "ViewProfilePagerAdapter";
    private ArrayList<User> userArrayList = new ArrayList<>();

    public ViewProfilePagerAdapter(FragmentManager fm, ArrayList<User> userArrayList) {
       super(fm);
       // Stores the caller's list itself, replacing the empty initial one, so edits to it followed
       // by notifyDataSetChanged show up in the pager.
       this.userArrayList = userArrayList;
    }

    @Override
    public Fragment getItem(int position) {

        ViewProfileFragment viewProfileFragment;
        viewProfileFragment = new ViewProfileFragment();
        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("patientId",userArrayList.get(position).getPatientid());
        bundle.putString("patientRelation",userArrayList.get(position).getRelation());
        bundle.putString("patientName",userArrayList.get(position).getName());
        bundle.putString("patientEmail",userArrayList.get(position).getEmail());
        bundle.putString("patientPhone",userArrayList.get(position).getPhone());
        bundle.putString("patientGender",userArrayList.get(position).getGender());
        // Age is turned into a string with String.valueOf, e.g. 34 becomes "34", because every
        // argument here is passed as a string.
        bundle.putString("patientAge",String.valueOf(userArrayList.get(position).getAge()));
        bundle.putString("patientImage",userArrayList.get(position).getProfilePic());


        Log.v(TAG, "image url : "+userArrayList.get(position).getProfilePic());

        viewProfileFragment.setArguments(bundle);
        return viewProfileFragment;
    }

    @Override
    public int getCount() {
        return userArrayList.size();
    }


    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone, so a data change always rebuilds all pages instead of
        // reusing them.
        return POSITION_NONE;
    }


}
