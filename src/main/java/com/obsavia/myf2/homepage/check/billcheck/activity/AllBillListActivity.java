/*
 * Shows a contract's repayment plan as pages in a ViewPager, with a row of indicator points below
 * it. initViews reads the contract number from the intent. initListeners sets the layout and binds
 * the annotated views. initEvents registers the page listener and starts the fetch. When the fetch
 * returns, the callback splits the details into pages of nine, builds one point per page, enables
 * the first point and sets a DetailPagerAdapter. PageChangeListener then moves the enabled point
 * as pages change, so the views must be injected before initEvents runs.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.check.billcheck.adapter.DetailPagerAdapter;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactDetailBean;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.convenionsbanner.listener.PageStateListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import okhttp3.Call;

public class AllBillListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, PageStateListener {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    /**
     * Number of nine-entry pages, which is also the number of indicator points added to
     * pointLayout.
     */
    private int pageCount;
    /**
     * Index of the one point currently enabled; PageChangeListener disables it before enabling the
     * new one.
     */
    private int currentPageIndex;
    private String contractNo;
    @ViewInject(R.id.ll_points)
    private LinearLayout pointLayout;
    @ViewInject(R.id.scrollview)
    private ScrollView scrollView;
    private ArrayList details = new ArrayList<>();
    /**
     * Entries on the last page; 0 means the last page is full.
     */
    private int lastPageItemCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // May be null if the starting intent has no "contractNo" extra; it is sent as the query
        // parameter in loadContractDetail.
        contractNo = getIntent().getStringExtra("contractNo");
    }

    @Override
    public void initListeners() {
        // The layout and view injection happen here, so viewPager, pointLayout and scrollView stay
        // null until this method has run.
        setContentView(R.layout.activity_allbilllist);
        ViewUtils.inject(this);
        setupTitleBar("还款计划", false);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void initEvents() {
        // The pager is given the inner PageChangeListener, not this activity, so the activity's
        // own page callbacks below are not called by it.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        loadContractDetail();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {

        }
    }

    private void loadContractDetail() {
        // The dialog is dismissed on both paths: in onError and in handleResponse.
        showProgressDialog();
        OkHttpUtils.get()
                .url("/rest/contract/detail")
                .addParams("contractNo", contractNo)
                .build().execute(new JsonCallback<ContactDetailBean>(ContactDetailBean.class) {
            // A failed request only closes the dialog and shows no message.
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ContactDetailBean response, int id) {
                handleResponse(response, id);

            }

            public void handleResponse(ContactDetailBean response, int id) {
                dismissProgressDialog();
                super.onResponse(response, id);
                int state = response.getState();
                String showMessage = response.getShowMessage();
                if (response != null) {
                    ContactDetailBean.DataEntity data = response.getData();
                    if (response.getData() != null) {

                        details.addAll(response.getData().getDetails());

                        if (data != null) {

                            // one page shows 9 entries; one indicator point per page
                            int detailCount = response.getData().getDetails().size();
                            // For example, 20 details give a remainder of 2 and 20/9+1 = 3 pages,
                            // and 18 details give a remainder of 0 and 2 pages. With 0 details
                            // there are 0 pages and no points are added.
                            lastPageItemCount = detailCount % 9;
                            if (lastPageItemCount == 0)
                                pageCount = detailCount / 9;
                            else
                                pageCount = detailCount / 9 + 1;

                            // Old points are cleared so a repeated load does not add a second row.
                            pointLayout.removeAllViews();
                            for (int i = 0; i < pageCount; i++) {
                                View view = new View(activity);
                                view.setBackgroundResource(R.drawable.selector_point);
                                // A size of 15 by 16 with a left margin of 10; LayoutParams take
                                // these as pixels.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 16);
                                params.leftMargin = 10;
                                view.setLayoutParams(params);
                                // Each point starts disabled, and only the current page's point is
                                // enabled.
                                view.setEnabled(false);
                                pointLayout.addView(view);
                            }
                            // A single page, or none, hides the indicator row.
                            if (pageCount > 1) {
                                pointLayout.setVisibility(LinearLayout.VISIBLE);
                            } else {
                                pointLayout.setVisibility(LinearLayout.GONE);
                            }

                            currentPageIndex = 0;
                            if (pointLayout.getChildCount() > 0)
                                pointLayout.getChildAt(0).setEnabled(true);
                            details.addAll(response.getData().getDetails());
                            // The adapter is given the whole data entity, not the details list.
                            viewPager.setAdapter(new DetailPagerAdapter(data, AllBillListActivity.this));

                        }
                    } else {
                        // Shown when the response carries no data.
                        ToastUtils.showMessage(response.getShowMessage());
                    }

                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * These callbacks from the activity's own interfaces are empty; page changes are handled in
     * PageChangeListener.
     */
    @Override
    public void onPageStateChanged(int state) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Keeps the indicator row in step with the pager, relying on one point per page so a page
     * index is also a child index.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // The previous point must be turned off first, otherwise two points would show as
            // enabled.
            pointLayout.getChildAt(currentPageIndex).setEnabled(false);
            pointLayout.getChildAt(index).setEnabled(true);
            currentPageIndex = index;
        }
    }
}
