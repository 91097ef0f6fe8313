/*
 * Lists the user's contracts for repayment date changes and sends a PERMITTED one to
 * ChangeDateActivity. Each onResume calls loadContracts, which GETs the list and switches between
 * the list layout and the empty layout; it stores the data in contractData and fills the adapter
 * through showContracts. The adapter built in initListeners renders each row. It greys the
 * repayment-date label and chooses the description, divider colour and overdue icon from
 * alterState, using message templates cached in initViews. Item clicks read contractData by
 * position, so it has to match what the adapter holds.
 */
package com.obsavia.myf2.usercenter.adjustdate;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.HolderListAdapter;
import com.obsavia.myf2.framework.adapter.ViewHolder;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.home.bean.MessageConfigInfo;
import com.obsavia.myf2.usercenter.bean.OrderListInfoToAdjustDate;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.MessageDialog;

import okhttp3.Call;

/**
 * 可修改还款日的 订单列表
 */
public class OrderListToChangeDateActivity extends BaseActivity {
    private ListView listView;
    /**
     * Created in initListeners and filled only by showContracts, which replaces all items on each
     * load.
     */
    private HolderListAdapter<OrderListInfoToAdjustDate.DataBean.ItemsBean> adapter;
    private RelativeLayout emptyLayout;
    private RelativeLayout orderListLayout;
    /**
     * Set only when a load returns state 0 with at least one item; an empty or failed load keeps
     * the previous value.
     */
    private OrderListInfoToAdjustDate.DataBean contractData;
    private TextView payBagButton;
    /**
     * Message templates read once in initViews from dataCenter. When this is null, bindViewHolder
     * skips the description, the divider colour and the icon.
     */
    private MessageConfigInfo.DataBean messageConfigInfo;

    @Override
    public void initData() {
        setContentView(R.layout.activity_orderlist_tochangedate);
        setupTitleBar("修改还款日", true);
    }

    @Override
    public void initViews() {
        // 1.需要绑定一个空页面
        orderListLayout = (RelativeLayout) findViewById(R.id.rl_orderlist);
        payBagButton = (TextView) findViewById(R.id.tv_paybag);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        listView = (ListView) findViewById(R.id.lv);

        // 2.取出消息配置信息
        messageConfigInfo = dataCenter.getMessageConfig();
    }

    @Override
    public void initListeners() {
        initAdapter();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume also refreshes the rows when the user comes back from
        // ChangeDateActivity or AdjustSuccessActivity.
        super.onResume();
        // 加载数据
        loadContracts();
    }

    @Override
    public void initEvents() {
        // Opens a MessageDialog describing the flexible repayment bag only when the message config
        // is present; otherwise the tap does nothing.
        payBagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageConfig != null) {
                    MessageDialog messageDialog = new MessageDialog(OrderListToChangeDateActivity.this);
                    messageDialog.setTitle("灵活还款包有以下服务");
                    messageDialog.setContent(messageConfig.myf_pay_bag_flexible_content);
                    messageDialog.show();
                }
            }
        });


        // 条目的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes contractData.items, the same list that showContracts put
                // into the adapter. Only PERMITTED rows open the change screen; taps on rows in
                // any other state are ignored.
                if ("PERMITTED".equals(contractData.items.get(position).alterState)) {
                    // 只有状态是PERMITTED 才能进入修改还款日界面
                    Intent intent = new Intent(OrderListToChangeDateActivity.this, ChangeDateActivity.class);
                    // The ItemsBean travels as a Serializable extra under the key that
                    // ChangeDateActivity reads back in initViews.
                    intent.putExtra("adjustable_contract", contractData.items.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 加载合同订单数据
     */
    private void loadContracts() {
        // Shown before the request; every callback path dismisses it.
        showProgressDialog();
        OkHttpUtils
                .get()
                .url("/rest/contracts/flexiblePaymentBag")
                .build()
                .execute(new JsonCallback(OrderListInfoToAdjustDate.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((OrderListInfoToAdjustDate) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors only hide the progress dialog and leave both layouts as they
                        // were.
                        dismissProgressDialog();
                    }

                    public void handleResponse(OrderListInfoToAdjustDate orderListInfoToAdjustDate, int id) {
                        dismissProgressDialog();
                        if (orderListInfoToAdjustDate != null) {
                            if (orderListInfoToAdjustDate.state == 0) {
                                // State 0 with items shows the list and replaces its rows. State 0
                                // with no items hides the list and shows the empty layout.
                                if (orderListInfoToAdjustDate.data.items.size() > 0) {
                                    // 有合同，正常展示订单
                                    orderListLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);

                                    contractData = orderListInfoToAdjustDate.data;
                                    // 展示合同数据
                                    showContracts(contractData);
                                } else {
                                    orderListLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // 显示空页
                                emptyLayout.setVisibility(View.VISIBLE);
                                // A non-zero state shows the empty layout and toasts showMessage
                                // only when it is non-empty.
                                if (!TextUtils.isEmpty(orderListInfoToAdjustDate.showMessage)) {
                                    ToastUtils.showMessage(orderListInfoToAdjustDate.showMessage);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 显示合同
     *
     * @param data
     */
    protected void showContracts(OrderListInfoToAdjustDate.DataBean data) {
        // A null item list leaves the adapter and the empty layout untouched. An empty list shows
        // the empty layout but keeps the old rows in the adapter.
        if (data.items != null) {
            if (data.items.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);

                // Clearing first makes each load replace the rows rather than append to them.
                adapter.clearItems();
                adapter.addItems(data.items);
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new HolderListAdapter<OrderListInfoToAdjustDate.DataBean.ItemsBean>(OrderListToChangeDateActivity.this, R.layout.lv_item_orderlist_tochangedate) {
            @Override
            protected void bindViewHolder(ViewHolder viewHolder, OrderListInfoToAdjustDate.DataBean.ItemsBean itemsBean) {
                // 找出控件
                TextView contractId = viewHolder.findView(R.id.tv_contract_id);// 合同编号
                TextView amountPerStage = viewHolder.findView(R.id.tv_amount_perstage);// 每期应还
                TextView repaymentDate = viewHolder.findView(R.id.tv_repayment_date);// 还款日期
                TextView contractStatus = viewHolder.findView(R.id.tv_contract_status);// 合同状态
                TextView contractDescription = viewHolder.findView(R.id.tv_contract_des);// 合同描述
                View dividerView = viewHolder.findView(R.id.divider_line);// 分割线
                ImageView overdueIcon = viewHolder.findView(R.id.iv_overdue);

                // 设置内容
                contractId.setText(String.format("合同编号：%s", itemsBean.contractNo));
                amountPerStage.setText(String.format("每期应还:%s", itemsBean.monthlyPayment));
                // The font tags render the label light grey and the amount dark grey.
                amountPerStage.setText(Html.fromHtml("<font color='#999999'>每期应还：</font><font color='#333333'>" + itemsBean.monthlyPayment + "</font>"));
                // highlightLabel then greys the label part of this text, up to the full-width
                // colon.
                repaymentDate.setText(String.format("还款日期：%s", itemsBean.nextRepayDate));

                // 设置还款日期标签的颜色
                highlightLabel(repaymentDate);

                // 根据修改日状态来显示内容 alterState
                if (messageConfigInfo != null && messageConfigInfo.messages != null && !TextUtils.isEmpty(itemsBean.alterState)) {
                    String baseContent = "";
                    String text = "";
                    String color = "";
                    switch (itemsBean.alterState) {
                        // Only OVERDUE shows the overdue icon and a red divider; each other listed
                        // state hides the icon.
                        case "OVERDUE": // 逾期状态
                            text = messageConfigInfo.messages.myf_change_repay_date_tip5;
                            overdueIcon.setVisibility(View.VISIBLE);
                            color = "#ff5353";// 红色
                            break;
                        case "WAITING": // 未到还款日
                            baseContent = messageConfigInfo.messages.myf_change_repay_date_tip2;
                            if (!TextUtils.isEmpty(baseContent)) {
                                // Every "X" in the template is replaced by restUpdateTerms. For
                                // example, a template containing one X with restUpdateTerms "2"
                                // shows "2" in its place.
                                text = baseContent.replace("X", itemsBean.restUpdateTerms);
                            } else {
                                text = "";
                            }
                            overdueIcon.setVisibility(View.GONE);
                            color = "#a5aeb3";// 灰色
                            break;
                        case "ADJUSTED":// 已完成调整
                            baseContent = messageConfigInfo.messages.myf_change_repay_date_tip1;
                            if (!TextUtils.isEmpty(baseContent)) {
                                text = baseContent.replace("X", itemsBean.restUpdateTerms);
                            } else {
                                text = "";
                            }
                            overdueIcon.setVisibility(View.GONE);
                            color = "#a5aeb3";
                            break;
                        case "TODAY": // 今天是还款日
                            text = messageConfigInfo.messages.myf_change_repay_date_tip3;
                            overdueIcon.setVisibility(View.GONE);
                            color = "#a5aeb3";// 灰色
                            break;
                        case "PERMITTED": // 许可修改状态
                            // PERMITTED shows no text and a green divider, and it is the only
                            // state whose rows open ChangeDateActivity on tap.
                            text = "";
                            overdueIcon.setVisibility(View.GONE);
                            color = "#3dbe85";// 绿色
                            break;
                        case "FINAL_ADJUSTED":// 完成最后一次调整 不能再修改
                            text = messageConfigInfo.messages.myf_change_repay_date_tip4;
                            overdueIcon.setVisibility(View.GONE);
                            color = "#a5aeb3";// 灰色
                            break;
                        // An unlisted state leaves color empty, so the divider and overdue icon
                        // keep their earlier look, while the description is cleared to "".
                        default:
                            break;
                    }

                    // color is empty only for unlisted states, which skip the divider update.
                    if (!TextUtils.isEmpty(color)) {
                        dividerView.setBackgroundColor(Color.parseColor(color));
                    }
                    contractDescription.setText(text);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 特征字段高亮 需要动态取到字符串的起始索引
     *
     * @param textView
     */
    protected void highlightLabel(TextView textView) {
        // Greys everything up to and including the first full-width colon "：". For "还款日期："
        // followed by a date, indexOf returns 4 and the span covers 0–5. With no such colon,
        // indexOf gives -1 and the span has zero length.
        String string = textView.getText().toString().trim();
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, string.indexOf("：") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    @Override
    public void onClickEvent(View v) {

    }
}
