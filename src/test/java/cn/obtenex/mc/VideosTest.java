/*
 * Robolectric tests that drive the app's video screens against a test server and check paging,
 * sort tabs, category filtering, search, the detail screen, collecting, downloading and a
 * speaker's list. setUp calls Host.server() before each test. Each test builds real activities,
 * clicks their views and polls with Host.waitFor until the asynchronous loads settle. ids, toEnd
 * and waitRows read, scroll and wait on any paged ListView. login registers a new user and stores
 * its token, and the collect and failedLoadsEnd tests need it before their protected calls.
 */
package cn.obtenex.mc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obtenex.mc.activity.*;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.db.model.VideoInfo;
import cn.obtenex.mc.service.McService;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
	/**
	 * Added to the time so that two logins close together in one run still get different numbers.
	 */
	static int seq;
	Application app;

	@Before
	public void setUp() {
		Host.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** registers a fresh user through the server and saves its token */
	void login() {
		String[] token = {null};
		// Builds "137" plus eight zero-padded digits, so the number is always 11 characters; for
		// example a sum of 1234 gives "13700001234", and the modulus keeps larger sums to eight
		// digits.
		String mobile = String.format("137%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
		// The token goes into a one-element array because the anonymous callback can only capture
		// effectively final locals.
		Api.register(mobile, "secret1", "unit", "name", app, new HttpResult(app, "") {
			@Override
			public void onSuccess(JSONObject r) {
				token[0] = r.optString("token");
			}
		});
		Host.waitFor(() -> token[0] != null);
		// Saving the token makes the requests that follow go out as this new user.
		Config.Token.setToken(app, token[0]);
	}

	/**
	 * Returns the ids of the data rows only. ListView positions count header views first, so the
	 * loop starts after them and stops before the footers; with 1 header, 10 rows and 1 footer,
	 * getCount is 12 and i runs from 1 to 10.
	 */
	static List<String> ids(ListView lv) {
		List<String> l = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			l.add(((VideoInfo) lv.getItemAtPosition(i)).getId());
		return l;
	}

	/**
	 * Uses getCount() - 2, which assumes exactly one footer after the last row.
	 */
	static void toEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 2); // the last row; the footer can't be selected
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets it lay out
	}

	/**
	 * Row count alone is not enough, because a load can still be running when the count matches.
	 * The last position's view, the footer, is built fresh from the adapter, and its progress view
	 * must be GONE before the wait ends. Returns lv so calls can be chained.
	 */
	static ListView waitRows(ListView lv, int n) {
		Host.waitFor(() -> ids(lv).size() == n && lv.getAdapter().getView(lv.getCount() - 1, null, lv)
				.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE); // no load running
		return lv;
	}

	String s(int id) { return app.getString(id); }

	/**
	 * Each call takes the next started intent off the queue, so calls must follow the order of the
	 * clicks that started them.
	 */
	Intent next() { return shadowOf(app).getNextStartedActivity(); }

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	VideoInfoActivity info(String id) {
		VideoInfoActivity a = Robolectric.buildActivity(VideoInfoActivity.class,
				new Intent(app, VideoInfoActivity.class).putExtra("videoId", id)).setup().get();
		// A non-empty title shows that the detail reply has arrived and been bound.
		Host.waitFor(() -> text(a, R.id.tvTitle).length() > 0);
		return a;
	}

	@Test
	public void videosTab() {
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		Host.waitFor(() -> main.findViewById(R.id.list_video) != null);
		ListView lv = waitRows(main.findViewById(R.id.list_video), 10);
		assertEquals("6", ids(lv).get(0)); // newest first
		main.findViewById(R.id.iv_actionbar_right).performClick();
		assertEquals(SearchVideoActivity.class.getName(), next().getComponent().getClassName());
		toEnd(lv); // the end of the list loads page 2
		// Page 2 adds 4 rows to the first 10, giving 14.
		waitRows(lv, 14);
		assertEquals("10", ids(lv).get(13));
		// This sort tab reorders the list, and its first page again holds 10 rows.
		main.findViewById(R.id.rb_tab_2).performClick();
		Host.waitFor(() -> "10".equals(ids(lv).get(0))); // hottest first
		toEnd(lv); // 12 rows again, as when page 2 was last asked: it still loads
		waitRows(lv, 14);
		assertEquals("6", ids(lv).get(13));
		main.findViewById(R.id.text_actionbar_center).performClick();
		// The category dialog opens from the action bar title.
		ListView cates = ShadowDialog.getLatestDialog().findViewById(R.id.lvCateGory);
		Host.waitFor(() -> cates.getAdapter() != null && cates.getCount() == 5);
		cates.performItemClick(null, 3, 3); // 安全
		Host.waitFor(() -> ids(lv).size() == 3);
		assertEquals("安全", text(main, R.id.text_actionbar_center));
		assertTrue(ids(lv).containsAll(List.of("4", "5", "6")));
		// Position 1 is the first data row, because position 0 is the header.
		lv.performItemClick(null, 1, 0);
		assertEquals(ids(lv).get(0), next().getStringExtra("videoId"));
	}

	/** a load that fails, offline or on a reply without its rows, ends: the list's footer stops */
	@Test
	public void failedLoadsEnd() throws Exception {
		// The login comes before anything else because MyCollectActivity needs a user's token.
		login();
		Host.answer(null); // offline
		SearchVideoActivity a = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
		((TextView) a.findViewById(R.id.search_etSearchText)).setText("张伟");
		a.findViewById(R.id.tv_search_actionbar_right).performClick();
		// With no server, each list must still finish its load with 0 rows and a stopped footer.
		waitRows(a.findViewById(R.id.list_search), 0);
		waitRows(Robolectric.buildActivity(PersonListActivity.class, PersonListActivity.getIntent(app, "张伟")).setup().get()
				.findViewById(R.id.list_person), 0);
		waitRows(Robolectric.buildActivity(MyCollectActivity.class).setup().get().findViewById(R.id.list_collecttion), 0);
		waitRows(Robolectric.buildActivity(VideoListByMeetingActivity.class, VideoListByMeetingActivity.getIntent(app, "8", "t"))
				.setup().get().findViewById(R.id.list_ByMeeting), 0);
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		Host.waitFor(() -> main.findViewById(R.id.list_video) != null);
		ListView lv = waitRows(main.findViewById(R.id.list_video), 0);
		// Restoring the server and switching tabs reloads the first page normally.
		Host.server();
		main.findViewById(R.id.rb_tab_1).performClick();
		waitRows(lv, 10);
		Host.answer("{\"code\":0,\"msg\":\"\",\"data\":{\"page\":2}}"); // page 2 without its rows
		// Clearing old toasts means only a toast from this failed page-2 load can satisfy the
		// wait.
		ShadowToast.reset();
		toEnd(lv);
		Host.waitFor(() -> s(R.string.toast_request_failuer).equals(ShadowToast.getTextOfLatestToast()));
		waitRows(lv, 10);
	}

	@Test
	public void search() {
		SearchVideoActivity a = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
		TextView words = a.findViewById(R.id.search_etSearchText), right = a.findViewById(R.id.tv_search_actionbar_right);
		View result = a.findViewById(R.id.tvSearchResult);
		ListView lv = a.findViewById(R.id.list_search);
		// With an empty box the right button offers cancel, and typing changes it to search.
		assertEquals(s(R.string.edit_cancel), right.getText().toString());
		words.setText("张伟");
		assertEquals(s(R.string.btn_search), right.getText().toString());
		right.performClick();
		waitRows(lv, 2); // and its end asked page 2 (none), the footer stops
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(View.GONE, lv.getEmptyView().getVisibility());
		// Position 2 is the second data row, after the header.
		lv.performItemClick(null, 2, 0);
		assertEquals("1", next().getStringExtra("videoId"));
		words.setText("nosuchvideo");
		right.performClick();
		waitRows(lv, 0);
		assertEquals(View.GONE, result.getVisibility());
		assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
		// Clearing the text brings back cancel, and clicking cancel finishes the activity.
		words.setText("");
		assertEquals(s(R.string.edit_cancel), right.getText().toString());
		right.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void videoInfo() {
		VideoInfoActivity a = info("2");
		assertEquals("Android 内存优化实践", text(a, R.id.tvTitle));
		assertEquals("李娜", text(a, R.id.tv_video_person));
		assertEquals(app.getString(R.string.video_paly_times, "980"), text(a, R.id.tv_times_check));
		assertFalse(text(a, R.id.tv_video_meet).isEmpty());
		assertFalse(text(a, R.id.tv_video_desc).isEmpty());
		a.findViewById(R.id.ivStartPlay).performClick();
		Intent play = next();
		assertEquals(VideoLandActivity.class.getName(), play.getComponent().getClassName());
		// The play intent carries the file URL, a start position of 0, the pay flag and the video
		// id.
		assertTrue(play.getStringExtra("url").endsWith("files/video/2.mp4"));
		assertEquals(0, play.getIntExtra("currentposition", -1));
		assertTrue(play.getBooleanExtra("isPay", false));
		assertEquals("2", play.getStringExtra("lid"));
		// This stands in for the player returning with its stopped position, and the next play
		// from the cover resumes at 4321.
		shadowOf(a).receiveResult(play, Activity.RESULT_OK, new Intent().putExtra("currentposition", 4321));
		a.findViewById(R.id.ivCover).performClick();
		assertEquals(4321, next().getIntExtra("currentposition", -1));
		a.findViewById(R.id.tv_video_person).performClick();
		Intent person = next();
		assertEquals(PersonListActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("李娜", person.getStringExtra("name"));
		a.findViewById(R.id.tv_video_meet).performClick();
		Intent meet = next();
		assertEquals(VideoListByMeetingActivity.class.getName(), meet.getComponent().getClassName());
		assertEquals("8", meet.getStringExtra("mid"));
		ViewGroup kw = a.findViewById(R.id.cusLinear_keywords);
		assertEquals("Android", ((TextView) kw.getChildAt(0).findViewById(R.id.tvKeywors)).getText().toString());
		ViewGroup related = kw.getChildAt(0).findViewById(R.id.cusLinear_detail);
		assertEquals(2, related.getChildCount()); // 1 and 3, not itself
		related.getChildAt(0).performClick();
		assertEquals("1", next().getStringExtra("videoId"));
		// Opening a related video finishes this detail screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void collect() {
		VideoInfoActivity a = info("5");
		TextView collect = a.findViewById(R.id.tv_collect_check);
		collect.performClick(); // a guest is refused by the server
		Host.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(s(R.string.video_detail_collect), collect.getText().toString());
		login();
		collect.performClick();
		Host.waitFor(() -> s(R.string.video_detail_collected).equals(collect.getText().toString()));
		// A newly built detail screen reads the collected state back from the server.
		assertEquals(s(R.string.video_detail_collected), text(info("5"), R.id.tv_collect_check));
		org.robolectric.android.controller.ActivityController<MyCollectActivity> c =
				Robolectric.buildActivity(MyCollectActivity.class).setup();
		ListView lv = waitRows(c.get().findViewById(R.id.list_collecttion), 1);
		assertEquals("5", ids(lv).get(0));
		lv.performItemClick(null, 1, 0);
		assertEquals("5", next().getStringExtra("videoId"));
		// Pausing the list first lets resume show whether it reloads after the uncollect.
		c.pause();
		collect.performClick();
		Host.waitFor(() -> s(R.string.video_detail_collect).equals(collect.getText().toString()));
		c.resume(); // shows again: refreshed
		waitRows(c.get().findViewById(R.id.list_collecttion), 0);
	}

	@Test
	public void download() {
		// The service must be created before the download clicks that need it.
		Robolectric.buildService(McService.class).create();
		VideoInfoActivity paid = info("8");
		paid.findViewById(R.id.tv_download_check).performClick();
		assertEquals(s(R.string.video_download_pay_error), ShadowToast.getTextOfLatestToast());
		// Marks video 8 as paid, so the same click is now accepted.
		Config.setPayStatus(app, "8", 1);
		paid.findViewById(R.id.tv_download_check).performClick();
		assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());
		VideoInfoActivity free = info("3");
		View d = free.findViewById(R.id.tv_download_check);
		d.performClick();
		assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());
		// A second click while the file is still downloading gets a different toast.
		d.performClick();
		assertEquals("正在下载中", ShadowToast.getTextOfLatestToast());
		File f = new File(free.getExternalFilesDir(null), "3.mp4");
		// The download is finished once 3.mp4 exists in the app's external files dir, and a
		// further click reports it as already downloaded.
		Host.waitFor(f::exists);
		d.performClick();
		assertEquals("已下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speakerVideos() {
		PersonListActivity a = Robolectric.buildActivity(PersonListActivity.class,
				PersonListActivity.getIntent(app, "张伟")).setup().get();
		assertEquals("张伟", text(a, R.id.text_actionbar_center));
		ListView lv = waitRows(a.findViewById(R.id.list_person), 2);
		assertEquals(List.of("4", "1"), ids(lv));
		// Adapter position 1 is the first data row, and on this screen its speaker field is
		// hidden.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.item_video_person).getVisibility());
		lv.performItemClick(null, 2, 0);
		assertEquals("1", next().getStringExtra("videoId"));
	}
}
