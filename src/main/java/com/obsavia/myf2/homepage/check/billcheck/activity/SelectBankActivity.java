/*
 * Lets the user pick a bank card to repay with. On each resume it fetches the user's cards from
 * /rest/user/bankcards. The card whose bankCardState is "1" is shown in a fixed header and removed
 * from the list, and the remaining cards are bound to a list adapter. Tapping a row copies that
 * card into a DefaultBankCardInfo.DataBean, hands it back as the "bankInfo" extra with RESULT_OK
 * and finishes. The add-card row opens AddNewBankActivity and forwards the isFromRefund flag. Page
 * start, page end and stay duration are reported through TCAgent.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.HolderListAdapter;
import com.obsavia.myf2.framework.adapter.ViewHolder;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.check.billcheck.bean.BankCardInfo;
import com.obsavia.myf2.homepage.check.billcheck.bean.DefaultBankCardInfo;
import com.obsavia.myf2.utils.MaskUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.ListViewForScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class SelectBankActivity extends BaseActivity {

    @ViewInject(R.id.rl_add)
    private RelativeLayout addBankLayout;//添加新卡
    @ViewInject(R.id.bank_list)
    private ListViewForScrollView bankListView;

    /**
     * Cards from the last successful load, with the default card already removed when the adapter
     * is built; the item click handler reads rows from this list.
     */
    private List<BankCardInfo.DataBean> bankCards;
    private HolderListAdapter<BankCardInfo.DataBean> adapter;
    @ViewInject(R.id.default_bank_item)
    private RelativeLayout defaultBankItem;
    @ViewInject(R.id.bank_name)
    private TextView defaultBankName;
    @ViewInject(R.id.bank_type)
    private TextView defaultBankType;
    @ViewInject(R.id.tv_bankid)
    private TextView defaultBankId;
    @ViewInject(R.id.default_showmessage)
    private TextView message;
    @ViewInject(R.id.bank_icon)
    private ImageView defaultBankIcon;
    /**
     * Read from the launching intent; it decides whether the add-card screen is started for a
     * result, and it is forwarded to that screen.
     */
    private boolean isFromRefund;
    /**
     * Makes the stay duration go out at most once per activity instance, even though onPause can
     * run many times.
     */
    private boolean statisticsSent;
    private long pageStartTime;
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static Activity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
    }

    @Override
    public void initData() {
        // The layout must be inflated before ViewUtils.inject, which resolves the @ViewInject ids
        // against the views it contains.
        setContentView(R.layout.activity_selectbank);
        setupTitleBar("更换银行卡",false);
        ViewUtils.inject(this);
        TCAgent.onPageStart(this,"更换银行卡");
        // Start time used for the stay duration reported from onPause.
        pageStartTime=System.currentTimeMillis();
    }
    @Override
    public void initViews() {
        message.setText("您本次还款的银行卡为");
        //获取跳转所带的数据
        isFromRefund = getIntent().getBooleanExtra("isFromRefund",false);
        // The activity itself is the listener; onClickEvent dispatches on the view id, and rl_add
        // is this layout's id.
        addBankLayout.setOnClickListener(this);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initEvents() {
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // bankCards is the list handed to the adapter after the default card was stripped,
                // so the position is read from that same trimmed list.
                BankCardInfo.DataBean bank = bankCards.get(position);
                // Only the id, mobile, number, type, code and name are copied; idNo, bankState and
                // bankCardState are not passed back.
                DefaultBankCardInfo.DataBean defaultBankCardInfo = new DefaultBankCardInfo.DataBean();
                defaultBankCardInfo.bankCardId = bank.bankCardId;
                defaultBankCardInfo.bankCardMobile = bank.bankCardMobile;
                defaultBankCardInfo.bankCardNo = bank.bankCardNo;
                defaultBankCardInfo.bankCardType = bank.bankCardType;
                defaultBankCardInfo.bankCode = bank.bankCode;
                defaultBankCardInfo.bankName = bank.bankName;
                Intent intent = new Intent();
                intent.putExtra("bankInfo",defaultBankCardInfo);
                // The caller receives the chosen card under the "bankInfo" key, and finishing
                // returns control to it.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from AddNewBankActivity;
        // each load also rebuilds the adapter.
        loadBankCards();
    }

    private void loadBankCards() {
        // Both the error path and the response path dismiss this dialog.
        showProgressDialog();
        OkHttpUtils.get().url("/rest/user/bankcards").build().execute(new JsonCallback(BankCardInfo.class) {
            @Override
            public void onResponse(Object response, int id) {
                // The result is cast to BankCardInfo, the class given to JsonCallback.
                handleResponse((BankCardInfo) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
            }

            public void handleResponse(BankCardInfo response, int id) {
                dismissProgressDialog();
                super.onResponse(response, id);
                if (response != null) {
                    // Only state 0 fills the screen. Any other state shows showMessage as a toast
                    // when it is non-empty. A null response does nothing beyond closing the
                    // dialog.
                    if (response.state == 0) {
                        bankCards = response.data;
                        for (BankCardInfo.DataBean bankCard : bankCards) {
                            // A card with bankCardState "1" fills the header. If several cards
                            // match, each later one overwrites the name, type and number, while
                            // the icon and background change only when its prefix is known.
                            if(bankCard.bankCardState.equals("1")){
                                defaultBankItem.setVisibility(View.VISIBLE);
                                defaultBankName.setText(bankCard.bankName);
                                // Type "1" shows the debit-card label and any other non-empty
                                // value shows the credit-card label; an empty type leaves the text
                                // as it was.
                                if (!TextUtils.isEmpty(bankCard.bankCardType)) {
                                    if (bankCard.bankCardType.equals("1")) {
                                        defaultBankType.setText("储蓄卡");
                                    } else {
                                        defaultBankType.setText("信用卡");
                                    }
                                }
                                if (!TextUtils.isEmpty(bankCard.bankCardNo)) {
                                    defaultBankId.setText(MaskUtils.maskTail(bankCard.bankCardNo));
                                }
                                String bankCodeStr = bankCard.bankCode;
                                if (!TextUtils.isEmpty(bankCard.bankCode)) {
                                    // Only the first four characters of bankCode choose the icon
                                    // from application.bankIconMap and the header background. For
                                    // example, codes starting "0303" and "6303" get the same
                                    // background.
                                    String codePrefix = bankCodeStr.substring(0, 4);
                                    Integer resId = application.bankIconMap.get(codePrefix);
                                    if (resId != null) {
                                        defaultBankIcon.setImageResource(resId);
                                    }
                                    // A prefix that is not in this chain leaves the header
                                    // background unchanged.
                                    if (codePrefix.equals("0102") || codePrefix.equals("2647")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.gongshang_bank);
                                    } else if (codePrefix.equals("0303") || codePrefix.equals("6303")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.guangda_bank);
                                    } else if (codePrefix.equals("0306")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.guangfa_bank);
                                    } else if (codePrefix.equals("0105") || codePrefix.equals("2507") || codePrefix.equals("2527") || codePrefix.equals("2533")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.jianshe_bank  );
                                    } else if (codePrefix.equals("0305")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.minsheng_bank);
                                    } else if (codePrefix.equals("0103")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.nongye_bank);
                                    } else if (codePrefix.equals("0309")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.xingye_bank);
                                    } else if (codePrefix.equals("0100") || codePrefix.equals("6100")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.youchu_bank);
                                    } else if (codePrefix.equals("0308")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.zhaoshang_bank);
                                    } else if (codePrefix.equals("0104") || codePrefix.equals("2519") || codePrefix.equals("4798")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.zhongguo_bank);
                                    } else if (codePrefix.equals("0302") || codePrefix.equals("6302")) {
                                        defaultBankItem.setBackgroundResource(R.drawable.zhongxin_bank);
                                    }
                                }
                            }
                        }
                        // Removal goes through the iterator because removing from a list inside a
                        // for-each loop throws ConcurrentModificationException. This also changes
                        // response.data, which is the same list.
                        Iterator<BankCardInfo.DataBean> it = bankCards.iterator();
                        while (it.hasNext()){
                            if (it.next().bankCardState.equals("1")){
                                it.remove();     //使用迭代器的删除方法删除
                            }
                        }
                        // Built after the removal, so the list shows only non-default cards.
                        setupAdapter();
                    } else if (!TextUtils.isEmpty(response.showMessage)) {
                        ToastUtils.showMessage(response.showMessage);
                    }
                }
            }
        });
    }
    protected void setupAdapter() {
        // A new adapter is created on every load rather than the old one being refreshed.
        adapter = new HolderListAdapter<BankCardInfo.DataBean>(this, R.layout.select_bank_item, bankCards) {
            @Override
            protected void bindViewHolder(ViewHolder holder, BankCardInfo.DataBean bankCard) {
                ImageView bankIcon = (ImageView) holder.findView(R.id.bank_icon);
                TextView bankNameText = (TextView) holder.findView(R.id.bank_name);
                TextView bankType = (TextView) holder.findView(R.id.bank_type);
                TextView bankNo = (TextView) holder.findView(R.id.tv_bankid);
                RelativeLayout itemLayout = (RelativeLayout) holder.findView(R.id.rl_item);
                String bankCodeStr = bankCard.bankCode;
                // bankCodeStr is cut to its four-character prefix here. A null code is turned into
                // "" below so the equals chain never meets null, and an empty code matches no
                // prefix and leaves the background unchanged.
                if (!TextUtils.isEmpty(bankCard.bankCode)) {
                    bankCodeStr = bankCodeStr.substring(0, 4);
                    Integer resId = application.bankIconMap.get(bankCodeStr);
                    if (resId != null) {
                        bankIcon.setImageResource(resId);
                    }
                }
                if (bankCodeStr == null) {
                    bankCodeStr = "";
                }
                // This is the same prefix-to-background mapping as the header's in handleResponse,
                // so a change to one has to be made in the other as well.
                if (bankCodeStr.equals("0102")||bankCodeStr.equals("2647")) {
                    itemLayout.setBackgroundResource(R.drawable.gongshang_bank);
                }else if (bankCodeStr.equals("0303")||bankCodeStr.equals("6303")){
                    itemLayout.setBackgroundResource(R.drawable.guangda_bank);
                }else if (bankCodeStr.equals("0306")){
                    itemLayout.setBackgroundResource(R.drawable.guangfa_bank);
                }else if (bankCodeStr.equals("0105") || bankCodeStr.equals("2507") || bankCodeStr.equals("2527") || bankCodeStr.equals("2533")){
                    itemLayout.setBackgroundResource(R.drawable.jianshe_bank);
                }else if (bankCodeStr.equals("0305")){
                    itemLayout.setBackgroundResource(R.drawable.minsheng_bank);
                }else if (bankCodeStr.equals("0103")){
                    itemLayout.setBackgroundResource(R.drawable.nongye_bank);
                }else if (bankCodeStr.equals("0309")){
                    itemLayout.setBackgroundResource(R.drawable.xingye_bank);
                }else if (bankCodeStr.equals("0100") || bankCodeStr.equals("6100")){
                    itemLayout.setBackgroundResource(R.drawable.youchu_bank);
                }else if (bankCodeStr.equals("0308")){
                    itemLayout.setBackgroundResource(R.drawable.zhaoshang_bank);
                }else if (bankCodeStr.equals("0104") || bankCodeStr.equals("2519") || bankCodeStr.equals("4798")){
                    itemLayout.setBackgroundResource(R.drawable.zhongguo_bank);
                }else if (bankCodeStr.equals("0302")|| bankCodeStr.equals("6302")){
                    itemLayout.setBackgroundResource(R.drawable.zhongxin_bank);
                }
                bankNameText.setText(bankCard.bankName);
                // Same type-label and masked-number rules as the header.
                if (!TextUtils.isEmpty(bankCard.bankCardType)) {
                    if (bankCard.bankCardType.equals("1")) {
                        bankType.setText("储蓄卡");
                    } else {
                        bankType.setText("信用卡");
                    }
                }
                if (!TextUtils.isEmpty(bankCard.bankCardNo)) {
                    bankNo.setText(MaskUtils.maskTail(bankCard.bankCardNo));
                }
            }
        };
        bankListView.setAdapter(adapter);
    }
    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_add://添加新卡
                // Logs the add-card tap to TCAgent before opening the add screen.
                TCAgent.onEvent(SelectBankActivity.this, "更换银行卡", "添加银行卡");
                openAddBank();
                break;
            default:
                break;
        }
    }

    /**添加银行卡*/
    private void openAddBank() {
        // isFromRefund is forwarded. The screen is started for a result with request code 2 only
        // when the flag is false, and plainly otherwise. Either way, onResume reloads the cards
        // when this screen comes back.
        Intent intent = new Intent(this, AddNewBankActivity.class);
        intent.putExtra("isFromRefund",isFromRefund);
        if (!isFromRefund) {
            startActivityForResult(intent, 2);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd runs on every pause, while the stay duration is sent only on the first pause.
        TCAgent.onPageEnd(this, "更换银行卡");
        if(!statisticsSent){
            reportPageStayDuration(SelectBankActivity.this,pageStartTime,"更换银行卡");
            statisticsSent=true;
        }
    }
}
