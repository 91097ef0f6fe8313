/*
 * Shows the user-center page. inflateView binds the rows and header views and registers this
 * fragment as the listener for each of them. On every resume, onResume fills the header from
 * cached user info, or fetches it from the server when no cache exists, or shows a login prompt
 * when there is no token. initView dispatches on a view's id, matching the ids wired in
 * inflateView, and most rows open a screen only after the host activity's login check passes. The
 * payment-code row first asks the server for the application state and picks the signing or
 * payment-code screen from the reply. loadUserInfo stores a successful result in preferences, so
 * later resumes read the cache.
 */
package com.obsavia.myf2.homepage.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.application.UserInfoApi;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.check.billcheck.activity.ManageBankActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.homepage.home.response.ObligationResponse;
import com.obsavia.myf2.login.LoginActivity;
import com.obsavia.myf2.message.activity.MessageBoxAct;
import com.obsavia.myf2.usercenter.activity.ApplySignActivity;
import com.obsavia.myf2.usercenter.adjustdate.OrderListToChangeDateActivity;
import com.obsavia.myf2.usercenter.bean.UserInfo;
import com.obsavia.myf2.usercenter.paycode.PayCodeActivity;
import com.obsavia.myf2.usercenter.setting.SettingActivity;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.CallDialog;

import okhttp3.Call;

/**
 * 用户中心
 */
public class UserCenterFragment extends BaseFragment {
    private RelativeLayout payCodeItem;
    private RelativeLayout bankCardsItem;
    private RelativeLayout changeDateItem;
    private RelativeLayout settingItem;
    private ScrollView scrollView;
    private RelativeLayout msgCenterItem;

    private ImageView headImage;
    private TextView nameText;
    private TextView phoneText;
    private TextView serverTelText;


    @Override
    public View inflateView(LayoutInflater inflater) {
        View v = View.inflate(getActivity(), R.layout.fragment_user_center, null);
        payCodeItem = (RelativeLayout) v.findViewById(R.id.rl_paycode);
        bankCardsItem = (RelativeLayout) v.findViewById(R.id.rl_bankcards);
        changeDateItem = (RelativeLayout) v.findViewById(R.id.rl_changedate);
        settingItem = (RelativeLayout) v.findViewById(R.id.rl_setting);
        scrollView = (ScrollView) v.findViewById(R.id.scrollview);
        msgCenterItem = (RelativeLayout) v.findViewById(R.id.rl_msgcenter);
        headImage = (ImageView) v.findViewById(R.id.civ_head);
        nameText = (TextView) v.findViewById(R.id.tv_name);
        phoneText = (TextView) v.findViewById(R.id.tv_phone);
        serverTelText = (TextView) v.findViewById(R.id.tv_server_tel);

        // Every view passes this fragment, so all their clicks share one handler keyed by view id.
        payCodeItem.setOnClickListener(this);
        bankCardsItem.setOnClickListener(this);
        changeDateItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        msgCenterItem.setOnClickListener(this);
        headImage.setOnClickListener(this);
        serverTelText.setOnClickListener(this);
        nameText.setOnClickListener(this);

        // Starts the freshly inflated page scrolled to the top.
        scrollView.smoothScrollTo(0, 0);
        return v;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Holding a token is treated as being logged in. The header text then comes from cached or
        // fetched user info.
        if (AppPreferences.getInstance().hasToken()) {
            UserInfo.DataBean userInfo = AppPreferences.getInstance().getUserInfo();
            if (userInfo != null) {
                updateUserInfo(userInfo);
            } else {
                // 没有缓存的用户信息时从服务端加载
                loadUserInfo();
            }
            phoneText.setVisibility(View.VISIBLE);
        } else {
            // The name view doubles as the login prompt, and the phone line is hidden while logged
            // out.
            nameText.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.GONE);
            nameText.setText("请登录");
        }
    }

    private void updateUserInfo(UserInfo.DataBean userInfo) {
        nameText.setText(userInfo.name);
        phoneText.setText(userInfo.mobile);
        if (userInfo.mobile != null) {
            // Keeps the first 3 and everything from index 7 on. For example, "12345678901" becomes
            // "123" + "****" + "8901".
            phoneText.setText(userInfo.mobile.substring(0, 3) + "****" + userInfo.mobile.substring(7));
        }
    }

    @Override
    public void initView(View view) {
        // The cast requires the host to be MainActivity, whose checkAuthAndLogin gates most rows.
        MainActivity activity = (MainActivity) getActivity();
        Intent intent = null;
        switch (view.getId()) {
            // The name and avatar open login only when there is no token. For a logged-in user the
            // intent stays null and nothing opens.
            case R.id.tv_name:
            case R.id.civ_head:
                if (!AppPreferences.getInstance().hasToken()) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.rl_paycode:
                // No intent is built here. checkObligation starts the next screen itself once the
                // server replies.
                if (activity.checkAuthAndLogin()) {
                    checkObligation();
                }
                break;
            case R.id.rl_bankcards:
                if (activity.checkAuthAndLogin()) {
                    intent = new Intent(getActivity(), ManageBankActivity.class);
                }
                break;
            case R.id.rl_changedate:
                if (activity.checkAuthAndLogin()) {
                    intent = new Intent(getActivity(), OrderListToChangeDateActivity.class);
                }
                break;
            case R.id.rl_msgcenter:
                // Without cached common config the click ends early. With it, the URL is
                // h5_base_url + introduce_app_url + "?app=" + the token, e.g. base B and path P
                // give B + P + "?app=" + token.
                CommonConfigInfo.DataBean commons = AppPreferences.getInstance().getCommonConfig();
                if (commons != null) {
                    String h5BaseUrl = commons.commons.h5_base_url;
                    if (activity.checkAuthAndLogin()) {
                        intent = new Intent(getActivity(), MessageBoxAct.class);
                        intent.putExtra("url", h5BaseUrl + commons.commons.introduce_app_url + "?app=" + AppPreferences.getInstance().getToken());
                        intent.putExtra("title", "消息中心");
                    }
                } else {
                    return;
                }
                break;
            case R.id.rl_setting:
                // Settings opens without the login check.
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
            case R.id.tv_server_tel:
                new CallDialog(getActivity()).show();
                break;
        }
        // The intent stays null when a login check fails or the row starts nothing itself, so no
        // activity is launched.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 查询缴费码状态：A（可以签约）进入签约页，否则进入缴费码页
     */
    public void checkObligation() {
        // The row stays disabled until the error or response callback re-enables it, so repeated
        // taps cannot stack requests.
        payCodeItem.setEnabled(false);
        showLoading();
        OkHttpUtils.get().url("/rest/apply/obligation").build().execute(new JsonCallback(ObligationResponse.class) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                payCodeItem.setEnabled(true);
            }

            @Override
            public void onResponse(Object response, int id) {
                // The callback was built for ObligationResponse, so the parsed object is cast to
                // it.
                handleResponse((ObligationResponse) response, id);
            }

            public void handleResponse(ObligationResponse response, int id) {
                hideLoading();
                super.onResponse(response, id);
                payCodeItem.setEnabled(true);
                Intent intent;
                // With no data, only the server's showMessage is shown, and only when it is
                // non-empty.
                if (response.data != null) {
                    intent = new Intent();
                    String loanApplySerialNo = response.data.loanApplySerialNo;
                    String contractNo = response.data.contractNo;
                    // State "A" opens signing with the serial and contract numbers. Any other
                    // state opens the payment-code screen, which also receives the state as
                    // "type".
                    if ("A".equals(response.data.applyState)) {
                        intent.setClass(activity, ApplySignActivity.class);
                        intent.putExtra("loanApplySerialNo", loanApplySerialNo);
                        intent.putExtra("contractNo", contractNo);
                        // The outer instance is named because this code runs inside the anonymous
                        // callback.
                        UserCenterFragment.this.startActivity(intent);
                    } else {
                        intent.setClass(activity, PayCodeActivity.class);
                        intent.putExtra("loanApplySerialNo", loanApplySerialNo);
                        intent.putExtra("type", response.data.applyState);
                        intent.putExtra("contractNo", contractNo);
                        UserCenterFragment.this.startActivity(intent);
                    }
                } else if (!TextUtils.isEmpty(response.showMessage)) {
                    ToastUtils.showMessage(response.showMessage);
                }
            }
        });
    }

    /**
     * 加载用户信息
     */
    protected void loadUserInfo() {
        // Called from onResume only when a token exists but no user info is cached.
        UserInfoApi.fetchUserInfo(new JsonCallback(UserInfo.class) {

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((UserInfo) response, id);
            }

            public void handleResponse(UserInfo response, int id) {
                super.onResponse(response, id);
                if (response != null) {
                    // A state of 0 is the only one that updates cache and header. Any other state
                    // shows showMessage, when present.
                    if (response.state == 0) {
                        // State 0 means success. The data is stored first, so the next onResume reads
                        // it from cache instead of reloading.
                        AppPreferences.getInstance().setUserInfo(response.data);
                        updateUserInfo(response.data);
                    } else if (!TextUtils.isEmpty(response.showMessage)) {
                        ToastUtils.showMessage(response.showMessage);
                    }
                }
            }
        });
    }
}
