/*
 * Shows a payment code for a contract as text, a bar code and a QR code, and keeps it fresh. When
 * the launching intent's type extra is "N", each onResume requests the code. The reply sets the
 * background, the minimum down-payment line and both images, then schedules a Timer task for the
 * code's remaining lifetime. That task posts to a main-thread Handler, which requests the code
 * again, so the cycle repeats until the timer is cancelled on back press or destroy. For other
 * types the no-code layout is shown, and the apply button checks the user's business status, which
 * may open the main screen.
 */
package com.obsavia.myf2.usercenter.paycode;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.homepage.home.bean.BusinessInfoBean;
import com.obsavia.myf2.usercenter.response.PayCodeResponse;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.QrCodeUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 付款码
 */
public class PayCodeActivity extends BaseActivity {

    @ViewInject(R.id.twoDimessionCode)
    ImageView twoDimensionCodeView;//二维码
    @ViewInject(R.id.apply)
    TextView applyButton;
    @ViewInject(R.id.ll_hascode)
    LinearLayout hasCodeLayout;
    @ViewInject(R.id.ll_nocode)
    LinearLayout noCodeLayout;
    @ViewInject(R.id.refrenshcode)
    TextView refreshButton;
    @ViewInject(R.id.shapeCode)
    ImageView shapeCodeView;//条形码区域
    @ViewInject(R.id.tv_paycode)
    TextView paycodeText;//付款码
    @ViewInject(R.id.pb_progressbar)
    private ProgressBar progressBar;

    @ViewInject(R.id.scrollview)
    private ScrollView scrollView;
    @ViewInject(R.id.all_layout)
    private LinearLayout allLayout;
    @ViewInject(R.id.low_rate)
    private TextView lowRateText;
    @ViewInject(R.id.default_linear)
    private LinearLayout defaultLayout;

    /**
     * Read from the intent and given a fixed fallback when absent; the payment request itself
     * sends only contractNo.
     */
    private String loanApplySerialNo;//合同序列号
    private String contractNo;//合同编号
    /**
     * Both this and downPaymentRate are overwritten by each payment-code reply.
     */
    private String hasDownPayment;//有无首付
    private String downPaymentRate;//首付比例
    /**
     * Only the value "N" turns on payment-code loading in onResume.
     */
    private String payType;

    private boolean fromBigAppliance;//判断是否是大家电渠道

    @Override
    public void initData() {
        // setContentView must run before ViewUtils.inject, because injection looks up the
        // annotated views by id in the inflated layout.
        setContentView(R.layout.payment_code_1);
        ViewUtils.inject(this);

        setupTitleBar("付款码", true);

    }

    @Override
    public void initViews() {
        scrollView.smoothScrollTo(0, 0);
        loanApplySerialNo = getIntent().getStringExtra("loanApplySerialNo");
        // Intent extras may be null; contractNo is sent as it is in the payment request.
        contractNo = getIntent().getStringExtra("contractNo");
        payType = getIntent().getStringExtra("type");
        fromBigAppliance = AppPreferences.getInstance().isFromDajiadian();
        LogUtils.logWithLevel("typeString", Log.ERROR, "" + payType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen fetches a fresh code and reschedules
        // the refresh.
        if ("N".equals(payType)) {
            noCodeLayout.setVisibility(View.GONE);
            hasCodeLayout.setVisibility(View.VISIBLE);
            loanApplySerialNo = loanApplySerialNo == null ? "1001010" : loanApplySerialNo;
            progressBar.setIndeterminate(true);
            loadPayCode();
        } else {
            // Without type "N" no request is made, so the default layout is hidden here directly
            // instead of by a reply.
            progressBar.setIndeterminate(true);
            allLayout.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
            noCodeLayout.setVisibility(View.VISIBLE);
            hasCodeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListeners() {
        refreshButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {
        // Refresh requests a new code at once; its reply schedules a new task, and scheduleRefresh
        // cancels the pending one first.
        switch (v.getId()) {
            case R.id.apply:
                checkBusiness();
                break;
            case R.id.refrenshcode:
                loadPayCode();
                break;
        }
    }

    /**
     * 请求付款码并刷新条形码、二维码，到期后重新请求
     */
    public void loadPayCode() {
        // Tagged with the activity so that cancelTag on back press drops a request still in
        // flight.
        OkHttpUtils.get().tag(this).url("/rest/apply/payment").addParams("contractNo", contractNo).build().execute(new JsonCallback(PayCodeResponse.class) {
            @Override
            public void onResponse(Object response, int id) {
                handlePayCodeResponse((PayCodeResponse) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            public void handlePayCodeResponse(PayCodeResponse response, int id) {
                // A missing reply or data block returns without scheduling, so automatic refresh
                // stops until the user taps refresh or the screen resumes.
                if (response == null) return;
                if (response.data == null) return;
                hasDownPayment = response.data.hasDownPayment;
                // An empty flag leaves the layouts as they were; "0" picks one background and any
                // other non-empty value picks the other.
                if (!TextUtils.isEmpty(hasDownPayment)) {
                    allLayout.setVisibility(View.VISIBLE);
                    defaultLayout.setVisibility(View.GONE);
                    if ("0".equals(hasDownPayment)) {
                        allLayout.setBackgroundResource(R.drawable.paymen_code_bg_0);
                    } else {
                        allLayout.setVisibility(View.VISIBLE);
                        allLayout.setBackgroundResource(R.drawable.paymen_code_bg);
                    }
                }
                downPaymentRate = response.data.downPaymentRate;
                // For example, a rate of "30" shows the label text followed by 30%.
                if (!TextUtils.isEmpty(downPaymentRate)) {
                    lowRateText.setText("最低首付比例为" + downPaymentRate + "%");
                }
                Integer.parseInt(response.data.leftLifeSeconds);
                paycodeText.setText(response.data.paymentSerialNo);
                // The same serial number feeds the visible text, a 300 by 80 bar code and a 178 by
                // 178 QR code.
                shapeCodeView.setImageBitmap(QrCodeUtils.createBarCode(activity, response.data.paymentSerialNo, 300, 80, false));
                twoDimensionCodeView.setImageBitmap(QrCodeUtils.createQrCode(response.data.paymentSerialNo, 178, 178));
                // The code's remaining lifetime in seconds decides when the next request fires; a
                // null or non-numeric value makes parseInt throw NumberFormatException.
                scheduleRefresh(Integer.parseInt(response.data.leftLifeSeconds));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled, so a held key does not repeat the
        // cleanup.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            OkHttpUtils.cancelTag(this);
            if (refreshTask != null) {
                refreshTask.cancel();
                // A cancelled Timer cannot schedule again. Setting it to null makes later
                // scheduleRefresh calls do nothing.
                timer.cancel();
                timer = null;
            }
            // Finishing here and returning true keeps the default back handling from also running.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final String logTag = "ColTimerTaskActivity";
    private RefreshTask refreshTask;
    /**
     * One Timer thread for the activity; once cancelled it is set to null, which turns
     * scheduleRefresh into a no-op.
     */
    private Timer timer = new Timer();

    /**
     * Converts seconds to milliseconds, so 120 becomes a 120000 ms delay; a negative delay makes
     * Timer.schedule throw IllegalArgumentException. It does nothing after the timer is cancelled,
     * so a reply that arrives after back press or destroy starts no new task.
     */
    public void scheduleRefresh(int stopTime) {
        if (timer != null) {
            // Cancelling the previous task keeps at most one refresh pending when a manual refresh
            // and an automatic one overlap.
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            LogUtils.logWithLevel("======", Log.ERROR, "startTimer()----" + stopTime);
            // A TimerTask cannot be scheduled twice, so a new one is made for every schedule.
            refreshTask = new RefreshTask();
            timer.schedule(refreshTask, stopTime * 1000);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 1 instead of touching views or
     * starting the request itself.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs on the main thread's Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 1 is the only code sent, and only RefreshTask sends it.
                case 1:
                    loadPayCode();
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server for the user's business status while a progress dialog shows. State 0 opens
     * MainActivity and closes this screen; any other state shows the server message if there is
     * one.
     */
    private void checkBusiness() {
        showProgressDialog();
        // Not tagged, so the cancelTag on back press does not stop this request.
        OkHttpUtils.get().url("/rest/user/business").build().execute(new JsonCallback(BusinessInfoBean.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleBusinessResponse((BusinessInfoBean) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("response.exception", "" + e.getMessage());
                // The dialog is dismissed on failure too, or it would stay up.
                dismissProgressDialog();
            }

            public void handleBusinessResponse(BusinessInfoBean bean, int id) {
                // Dismissed before any check, so a null reply still closes the dialog.
                dismissProgressDialog();
                super.onResponse(bean, id);
                if (bean == null) return;
                LogUtils.logWithLevel("response.state", Log.INFO, "" + bean.state);
                LogUtils.logWithLevel("response.showMessage", Log.INFO, "" + bean.showMessage);
                if (bean.state == 0) {
                    Intent intent = new Intent();
                    intent.setClass(PayCodeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(bean.showMessage)) {
                        showLoadingDialog(bean.showMessage);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops any pending refresh and ends the timer thread; setting it to null then
        // stops a late reply from scheduling on a cancelled timer.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
