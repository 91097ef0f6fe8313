/*
 * Shows a paged list of application records that it fetches with GET from one of two endpoints,
 * chosen by applyType. initData builds a fresh records list and adapter and sends the first
 * request. Each callback hides the loading dialog and appends the returned items to the list that
 * the adapter shares; page 1 clears the list first. On failure the normal view is swapped for the
 * error view, and its button is rewired to repeat the request that failed. pageNo is the one
 * paging state, and both loaders and the refresh and load-more handlers all use it.
 */
package com.obsavia.myf2.homepage.check.applycheck.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.check.applycheck.adapter.ApplyValidAdapter;
import com.obsavia.myf2.homepage.check.applycheck.bean.ApplyValidBean;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.LoadingDialog;
import com.obsavia.myf2.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

public class ApplyListFragment extends BaseFragment implements XListView.OnRefreshLoadListener {

    /**
     * One-based page number sent as the pageNo parameter; onRefresh resets it to 1 and onLoadMore
     * raises it by one.
     */
    private int pageNo = 1;
    private String applyType;
    private XListView listView;
    private ApplyValidAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so items are changed in place and
     * notifyDataSetChanged then redraws the rows.
     */
    private ArrayList records;
    private LinearLayout normalView;
    private LinearLayout emptyView;
    private View errorView;
    private Button okButton;
    private LoadingDialog loadingDialog;

    // "0" loads the valid records, "1" loads all records
    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_validapply, null);
        listView = (XListView) view.findViewById(R.id.apply_list);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        // The list shows emptyView on its own whenever the adapter holds no rows.
        listView.setEmptyView(emptyView);
        errorView = view.findViewById(R.id.error_view);
        okButton = (Button) view.findViewById(R.id.ok);
        normalView = (LinearLayout) view.findViewById(R.id.normal_linear);
        // Each onError replaces this listener with one that repeats the request that failed.
        okButton.setOnClickListener(this);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initData();
    }

    /**
     * Each call makes a new list and adapter, so rows from earlier loads are dropped. If applyType
     * is null, empty, or a value other than "0" or "1", no request is sent and the list stays
     * empty.
     */
    public void initData() {
        records = new ArrayList();
        adapter = new ApplyValidAdapter(activity);
        adapter.setItems(records);
        listView.setAdapter(adapter);
        if (TextUtils.isEmpty(applyType)) return;
        if (applyType.equals("0")) {
            loadValidRecords();
        } else if (applyType.equals("1")) {
            loadAllRecords();
        }
    }

    private void loadAllRecords() {
        showLoading();
        // The page size is fixed at 10, and only pageNo changes between requests.
        OkHttpUtils.get().url("/rest/apply/records/all").addParams("pageNo", pageNo + "")
                .addParams("pageSize", "10").build().execute(new JsonCallback(ApplyValidBean.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleRecordsResponse((ApplyValidBean) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                normalView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                // The button is rebound on every failure, so a retry always repeats this
                // all-records request.
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadAllRecords();
                    }
                });
            }
            public void handleRecordsResponse(ApplyValidBean response, int id) {
                hideLoading();
                super.onResponse(response, id);
                // This handler restores the normal view before checking for null, while the
                // valid-records handler does so only for a non-null response.
                normalView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);

                if (response != null) {
                    if (response.getData() != null) {

                        // Page 1 replaces the rows and later pages add to them: after a refresh
                        // with pageNo at 1 the list holds only the new items, and after one
                        // onLoadMore (pageNo 2) the next items are added below them.
                        if (pageNo == 1) {
                            records.clear();
                        }
                        records.addAll(response.getData().getItems());
                        adapter.notifyDataSetChanged();
                        // Of the two loaders, only this one ends the list's refresh and load-more
                        // states and updates the stored refresh time.
                        updateRefreshTime();
                    } else {
                        ToastUtils.showMessage(response.getshowMessage());
                    }
                }
            }
        });
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void onRefresh() {
        // Resets to the first page and always reloads the valid records, whatever applyType is set
        // to.
        pageNo = 1;
        loadValidRecords();
    }

    private void loadValidRecords() {
        showLoading();
        OkHttpUtils.get().url("/rest/apply/records/valid").addParams("pageNo", pageNo + "")
                .addParams("pageSize", "10").build().execute(new JsonCallback(ApplyValidBean.class) {
                @Override
                public void onResponse(Object response, int id) {
                    handleRecordsResponse((ApplyValidBean) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoading();
                    normalView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    // The button is rebound so that a retry repeats the valid-records request.
                    okButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadValidRecords();
                        }
                    });
                }
                public void handleRecordsResponse(ApplyValidBean response, int id) {
                    hideLoading();
                    super.onResponse(response, id);
                    // With a null response the views stay as they were, so an error view that is
                    // showing stays visible.
                    if (response != null) {
                        normalView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        if (response.getData() != null) {
                            if (pageNo == 1) {
                                records.clear();
                            }
                            records.addAll(response.getData().getItems());
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showMessage(response.getshowMessage());
                        }
                    }
                }
            });
    }
    @Override
    public void onLoadMore() {
        // The counter is raised before the request, so from page 1 this asks for page 2 of the
        // valid records and appends it.
        pageNo += 1;
        loadValidRecords();
    }
    /**
     * Shows the time of the previous refresh, then stores the current time for the next one. If no
     * time has been stored yet, the current time is saved first, so the first refresh shows its
     * own time. For example, with "A" stored, the list shows A and "A" is then overwritten with
     * now.
     */
    private void updateRefreshTime() {
        listView.stopRefresh();
        listView.stopLoadMore();
        if(TextUtils.isEmpty(AppPreferences.getInstance().getRefreshTime())){
            // The same pattern is used below, so stored and shown times share one format.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = dateFormat.format(new Date());
            AppPreferences.getInstance().setRefreshTime(date);
        }
        // show the previous refresh time, then store the current one
        String refreshTime = AppPreferences.getInstance().getRefreshTime();
        listView.setRefreshTime(refreshTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date());
        AppPreferences.getInstance().setRefreshTime(date);
    }
    @Override
    public void showLoading() {
        // The dialog is created lazily; because hideLoading clears the field, the next call
        // creates a new dialog.
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public LoadingDialog createLoadingDialog() {
        // Returns the existing dialog if there is one, so showLoading never makes two at once.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        return loadingDialog;
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Cleared only after a dialog that was showing is dismissed; a dialog that exists but
            // is hidden is kept.
            loadingDialog = null;
        }
    }
}
