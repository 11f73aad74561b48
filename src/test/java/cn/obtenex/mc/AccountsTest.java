/*
 * Robolectric tests that drive the account screens (login, password reset, password change,
 * profile, feedback, person centre and avatar upload) by typing into views and clicking them. They
 * then check toasts, started activities, stored Config state, and the server side through McServer
 * and direct Api calls. Each test first registers a new mobile number through user(), which stores
 * the token and user as a login would, so tests never share an account. Api replies can arrive
 * after the triggering call returns, so results and toasts are awaited with Host.waitFor before
 * they are asserted.
 */
package cn.obtenex.mc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import cn.obtenex.mc.activity.*;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.UserBean;
import cn.obtenex.mc.server.McServer;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Starting value for the mobile counter, derived from the clock so repeated runs are unlikely
	 * to reuse a number. For example, a time ending in 123456 ms gives 12345600, which user()
	 * formats as 13712345600.
	 */
	static long seq = System.currentTimeMillis() % 1000000 * 100;
	McServer server;
	Application app;

	@Before
	public void setUp() {
		server = Host.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** Api call's reply: the data (object or list), or the error code as Integer */
	Object call(java.util.function.Function<HttpResult, Object> api) {
		// onError stores the Integer code, so callers tell success from failure by the type of the
		// returned object.
		AtomicReference<Object> r = new AtomicReference<>();
		// api receives this handler and starts the request with it. The function's own return
		// value is ignored.
		api.apply(new HttpResult(app, "") {
			public void onSuccess(JSONObject o) { r.set(o); }
			public void onSuccess(JSONArray a) { r.set(a); }
			public void onError(int c) { r.set(c); }
		});
		// The reply can come after apply returns, so the value is read only once one of the three
		// callbacks has set it.
		Host.waitFor(() -> r.get() != null);
		return r.get();
	}

	/** a fresh user registered on the server and logged in as LoginActivity does */
	UserBean user(String pwd) {
		String m = String.format("137%08d", seq++);
		// register replies with the new user's JSON, which is parsed into UserBean. Storing its
		// token and user in Config makes later screens and Api calls run as this user.
		JSONObject o = (JSONObject) call(h -> { Api.register(m, pwd, "Unit " + m, "Name " + m, null, h); return null; });
		UserBean u = new Gson().fromJson(o.toString(), UserBean.class);
		Config.Token.setToken(app, u.getToken());
		Config.saveUser(app, u);
		return u;
	}

	<T extends Activity> T open(Class<T> c) { return Robolectric.buildActivity(c, new Intent(app, c)).setup().get(); }

	void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

	void click(Activity a, int id) { a.findViewById(id).performClick(); }

	String toast() { return ShadowToast.getTextOfLatestToast(); }

	String str(int id) { return app.getString(id); }

	boolean logsIn(String m, String pwd) {
		// A JSONObject reply means the login was accepted. An Integer error code means it was
		// refused.
		return call(h -> { Api.login(m, pwd, null, h); return null; }) instanceof JSONObject;
	}

	@Test
	public void findPasswordResetsItOnTheServer() {
		String m = user("oldpass1").getMobile();
		Config.loginOut(app);
		LoginActivity l = open(LoginActivity.class);
		click(l, R.id.tvFoundPassword);
		// Builds the reset screen from the intent the login screen actually started, so the
		// click's navigation is tested too.
		FindPwdActivity a = Robolectric.buildActivity(FindPwdActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		type(a, R.id.etPhone, m);
		click(a, R.id.btnGetCode);
		TextView btn = a.findViewById(R.id.btnGetCode);
		// Waits until the server has issued a code and the success toast has appeared before
		// checking the countdown label.
		Host.waitFor(() -> server.lastCode(m) != null && "获取验证码成功".equals(toast()));
		assertEquals("还剩60秒", btn.getText().toString());
		assertFalse(btn.isClickable());
		String code = server.lastCode(m);
		// Replaces the sixth digit with the next digit mod 10, giving a code that is certain to
		// differ. For example, 123459 becomes 123450.
		type(a, R.id.etCodeSure, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
		type(a, R.id.etSetPwd, "newpass1");
		click(a, R.id.btnCommit);
		Host.waitFor(() -> "重置密码失败".equals(toast()));
		assertFalse(a.isFinishing());
		type(a, R.id.etCodeSure, code);
		click(a, R.id.btnCommit);
		Host.waitFor(a::isFinishing);
		assertEquals("重置密码成功", toast());
		// Advances the main looper past the 60-second countdown, so the button returns to its
		// clickable label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", btn.getText().toString());
		assertTrue(btn.isClickable());

		type(l, R.id.etTel, m);
		type(l, R.id.etPwd, "oldpass1");
		click(l, R.id.btnLogin);
		// The old password must now be rejected, and no token may be stored.
		Host.waitFor(() -> str(R.string.error_login).equals(toast()));
		assertEquals("", Config.Token.getToken(app));
		type(l, R.id.etPwd, "newpass1");
		click(l, R.id.btnLogin);
		Host.waitFor(l::isFinishing);
		assertEquals(m, Config.getUserBean(app).getMobile());
		assertFalse(Config.Token.getToken(app).isEmpty());
		// The login screen, still open from the start of the test, now moves on to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findPasswordRules() {
		String m = user("oldpass1").getMobile();
		FindPwdActivity a = open(FindPwdActivity.class);
		TextView btn = a.findViewById(R.id.btnGetCode);
		click(a, R.id.btnGetCode);
		// Each invalid entry is asserted right after the click, so these checks run without a
		// server reply. The well-formed but unregistered number reaches the server and therefore
		// needs a wait.
		assertEquals("请输入手机号码", toast());
		type(a, R.id.etPhone, "12345");
		click(a, R.id.btnGetCode);
		assertEquals("请输入正确的手机号", toast());
		assertTrue(btn.isClickable());
		type(a, R.id.etPhone, "13000000000");
		click(a, R.id.btnGetCode);
		Host.waitFor(() -> "获取验证码失败".equals(toast()));
		assertTrue(btn.isClickable());
		type(a, R.id.etPhone, m);
		click(a, R.id.btnCommit);
		assertEquals("请输入手机验证码", toast());
		type(a, R.id.etCodeSure, "123456");
		click(a, R.id.btnCommit);
		assertEquals("请输入新密码", toast());
		type(a, R.id.etSetPwd, "abc");
		click(a, R.id.btnCommit);
		assertEquals("新密码为6-18位", toast());
		type(a, R.id.etSetPwd, "abcdef");
		click(a, R.id.btnCommit);
		Host.waitFor(() -> "重置密码失败".equals(toast()));
		// A reset with a made-up code must leave the original password working.
		assertTrue(logsIn(m, "oldpass1"));
	}

	@Test
	public void modifyPassword() {
		String m = user("oldpass1").getMobile();
		ModifyPwdActivity a = open(ModifyPwdActivity.class);
		click(a, R.id.tvSavePwd);
		assertEquals(str(R.string.my_modifypwd_empty), toast());
		type(a, R.id.edtOldPwd, "wrongpw1");
		type(a, R.id.edtNewPwd, "abc");
		type(a, R.id.edtRegPwd, "abc");
		click(a, R.id.tvSavePwd);
		// The 3-character new password is refused before the old password is checked. The next
		// case fails because the new and repeated passwords differ.
		assertEquals(str(R.string.my_modifypwd_error_pwd), toast());
		type(a, R.id.edtNewPwd, "newpass1");
		click(a, R.id.tvSavePwd);
		assertEquals(str(R.string.my_modifypwd_same_pwd), toast());
		type(a, R.id.edtRegPwd, "newpass1");
		click(a, R.id.tvSavePwd);
		// Only after the local checks pass does the server compare the old password.
		Host.waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(a.isFinishing());
		type(a, R.id.edtOldPwd, "oldpass1");
		click(a, R.id.tvSavePwd);
		Host.waitFor(a::isFinishing);
		assertTrue(logsIn(m, "newpass1"));
		assertFalse(logsIn(m, "oldpass1"));
	}

	@Test
	public void myInfoSavesChanges() throws Exception {
		UserBean u = user("oldpass1");
		MyInfoActivity a = open(MyInfoActivity.class);
		assertEquals(u.getName(), ((TextView) a.findViewById(R.id.etName)).getText().toString());
		assertEquals(u.getCompany(), ((TextView) a.findViewById(R.id.etCompany)).getText().toString());
		assertEquals(u.getMobile(), ((TextView) a.findViewById(R.id.tvMobile)).getText().toString());
		// With nothing changed, saving finishes at once without waiting for the server.
		click(a, R.id.tvSave);
		assertTrue(a.isFinishing());
		a = open(MyInfoActivity.class);
		type(a, R.id.etName, "Dr Lee");
		type(a, R.id.etProtitle, "Professor");
		click(a, R.id.tvSave);
		Host.waitFor(a::isFinishing);
		assertEquals("Dr Lee", Config.getUserBean(app).getName());
		assertEquals("Professor", Config.getUserBean(app).getTitle());
		// The saved user must keep its token after the profile update.
		assertEquals(u.getToken(), Config.getUserBean(app).getToken());
		// Logging in again reads the profile back from the server, which shows the change was
		// stored there and not only locally.
		JSONObject o = (JSONObject) call(h -> { Api.login(u.getMobile(), "oldpass1", null, h); return null; });
		assertEquals("Dr Lee", o.getString("name"));
		assertEquals("Professor", o.getString("title"));
		assertEquals(u.getCompany(), o.getString("company"));
	}

	@Test
	public void feedbackIsStored() {
		String m = user("oldpass1").getMobile();
		FeedBackActivity a = open(FeedBackActivity.class);
		click(a, R.id.tvSubmitFeedback);
		assertEquals(str(R.string.my_feedback_empty), toast());
		assertFalse(a.isFinishing());
		type(a, R.id.edtFeedback, "Please add subtitles");
		click(a, R.id.tvSubmitFeedback);
		Host.waitFor(a::isFinishing);
		// The server records feedback as the mobile, a colon and a space, then the text.
		assertTrue(server.feedback().contains(m + ": Please add subtitles"));
	}

	@Test
	public void staleSessionIsRefused() {
		UserBean u = user("oldpass1");
		// Logs the session out on the server while the app keeps its stored token and user, so the
		// next requests carry a stale token.
		call(h -> { Api.loginout(u.getToken(), app, h); return null; });
		MyInfoActivity a = open(MyInfoActivity.class);
		type(a, R.id.etName, "Dr Lee");
		click(a, R.id.tvSave);
		Host.waitFor(() -> "请先登录".equals(toast()));
		assertFalse(a.isFinishing());
		// The refused save must leave the locally stored user unchanged.
		assertEquals(u.getName(), Config.getUserBean(app).getName());
		FragmentPersonCenter f = centre(new MainActivity[1]);
		f.getView().findViewById(R.id.circleViewAvatar).performClick();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Clears earlier toasts, so the next wait sees the avatar upload's own refusal and not the
		// earlier profile one.
		ShadowToast.reset();
		// Request code 2 with an "images" byte extra is the clip-result path used in the avatar
		// test, fed in directly without the camera or album step.
		f.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("images", png.toByteArray()));
		Host.waitFor(() -> "请先登录".equals(toast()));
		assertEquals("", Config.getUserBean(app).getAvatar());
	}

	/**
	 * Opens MainActivity, switches to the fourth tab and returns its fragment, found by the tab
	 * tag "我的". The activity is passed back through the one-element array.
	 */
	FragmentPersonCenter centre(MainActivity[] host) {
		MainActivity a = open(MainActivity.class);
		host[0] = a;
		((android.widget.TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		return (FragmentPersonCenter) a.getSupportFragmentManager().findFragmentByTag("我的");
	}

	@Test
	public void personCentreRowsAndLogout() {
		UserBean u = user("oldpass1");
		MainActivity[] h = new MainActivity[1];
		FragmentPersonCenter f = centre(h);
		MainActivity a = h[0];
		assertEquals(u.getName(), ((TextView) f.getView().findViewById(R.id.tvPersonName)).getText().toString());
		assertEquals(u.getCompany(), ((TextView) f.getView().findViewById(R.id.tvHospital)).getText().toString());
		// Row ids and expected screens are paired by index.
		int[] rows = { R.id.tvGo, R.id.linCollect, R.id.linDownManager, R.id.linFeedback, R.id.linModifypwd };
		Class<?>[] opens = { MyInfoActivity.class, MyCollectActivity.class, VideoDownLoadActivity.class,
				FeedBackActivity.class, ModifyPwdActivity.class };
		// Drops activities started while the main screen opened, so each click's own intent is the
		// one read.
		shadowOf(a).clearNextStartedActivities();
		for (int i = 0; i < rows.length; i++) {
			f.getView().findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		f.getView().findViewById(R.id.btn_loginout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(u.getMobile(), Config.getUserBean(app).getMobile());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> Config.getUserBean(app) == null);
		assertEquals("", Config.Token.getToken(app));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Config.Token.setToken(app, u.getToken());
		// After logout the old token no longer works on the server. Restoring it locally and
		// calling updatePassword yields McServer.CODE_LOGIN.
		assertEquals(McServer.CODE_LOGIN, call(x -> { Api.updatePassword("oldpass1", "newpass1", app, x); return null; }));
	}

	@Test
	public void avatarFromAlbumIsClippedAndUploaded() throws Exception {
		user("oldpass1");
		MainActivity[] h = new MainActivity[1];
		FragmentPersonCenter f = centre(h);
		MainActivity a = h[0];
		f.getView().findViewById(R.id.circleViewAvatar).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		d.findViewById(R.id.iv_camera).performClick();
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// Request code 1 is the camera result. The fragment then starts the clip step with the
		// capture output URI as its data.
		f.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(a).getNextStartedActivityForResult().intent.getData());
		d.findViewById(R.id.iv_photo).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		android.content.ContentValues v = new android.content.ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "album.png");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserts an album entry and writes a 120x80 PNG at its DATA path, so the pick result
		// points to a real image file.
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		android.database.Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		c.moveToFirst();
		File pic = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
		pic.getParentFile().mkdirs();
		try (java.io.OutputStream out = new java.io.FileOutputStream(pic)) {
			Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Request code 3 is the album result, and it must lead to ClipImageActivity.
		f.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(uri));
		Intent clip = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
		ClipImageActivity ci = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
		// The action-bar right text confirms the crop. The returned "images" bytes must decode to
		// a square bitmap.
		click(ci, R.id.tv_actionbar_right);
		assertTrue(ci.isFinishing());
		Intent result = shadowOf(ci).getResultIntent();
		byte[] bytes = result.getByteArrayExtra("images");
		Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(b.getWidth(), b.getHeight());
		f.onActivityResult(2, Activity.RESULT_OK, result);
		// The upload has completed once the stored avatar points under the server's files/avatar/
		// path.
		Host.waitFor(() -> Config.getUserBean(app).getAvatar().startsWith(server.baseUrl() + "files/avatar/"));
		String avatar = Config.getUserBean(app).getAvatar();
		// The file served at the avatar URL must equal the bytes the app wrote to
		// AVATAR_PICTURE_PATH.
		byte[] saved = Files.readAllBytes(new File(Config.AVATAR_PICTURE_PATH).toPath());
		try (InputStream in = new URL(avatar).openStream()) {
			assertArrayEquals(saved, in.readAllBytes());
		}
	}
}
