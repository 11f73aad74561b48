/*
 * Exercises several app parts on their own under Robolectric: the download service's queueing,
 * pausing, resuming and failure handling, the landscape video player, the image loader helper, the
 * category dialog, a no-card payment page and the analytics wrapper. Download tests read reference
 * bytes from the local server with plain URL reads and compare them with the files the service
 * writes. Player tests register a ten-minute media entry with ShadowMediaPlayer, start the
 * activity through an intent, fire the prepared callback by hand and then step the main looper so
 * position updates run. Private fields of the player activity and of the looper's message queue
 * are read through reflection.
 */
package cn.obtenex.mc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import cn.obtenex.mc.activity.VideoLandActivity;
import cn.obtenex.mc.bean.LectureDbData;
import cn.obtenex.mc.service.McService;
import cn.obtenex.mc.util.CateGoryDialog;
import cn.obtenex.mc.util.ImageLoaderSub;
import cn.obtenex.mc.util.UmengWrapper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.mobile.android.nocard.page.NoCardPage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FoundationJobsTest {
	static Context ctx() { return RuntimeEnvironment.getApplication(); }

	/**
	 * Video address for an id on the local server; the same string is the download source and the
	 * player's data source.
	 */
	static String url(String id) { return Host.server().baseUrl() + "files/video/" + id + ".mp4"; }

	/**
	 * Reads the whole body the server returns for that video, used as the expected file content.
	 */
	static byte[] media(String id) throws Exception {
		try (InputStream in = new URL(url(id)).openStream()) { return in.readAllBytes(); }
	}

	/**
	 * Unsaved task with only id, video URL and an absolute path under the files directory; its
	 * state keeps the bean's default.
	 */
	static LectureDbData task(String id) {
		LectureDbData d = new LectureDbData();
		d.setLectureId(id);
		d.setVideo(url(id));
		d.setPath(new File(ctx().getFilesDir(), id + ".mp4").getAbsolutePath());
		return d;
	}

	/**
	 * Reads the stored row for an id afresh from the database; throws when none exists.
	 */
	static LectureDbData row(String id) {
		return FinalDb.create(ctx()).findAllByWhere(LectureDbData.class, "lectureId = '" + id + "'").get(0);
	}

	/**
	 * Gives worker threads 300 ms, then runs whatever they posted to the main looper.
	 */
	static void pause() throws Exception {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadsAnswerAndStore() throws Exception {
		McService s = Robolectric.buildService(McService.class).create().get();
		LectureDbData d = task("1");
		// A new task gives 0; the same id again while it runs gives 1, and getReturn reports a
		// download in progress.
		assertEquals(0, s.addDownloadTask(d));
		assertEquals(1, s.addDownloadTask(task("1")));
		assertTrue(s.getReturn());
		File f = new File(d.getPath());
		// getReturn turning false marks the end of the download.
		Host.waitFor(() -> !s.getReturn());
		assertArrayEquals(media("1"), Files.readAllBytes(f.toPath()));
		// No file named path + ".temp" remains next to the finished file.
		assertFalse(new File(d.getPath() + ".temp").exists());
		// Once finished, the same id gives 2 and no second row is stored.
		assertEquals(2, s.addDownloadTask(task("1")));
		assertEquals(1, FinalDb.create(ctx()).findAll(LectureDbData.class).size());
	}

	@Test
	public void downloadsPauseResumeDelete() throws Exception {
		McService s = Robolectric.buildService(McService.class).create().get();
		LectureDbData d = task("3");
		File f = new File(d.getPath()), temp = new File(d.getPath() + ".temp");
		assertEquals(0, s.addDownloadTask(d));
		// Stopping straight after queueing leaves no final file, while getReturn still reports
		// true.
		s.stopTask(d);
		pause();
		assertFalse(f.exists());
		assertTrue(s.getReturn());
		// Writes 100 zero bytes as the partial download, so a resume must keep them and fetch only
		// the rest.
		byte[] all = media("3"), head = new byte[100];
		Files.write(temp.toPath(), head);
		// addTask resumes from the stored row; the finished file holds the 100 kept bytes followed
		// by bytes 100 onward of the server's copy, so the request starts at the temp file's
		// length.
		s.addTask(row("3"));
		Host.waitFor(f::exists);
		byte[] got = Files.readAllBytes(f.toPath());
		assertArrayEquals(head, Arrays.copyOf(got, 100));
		assertArrayEquals(Arrays.copyOfRange(all, 100, all.length), Arrays.copyOfRange(got, 100, got.length));
		// A new temp file is written so delItem can be seen removing both the final and the temp
		// file along with the row, and clearing the running flag.
		Files.write(temp.toPath(), head);
		s.delItem(row("3"));
		assertFalse(f.exists() || temp.exists());
		assertTrue(FinalDb.create(ctx()).findAll(LectureDbData.class).isEmpty());
		assertFalse(s.getReturn());
	}

	@Test
	public void downloadsRestartAndFailure() throws Exception {
		FinalDb db = FinalDb.create(ctx());
		LectureDbData waiting = task("5"), paused = task("6"), bad = task("99");
		// State 5 marks the task as paused; the waiting one keeps the default state.
		paused.setDownloadState(5);
		db.save(waiting);
		db.save(paused);
		// Creating the service after the rows exist makes it take up saved tasks itself: the
		// waiting one is downloaded to state 2, while the paused one stays at 5 with no file.
		McService s = Robolectric.buildService(McService.class).create().get();
		assertSame(s, McService.instance);
		Host.waitFor(() -> row("5").getDownloadState() == 2);
		assertArrayEquals(media("5"), Files.readAllBytes(new File(waiting.getPath()).toPath()));
		pause();
		assertFalse(new File(paused.getPath()).exists());
		assertEquals(5, row("6").getDownloadState());
		// The paused row is deleted so it is not taken up later; with nothing running getReturn is
		// false.
		db.delete(paused);
		assertFalse(s.getReturn());
		// The download of 99 fails, storing state -1 and leaving getReturn true; the same id can
		// then be queued again with 0 rather than being refused as a duplicate.
		assertEquals(0, s.addDownloadTask(bad));
		Host.waitFor(() -> row("99").getDownloadState() == -1);
		assertTrue(s.getReturn());
		assertEquals(0, s.addDownloadTask(task("99")));
	}

	/**
	 * Reads a declared, possibly private field of class c from object o.
	 */
	static Object field(Class<?> c, String name, Object o) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static ShadowMediaPlayer player(Activity a) throws Exception {
		// Shadow of the activity's private mediaPlayer, giving the test control over its state,
		// position and prepared callback.
		return shadowOf((MediaPlayer) field(VideoLandActivity.class, "mediaPlayer", a));
	}

	/** the position-updating messages of the player waiting on the main looper: one a running loop */
	static int loops(Activity a) throws Exception {
		// Walks the queue's linked list from its private mMessages head through each message's
		// next link, counting messages aimed at the activity's handler with what 1.
		Object h = field(VideoLandActivity.class, "handler", a);
		int n = 0;
		for (Message m = (Message) field(MessageQueue.class, "mMessages", Looper.getMainLooper().getQueue()); m != null;
				m = (Message) field(Message.class, "next", m))
			if (m.getTarget() == h && m.what == 1) n++;
		return n;
	}

	static VideoLandActivity land(String id, boolean pay, int pos) throws Exception {
		return landing(id, pay, pos).get();
	}

	static ActivityController<VideoLandActivity> landing(String id, boolean pay, int pos) throws Exception {
		// Registers 600000 ms of media for the URL; the -1 preparation delay keeps the shadow from
		// firing the prepared callback itself, so it is fired by hand below, then 20 queued tasks
		// let playback and the first position updates start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx(), Uri.parse(url(id))),
				new ShadowMediaPlayer.MediaInfo(600000, -1));
		Intent i = new Intent(ctx(), VideoLandActivity.class).putExtra("url", url(id))
				.putExtra("currentposition", pos).putExtra("isPay", pay).putExtra("lid", id);
		ActivityController<VideoLandActivity> c = Robolectric.buildActivity(VideoLandActivity.class, i).setup();
		player(c.get()).invokePreparedListener();
		step(20);
		return c;
	}

	static void step(int n) {
		// Runs exactly n tasks from the main looper instead of draining it, so a repeating
		// position message cannot loop forever.
		for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void playback() throws Exception {
		VideoLandActivity a = land("1", false, 5000);
		ShadowMediaPlayer p = player(a);
		assertTrue(p.isReallyPlaying());
		// The start position 5000 from the intent is honoured within 500 ms.
		assertEquals(5000, p.getCurrentPositionRaw(), 500);
		View play = a.findViewById(R.id.land_video_playBtn);
		// The play button toggles between paused and started.
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, p.getState());
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		// After the player moves to 7000 ms, five steps let the position loop copy it to the seek
		// bar.
		p.setCurrentPosition(7000);
		step(5);
		assertEquals(7000, ((SeekBar) a.findViewById(R.id.land_video_seekbar)).getProgress());
		// The small-screen button finishes with RESULT_OK and returns position 7000 so the caller
		// can resume from it.
		a.findViewById(R.id.land_ivSmall).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(7000, shadowOf(a).getResultIntent().getIntExtra("currentposition", -1));
	}

	@Test
	public void playerLeftOrGivenNoVideo() throws Exception {
		for (Intent i : new Intent[] {new Intent(ctx(), VideoLandActivity.class), // no url, or one that can't be read
				new Intent(ctx(), VideoLandActivity.class).putExtra("url", url("nosuch"))})
			assertTrue(Robolectric.buildActivity(VideoLandActivity.class, i).setup().get().isFinishing());
		ActivityController<VideoLandActivity> c = landing("3", false, 0);
		// After preparation exactly one position message waits on the looper.
		assertEquals(1, loops(c.get()));
		new Instrumentation().callActivityOnPause(c.get()); // as when left or finished; runs no looper
		// Pausing removes the pending position message, so no loop runs on.
		assertEquals(0, loops(c.get()));
		c.resume(); // prepares again
		// A new prepared callback restarts exactly one loop.
		player(c.get()).invokePreparedListener();
		assertEquals(1, loops(c.get()));
	}

	@Test
	public void paidPreviewStopsAfterTwoMinutesUnlessPaid() throws Exception {
		VideoLandActivity a = land("2", true, 0);
		ShadowMediaPlayer p = player(a);
		// An unpaid paid video plays on at 119000 ms but finishes with the player stopped past
		// 121000 ms, so the cut-off lies between the two.
		p.setCurrentPosition(119000);
		step(5);
		assertFalse(a.isFinishing());
		p.setCurrentPosition(121000);
		step(5);
		assertTrue(a.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STOPPED, p.getState());
		// Recording lecture 4 as paid lets a paid video start at 121000 ms and keep playing.
		Config.setPayStatus(ctx(), "4", 1);
		VideoLandActivity b = land("4", true, 121000);
		step(5);
		assertFalse(b.isFinishing());
		assertTrue(player(b).isReallyPlaying());
	}

	@Test
	public void imagePaths() {
		// The https form of the server's cover address; the helper is expected to start loading it
		// as given.
		String web = Host.server().baseUrl().replace("http:", "https:") + "files/cover/1.png";
		ImageView v = new ImageView(ctx()), fit = new ImageView(ctx()), local = new ImageView(ctx());
		ImageLoaderSub.getInstance().showImage(v, web);
		ImageLoaderSub.getInstance().showImageFitCenter(fit, web);
		ImageLoaderSub.getInstance().showImage(local, "/sdcard/a.png");
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(v).startsWith(web));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(fit).startsWith(web));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(local).startsWith("file:///sdcard/a.png"));
	}

	@Test
	public void categories() {
		// Points Config at the local server, from which the dialog gets its categories.
		Host.server();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CateGoryDialog d = new CateGoryDialog(a, R.style.DialogSlideAnim);
		String[] chosen = new String[2];
		d.setOnCateGoryChoose((id, name) -> { chosen[0] = id; chosen[1] = name; });
		d.show();
		ListView lv = d.findViewById(R.id.lvCateGory);
		// Waits until the dialog has set its adapter from the reply.
		Host.waitFor(() -> lv.getAdapter() != null);
		// A fixed 480x800 measure and layout make the list create child views so their texts can
		// be read.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		// Expected names and counts; each count is checked through the video_cate_num format.
		String[][] want = { { "全部", "14" }, { "移动开发", "3" }, { "数据与云", "4" }, { "安全", "3" }, { "产品与创业", "4" } };
		assertEquals(want.length, lv.getChildCount());
		for (int i = 0; i < want.length; i++) {
			View row = lv.getChildAt(i);
			assertEquals(want[i][0], ((TextView) row.findViewById(R.id.tvCateName)).getText().toString());
			assertEquals(a.getString(R.string.video_cate_num, want[i][1]),
					((TextView) row.findViewById(R.id.tvCateNums)).getText().toString());
		}
		// Picking position 2 reports id "2" with its name and closes the dialog.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertArrayEquals(new String[] { "2", "数据与云" }, chosen);
		assertFalse(d.isShowing());
	}

	/**
	 * Collects every Button in the view tree depth first in child order, which fixes what
	 * button(0) and button(1) mean.
	 */
	static List<Button> buttons(View v, List<Button> out) {
		if (v instanceof Button) out.add((Button) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static Button button(int i) {
		Dialog d = ShadowDialog.getLatestDialog();
		return buttons(d.getWindow().getDecorView(), new ArrayList<>()).get(i);
	}

	@Test
	public void unionPayPage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		NoCardPage p = new NoCardPage(a);
		FrameLayout root = new FrameLayout(a);
		root.addView(p);
		a.setContentView(root);
		ViewGroup content = (ViewGroup) p.getChildAt(0);
		// The page's first child holds a non-empty header, the body and a progress container whose
		// first child is a ProgressBar.
		assertEquals(3, content.getChildCount());
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildCount() > 0);
		View body = content.getChildAt(1), progress = content.getChildAt(2);
		assertTrue(((ViewGroup) progress).getChildAt(0) instanceof ProgressBar);
		// showProgress and showContent swap which of body and progress is visible.
		p.showProgress();
		assertEquals(View.GONE, body.getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		p.showContent();
		assertEquals(View.VISIBLE, body.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		// In the confirm dialog the first button records "confirm" and closes it, the second
		// records "cancel".
		p.showDialog("pay?", new JSONObject());
		button(0).performClick();
		assertEquals("confirm", p.getLastAction());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		p.showDialog("pay?", new JSONObject());
		button(1).performClick();
		assertEquals("cancel", p.getLastAction());
		// An error dialog shown with false keeps the body view; with true its button puts a new
		// view in the body's place, still with three children.
		p.showErrorDialog("err", false);
		button(0).performClick();
		assertSame(body, content.getChildAt(1));
		p.showErrorDialog("err", true);
		button(0).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, content.getChildCount());
		assertNotSame(body, content.getChildAt(1));
	}

	@Test
	public void analytics() {
		Context c = ctx();
		HashMap<String, String> m = new HashMap<>();
		// Calls the wrapper's 14 methods once each; while enabled each adds one to
		// MobclickAgent.calls, with onKillProcess last.
		Runnable all = () -> {
			UmengWrapper.init(c);
			UmengWrapper.onResume(c);
			UmengWrapper.onPause(c);
			UmengWrapper.onPageStart("p");
			UmengWrapper.onPageEnd("p");
			UmengWrapper.onEvent("e");
			UmengWrapper.onEvent(c, "e");
			UmengWrapper.onEvent(c, "e", "l");
			UmengWrapper.onEvent("e", m);
			UmengWrapper.onEvent(c, "e", m);
			UmengWrapper.onEventValue(c, "e", m, 1);
			UmengWrapper.onKVEventBegin(c, "e", m, "k");
			UmengWrapper.onKVEventEnd(c, "e", "k");
			UmengWrapper.onKillProcess(c);
		};
		int n = MobclickAgent.calls;
		all.run();
		assertEquals(n + 14, MobclickAgent.calls);
		assertEquals("onKillProcess", MobclickAgent.lastCall);
		// Disabled, no call reaches the agent; finally re-enables the wrapper so later tests see
		// it enabled.
		UmengWrapper.setEnabled(false);
		try {
			all.run();
			assertEquals(n + 14, MobclickAgent.calls);
		} finally {
			UmengWrapper.setEnabled(true);
		}
	}
}
