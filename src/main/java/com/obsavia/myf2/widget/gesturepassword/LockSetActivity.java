/*
 * Runs a two-step gesture setup. The first finished drawing, if it has at least MIN_CELLS dots, is
 * kept in firstPattern and the view is cleared for the confirmation. A matching second drawing is
 * written through dataCenter with the gesture flag and ends the screen. A short first drawing or a
 * mismatch shows the error in red and clears the view after 500 ms. A mismatch also starts the
 * whole process over.
 */
package com.obsavia.myf2.widget.gesturepassword;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.utils.ToastUtils;

import java.util.List;

/**
 * Gesture set screen. The pattern is drawn twice; when both drawings match it is saved under the
 * logged-in user's id, the gesture lock is turned on and the screen finishes with RESULT_OK. The
 * boolean extra "hideSkip" hides the skip link.
 */
public class LockSetActivity extends BaseActivity implements LockPatternView.PatternListener {

    /**
     * Fewest dots a pattern may have.
     */
    private static final int MIN_CELLS = 4;

    private LockPatternView patternView;
    private TextView hintView;
    private TextView skipView;
    /**
     * The first drawing, waiting for its confirmation; null while the first one is asked for.
     */
    private List<LockPatternView.PatternCell> firstPattern;
    /**
     * Created on the thread that builds the activity, so the delayed clear in showWrong runs there
     * too.
     */
    private final Handler handler = new Handler();

    public static Intent createIntent(Context context) {
        return new Intent(context, LockSetActivity.class);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_lock_set);
        setupTitleBar("设置手势密码", false);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        // initEvents uses these views, so it needs this method to have run first.
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        hintView = (TextView) findViewById(R.id.tv_lock_hint);
        skipView = (TextView) findViewById(R.id.tv_skip);
    }

    @Override
    public void initEvents() {
        patternView.setOnPatternListener(this);
        skipView.setOnClickListener(this);
        // Without the extra the default is false, so the skip link shows.
        if (getIntent().getBooleanExtra("hideSkip", false)) {
            skipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                // Skipping only finishes; no result is set and nothing is saved.
                finish();
                break;
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        if (firstPattern == null) {
            // Only the first drawing is checked for length; a shorter second drawing cannot equal
            // it anyway. For example three dots, "012", is refused.
            if (pattern.size() < MIN_CELLS) {
                showWrong("至少连接" + MIN_CELLS + "个点，请重新绘制");
                return;
            }
            // The list is the view's copy, so clearing the view below leaves it intact.
            firstPattern = pattern;
            hintView.setText("请再次绘制解锁图案");
            patternView.clearPattern();
        } else if (pattern.equals(firstPattern)) {
            String userId = dataCenter.getUserId();
            // The pattern is stored in its string form under the user id as key.
            dataCenter.setString(userId, LockPatternView.patternToString(pattern));
            // An int of 0 is also written with setIntBySuffix for the same user id.
            dataCenter.setIntBySuffix(userId, 0);
            dataCenter.setGesture(true);
            // Drops any lock armed while this screen was away, so saving does not lead straight
            // into the lock screen.
            GesturePasswordManager.getInstance().reset();
            ToastUtils.showMessage("手势密码设置成功");
            setResult(RESULT_OK);
            finish();
        } else {
            // A mismatch discards the first drawing too, so the next drawing is taken as a new
            // first one.
            firstPattern = null;
            showWrong("与上次绘制不一致，请重新绘制");
        }
    }

    /**
     * Shows the drawing as wrong with the message, then clears it after 500 ms.
     */
    private void showWrong(String message) {
        hintView.setText(message);
        // The Wrong colour lasts until the delayed clearPattern or a new touch resets the view.
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                patternView.clearPattern();
            }
        }, 500);
    }
}
