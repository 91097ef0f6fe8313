/*
 * Shows two entry rows, one leading to ApplyProgressAct and one to BillRefundActivity. inflateView
 * binds both rows and registers the fragment as their click listener, and initView switches on a
 * view's id to start the matching activity after the host MainActivity's login check.
 */
package com.obsavia.myf2.homepage.home.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.obsavia.myf2.homepage.check.applycheck.activity.ApplyProgressAct;
import com.obsavia.myf2.homepage.check.billcheck.activity.BillRefundActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;

public class CheckFragment extends BaseFragment {

    private RelativeLayout applyLayout, billLayout;
    private View transparentStatusView;

    public CheckFragment() {
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_check, null);
        applyLayout = (RelativeLayout) view.findViewById(R.id.apply_relative);
        billLayout = (RelativeLayout) view.findViewById(R.id.bill_relative);
        transparentStatusView = view.findViewById(R.id.transparent_status);


        applyLayout.setOnClickListener(this);
        billLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Below API 21 (Lollipop) the transparent_status spacer is set GONE so it takes no space;
        // from 21 on it keeps the visibility given in the layout.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            transparentStatusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView(View v) {
        // The cast throws ClassCastException unless getActivity() returns a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        Intent intent;
        // Views with any other id fall through with no action; for both ids the target activity
        // starts only when checkAuthAndLogin returns true.
        switch (v.getId()) {
            case R.id.apply_relative:
                if (activity.checkAuthAndLogin()) {
                    intent = new Intent(getActivity(), ApplyProgressAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.bill_relative:
                if (activity.checkAuthAndLogin()) {
                    intent = new Intent(getActivity(), BillRefundActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
