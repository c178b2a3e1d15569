/*
 * Plays a recorded video file named in the launching intent, drawing decoded frames into a
 * SingleMonitor view and driving a seek bar, a time label and control buttons. StartPlay opens a
 * FilePlayer decoder for the path and registers a callback. The callback writes each frame to the
 * view and reports total length, current position and end of playback, and those reports are
 * posted to the UI thread. Button taps go through one shared listener that pauses, stops, changes
 * speed, mutes or captures a snapshot through the open handle. StopPlay closes the handle and
 * resets the controls, and runs again from onDestroy.
 */
package com.valmefen.ipcmate.smartv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.securitywibell.R;

import java.util.Calendar;

public class LocalPlaybackActivity extends Activity {

	private static final String TAG = "LocalPlaybackActivity";

	public ImageView mImgPlay;
	public ImageView mImgStop;
	public ImageView mImgSpeedUp;
	public ImageView mImgSpeedDown;
	public ImageView mImgCapture;
	public ImageView mImgSound;

	FilePlayer mFilePlayer;
	FilePlaybackInterface mInterface;
	String mPlaybackFileName;
	/**
	 * Handle returned by AVOpenFileDecoder; 0 means no decoder is open, and most player calls
	 * check it before use.
	 */
	public int mFilePlayHandle = 0;

	public TextView mtvTime;
	public TextView mtvSpeed;

	/**
	 * Playback rate sent to the player; the speed buttons move it among -2, 1 and 2, and it is
	 * shown as text such as "2X".
	 */
	public int mSpeed = 1;

	public SeekBar mSeekBar;
	/**
	 * While true, position callbacks still update the time label but leave the seek bar thumb
	 * where the user is dragging it.
	 */
	public boolean mbTracking = false;
	public boolean mTracking = false;

	/**
	 * Position and length as last reported by the playback callback; the mm:ss label treats them
	 * as seconds.
	 */
	public int mCurrentValues;
	public int mTotalValues;

	SingleMonitor mSinglMonitor;
	public boolean mbMute = false;
	public boolean mbPlay = false;
	public boolean mbPause = false;

	private RelativeLayout top_title;
	private TextView tv_toptitle;
	private ImageButton btnBack;

	public View.OnClickListener mOnClickListener;
	
	private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }

		Intent intent = getIntent();
		// The launching intent must carry a "file_path" string extra, which StartPlay opens.
		mPlaybackFileName = intent.getExtras().getString("file_path");

		setContentView(R.layout.localplayback);

		FindViews();
		InitContent();

		// This callback must exist before StartPlay registers it, and the views must already be
		// found because the callback writes to them.
		mInterface = new FilePlaybackInterface() {
			@Override
			public void FilePlaybackCallback(int nChannel, byte[] Data,
					int nWidth, int nHeight, int nType, int nValues) {

				// Frame data goes to the video view on every callback, whatever the report type.
				mSinglMonitor.WriteIn(Data, nWidth, nHeight);

				// 1: total length, 2: current position, 3: end of playback
				if (nType == 1)
				{
					mTotalValues = nValues;

				} else if (nType == 2)
				{
					mCurrentValues = nValues;

					// View changes are posted through the seek bar so they run on the UI thread;
					// the max is refreshed before the progress because SeekBar clamps progress to
					// its current max.
					mSeekBar.post(new Runnable() {
						public void run() {
							if (!mbTracking) {
								Log.v(TAG, "getMax = " + mSeekBar.getMax());
								if (mSeekBar.getMax() != mTotalValues) {
									mSeekBar.setMax(mTotalValues);
								}
								mSeekBar.setProgress(mCurrentValues);
							}

							// For example, a position of 125 gives "02:05".
							String tvProgress = String.format("%02d:%02d",
									mCurrentValues / 60, mCurrentValues % 60);
							mtvTime.setText(tvProgress);
						}
					});

				} else if (nType == 3) {
					// At end of playback the bar and label are zeroed and the decoder is closed,
					// so the next play tap reopens the file from the start.
					mSeekBar.post(new Runnable() {
						public void run() {
							mSeekBar.setProgress(0);
							mtvTime.setText("00:00");
							StopPlay();
						}
					});
				}

			}
		};


		StartPlay();

	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty result array, as when the request is cancelled, counts as a denial and
            // closes the activity.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

	public void FindViews() {

		mSinglMonitor = (SingleMonitor) findViewById(R.id.local_playback_video);
		mSeekBar = (SeekBar) findViewById(R.id.local_playback_progressbar);
		mtvTime = (TextView) findViewById(R.id.local_playback_progress_text);
		mtvSpeed = (TextView) findViewById(R.id.local_playback_playrate_text);
		mImgPlay = (ImageView) findViewById(R.id.local_playback_controlbar_play);
		mImgStop = (ImageView) findViewById(R.id.local_playback_controlbar_stop);
		mImgSpeedUp = (ImageView) findViewById(R.id.local_playback_controlbar_fast);
		mImgSpeedDown = (ImageView) findViewById(R.id.local_playback_controlbar_slow);
		mImgCapture = (ImageView) findViewById(R.id.local_playback_controlbar_capture);
		mImgSound = (ImageView) findViewById(R.id.local_playback_controlbar_soundopen);

		top_title = (RelativeLayout) findViewById(R.id.top_title);
		tv_toptitle = (TextView) findViewById(R.id.top_title_name);
		tv_toptitle.setText(getText(R.string.txt_videorecord).toString());
		btnBack = (ImageButton) findViewById(R.id.btn_back);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mbTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				int nValues = seekBar.getProgress();
				// The player takes a percentage: progress 30 of a total of 120 seeks to 25. The
				// check skips seeking when no length has been reported yet, avoiding a division by
				// zero.
				if (mTotalValues != 0) {
					mFilePlayer.AVFileSeekPos(mFilePlayHandle, (nValues * 100)
							/ mTotalValues);
				}
				// mbTracking clears half a second later, so position callbacks queued just after
				// the seek do not pull the thumb back.
				seekBar.postDelayed(new Runnable() {
					@Override
					public void run() {
						mbTracking = false;
					}
				}, 500);
			}
		});

		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.local_playback_controlbar_stop:
					StopPlay();
					break;

				case R.id.local_playback_controlbar_play:
					ImageView imgPlay = (ImageView) findViewById(R.id.local_playback_controlbar_play);
					int bState = 0;

					// With nothing playing, a tap reopens the file and starts it from the
					// beginning instead of toggling pause.
					if (!mbPlay) {
						imgPlay.setImageResource(R.drawable.pause);
						StartPlay();
						return;

					} else {
						mbPause = !mbPause;
					}

					// bState 1 pauses the decoder and 0 resumes it; the current speed is sent
					// again afterwards.
					if (mbPause) {
						imgPlay.setImageResource(R.drawable.local_playback_controlbar_play);
						bState = 1;

						mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
					} else {
						imgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
						bState = 0;
					}

					if (mFilePlayer != null && mFilePlayHandle != 0) {
						mFilePlayer.AVFilePause(mFilePlayHandle, bState);

						mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
					}
					break;

				case R.id.local_playback_controlbar_capture:
				{
					if (mFilePlayer != null && mFilePlayHandle != 0) {
						String sdcard = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath();
						// Snapshots go into a SmartV folder on external storage, named by
						// getFileNameWithTime.
						String strFileName = sdcard + "/SmartV/"
								+ getFileNameWithTime();
						mFilePlayer.AVFileCapture(mFilePlayHandle, strFileName);

						// The shutter sound player is created on the first capture, reused
						// afterwards and released in onDestroy.
						if (mp == null) {
							mp = MediaPlayer.create(LocalPlaybackActivity.this,
									R.raw.capture);
						}
						mp.start();

						Toast.makeText(LocalPlaybackActivity.this,
								getText(R.string.tips_snapshot_ok),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LocalPlaybackActivity.this,
								getText(R.string.tips_snapshot_failed),
								Toast.LENGTH_SHORT).show();
					}
				}

					break;

				case R.id.local_playback_controlbar_slow:
					// Slower steps 2 to 1 and 1 to -2; at -2 the value stays unchanged.
					switch (mSpeed) {
					case 1:
						mSpeed = -2;
						break;
					case 2:
						mSpeed = 1;
						break;
					}

					String text = String.format("%dX", mSpeed);
					mtvSpeed.setText(text);

					if (mFilePlayer != null && mFilePlayHandle != 0) {
						mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
					}

					break;

				case R.id.local_playback_controlbar_fast:
					// Faster steps -2 to 1 and 1 to 2; at 2 the value stays unchanged.
					switch (mSpeed) {
					case -2:
						mSpeed = 1;
						break;
					case 1:
						mSpeed = 2;
						break;
					}

					String text2 = String.format("%dX", mSpeed);
					mtvSpeed.setText(text2);

					if (mFilePlayer != null && mFilePlayHandle != 0) {
						mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
					}

					break;

				case R.id.local_playback_controlbar_soundopen:
				{
					int bMute;
					// The player takes 1 for muted and 0 for sound on; the icon shows the new
					// state.
					if (mbMute) {
						mbMute = false;
						mImgSound
								.setImageResource(R.drawable.local_playback_controlbar_soundopen);
						bMute = 0;
					} else {
						mbMute = true;
						mImgSound
								.setImageResource(R.drawable.local_playback_controlbar_soundclose);
						bMute = 1;
					}

					if (mFilePlayer != null && mFilePlayHandle != 0) {
						mFilePlayer.AVFileSetMute(mFilePlayHandle, bMute);
					}
				}
					break;

				}
			}
		};

		mImgStop.setOnClickListener(mOnClickListener);
		mImgSpeedUp.setOnClickListener(mOnClickListener);
		mImgSpeedDown.setOnClickListener(mOnClickListener);
		mImgCapture.setOnClickListener(mOnClickListener);
		mImgPlay.setOnClickListener(mOnClickListener);
		mImgSound.setOnClickListener(mOnClickListener);

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape hides the control bar, progress row and title so the video takes the screen;
		// portrait brings them back, and the video view is redrawn in both cases.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			findViewById(R.id.local_playback_controlbar).setVisibility(
					View.GONE);
			findViewById(R.id.local_playback_progress).setVisibility(View.GONE);
			top_title.setVisibility(View.GONE);
			mSinglMonitor.invalidate();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			findViewById(R.id.local_playback_controlbar).setVisibility(
					View.VISIBLE);
			findViewById(R.id.local_playback_progress)
					.setVisibility(View.VISIBLE);
			top_title.setVisibility(View.VISIBLE);
			mSinglMonitor.invalidate();

		}

	}

	public void InitContent() {
		mSeekBar.setProgress(0);

		mtvTime.setText("00:00");

		mtvSpeed.setText("1X");
	}

	public void StartPlay() {

		// Any decoder left open from an earlier play is closed before a new one is opened for the
		// same file.
		if (mFilePlayHandle != 0 && mFilePlayer != null) {
			mFilePlayer.AVCloseFileDecoder(mFilePlayHandle);
			mFilePlayHandle = 0;
		}

		if (mFilePlayer == null) {
			mFilePlayer = new FilePlayer();
		}

		// The path is passed as bytes in the platform default charset.
		mFilePlayHandle = mFilePlayer.AVOpenFileDecoder(mPlaybackFileName
				.getBytes());

		// The callback is set before AVStartFilePlay, so it is in place when playback begins.
		mFilePlayer.SetFilePlaybackInterface(mInterface);

		mFilePlayer.AVStartFilePlay(mFilePlayHandle);

		mbPlay = true;

		// Removes the video view's background drawable once playback starts.
		mSinglMonitor.setBackgroundResource(0);

		mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);

	}

	/**
	 * Safe to call more than once: the handle is zeroed after closing, so a second call only
	 * resets the UI.
	 */
	public void StopPlay() {
		// Playback is stopped before the decoder is closed, and the handle is zeroed so later
		// player calls are skipped.
		if (mFilePlayHandle != 0) {
			mFilePlayer.AVStopFilePlay(mFilePlayHandle);
			mFilePlayer.AVCloseFileDecoder(mFilePlayHandle);
			mFilePlayHandle = 0;
		}

		mbPlay = false;
		mbPause = false;

		mImgPlay.setImageResource(R.drawable.local_playback_controlbar_play);


		mtvTime.setText("00:00");

		// Only the local speed and label are reset here; StartPlay opens a fresh decoder for the
		// next playback.
		mSpeed = 1;
		mtvSpeed.setText("1X");
	}

	static String getFileNameWithTime() {

		Calendar c = Calendar.getInstance();

		int mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);

		StringBuffer sb = new StringBuffer();
		// Names follow SNP_YYYYMMDD_HHMMSS.jpg, with single-digit fields padded by a leading zero
		// so the names sort by time.
		sb.append("SNP_");
		sb.append(mYear);

		if (mMonth < 10) {
			sb.append('0');
		}
		sb.append(mMonth);

		if (mDay < 10) {
			sb.append('0');
		}
		sb.append(mDay);
		sb.append('_');

		if (mHour < 10) {
			sb.append('0');
		}
		sb.append(mHour);

		if (mMinute < 10) {
			sb.append('0');
		}
		sb.append(mMinute);

		if (mSec < 10) {
			sb.append('0');
		}
		sb.append(mSec);

		sb.append(".jpg");

		return sb.toString();
	}

	/**
	 * The decoder and the shutter sound player are released when the activity goes away,
	 * including after a back press.
	 */
	protected void onDestroy() {
		super.onDestroy();
		StopPlay();
		if (mp != null) {
			mp.release();
		}
	};

	/**
	 * Plays the capture sound; it stays null until the first snapshot.
	 */
	public MediaPlayer mp;

}
