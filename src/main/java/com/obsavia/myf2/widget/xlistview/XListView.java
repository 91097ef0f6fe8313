/*
 * A ListView with a header that stretches as the user drags down at the top, and a footer that
 * starts a load when it is pulled up or clicked. onTouchEvent keeps the last raw Y in lastY and
 * turns each move, scaled down by OFFSET_RADIO, into a header height change or an addition to
 * pulledUp. On release it starts a refresh, collapses the header or starts a load. refreshing and
 * pullLoading block a second start until the owner calls stopRefresh or stopLoadMore after the
 * listener's onRefresh or onLoadMore. The footer exists only after setAdapter has run.
 */
package com.obsavia.myf2.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsavia.myf2.R;

/**
 * 可下拉刷新、上拉(或点击底部)加载更多的ListView。
 * 顶部始终有一个头部条目(未刷新时高度为0),所以列表条目的位置比数据下标大1。
 * 刷新、加载由OnRefreshLoadListener处理,完成后调用stopRefresh、stopLoadMore
 */
public class XListView extends ListView {

    //拖动距离与头部、底部伸展距离之比
    private static final float OFFSET_RADIO = 1.8f;
    //底部上拉超过该距离(dp)松开即加载更多
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * Inner header view whose layout height is the header's visible height; headerHeight and
     * setHeaderHeight read and write it.
     */
    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final ProgressBar headerProgress;
    /**
     * Height a release must exceed to refresh, and the height the header is held at while
     * refreshing: 60 dp, e.g. 120 px at density 2.0.
     */
    private final int headerContentHeight;
    private final View footerView;
    private final View footerContent;
    private final TextView footerHint;
    private final ProgressBar footerProgress;

    private OnRefreshLoadListener listener;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = true;
    private boolean refreshing;
    private boolean pullLoading;
    /**
     * Keeps setAdapter from adding the footer twice when the adapter is replaced.
     */
    private boolean footerAdded;
    /**
     * -1 means no touch is being tracked: the next event becomes the start point, and every
     * release or cancel sets it back.
     */
    private float lastY = -1;
    //底部累计上拉距离
    private float pulledUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        headerContentHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The header starts collapsed and is added before any adapter, so it holds position 0.
        setHeaderHeight(0);
        addHeaderView(header);

        footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        // startLoadMore ignores this click while a load runs or when pull load is off.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        //底部只添加一次,保证在最后
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
            // Applies a setPullLoadEnable call made before the footer existed.
            footerContent.setVisibility(enablePullLoad ? VISIBLE : GONE);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(OnRefreshLoadListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Only the content is hidden; pulls are stopped by enablePullRefresh in onTouchEvent.
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        footerView.setClickable(enable);
        if (enable) {
            setFooterState(false);
        }
    }

    public void stopRefresh() {
        // Does nothing unless a refresh runs, so a late or repeated call won't collapse a header
        // the user is dragging.
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(GONE);
            headerHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            setFooterState(false);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts tracking here when an event arrives with no ACTION_DOWN after the last release.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header grows only with the list at its top; once it is open (height above
                // 0), upward moves shrink it as well.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || deltaY > 0)) {
                    // A 90 px drag down adds 90 / 1.8 = 50 px, so a 120 px threshold takes 216 px
                    // of finger travel.
                    setHeaderHeight((int) (headerHeight() + deltaY / OFFSET_RADIO));
                    headerHint.setText(headerHeight() > headerContentHeight ? "松开刷新数据" : "下拉刷新");
                    // Pins the list to the header so the drag stretches it instead of scrolling.
                    setSelection(0);
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    footerHint.setText(bottomPull(deltaY) ? "松开载入更多" : "查看更多");
                }
                break;
            // ACTION_UP, ACTION_CANCEL and every other action end the gesture.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && headerHeight() > 0) {
                    // Past the threshold the header refreshes and snaps to headerContentHeight;
                    // below it, the header collapses unless a refresh is holding it open.
                    if (enablePullRefresh && headerHeight() > headerContentHeight) {
                        startRefresh();
                    } else if (!refreshing) {
                        setHeaderHeight(0);
                    }
                } else if (enablePullLoad && !pullLoading && pulledUp > dp(PULL_LOAD_MORE_DELTA)) {
                    startLoadMore();
                }
                // Reset on every release, so pulls don't add up across gestures.
                pulledUp = 0;
                break;
        }
        // The event is always passed on, so normal scrolling and clicks still work.
        return super.onTouchEvent(ev);
    }

    private boolean bottomPull(float deltaY) {
        // A delta of -90 px adds 50; at density 2.0 the 50 dp threshold is 100 px, which is 180 px
        // of finger travel.
        pulledUp += -deltaY / OFFSET_RADIO;
        return pulledUp > dp(PULL_LOAD_MORE_DELTA);
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText("正在加载...");
        headerProgress.setVisibility(VISIBLE);
        // The header stays at this height until stopRefresh collapses it.
        setHeaderHeight(headerContentHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!enablePullLoad || pullLoading)
            return;
        pullLoading = true;
        setFooterState(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setFooterState(boolean loading) {
        footerProgress.setVisibility(loading ? VISIBLE : GONE);
        footerHint.setText(loading ? "正在加载..." : "查看更多");
    }

    private int headerHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        // Clamped so an upward drag can't make the height negative.
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
    }

    private int dp(int value) {
        // Truncates, e.g. 50 dp at density 1.5 gives 75 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * 下拉刷新、加载更多的回调
     */
    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoadMore();
    }
}
