/*
 * Checks the news and meetings tabs of MainActivity, the meeting detail, schedule and description
 * screens, and a meeting's video list against the local server. Host.answer switches
 * Config.BASE_URL to a closed port or a canned reply to reach failure paths, and Host.server
 * switches it back. Lists are read by data-row count, loaded further by selecting near the end and
 * refreshed by a synthetic pull-down gesture. Taps go through performItemClick, and the started
 * intent is read from the application's shadow. Joining a meeting needs a token, which login()
 * gets by registering a new user through Api.
 */
package cn.obtenex.mc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtenex.mc.activity.*;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.customview.AutoScrollViewPager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsMeetingsTest {
	/**
	 * Number of data rows, leaving out header and footer views; positions given to tap() include
	 * the headers.
	 */
	static int rows(ListView l) { return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount(); }

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	/**
	 * Clicks position pos without a view and returns the next activity the app started, or null
	 * when none.
	 */
	static Intent tap(ListView l, int pos) {
		l.performItemClick(null, pos, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Selecting the second-to-last position triggers the next page, which the news test sees as 10
	 * rows becoming 12, then waits for the footer spinner to hide.
	 */
	static void toEnd(ListView l) {
		l.setSelection(l.getCount() - 2);
		Host.waitFor(() -> l.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE);
	}

	/** pulls down from the top and releases */
	static void pull(ListView l) {
		// Touch events at x 50 sharing one timestamp: down (0) at y 10, moves (2) to y 200 and
		// 400, then up (1) at 400.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{0, 10}, {2, 200}, {2, 400}, {1, 400}})
			l.onTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	/**
	 * Switches the tab host to tab t and waits for the list with that id to exist and hold the
	 * first page of 10 rows.
	 */
	static ListView tab(MainActivity a, int t, int id) {
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(t);
		Host.waitFor(() -> a.findViewById(id) != null && rows(a.findViewById(id)) == 10);
		return a.findViewById(id);
	}

	@Test
	public void news() throws Exception {
		Host.server();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = tab(a, 0, R.id.list_news);
		assertEquals(2, lv.getHeaderViewsCount());
		AutoScrollViewPager vp = a.findViewById(R.id.mViewpager);
		assertEquals(0, vp.getCurrentItem());
		// After 2100 ms of looper time the banner pager has moved from page 0 to 1 by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(1, vp.getCurrentItem());
		// Tapping a banner image opens WebActivity with that banner's title.
		vp.getChildAt(0).findViewById(R.id.ivPage).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("移动互联网开发者大会", i.getStringExtra("title"));
		i = tap(lv, 3);
		assertEquals("信息安全年会今日开幕", i.getStringExtra("title"));
		assertTrue(i.getStringExtra("url").endsWith("/news/2.html"));
		// Reaching the end loads the second page, 12 rows in all; with two headers position 3 was
		// the second news item.
		toEnd(lv);
		assertEquals(12, rows(lv));
		toEnd(lv); // the last row re-uses a view; its item has no description, and page 3 is empty
		View r = lv.getChildAt(lv.getChildCount() - 2);
		assertEquals("客户端新版本发布", ((TextView) r.findViewById(R.id.tvItemTitle)).getText().toString());
		assertEquals("", ((TextView) r.findViewById(R.id.tvItemContent)).getText().toString());
		// Scrolls back up in nine steps of 300 pixels, draining the looper after each, so the pull
		// starts at the top.
		for (int k = 0; k < 9; k++) { lv.scrollListBy(-300); Host.waitFor(() -> true); }
		Host.answer(null); // offline: the banners fail and the refresh ends
		pull(lv);
		Host.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.toast_request_failuer)
				.equals(ShadowToast.getTextOfLatestToast()));
		Host.server();
		lv.scrollListBy(-300); // the head again
		Host.waitFor(() -> true);
		pull(lv);
		// A successful pull resets to 10 rows with still two headers, and paging again gives 12.
		Host.waitFor(() -> rows(lv) == 10);
		assertEquals(2, lv.getHeaderViewsCount());
		toEnd(lv);
		assertEquals(12, rows(lv));
		// Going to the meetings tab and back rebuilds the news list, again with two headers, where
		// position 2 is the first news item.
		tab(a, 1, R.id.list_meetting);
		ListView n = tab(a, 0, R.id.list_news);
		assertEquals(2, n.getHeaderViewsCount());
		assertEquals("移动互联网开发者大会开放报名", tap(n, 2).getStringExtra("title"));
	}

	@Test
	public void meetings() {
		Host.server();
		ListView lv = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 1, R.id.list_meetting);
		// Child 1 is the first data row, showing the meeting date and the upcoming-meeting label.
		View r = lv.getChildAt(1);
		assertEquals("2015-11-20", ((TextView) r.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("会议预告", ((TextView) r.findViewById(R.id.tvStatus)).getText().toString());
		Intent i = tap(lv, 1);
		assertEquals(MeetingDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("mid"));
		// The row's status travels as a string extra: "0" for the first meeting, "1" for the
		// fifth.
		assertEquals("0", i.getStringExtra("status"));
		assertEquals("1", tap(lv, 5).getStringExtra("status"));
		// Paging on yields no more than 10 rows.
		toEnd(lv);
		assertEquals(10, rows(lv));
		r = lv.getChildAt(lv.getChildCount() - 2);
		assertEquals("会议视频", ((TextView) r.findViewById(R.id.tvStatus)).getText().toString());
		// The last row, labelled as meeting video, opens VideoListByMeetingActivity with mid and
		// mtitle instead of the detail screen.
		i = tap(lv, 10);
		assertEquals(VideoListByMeetingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("10", i.getStringExtra("mid"));
		assertEquals("互联网创业论坛", i.getStringExtra("mtitle"));
	}

	@Test
	public void meetingsAfterFailedLoads() throws Exception {
		Host.answer(null); // offline
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Host.waitFor(() -> a.findViewById(R.id.list_meetting) != null);
		ListView lv = a.findViewById(R.id.list_meetting);
		Host.waitFor(() -> lv.getAdapter().getView(lv.getCount() - 1, null, lv) // the footer stops
				.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE);
		Host.server();
		// Once the server is back, a pull loads 10 rows.
		pull(lv);
		Host.waitFor(() -> rows(lv) == 10);
		Host.answer("{\"code\":0,\"msg\":\"\",\"data\":{\"page\":1}}"); // no rows list
		pull(lv);
		// A reply without a rows list empties the list rather than keeping the old rows.
		Host.waitFor(() -> rows(lv) == 0);
		Host.server();
		pull(lv);
		Host.waitFor(() -> rows(lv) == 10);
	}

	/**
	 * Makes each login's phone number new; the first call registers 13750000001, "1375" followed
	 * by 1 padded to seven digits.
	 */
	static int seq;

	/**
	 * Registers through Api, waits for the token in the reply and stores it with Config.Token for
	 * later requests.
	 */
	static void login() {
		String[] tok = {null};
		Api.register("1375" + String.format("%07d", ++seq), "secret1", "co", "nm", null, new HttpResult(null, "") {
			@Override public void onSuccess(JSONObject o) { tok[0] = o.optString("token"); }
		});
		Host.waitFor(() -> tok[0] != null);
		Config.Token.setToken(RuntimeEnvironment.getApplication(), tok[0]);
	}

	/**
	 * Opens the detail screen for meeting mid with the given status and waits until the title has
	 * been filled from the reply.
	 */
	static MeetingDetailActivity detail(String mid, String st) {
		MeetingDetailActivity d = Robolectric.buildActivity(MeetingDetailActivity.class, new Intent().putExtra("mid", mid).putExtra("status", st)).setup().get();
		Host.waitFor(() -> text(d, R.id.tvMeettitle).length() > 0);
		return d;
	}

	/**
	 * Clicks join, then the given button of the confirmation dialog it shows.
	 */
	static void apply(Activity d, int button) {
		d.findViewById(R.id.tvJoinUs).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void detail() {
		Host.server();
		login();
		MeetingDetailActivity d = detail("2", "0");
		assertEquals("会议：云计算与大数据峰会", text(d, R.id.tvMeettitle));
		assertEquals("时间：2015-12-05 至 2015-12-06", text(d, R.id.tvMeetDescTime));
		assertEquals(d.getString(R.string.meeting_joinus), text(d, R.id.tvJoinUs));
		// Confirming changes the button to the joined text, and a new screen for the same meeting
		// shows it too, so the state is loaded again rather than kept on the first screen.
		apply(d, DialogInterface.BUTTON_POSITIVE);
		String joined = d.getString(R.string.meeting_joinused);
		Host.waitFor(() -> text(d, R.id.tvJoinUs).equals(joined));
		assertEquals(joined, text(detail("2", "0"), R.id.tvJoinUs));
		// Meeting 2 has no description, only a toast, while its schedule opens ScheduleActivity
		// built from the started intent.
		d.findViewById(R.id.tvMeetingDesc).performClick();
		assertEquals(d.getString(R.string.desc_none), ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.tvSchedule).performClick();
		ScheduleActivity s = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		View pre = s.findViewById(R.id.ivPre), nx = s.findViewById(R.id.ivNext);
		assertEquals("第一天 12月5日", text(s, R.id.tvTimeTitle));
		// On day one the previous arrow is hidden; next moves to day two with 2 entries, hides
		// next and shows previous.
		assertEquals(View.GONE, pre.getVisibility());
		nx.performClick();
		assertEquals("第二天 12月6日", text(s, R.id.tvTimeTitle));
		assertEquals(2, ((ListView) s.findViewById(R.id.lvSchedule)).getCount());
		assertEquals(View.VISIBLE, pre.getVisibility());
		assertEquals(View.GONE, nx.getVisibility());
		pre.performClick();
		assertEquals("第一天 12月5日", text(s, R.id.tvTimeTitle));
		// Meeting 3 has no schedule but a description, which MeetingDescActivity shows.
		MeetingDetailActivity d3 = detail("3", "0");
		d3.findViewById(R.id.tvSchedule).performClick();
		assertEquals(d.getString(R.string.schedule_none), ShadowToast.getTextOfLatestToast());
		d3.findViewById(R.id.tvMeetingDesc).performClick();
		MeetingDescActivity md = Robolectric.buildActivity(MeetingDescActivity.class, shadowOf(d3).getNextStartedActivity()).setup().get();
		assertEquals("从原型到量产：智能硬件创业者的经验分享。", text(md, R.id.tvGaikuang));
		// Status "1" hides the join button.
		assertEquals(View.GONE, detail("5", "1").findViewById(R.id.tvJoinUs).getVisibility());
	}

	@Test
	public void applyRefused() {
		Host.server();
		MeetingDetailActivity d = detail("1", "0");
		// Without a token the join is refused with a login toast and the button text stays.
		apply(d, DialogInterface.BUTTON_POSITIVE);
		Host.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(d.getString(R.string.meeting_joinus), text(d, R.id.tvJoinUs));
		login();
		// Cancelling the dialog leaves the meeting unjoined even when logged in, also on a new
		// screen.
		apply(d, DialogInterface.BUTTON_NEGATIVE);
		Host.waitFor(() -> true);
		assertEquals(d.getString(R.string.meeting_joinus), text(detail("1", "0"), R.id.tvJoinUs));
	}

	@Test
	public void videos() {
		Host.server();
		VideoListByMeetingActivity v = Robolectric.buildActivity(VideoListByMeetingActivity.class,
				VideoListByMeetingActivity.getIntent(RuntimeEnvironment.getApplication(), "8", "2015 Android 技术大会")).setup().get();
		ListView lv = v.findViewById(R.id.list_ByMeeting);
		// Meeting 8 has three videos and paging adds none; tapping position 2 opens
		// VideoInfoActivity with videoId "2".
		Host.waitFor(() -> rows(lv) == 3);
		toEnd(lv);
		assertEquals(3, rows(lv));
		assertEquals("会议：2015 Android 技术大会", text(v, R.id.tvOverMeettitle));
		Intent i = tap(lv, 2);
		assertEquals(VideoInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("videoId"));
	}
}
