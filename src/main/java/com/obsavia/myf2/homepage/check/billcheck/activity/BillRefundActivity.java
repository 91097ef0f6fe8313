/*
 * Shows the user's repayable contracts and the current-period totals, each loaded from its own
 * REST endpoint once initAdapter runs. The paged contract request fills the contracts list behind
 * RefundListAdapter, and the amount request fills the two total fields. pageNo decides whether a
 * response replaces or extends that list, so onRefresh resets it to 1 and onLoadMore advances it
 * before reloading. Tapping a contract that is not paid off opens BillListActivity with its
 * number, state and entity. Every restart reloads page 1 and the totals.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.check.billcheck.adapter.RefundListAdapter;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactCurrentModel;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactListBean;
import com.obsavia.myf2.utils.NumberFormatUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.xlistview.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import okhttp3.Call;

public class BillRefundActivity extends BaseActivity implements XListView.OnRefreshLoadListener {


    @ViewInject(R.id.month_shouldpay)
    private TextView monthShouldPay;
    @ViewInject(R.id.have_refunded)
    private TextView haveRefunded;
    @ViewInject(R.id.list)
    private XListView contractList;
    @ViewInject(R.id.error_view)
    private View errorView;
    @ViewInject(R.id.ok)
    private Button okButton;
    @ViewInject(R.id.all_linear)
    private LinearLayout allLinear;
    @ViewInject(R.id.empty_view)
    private LinearLayout emptyView;
    /**
     * The 1-based page sent to /rest/contracts/valid. When it is 1, the response clears contracts
     * before adding its items; higher pages append to what is already there.
     */
    private int pageNo = 1;
    private RefundListAdapter contractAdapter;
    /**
     * Passed to contractAdapter through setItems; each response clears or extends it and then
     * calls notifyDataSetChanged. The click handler reads the tapped contract from it.
     */
    private ArrayList contracts;
    private String contractNo;
    private String loanState;
    /**
     * Set in initData and read by reportPageStayDuration. hasTrackedDetail limits that report to
     * the first detail tap of this activity instance.
     */
    private long pageStartTime;
    private boolean hasTrackedDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_billrefund);
        ViewUtils.inject(this);

        setupTitleBar("账务还款", true);
        pageStartTime = System.currentTimeMillis();
        TCAgent.onPageStart(this, "账务还款页面");
    }

    @Override
    public void initViews() {
        contractList.setXListViewListener(this);
        // Both pull gestures are switched off here, so paging in this class is driven only from
        // onRestart.
        contractList.setPullRefreshEnable(false);
        contractList.setPullLoadEnable(false);

        // okButton first routes to onClickEvent, which does nothing; a failed list load replaces
        // this listener with one that calls loadContracts again.
        okButton.setOnClickListener(this);
        initAdapter();
        contractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("BillRefundActivity", "item click");
                if (contracts != null) {
                    // The row position is shifted down by one before indexing contracts, so
                    // position 1 reads contracts.get(0).
                    ContactListBean.DataEntity.ItemsEntity itemEntity = (ContactListBean.DataEntity.ItemsEntity) contracts.get(position - 1);
                    contractNo = itemEntity.getContractNo();
                    loanState = itemEntity.getLoanState();

                    // Contracts whose loanState is PAYOFF open nothing; the tapped row is made
                    // unclickable instead.
                    if (itemEntity.getLoanState().equals("PAYOFF")) {
                        view.setClickable(false);
                    } else {
                            //收集统计数据
                            TCAgent.onEvent(BillRefundActivity.this, "账务还款页面", "查看合同详情");
                            if (!hasTrackedDetail) {
                                reportPageStayDuration(BillRefundActivity.this, pageStartTime, "账务还款页面");
                                hasTrackedDetail = true;
                            }

                        // contractNo and loanState are also kept in fields before being passed on.
                        // The state travels under the extra key contactState.
                        Intent intent = new Intent(BillRefundActivity.this, BillListActivity.class);
                        intent.putExtra("contractNo", contractNo);
                        intent.putExtra("contactState", loanState);
                        intent.putExtra("itemEntity",itemEntity);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initAdapter() {
        contractAdapter = new RefundListAdapter(this);
        contracts = new ArrayList();
        contractList.setAdapter(contractAdapter);
        contractAdapter.setItems(contracts);
        // The list is requested first and the amounts second. Each request shows the progress
        // dialog and dismisses it in its own response or error path.
        loadContracts();
        loadAmount();
    }

    /**
     * 合同统计接口
     */
    private void loadAmount() {
        showProgressDialog();
        OkHttpUtils.get().url("/rest/contracts/amount").build().execute(new JsonCallback(ContactCurrentModel.class) {
            @Override
            public void onResponse(Object response, int id) {
                showAmount((ContactCurrentModel) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                dismissProgressDialog();
            }

            public void showAmount(ContactCurrentModel response, int id) {
                dismissProgressDialog();
                // The base JsonCallback response handling still runs, but only after the dialog is
                // gone.
                super.onResponse(response, id);
                if (response != null) {
                    if (response.getData() != null) {
                        String currentRepayAmount = response.getData().getCurrentRepayAmount();
                        String overdueAmount = response.getData().getOverdueAmount();
                        // An empty amount leaves the previous text in place. The overdue amount is
                        // written into haveRefunded, and both values go through formatTwoDecimals.
                        if (!TextUtils.isEmpty(currentRepayAmount)) {
                            monthShouldPay.setText(NumberFormatUtils.formatTwoDecimals(currentRepayAmount));
                        }
                        if (!TextUtils.isEmpty(overdueAmount)) {
                            haveRefunded.setText(NumberFormatUtils.formatTwoDecimals(overdueAmount));
                        }
                    } else {
                        // When data is missing, the model's message is toasted instead of updating
                        // the totals.
                        ToastUtils.showMessage(response.getshowMessage());
                    }

                }

            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {
    }

    private void loadContracts() {
        showProgressDialog();
        // Page size is fixed at 10, and both numbers are sent as strings.
        OkHttpUtils.get().url("/rest/contracts/valid").addParams("pageNo", pageNo + "").addParams("pageSize", 10 + "").build().execute(new JsonCallback(ContactListBean.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleContracts((ContactListBean) response, id);

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                // A failed request hides the list behind the error view until a retry succeeds.
                errorView.setVisibility(View.VISIBLE);
                contractList.setVisibility(View.GONE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadContracts();
                    }
                });
            }

            public void handleContracts(ContactListBean response, int id) {
                dismissProgressDialog();
                super.onResponse(response, id);
                // Any response first puts the list back in front of the error view, before its
                // state is checked.
                errorView.setVisibility(View.GONE);
                contractList.setVisibility(View.VISIBLE);
                if (response != null) {
                    int state = response.getState();
                    // State 0 means success. A success with null data is shown as the empty view.
                    if (state == 0) {
                        ContactListBean.DataEntity data = response.getData();
                        if (data == null) {
                            allLinear.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            allLinear.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                            if (pageNo == 1) {
                                contracts.clear();
                            }

                            if (response.getData().getItems() != null) {
                                // A null first item is treated as a bad payload: the error view
                                // comes back and nothing is added to contracts.
                                if (response.getData().getItems().size() > 0 && response.getData().getItems().get(0) == null) {
                                    errorView.setVisibility(View.VISIBLE);
                                    contractList.setVisibility(View.GONE);
                                } else {
                                    contracts.addAll(response.getData().getItems());
                                    contractAdapter.notifyDataSetChanged();
                                    // An empty items list switches to the empty view whatever the
                                    // page number. The adapter is still notified first.
                                    if (response.getData().getItems().size() == 0) {
                                        allLinear.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else {
                        // For a non-zero state, the views change only when there is a message to
                        // toast; with no message, the previous layout stays.
                        if (!TextUtils.isEmpty(response.getShowMessage())) {
                            ToastUtils.showMessage(response.getShowMessage());
                            allLinear.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        pageNo = 1;
        loadContracts();
    }

    @Override
    public void onLoadMore() {
        // Because pageNo is above 1 after this step, handleContracts skips the clear and appends
        // the new page.
        pageNo++;
        loadContracts();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a repayment: page 1 and the totals again, so they show the new state.
        onRefresh();
        loadAmount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page timing started by onPageStart in initData.
        TCAgent.onPageEnd(this, "账务还款页面");
    }
}
