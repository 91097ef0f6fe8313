/*
 * Base fragment that gives screens a shared lifecycle, keyboard handling, login gating, a loading
 * dialog and page-stay reporting. During onCreateView, subclasses inflate their layout and then
 * load data. Whenever the user-visible hint changes, the soft keyboard is hidden.
 * ensureAuthenticated routes to login or verification screens until a token exists and both checks
 * read "1". Only one LoadingDialog is kept at a time and it is rebuilt after each hide.
 */
package com.obsavia.myf2.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.obsavia.myf2.auth.AuthActivity;
import com.obsavia.myf2.auth.BetweenActivity;
import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.login.LoginActivity;
import com.obsavia.myf2.widget.dialog.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach; createLoadingDialog builds its dialog from it, so loading must not be shown
     * before attach.
     */
    public Activity activity;
    private LoadingDialog loadingDialog;
    public FragmentCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initData runs after inflation but before the view is returned, so it can rely on the
		// layout having been inflated.
		View layout = inflateView(inflater);
		initData(savedInstanceState);
		return layout;
	}

	@Override
	public void onClick(View v) {
		// Clicks on views that use this fragment as their listener are routed into initView with
		// the clicked view.
		initView(v);
	}

	public abstract View inflateView(LayoutInflater inflater);

	public abstract void initView(View layout);

	public abstract void initData(Bundle savedInstanceState);
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		hideKeyboard();
	}

	/**
	 * Nothing happens while the fragment is not attached (a pager sets the hint before attach),
	 * when the window's input mode is SOFT_INPUT_STATE_HIDDEN or no view has focus. HIDE_NOT_ALWAYS
	 * leaves a keyboard shown with SHOW_FORCED.
	 */
	public void hideKeyboard(){
		if (getActivity() == null) {
			return;
		}
		InputMethodManager inputMethodManager;
		inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if ((getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)&&(getActivity().getWindow().getCurrentFocus()!= null)){
			inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Only the callback is kept.
	 */
	public void setCallback(FragmentCallback callback, Fragment fragment) {
		this.callback = callback;
	}

	/**
	 * Returns true only with a token and identityValidation and faceValidation both "1". With no
	 * token it opens LoginActivity. If identity is "0" it opens AuthActivity; otherwise, if face
	 * is "0", it opens BetweenActivity. A null auth record or any other values return false
	 * without navigating.
	 */
	public boolean ensureAuthenticated() {
		if (!AppPreferences.getInstance().hasToken()) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			IsAuthedInfo.DataBean info = AppPreferences.getInstance().getAuthed();
			if (info != null) {
				if ("1".equals(info.identityValidation) && "1".equals(info.faceValidation)) {
					return true;
				} else {
					if ("0".equals(info.identityValidation)) {
						startActivity(new Intent(getActivity(), AuthActivity.class));
					} else if ("0".equals(info.faceValidation)) {
						startActivity(new Intent(getActivity(), BetweenActivity.class));
					}
				}
			}
		}
		return false;
	}

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = createLoadingDialog();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Clearing the reference makes the next showLoading build a new dialog.
			loadingDialog = null;
		}
	}

	public LoadingDialog createLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		return loadingDialog;
	}

	public interface FragmentCallback {
		void onVisibilityChanged(Fragment fragment);
	}

	public void reportPageStay(Context context, long beginTime, String name) {
		long endTime = System.currentTimeMillis();
		// Integer division reports whole seconds: a begin time 10,500 ms ago reports 10.
		long duration = endTime - beginTime;
		Map<String, Object> mapStayTime = new HashMap<>();
		mapStayTime.put("页面停留时长", duration/1000);
		TCAgent.onEvent(context, name, "页面停留时长", mapStayTime);
	}
}
