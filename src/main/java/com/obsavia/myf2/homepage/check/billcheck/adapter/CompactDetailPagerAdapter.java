/*
 * Splits a contract's detail list into pages of six rows for a ViewPager. Each page is a new
 * ListView, built with the application instance, whose RefundListAdapter2 is given an empty list
 * that is then filled with that page's slice. pageItems, pageList and itemAdapter are replaced on
 * every instantiateItem, so they only refer to the most recently built page.
 */
package com.obsavia.myf2.homepage.check.billcheck.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obsavia.myf2.application.SoftApplication;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactDetailBean;

import java.util.ArrayList;

public class CompactDetailPagerAdapter extends PagerAdapter {


    private ContactDetailBean.DataEntity data;
    private int remainder;
    private int pageCount;

    private ArrayList pageItems;
    private ListView pageList;
    private RefundListAdapter2 itemAdapter;


    private Context context;

    public CompactDetailPagerAdapter(ContactDetailBean.DataEntity data, Context context) {
        this.data = data;
        this.context = context;

    }

    @Override
    public int getCount() {
        // data must be non-null. Null details give 0 pages; otherwise the count is the ceiling of
        // size / 6, so 13 details give 3.
        if (data.getDetails() == null) {
            return 0;
        }
        remainder = data.getDetails().size() % 6;
        if (remainder == 0) {
            pageCount = data.getDetails().size() / 6;
        } else {
            pageCount = (data.getDetails().size() / 6) + 1;
        }

        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pageItems = new ArrayList();
        pageList = new ListView(SoftApplication.instance);
        itemAdapter = new RefundListAdapter2(context);
        itemAdapter.setItems(pageItems);
        pageList.setAdapter(itemAdapter);
        container.addView(pageList);
        // Copies only those of indexes position*6 to position*6+5 that exist: page 2 of 13 details
        // gets index 12 alone.
        for (int i = 0; i < 6; i++) {
            if (position * 6 + i < data.getDetails().size()) {
                pageItems.add(data.getDetails().get(position * 6 + i));
            }
        }
        // The list was handed to the adapter before it was filled, so this call makes the ListView
        // show the added rows.
        itemAdapter.notifyDataSetChanged();

        return pageList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
