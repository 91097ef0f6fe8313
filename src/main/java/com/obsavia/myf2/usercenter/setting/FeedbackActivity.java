/*
 * Collects free-text feedback and posts it to the feedback endpoint. The input is capped at 200
 * characters, and the submit button is enabled only while the field holds text. On submit the
 * button is disabled and a progress dialog is shown until the request ends; both the error and the
 * response callbacks dismiss the dialog and enable the button again. A response state of 0 clears
 * the field, reports the page stay duration once and closes the page; any other state shows the
 * server's message if it has one.
 */
package com.obsavia.myf2.usercenter.setting;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.tendcloud.tenddata.TCAgent;

import okhttp3.Call;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseActivity {

    private EditText feedbackEdit;

    private TextView submitButton;
    private boolean reported;
    private long startTime;

    @Override
    public void initData() {
        setContentView(R.layout.activity_feedback);
        setupTitleBar("用户反馈", false);

        TCAgent.onPageStart(this, "用户反馈");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        submitButton = (TextView)findViewById(R.id.tv_do);
        feedbackEdit = (EditText)findViewById(R.id.et_suggest);
        // LengthFilter cuts typed or pasted text to fit 200 characters, so pasting 250 characters
        // into an empty field keeps the first 200.
        feedbackEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(200) });
    }

    @Override
    public void initEvents() {
        addTextWatcher(feedbackEdit, new TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText editText) {
                // The check uses the untrimmed text, so a field holding only spaces enables the
                // button even though the content sent is trimmed to an empty string.
                if (s.length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(FeedbackActivity.this, "用户反馈", "点击确认");

                submitFeedback();
            }
        });
    }

    protected void submitFeedback()
    {
        // Disabling the button first keeps a second tap from sending a duplicate request while
        // this one is pending.
        submitButton.setEnabled(false);
        showProgressDialog();
        // The content is sent trimmed, and timeStamp is the current epoch milliseconds written as
        // a decimal string.
        OkHttpUtils.post().url("/rest/feedback/")
                .addParams("content", feedbackEdit.getText().toString().trim())
                .addParams("timeStamp", String.valueOf(System.currentTimeMillis()))
                .build()
                .execute(new JsonCallback(MyBaseResponse.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        // The callback hands over the response typed as Object; the cast relies on
                        // JsonCallback having been built with MyBaseResponse.class.
                        handleResponse((MyBaseResponse)response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        submitButton.setEnabled(true);
                        TCAgent.onEvent(FeedbackActivity.this, "用户反馈", "提交失败");
                    }

                    public void handleResponse(MyBaseResponse response, int id) {
                        dismissProgressDialog();
                        submitButton.setEnabled(true);
                        // A null response only ends the loading state, with no toast and no
                        // analytics event.
                        if (response != null) {
                            if (response.state == 0) {
                                feedbackEdit.setText("");
                                ToastUtils.showMessage("提交成功");
                                TCAgent.onEvent(FeedbackActivity.this, "用户反馈", "提交成功");
                                if (!reported) {
                                    reportPageStayDuration(FeedbackActivity.this, startTime, "用户反馈");
                                    reported = true;
                                }
                                finish();
                            } else {
                                TCAgent.onEvent(FeedbackActivity.this, "用户反馈", "提交失败");
                                // On a non-zero state the page stays open and the typed text is
                                // kept, so the user can send it again.
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClickEvent(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "用户反馈");
    }
}
