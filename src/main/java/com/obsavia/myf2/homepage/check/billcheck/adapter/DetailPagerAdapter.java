/*
 * Splits a contract's detail list into pages of nine rows. Each page is shown as a new ListView
 * built with the given context and driven by a RefundDetailAdapter holding that page's slice. The
 * adapter gets the empty list first and is notified after the slice is added. pageItems, pageList
 * and itemAdapter are overwritten per page and so describe only the last one built.
 */
package com.obsavia.myf2.homepage.check.billcheck.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obsavia.myf2.homepage.check.billcheck.bean.ContactDetailBean;

import java.util.ArrayList;

public class DetailPagerAdapter extends PagerAdapter {

    private ContactDetailBean.DataEntity data;
    private int remainder;
    private int pageCount;

    private ArrayList pageItems;
    private ListView pageList;
    private RefundDetailAdapter itemAdapter;

    private Context context;

    public DetailPagerAdapter(ContactDetailBean.DataEntity data, Context context) {
        this.data = data;
        this.context = context;

    }

    @Override
    public int getCount() {
        // Requires non-null data. Null details give 0 pages; otherwise the count is the ceiling of
        // size / 9, so 19 details give 3.
        if (data.getDetails() == null) {
            return 0;
        }
        remainder = data.getDetails().size() % 9;
        if (remainder == 0) {
            pageCount = data.getDetails().size() / 9 ;
        } else {
            pageCount = (data.getDetails().size() / 9) + 1;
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
        pageList = new ListView(context);
        itemAdapter = new RefundDetailAdapter(context);
        itemAdapter.setItems(pageItems);
        pageList.setAdapter(itemAdapter);
        container.addView(pageList);
        // Indexes past the end of the list are skipped, so page 2 of 19 details holds index 18
        // alone.
        for (int i=0; i <9; i++){
            if (position * 9 + i < data.getDetails().size()){
                pageItems.add(data.getDetails().get(position * 9 + i));
            }
        }
        itemAdapter.notifyDataSetChanged();
        return pageList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
