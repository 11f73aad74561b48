/*
 * A ListView with pull-to-refresh on a header and load-more on a footer, both reported through
 * listener callbacks. Dragging down from the top moves the header through the PULL and RELEASE
 * states by changing its top padding. Lifting in RELEASE enters REFRESHING and calls onRefresh.
 * Load-more fires on a footer click or, with auto-load on, when scrolling reaches the end. mBusy
 * is shared by both paths: it is set when a request starts and cleared only by onRefreshComplete
 * or onLoadMoreComplete, so callers must call one of them after each request or both touch refresh
 * and loading stay blocked.
 */
package cn.obtenex.mc.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obtenex.mc.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、到底加载更多的 ListView。自带一个头部（pull_to_refresh_head），
 * 可加载更多时加一个底部（pull_to_refresh_load_more）。加载进行中不会再次请求。
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Called once per released pull; the list stays busy until onRefreshComplete or
     * onLoadMoreComplete.
     */
    public interface OnRefreshListener {
        void onRefresh(SingleLayoutListView list);
    }

    /**
     * isInit is true only for the load started by setOnLoadListener with auto-load on.
     * onUpSlideLoadMore is never called by this class.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(SingleLayoutListView list, boolean isInit);

        void onUpSlideLoadMore();
    }

    /**
     * DONE means the header is hidden, PULL is dragging short of the threshold, RELEASE is past
     * it, and REFRESHING waits for a completion call.
     */
    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    /**
     * Finger travel is divided by this before it becomes header offset, so a 200 px drag moves the
     * header 100 px.
     */
    private static final int RATIO = 2;

    private View mHeadView, mFootView;
    private ImageView mArrowIv;
    private ProgressBar mHeadProgress, mFootProgress;
    private TextView mTipsTv, mLastUpdatedTv, mFootTv;
    /**
     * Measured once in init; a top padding of minus this value hides the header.
     */
    private int mHeadHeight;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mCanRefresh, mCanLoadMore, mAutoLoadMore, mDoRefreshOnUIChanged;
    /**
     * Blocks touch refresh, footer clicks and auto-load until a completion call clears it.
     */
    private boolean mBusy;
    /**
     * Keeps the footer from being added twice and lets it be removed only when present.
     */
    private boolean mFootAdded;
    /**
     * The getCount value when the last load started. Auto-load skips while the total still equals
     * it, so a load that added no rows isn't repeated at the same end; -1 disables this guard.
     */
    private int mLastLoadTotal = -1;

    private int mState = DONE;
    /**
     * Whether the current gesture is being tracked as a pull, which needs the first visible
     * position to be 0.
     */
    private boolean mRecording;
    private float mStartY;

    public SingleLayoutListView(Context context) {
        super(context);
        init(context);
    }

    public SingleLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeadView = inflater.inflate(R.layout.pull_to_refresh_head, this, false);
        mArrowIv = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
        mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
        mTipsTv = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mLastUpdatedTv = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
        // An unspecified measure gives the header's natural height before any layout pass.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadHeight = mHeadView.getMeasuredHeight();
        // The header starts hidden above the first row; it is added as non-selectable.
        setHeadPadding(-mHeadHeight);
        addHeaderView(mHeadView, null, false);

        mFootView = inflater.inflate(R.layout.pull_to_refresh_load_more, this, false);
        mFootProgress = (ProgressBar) mFootView.findViewById(R.id.pull_to_refresh_progress);
        mFootTv = (TextView) mFootView.findViewById(R.id.load_more);
        mFootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click loads only when load-more is enabled, a listener exists and nothing is
                // pending; it always passes isInit false.
                if (mCanLoadMore && !mBusy && mLoadMoreListener != null) {
                    doLoadMore(false);
                }
            }
        });
        resetFoot();
        setOnScrollListener(this);
    }

    /**
     * A non-null listener enables pulling. A null one leaves mCanRefresh unchanged, but
     * onTouchEvent then ignores pulls because the listener is missing.
     */
    public void setOnRefreshListener(OnRefreshListener l) {
        mRefreshListener = l;
        if (l != null) {
            mCanRefresh = true;
        }
    }

    public void setOnLoadListener(OnLoadMoreListener l) {
        mLoadMoreListener = l;
        if (l == null) {
            return;
        }
        mCanLoadMore = true;
        addFoot();
        // setAutoLoadMore(true) must come before this call for the initial load to start here.
        if (mAutoLoadMore) {
            doLoadMore(true);
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    /**
     * Enabling adds the footer only if a listener is already set; otherwise setOnLoadListener adds
     * it later.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        if (canLoadMore && mLoadMoreListener != null) {
            addFoot();
        } else if (!canLoadMore && mFootAdded) {
            removeFooterView(mFootView);
            mFootAdded = false;
        }
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
        mDoRefreshOnUIChanged = doRefreshOnUIChanged;
    }

    /**
     * Clears the busy flag and the load guard, collapses the header, stamps the last-updated time
     * and resets the footer text.
     */
    public void onRefreshComplete() {
        mBusy = false;
        mLastLoadTotal = -1;
        mState = DONE;
        mLastUpdatedTv.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        mLastUpdatedTv.setVisibility(View.VISIBLE);
        updateHead();
        resetFoot();
    }

    public void onLoadMoreComplete() {
        // The guard is cleared when no load was pending or the row count changed since it began.
        // For example, a load starts at 22 rows: a reply that adds 10 makes the count 32 and
        // clears it, while a reply that adds none keeps 22 and blocks auto-load at that end until
        // rows change or a refresh completes.
        if (!mBusy || getCount() != mLastLoadTotal) {
            mLastLoadTotal = -1; // 行已变（或重新加载了第一页），到底时可再加载
        }
        mBusy = false;
        // Also closes an open refresh, so a single completion call ends whichever request was
        // pending.
        if (mState == REFRESHING) {
            mState = DONE;
            updateHead();
        }
        resetFoot();
    }

    private void addFoot() {
        if (!mFootAdded) {
            addFooterView(mFootView, null, false);
            mFootAdded = true;
        }
    }

    private void doLoadMore(boolean isInit) {
        mBusy = true;
        // Records the count so that onScroll and onLoadMoreComplete can tell whether this load
        // added rows.
        mLastLoadTotal = getCount();
        mFootProgress.setVisibility(View.VISIBLE);
        mFootTv.setText(R.string.p2refresh_head_load_more);
        mLoadMoreListener.onLoadMore(this, isInit);
    }

    private void resetFoot() {
        mFootProgress.setVisibility(View.GONE);
        mFootTv.setText(R.string.p2refresh_end_click_load_more);
    }

    private void setHeadPadding(int top) {
        mHeadView.setPadding(mHeadView.getPaddingLeft(), top, mHeadView.getPaddingRight(),
                mHeadView.getPaddingBottom());
    }

    private int threshold() {
        // Falls back to 60 px when the header measured 0 high, so RELEASE stays reachable.
        return mHeadHeight > 0 ? mHeadHeight : 60;
    }

    /** 根据状态刷新头部的显示 */
    private void updateHead() {
        switch (mState) {
            case PULL:
            case RELEASE:
                mHeadProgress.setVisibility(View.GONE);
                mArrowIv.setVisibility(View.VISIBLE);
                // The arrow turns 180 degrees once a release would trigger a refresh.
                mArrowIv.setRotation(mState == RELEASE ? 180 : 0);
                mTipsTv.setText(mState == RELEASE ? R.string.p2refresh_release_refresh
                        : R.string.p2refresh_pull_to_refresh);
                break;
            case REFRESHING:
                // Zero padding shows the whole header while the refresh runs.
                setHeadPadding(0);
                mHeadProgress.setVisibility(View.VISIBLE);
                mArrowIv.setVisibility(View.GONE);
                mTipsTv.setText(R.string.p2refresh_doing_head_refresh);
                break;
            default:
                setHeadPadding(-mHeadHeight);
                mHeadProgress.setVisibility(View.GONE);
                mArrowIv.setVisibility(View.VISIBLE);
                mArrowIv.setRotation(0);
                mTipsTv.setText(R.string.p2refresh_pull_to_refresh);
                break;
        }
    }

    /**
     * Before any pull logic, touches fall through to plain list scrolling whenever refresh is
     * disabled, has no listener, or a request is pending.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanRefresh || mRefreshListener == null || mBusy) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mRecording = getFirstVisiblePosition() == 0;
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list starts tracking once the top row comes into view,
                // measuring from that point.
                if (!mRecording && getFirstVisiblePosition() == 0) {
                    mRecording = true;
                    mStartY = ev.getY();
                }
                if (mRecording) {
                    // Starting at y 100 with the finger at 300 gives dy 100; with a header 80 high
                    // that is RELEASE and a padding of 20.
                    int dy = (int) ((ev.getY() - mStartY) / RATIO);
                    if (dy > 0) {
                        mState = dy >= threshold() ? RELEASE : PULL;
                        updateHead();
                        setHeadPadding(dy - mHeadHeight);
                        // Pins the list at its top while the header grows; returning true consumes
                        // the move.
                        setSelection(0);
                        return true;
                    } else if (mState != DONE) {
                        mState = DONE;
                        updateHead();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mRecording = false;
                // A release past the threshold starts the refresh and sets mBusy; returning true
                // keeps the list from handling the up event.
                if (mState == RELEASE) {
                    mState = REFRESHING;
                    updateHead();
                    mBusy = true;
                    mRefreshListener.onRefresh(this);
                    return true;
                } else if (mState == PULL) {
                    mState = DONE;
                    updateHead();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Auto-load needs load-more and auto-load enabled, no pending request, a listener and an
        // attached footer.
        if (!mCanLoadMore || !mAutoLoadMore || mBusy || mLoadMoreListener == null || !mFootAdded) {
            return;
        }
        // Header and footer are excluded, so an empty list never auto-loads.
        int dataRows = totalCount - getHeaderViewsCount() - getFooterViewsCount();
        // Fires when the last row is visible and the total differs from the count when the
        // previous load started.
        if (visibleCount > 0 && firstVisible + visibleCount >= totalCount && dataRows > 0
                && totalCount != mLastLoadTotal) {
            doLoadMore(false);
        }
    }
}
