/*
 * Robolectric tests that walk the app's screens end to end. They cover splash routing, login and
 * registration validation, and the four main tabs, plus a sweep that opens the remaining
 * activities with the intents they would receive. click idles the main looper after each click, so
 * posted work runs before the asserts. dialog dismisses the alert it reads, so a later check does
 * not report the same alert twice. New mobile numbers come from a static counter, and signUp waits
 * for registration to start its next screen before returning.
 */
package cn.obtenex.mc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtenex.mc.activity.*;
import cn.obtenex.mc.service.McService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppWholeTest {
	/**
	 * Static, so every test in the JVM shares it and each fresh() number is new. For example, the
	 * first call gives 13900000001.
	 */
	static int n;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void up() {
		Host.server();
	}

	<T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	String str(int id) {
		return app.getString(id);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert is showing, so a register attempt that produced no dialog
		// fails the title comparison.
		if (d == null || !d.isShowing()) return null;
		d.dismiss();
		return shadowOf(d).getTitle().toString();
	}

	void opened(Class<?> c) {
		Intent i = next();
		assertNotNull(c.getSimpleName(), i);
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	RegisterActivity register(String mobile, String pwd) {
		RegisterActivity a = open(RegisterActivity.class, null);
		type(a, R.id.etPhone, mobile);
		type(a, R.id.etUsername, "Li");
		type(a, R.id.etUnit, "Unit");
		type(a, R.id.etPwd, pwd);
		click(a, R.id.btnRegister);
		return a;
	}

	String fresh() {
		return String.format("139%08d", ++n);
	}

	String signUp() {
		String m = fresh();
		register(m, "abc123");
		// Registration has succeeded once it starts its next screen.
		Host.waitFor(() -> next() != null);
		return m;
	}

	@Test
	public void splash() {
		open(StartActivity.class, null);
		// Advances two seconds of looper time so the splash delay runs. With no token it routes to
		// login, and with a stored token it routes to MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		opened(LoginActivity.class);
		Config.Token.setToken(app, "t");
		open(StartActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		opened(MainActivity.class);
	}

	@Test
	public void login() {
		String m = signUp();
		Config.loginOut(app);
		LoginActivity a = open(LoginActivity.class, null);
		click(a, R.id.btnLogin);
		assertEquals(str(R.string.login_mention1), toast());
		// A number starting with 2, and then a 10-digit number, both fail the local format check,
		// so the toast is read right after the click.
		type(a, R.id.etTel, "2" + m.substring(1));
		type(a, R.id.etPwd, "abc123");
		click(a, R.id.btnLogin);
		assertEquals(str(R.string.error_login_mobile), toast());
		type(a, R.id.etTel, m.substring(1));
		click(a, R.id.btnLogin);
		assertEquals(str(R.string.error_login_mobile), toast());
		type(a, R.id.etTel, m);
		type(a, R.id.etPwd, "abc124");
		click(a, R.id.btnLogin);
		// A wrong password reaches the server. The wait is for the error toast, and no screen may
		// start.
		Host.waitFor(() -> str(R.string.error_login).equals(toast()));
		assertNull(next());
		type(a, R.id.etPwd, "abc123");
		click(a, R.id.btnLogin);
		Host.waitFor(() -> a.isFinishing());
		Intent i = next();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// A successful login clears the task when it opens MainActivity.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(Config.Token.getToken(app).isEmpty());
		assertEquals(m, Config.getUserBean(app).getMobile());
		LoginActivity b = open(LoginActivity.class, null);
		click(b, R.id.tvRegister);
		opened(RegisterActivity.class);
		click(b, R.id.tvFoundPassword);
		opened(FindPwdActivity.class);
	}

	@Test
	public void register() {
		register("", "abc123");
		assertEquals(str(R.string.error_register_empty), dialog());
		// Ten digits, one short, fails the mobile rule.
		register("1391234567", "abc123");
		assertEquals(str(R.string.error_register_mobile), dialog());
		// A 5-character password, one with an underscore and a 13-character one are all refused
		// locally, so no screen starts.
		register(fresh(), "abc12");
		assertEquals(str(R.string.error_register_pwd), dialog());
		register(fresh(), "abc_123");
		assertEquals(str(R.string.error_register_pwd), dialog());
		register(fresh(), "abc1234567890");
		assertEquals(str(R.string.error_register_pwd), dialog());
		assertNull(next());
		String m = fresh();
		// A 6-character mix of upper- and lowercase letters and digits is accepted.
		RegisterActivity a = register(m, "Abc123");
		Host.waitFor(() -> a.isFinishing());
		Intent i = next();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(Config.Token.getToken(app).isEmpty());
		assertEquals(m, Config.getUserBean(app).getMobile());
		Config.loginOut(app);
		RegisterActivity b = register(m, "Abc123");
		// Registering the same number again is refused by the server with a toast containing 已注册,
		// and the user stays logged out.
		Host.waitFor(() -> toast() != null && toast().contains("已注册"));
		assertFalse(b.isFinishing());
		assertNull(next());
		assertEquals("", Config.Token.getToken(app));
	}

	@Test
	public void mainTabs() {
		String m = signUp();
		McService.instance = null; // another test class may have left a service running in this JVM
		MainActivity a = open(MainActivity.class, null);
		// Opening MainActivity must start McService.
		assertEquals(McService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		FragmentTabHost tabs = a.findViewById(android.R.id.tabhost);
		Class<?>[] fs = {FragmentInformation.class, FragmentMeeting.class, FragmentVideo.class, FragmentPersonCenter.class};
		// A null title means the video tab's title only has to be non-empty. A list id of 0 skips
		// the list check for the person tab.
		String[] titles = {str(R.string.ui_news_title), str(R.string.title_fragment_meeting), null, str(R.string.title_person)};
		int[] lists = {R.id.list_news, R.id.list_meetting, R.id.list_video, 0};
		for (int t = 0; t < 4; t++) {
			tabs.setCurrentTab(t);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment f = a.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
			assertTrue(fs[t].isInstance(f) && f.isVisible());
			View v = f.getView();
			TextView title = v.findViewById(R.id.text_actionbar_center);
			if (titles[t] != null) assertEquals(titles[t], title.getText().toString());
			else assertFalse(title.getText().toString().isEmpty());
			if (lists[t] != 0) {
				ListView l = v.findViewById(lists[t]);
				// Waits until the list has rows beyond its headers and footers, meaning data has
				// loaded.
				Host.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
			}
		}
		assertEquals("Li", ((TextView) a.findViewById(R.id.tvPersonName)).getText().toString());
	}

	/**
	 * ContentProvider whose query always returns one row whose DATA column holds path, so a
	 * content URI can be resolved to a file. The other operations do nothing.
	 */
	public static class Images extends ContentProvider {
		static String path;

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void otherScreens() throws Exception {
		signUp();
		String base = Config.BASE_URL;
		// Opens each screen with the extras it receives elsewhere in the app. These steps pass
		// when creating the screens throws nothing.
		open(WebActivity.class, WebActivity.getIntent(app, "News", base + "news/1.html"));
		MeetingDetailActivity md = open(MeetingDetailActivity.class, new Intent().putExtra("mid", "1").putExtra("status", "0"));
		Host.waitFor(() -> ((TextView) md.findViewById(R.id.tvMeettitle)).getText().length() > 0);
		click(md, R.id.tvSchedule);
		// The intents started by clicks on the detail page are captured and reused to open the
		// target screens.
		Intent sc = next();
		click(md, R.id.tvMeetingDesc);
		Intent de = next();
		open(ScheduleActivity.class, sc);
		open(MeetingDescActivity.class, de);
		VideoInfoActivity vi = open(VideoInfoActivity.class, new Intent().putExtra("videoId", "1"));
		Host.waitFor(() -> ((TextView) vi.findViewById(R.id.tvTitle)).getText().length() > 0);
		click(vi, R.id.tv_video_person);
		open(PersonListActivity.class, next());
		click(vi, R.id.tv_video_meet);
		open(VideoListByMeetingActivity.class, next());
		click(vi, R.id.ivStartPlay);
		Intent play = next();
		for (Class<? extends Activity> c : new Class[] {SearchVideoActivity.class, MyCollectActivity.class, MyInfoActivity.class,
				FeedBackActivity.class, ModifyPwdActivity.class, VideoDownLoadActivity.class})
			open(c, new Intent(app, c));
		shadowOf(Looper.getMainLooper()).idle();
		File f = new File(app.getFilesDir(), "p.png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		Images.path = f.getPath();
		Robolectric.setupContentProvider(Images.class, "images.test");
		open(ClipImageActivity.class, new Intent().setData(Uri.parse("content://images.test/1")));
		// Gives the play URL media info with a duration of 60000 ms, so the player in
		// VideoLandActivity has a source to open.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(play.getStringExtra("url"))), new ShadowMediaPlayer.MediaInfo(60000, -1));
		open(VideoLandActivity.class, play);
	}
}
