/*
 * Lists the banks the server supports. initListeners binds the list view and starts the GET for
 * /banks/support. parseNetworkResponse turns the body into SupportBankInfo with Gson, and
 * onResponse passes it to showBanks. showBanks builds an adapter whose rows show a bank name and
 * an icon looked up in the application's bankIconMap.
 */
package com.obsavia.myf2.auth;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.auth.bean.SupportBankInfo;
import com.obsavia.myf2.framework.adapter.HolderListAdapter;
import com.obsavia.myf2.framework.adapter.ViewHolder;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.Callback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class SupportBanksActivity extends BaseActivity {

    private ListView listView;
    private HolderListAdapter<SupportBankInfo.DataBean> bankAdapter;

    @Override
    public void initData() {
        setContentView(R.layout.activity_supportbank);

        setupTitleBar("支持银行", true);
    }

    @Override
    public void initViews() {

    }

    /**
     * result.data must not be null; it is both the adapter's data and the reference used to find
     * the last row.
     */
    protected void showBanks(final SupportBankInfo result) {
        bankAdapter = new HolderListAdapter<SupportBankInfo.DataBean>(this, R.layout.lv_item_supportbank, result.data) {
            @Override
            protected void bindViewHolder(ViewHolder viewHolder, SupportBankInfo.DataBean model) {

                ImageView iv_bank_icon = viewHolder.findView(R.id.iv_bank_icon);
                TextView tv_bank_name = viewHolder.findView(R.id.tv_bank_name);
                View divider = viewHolder.findView(R.id.divider);

                // Every row except the last shows a divider: with 5 banks, positions 0 to 3 show
                // it and position 4 hides it.
                if (viewHolder.getPosition() != result.data.size() - 1) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

                String bankCode = model.bankCode;
                if (!TextUtils.isEmpty(bankCode)) {
                    // The first four characters pick the icon: a code starting with "0105" uses
                    // the drawable stored under "0105", and an unknown prefix sets no image.
                    String subCode = bankCode.substring(0, 4);
                    Integer icon = application.bankIconMap.get(subCode);
                    if (icon != null) {
                        iv_bank_icon.setImageResource(icon);
                    }
                }

                tv_bank_name.setText(model.bankName);
            }
        };
        listView.setAdapter(bankAdapter);

    }

    @Override
    public void initListeners() {
        // The list view is found before loadBanks runs, since showBanks needs listView once the
        // response arrives.
        listView = (ListView) findViewById(R.id.lv);
        //调用获取详情的数据
        loadBanks();
    }


    private void loadBanks() {
        OkHttpUtils.get().url("/banks/support").build().execute(new Callback() {
            @Override
            public void onResponse(Object response, int resultId) {
                handleResult((SupportBankInfo)response,resultId);
            }


            @Override
            public Object parseNetworkResponse(Response response, int resultId) throws IOException {
                return parseBankInfo(response, resultId);
            }

            public SupportBankInfo parseBankInfo(Response response, int resultId) throws IOException {
                String json = response.body().string();
                Gson gson = new Gson();
                return gson.fromJson(json, SupportBankInfo.class);
            }

            // Errors are ignored, so a failed load leaves the list empty.
            @Override//网络错误调用
            public void onError(Call call, Exception e, int resultId) {

            }

            public void handleResult(SupportBankInfo response, int resultId) {
                showBanks(response);
            }
        });
    }


    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {

    }
}
