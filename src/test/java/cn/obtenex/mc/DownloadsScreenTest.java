/*
 * Drives the downloads screen under Robolectric against the local server from Host and checks how
 * download tasks move between the in-progress and finished tabs. Each test starts the server,
 * creates McService so McService.instance exists, and builds the activity. Rows are read by asking
 * the list's adapter for fresh views rather than by laying out the list. Tasks come from task()
 * and are either handed to the service or saved straight into the FinalDb table. The tests expect
 * the list to show database changes only after second() advances the main looper by a second.
 */
package cn.obtenex.mc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obtenex.mc.activity.VideoDownLoadActivity;
import cn.obtenex.mc.activity.VideoLandActivity;
import cn.obtenex.mc.bean.LectureDbData;
import cn.obtenex.mc.customview.NumberSeekBar;
import cn.obtenex.mc.service.McService;

@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {
	/**
	 * Kept so a test can drive the activity through pause, stop and destroy.
	 */
	private ActivityController<VideoDownLoadActivity> screen;
	private VideoDownLoadActivity a;
	private ListView list;

	@Before
	public void open() {
		// Starts the server if needed and points Config.BASE_URL at it before the service or
		// screen reads that address.
		Host.server();
		// Creating the service first sets McService.instance, which the first test calls directly.
		Robolectric.buildService(McService.class).create();
		screen = Robolectric.buildActivity(VideoDownLoadActivity.class).setup();
		a = screen.get();
		list = a.findViewById(R.id.mDownloadlist);
	}

	/**
	 * Builds an unsaved task whose cover and video URLs point at the local server and whose path
	 * lies in the app's files directory; state and pct are stored as given, so 0.42f later shows
	 * as progress 42.
	 */
	static LectureDbData task(String id, int state, float pct) {
		LectureDbData d = new LectureDbData();
		d.setLectureId(id);
		d.setTitle("v" + id);
		d.setCover(Host.server().baseUrl() + "files/cover/v" + id + ".png");
		d.setVideo(Host.server().baseUrl() + "files/video/" + id + ".mp4");
		d.setPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), id + ".mp4").getPath());
		d.setDownloadState(state);
		d.setDownloadPercent(pct);
		return d;
	}

	static FinalDb db() { return FinalDb.create(RuntimeEnvironment.getApplication()); }

	/**
	 * Looks a task up by lecture id and takes the first match; throws when no row has that id.
	 */
	static LectureDbData stored(String id) { return db().findAllByWhere(LectureDbData.class, "lectureId = '" + id + "'").get(0); }

	/**
	 * Asks the adapter for a new view of row i with no recycled view, so the result reflects the
	 * adapter's current data without a layout pass.
	 */
	private View row(int i) { return list.getAdapter().getView(i, null, list); }

	/**
	 * Clicks the tab with the given view id and returns a fresh view of its first row, or null
	 * when that tab shows no rows.
	 */
	private View tab(int id) {
		a.findViewById(id).performClick();
		return list.getAdapter().getCount() > 0 ? row(0) : null;
	}

	/**
	 * Advances the main looper's clock by one second, running whatever the screen posted for that
	 * interval, such as its periodic refresh.
	 */
	private static void second() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

	/**
	 * Returns the resource id the control button's drawable was created from, which tells the
	 * pause icon from the start icon.
	 */
	private static int icon(View r) {
		return shadowOf(((ImageView) r.findViewById(R.id.ivDownloadControll)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Clicks a button of the latest alert dialog, then drains the main looper so the click's
	 * effects land before the next assertion.
	 */
	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pauseResumeThenPlayDownloadedFile() {
		LectureDbData d = task("1", 0, 0);
		File f = new File(d.getPath());
		// 0 means the task was accepted as new; FoundationJobsTest shows 1 for a duplicate while
		// it runs and 2 once it has finished.
		assertEquals(0, McService.instance.addDownloadTask(d));
		View r = tab(R.id.isLoading);
		assertEquals("v1", ((TextView) r.findViewById(R.id.tvDownloadTitle)).getText().toString());
		assertEquals(R.drawable.ic_download_pause, icon(r));
		// Clicking the control while it shows pause stops the task: after a second the stored
		// state is 5 and no finished file exists.
		r.findViewById(R.id.ivDownloadControll).performClick();
		second();
		assertEquals(5, stored("1").getDownloadState());
		assertFalse(f.exists());
		// The row is fetched again because the earlier view was built from old data; a paused task
		// shows the start icon.
		r = tab(R.id.isLoading);
		assertEquals(R.drawable.ic_download_start, icon(r));
		r.findViewById(R.id.ivDownloadControll).performClick();
		// The second click resumes; waitFor keeps draining the looper until the worker stores
		// state 2, the finished state.
		Host.waitFor(() -> stored("1").getDownloadState() == 2);
		assertTrue(f.exists());
		second();
		assertEquals(0, list.getAdapter().getCount());
		// Clicking the finished row opens the player with the local file path as its url extra.
		tab(R.id.loaded).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoLandActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(d.getPath(), i.getStringExtra("url"));
	}

	@Test
	public void rowsFromDbRefreshEverySecond() {
		// State -1 is a failed task and state 1 one in progress; both are saved directly to the
		// database, so the list stays empty until the next refresh.
		db().save(task("3", -1, 0.3f));
		db().save(task("4", 1, 0.42f));
		assertEquals(0, list.getAdapter().getCount());
		second();
		assertEquals(2, list.getAdapter().getCount());
		View failed = row(0), loading = row(1);
		// A failed row shows the failure text and hides the control button.
		assertEquals(View.VISIBLE, failed.findViewById(R.id.tvFailure).getVisibility());
		assertEquals(View.GONE, failed.findViewById(R.id.ivDownloadControll).getVisibility());
		assertEquals(View.GONE, loading.findViewById(R.id.tvFailure).getVisibility());
		assertEquals(42, ((NumberSeekBar) loading.findViewById(R.id.numberDonwload)).getProgress());
		assertEquals(R.drawable.ic_download_pause, icon(loading));
		// The finished task appears in the finished tab only after the following refresh.
		db().save(task("5", 2, 1f));
		tab(R.id.loaded);
		second();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("v5", ((LectureDbData) list.getAdapter().getItem(0)).getTitle());
		screen.pause().stop().destroy(); // left: no more refreshes
		// A task saved after the activity is destroyed must not appear, so the count stays 1 once
		// the clock moves on.
		db().save(task("6", 2, 1f));
		second();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void longPressAsksThenDeletesTaskAndFile() throws Exception {
		// One unfinished and one finished task; only the finished one belongs in the finished tab.
		db().save(task("4", 1, 0.5f));
		LectureDbData done = task("5", 2, 1f);
		db().save(done);
		File f = new File(done.getPath());
		// An empty file at the finished task's path lets the test see whether deletion removes it.
		assertTrue(f.createNewFile());
		tab(R.id.loaded);
		// Waits for one laid-out child, since performLongClick needs a row attached to the list
		// rather than an adapter-built view.
		Host.waitFor(() -> list.getChildCount() == 1);
		assertTrue(list.getChildAt(0).performLongClick()); // taken: the row's click doesn't play it too
		// Cancelling the confirmation leaves both rows and the file in place.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, db().findAll(LectureDbData.class).size());
		assertTrue(f.exists());
		list.getChildAt(0).performLongClick();
		// Confirming removes the file and only the finished task's row, shows the success toast
		// and empties the tab.
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(f.exists());
		assertEquals("4", db().findAll(LectureDbData.class).get(0).getLectureId());
		assertEquals(1, db().findAll(LectureDbData.class).size());
		assertEquals(a.getString(R.string.my_msg_delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}
}
