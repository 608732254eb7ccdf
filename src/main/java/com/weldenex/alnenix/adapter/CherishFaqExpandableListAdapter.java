package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldenex.alnenix.pojo.CherishFaq;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FAQ groups in the order of the header list; each group's children are the question-and-answer
 * pairs stored under that header text.
 */
public class CherishFaqExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<String> headers;
    private final HashMap<String, ArrayList<CherishFaq>> children;

    public CherishFaqExpandableListAdapter(Context context, ArrayList<String> headers,
                                           HashMap<String, ArrayList<CherishFaq>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<CherishFaq> faqs = children.get(headers.get(groupPosition));
        return faqs == null ? 0 : faqs.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public CherishFaq getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        CherishFaq faq = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(faq.getQuestion());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(faq.getAnswer());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
