/*
 * Plays a video full screen from a URL passed in the launching intent, starting at a given
 * position. onResume builds a new MediaPlayer in loadClip and prepares it asynchronously in setup.
 * onPrepared then seeks, starts playback and attaches the surface. A handler message that reposts
 * itself polls the playback position into the seek bar, the time label and currentPosition, and
 * for paid videos it stops an unpaid viewer after two minutes. The shrink button and the back key
 * release the player and return RESULT_OK, and a Timer hides the control bar five seconds after it
 * is shown.
 */
package cn.obtenex.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obtenex.mc.Config;
import cn.obtenex.mc.R;
import cn.obtenex.mc.util.TimeUtil;
import cn.obtenex.mc.util.UmengWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class VideoLandActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		View.OnClickListener, SurfaceHolder.Callback {
	private SurfaceView mSurfaceView;
	private ImageView mFullScreenIv;
	private ImageView mControllButton;
	private TextView mCurrentTimeTv;
	private TextView mTotalTime;
	private String url;
	/**
	 * Playback position in milliseconds, seeded from the intent, refreshed by the polling handler,
	 * used by playsContinue and returned to the caller by the shrink button.
	 */
	private int currentPosition;
	private SeekBar mSeekBar;
	MediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;
	private Uri uri;
	private ProgressBar mProgress;
	/**
	 * Snapshot of currentPosition taken in onPause; onPrepared seeks here once isInit is true.
	 */
	private int pausePosition;
	private boolean isInit = false;
	private View linControll;
	private boolean isControlBarShow = true;
	/**
	 * Stays false until onPrepared, so taps on the surface do nothing while the clip is loading.
	 */
	private boolean isShowCtroller = false;
	/**
	 * Runs control-bar hide tasks on its own thread; once onDestroy cancels it, any further
	 * schedule call throws IllegalStateException.
	 */
	Timer controllerTimer = new Timer();
	private AudioManager mAudioManager = null;
	private String lid;
	private boolean isPayVedio;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_land);
		// A missing extra yields 0, which starts from the beginning.
		currentPosition = getIntent().getIntExtra("currentposition",0);
		url = getIntent().getStringExtra("url");
		isPayVedio = getIntent().getBooleanExtra("isPay",false);
		lid = getIntent().getStringExtra("lid");
		mSurfaceView = (SurfaceView) findViewById(R.id.land_surfaceView);
		mControllButton = (ImageView) findViewById(R.id.land_video_playBtn);
		mCurrentTimeTv = (TextView) findViewById(R.id.land_tvPlaingtime);
		mTotalTime = (TextView) findViewById(R.id.land_tvTotalTime);
		mSeekBar = (SeekBar) findViewById(R.id.land_video_seekbar);
		mFullScreenIv = (ImageView) findViewById(R.id.land_ivSmall);
		mProgress = (ProgressBar) findViewById(R.id.land_mProgress);
		linControll = findViewById(R.id.land_linBottomControll);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		mSurfaceView.setOnClickListener(this);
		mControllButton.setOnClickListener(this);
		mFullScreenIv.setOnClickListener(this);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// Progress is in milliseconds because onPrepared sets the bar's max to the
					// duration.
					mediaPlayer.seekTo(progress);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengWrapper.onResume(this);
		isShowCtroller = false;
		surfaceHolder = mSurfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mProgress.setVisibility(View.VISIBLE);
		// loadClip must run first, since setup (via play) sets the data source on the player that
		// loadClip creates.
		loadClip();
		play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks that playback was interrupted, so the next onPrepared resumes from pausePosition
		// rather than the intent's start position.
		isInit = true;
		pausePosition = currentPosition;
		// Stops the polling loop so it no longer reads the player that is stopped just below.
		handler.removeMessages(1);
		UmengWrapper.onPause(this);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controllerTimer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_land, menu);
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is released and nulled whenever its surface goes away, so later code paths
		// check mediaPlayer for null.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.land_surfaceView:
			// Taps on the video only re-show the controls and restart the hide timer once the clip
			// is prepared.
			if (isShowCtroller) {
				showControlBar();
			}
			break;
		case R.id.land_video_playBtn:
			if (mediaPlayer.isPlaying()) {
				pause();
				mControllButton
						.setImageResource(R.drawable.video_play_selector);
			} else {
				playsContinue();
				mControllButton
				.setImageResource(R.drawable.video_pause_selector);
			}
			
			break;

		case R.id.land_ivSmall:
			// The caller receives the last polled position so it can continue from the same point.
			Intent data = new Intent();
	        data.putExtra("currentposition", currentPosition);
	        releasePlayer();
	        setResult(RESULT_OK, data);
	        finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mProgress.setVisibility(View.GONE);
		isShowCtroller = true;
		showControlBar();
		// The bar's max equals the duration in milliseconds, so a 90-second clip gives max 90000
		// and progress equals position.
		mSeekBar.setMax(mp.getDuration());
		// Starts the position-polling loop in handler.
		handler.sendEmptyMessage(1);
		mCurrentTimeTv.setText(TimeUtil.toTime(mp.getCurrentPosition()));
		mTotalTime.setText(TimeUtil.toTime(mp.getDuration()));
		// After a pause, the player resumes from pausePosition; on a first start it uses the
		// position passed in by the intent.
		if (isInit) {
			mp.seekTo(pausePosition);
		} else {
			mp.seekTo(currentPosition);
		}
		mediaPlayer.start();
		mediaPlayer.setDisplay(surfaceHolder);
		mProgress.setVisibility(View.GONE);
		mControllButton.setImageResource(R.drawable.video_pause_selector);
	}

	/**
	 * Each message reads the position, updates the seek bar and label, and immediately queues the
	 * next message, so polling continues until onPause removes the messages or the paid check
	 * stops it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				if (mediaPlayer != null) {
					currentPosition = mediaPlayer.getCurrentPosition();
				}
				mSeekBar.setProgress(currentPosition);
				mCurrentTimeTv.setText(TimeUtil.toTime(currentPosition));
				if (isPayVedio) {
					// A status of 0 counts as unpaid: once the position passes 2*60*1000 = 120000
					// ms (for example at 120001), playback stops and the activity backs out
					// without queueing another poll.
					if (Config.getPayStatus(VideoLandActivity.this, lid)==0) {
						if (currentPosition > 2*60*1000) {
							mediaPlayer.stop();
							// 未支付->退出
							onBackPressed();
						}else{
							handler.sendEmptyMessage(1);
						}
					}else {
						// 已支付
						handler.sendEmptyMessage(1);
					}
				}else {
					handler.sendEmptyMessage(1);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs on the main thread, so the Timer task can change views through it: message 1 hides the
	 * control bar and message 2 shows it.
	 */
	private Handler fHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				linControll.setVisibility(View.GONE);
				isControlBarShow = false;
				break;

			case 2:
				linControll.setVisibility(View.VISIBLE);
				isControlBarShow = true;
				break;
			}
		}
	};

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed by returning true; the volume keys move the music stream by one
		// step with flags 0, and back returns RESULT_OK with no data.
		int currentSound = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC);
		switch (keyCode)
		{
	    case KeyEvent.KEYCODE_BACK:
	    	releasePlayer();
			setResult(RESULT_OK, null);
			finish();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			currentSound++;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentSound, 0);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currentSound--;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentSound, 0);
			break;
		default:
			super.onKeyDown(keyCode, event);
			break;
		}
		return true;
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Holds the pending hide task so that showControlBar can cancel it before scheduling a new
	 * one.
	 */
	TimerTask timerTask;

	private void play() {
		setup();
	}

	private void playsContinue() {
		// Resumes from the last polled position rather than relying on where the paused player
		// stands.
		mediaPlayer.seekTo(currentPosition);
		mediaPlayer.start();
	}

	private void pause() {
		mediaPlayer.pause();
	}

	/**
	 * Any earlier player is reset and released first; the new one reports completion, error,
	 * prepared, seek-complete and size changes back to this activity.
	 */
	private void loadClip() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
	}

	/**
	 * A URL that cannot be parsed or set as a source closes the activity; otherwise prepareAsync
	 * returns at once and onPrepared fires later.
	 */
	private void setup() {
		try {
			uri = Uri.parse(url);
			mediaPlayer.setDataSource(this, uri);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		mediaPlayer.prepareAsync();
	}

	/**
	 * Hides the bar and, once posted, re-posts itself through fHandler every 5000 ms.
	 */
	Runnable contrlShow = new Runnable() {
		@Override
		public void run() {
			linControll.setVisibility(View.GONE);
			isControlBarShow = false;
			fHandler.postDelayed(contrlShow, 5000);
		}
	};

	/**
	 * Each call cancels any pending hide and schedules a fresh one for 5 seconds later, and the
	 * task sends the hide message only if the bar is still showing.
	 */
	private void showControlBar() {
		linControll.setVisibility(View.VISIBLE);
		isControlBarShow = true;
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			public void run() {
				if (isControlBarShow) {
					Message msg = fHandler.obtainMessage(1);
					fHandler.sendMessage(msg);
				}
			}
		};
		controllerTimer.schedule(timerTask, 5000);
	}
}
