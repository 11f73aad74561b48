/*
 * A ViewPager that advances one page every interval milliseconds, driven by a main-looper Handler
 * that reposts its own message after each step. startAutoScroll arms the loop, while
 * stopAutoScroll or detaching from the window drops the pending message. isAutoScroll is checked
 * on every tick, so a message that is already queued does nothing after a stop.
 */
package cn.obtenex.mc.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 每隔 interval 毫秒自动翻到下一页的 ViewPager（到最后一页后回到第一页）。
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int MSG_SCROLL = 0;
    private long interval = 1500;
    private boolean isAutoScroll = false;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_SCROLL || !isAutoScroll) {
                return;
            }
            // With zero or one page nothing moves, but the loop keeps ticking, so pages added
            // later start scrolling. With 3 pages on item 2, next is 3, which wraps to 0.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next >= getAdapter().getCount() ? 0 : next, true);
            }
            sendEmptyMessageDelayed(MSG_SCROLL, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        handler.removeMessages(MSG_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(MSG_SCROLL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // isAutoScroll stays true here, yet nothing is reposted, so after reattaching,
        // startAutoScroll must be called again.
        handler.removeMessages(MSG_SCROLL);
        super.onDetachedFromWindow();
    }
}
