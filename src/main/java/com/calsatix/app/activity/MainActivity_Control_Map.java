/*
 * Main control screen that combines the live drone video with the map. It blocks most buttons
 * while no device is connected, drives photo capture and recording through rtPresenter, switches
 * between full-screen and side-by-side video, and lists saved flight records. Button state lives
 * in view tags that onStart sets and that onClick and the callbacks read. Recording indicators
 * (switch icon, capture icon and chronometer) are updated both by local button presses and by
 * device callbacks for remote-control and TF-card recording. When a load begins, a JSON record of
 * distance, altitude and position is written to the files directory.
 */
package com.calsatix.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calsatix.app.R;
import com.calsatix.app.activity.base.MapActivity;
import com.calsatix.app.adapter.FlyRecordAdapter;
import com.calsatix.app.bean.SetParamBean;
import com.calsatix.app.persenter.FlyRecordPresenter;
import com.calsatix.app.persenter.inter.FlyRecordView;
import com.calsatix.app.utils.SoundPlayUtils;
import com.rtspclient.Hardward;
import com.rtspclient.RTDeviceCmd;
import com.runtop.other.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高德主界面
 */
public class MainActivity_Control_Map extends MapActivity implements SetParamBean.OnResult,FlyRecordView {

	private static final String TAG = "MainActivity_Control";
	/**
	 * Values stored in btn_switch's tag: TAG_PIC makes the capture button take photos, and
	 * TAG_VIDEO makes it start or stop recording.
	 */
	private static final int TAG_PIC = 0;
	private static final int TAG_VIDEO = 1;
	ImageView btn_3d, btn_floder, farui_btn_rotate, btn_hide, btn_exit, farui_btn_set,
			  btn_picOrRec, btn_switch;
	Chronometer faRuiTvRecTime;

	/**
	 * Static, and replaced on every onCreate; callBack_loadVideos fills it with the loaded files.
	 */
	public static FlyRecordAdapter adapter;			//飞行记录列表的适配器
	/**
	 * Set in onCreate to the app's files directory, the same folder addFlyRecord writes its JSON
	 * records into.
	 */
	public static String fold = null;				//飞行记录文件夹路径
	private static final int TAG_MAP = 2;
	/**
	 * Created while the activity is built on the main thread, so messages sent from worker threads
	 * are handled on the UI thread; message 291 shows the record_IOException toast.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==291){
				Toast.makeText(MainActivity_Control_Map.this, R.string.record_IOException, Toast.LENGTH_SHORT).show();
			}
		}
	};

	//动态权限
	private void checkPre() {
		// The result comes back to BaseGPSActivity, which starts GPS once it is granted.
		if (ContextCompat.checkSelfPermission(MainActivity_Control_Map.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(MainActivity_Control_Map.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, LOCATION_PERMISSION_REQUEST);
		}
	}

	private void initView() {
		btn_3d = findViewById(R.id.btn_3d);
		btn_floder = findViewById(R.id.btn_floder);

		farui_btn_rotate = findViewById(R.id.farui_btn_rotate);
		btn_hide = findViewById(R.id.btn_hide);
		btn_exit = findViewById(R.id.btn_exit);
		farui_btn_set = findViewById(R.id.farui_btn_set);

		btn_picOrRec = findViewById(R.id.btn_picOrRec);
		btn_switch = findViewById(R.id.btn_switch);
		faRuiTvRecTime = findViewById(R.id.farui_tv_recTime);
		faRuiTvRecTime.setVisibility(View.GONE);

		btn_3d.setOnClickListener(this);
		btn_floder.setOnClickListener(this);

		farui_btn_rotate.setOnClickListener(this);
		btn_hide.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		farui_btn_set.setOnClickListener(this);
		btn_picOrRec.setOnClickListener(this);
		btn_switch.setOnClickListener(this);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SoundPlayUtils is initialised here, before onClick can call play(2) after a photo.
		SoundPlayUtils.init(getApplication());
		checkPre();

		initView();

		// Registers this activity to receive parameter results in onSetParamResult.
		setParamBean = new SetParamBean(getContext());
		setParamBean.setOnResult(MainActivity_Control_Map.this);


		fold = String.valueOf(getFilesDir());

		// The presenter and the adapter are created here so that onStart's loadVideos call and
		// callBack_loadVideos find them ready.
		flyPresenter = new FlyRecordPresenter(MainActivity_Control_Map.this);
		adapter = new FlyRecordAdapter(MainActivity_Control_Map.this);
		((ListView) findViewById(R.id.lv_fly_record)).setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the presenter created in onCreate.
		flyPresenter.dettach();
	}




	@Override
	protected void onStart() {
		super.onStart();

		// Each visit starts with controls shown, in full-screen (non-3D) mode and in photo mode.
		// onClick, onMapClick and callBack_TextureViewOnClick cast these tags to boolean or int,
		// so they must be set before any of them runs.
		btn_hide.setTag(false);

		btn_3d.setTag(false);
		btn_3d.setImageResource(R.mipmap.btn_3d);
		btn_switch.setTag(TAG_PIC);
		btn_switch.setImageResource(R.mipmap.btn_switch);
		btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);
		faRuiTvRecTime.setVisibility(View.GONE);

		// Reloads the flight record list each time the screen becomes visible.
		flyPresenter.loadVideos();
		Log.d("test","start loadVideo");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the screen undoes the side-by-side split and any hidden controls, so the layout
		// matches the tags that onStart resets.
		if ((boolean) btn_3d.getTag()) {
			VideoSwitchFullScrean();
		}
		showAllView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(View v) {

		// Without a connection, only btn_floder, btn_exit and farui_btn_set fall through to normal
		// handling. btn_off shows a position error and any other id shows a no-device toast, and
		// both return before super.onClick.
		if (!RTDeviceCmd.checkConnectState()) {
			//当飞机和地面站没有处于连接状态时不可操作部分按钮
			switch (v.getId()) {
				case R.id.btn_off:
					//飞行航线位置错误
					Toast.makeText(this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
					return;
				case R.id.btn_floder:
				case R.id.btn_exit:
				case R.id.farui_btn_set:
					break;
				default:
					//没有设备连接
					Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
					return;
			}
		}

		// The base class sees the click first, then the switch below handles the ids this screen
		// owns.
		super.onClick(v);

		switch (v.getId()) {

			case R.id.btn_3d:
				// The button is disabled and re-enabled after 500 ms, so rapid taps cannot toggle
				// the layout twice.
				btn_3d.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_3d.setEnabled(true);
					}
				}, 500);

				btn_3d.setEnabled(false);

				// The split toggles only when the map is not full screen; otherwise the tap has no
				// effect beyond the brief disable.
				if (!checkIsMapFullScrean()) {
					boolean tag = (boolean) btn_3d.getTag();
					if (tag) {
						VideoSwitchFullScrean();
						btn_3d.setImageResource(R.mipmap.btn_3d);
					} else {
						btn_3d.setImageResource(R.mipmap.btn_3d2);
						// 视频左屏显示
						RelativeLayout.LayoutParams layoutParams_left = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth() / 2, rtPresenter.getScreenHeight());
						layoutParams_left.leftMargin = 0;
						layoutParams_left.bottomMargin = 0;
						findViewById(R.id.layout_content_surfaceView).setLayoutParams(layoutParams_left);

						// 视频右屏显示
						RelativeLayout.LayoutParams layoutParams_right = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth() / 2, rtPresenter.getScreenHeight());
						layoutParams_right.leftMargin = rtPresenter.getScreenWidth() / 2;
						layoutParams_right.bottomMargin = 0;
						getTextTureViewRight().setLayoutParams(layoutParams_right);
					}
					btn_3d.setTag(!tag);
				}
				break;

			case R.id.btn_floder:

				// Opening the media browser first leaves 3D split mode and restores its icon, so
				// the tag matches the layout when the user returns.
				boolean tag = (boolean) btn_3d.getTag();
				if (tag) {
					VideoSwitchFullScrean();
					btn_3d.setTag(!tag);
					btn_3d.setImageResource(R.mipmap.btn_3d);
				}
				Intent intent = new Intent(this, MediaTypeSelectActivity.class);
				intent.putExtra("activity","gaodemap");
				startActivity(intent);
				break;

			case R.id.btn_exit:
				finish();
				break;

			case R.id.btn_hide:


				// btn_hide's tag records whether the controls are currently hidden; each tap flips
				// it along with the views.
				boolean isHide = (boolean) btn_hide.getTag();
				if (isHide) {
					showAllView();
				} else {
					hideAllView();
				}
				btn_hide.setTag(!isHide);

				break;


			case R.id.btn_picOrRec:

				// The switch button's tag, TAG_PIC or TAG_VIDEO, decides whether this tap takes a
				// photo or toggles recording.
				int statue = (int) btn_switch.getTag();
                Log.d(TAG, "onClick: "+statue);
				switch (statue) {
					case TAG_PIC:
						btn_picOrRec.postDelayed(new Runnable() {
							@Override
							public void run() {
								btn_picOrRec.setEnabled(true);
							}
						}, 1000);

						btn_picOrRec.setEnabled(false);
						// Captures at 3840x2160. A return of 1 shows a success toast, 0 shows a
						// failure toast, and any other value shows no toast, while the shutter
						// sound plays in every case.
						int i = rtPresenter.takePic(3840, 2160);
						if (i == 1) {
							Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
						} else if (i == 0) {
							Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
						}

						SoundPlayUtils.play(2);
						break;
					case TAG_VIDEO:
						btn_picOrRec.postDelayed(new Runnable() {
							@Override
							public void run() {
								btn_picOrRec.setEnabled(true);
							}
						}, 2000);

						btn_picOrRec.setEnabled(false);

						rtPresenter.setIsRetryAndStopRec(false);

						int recordCode = 0;
						Log.d(TAG, "onClick: Build.VERSION.SDK_INT = "+ Build.VERSION.SDK_INT);
						// Only API levels above 26 try the 3840x2160 capture recorder. If it
						// throws IOException, or on older versions, the default videoRecord is
						// used instead.
						if(Build.VERSION.SDK_INT > 26){
							try {
								recordCode = rtPresenter.videoCaptureRecord(3840,2160);
							} catch (IOException e) {
								e.printStackTrace();
								recordCode = rtPresenter.videoRecord();
							}
						}else {
							//低版本手机使用默认分辨率
							Log.d(TAG, "onClick: 低版本手机默认录像分辨率 Build.VERSION.SDK_INT = "+Build.VERSION.SDK_INT);
							recordCode = rtPresenter.videoRecord();
						}
						Log.d(TAG, "onClick: "+recordCode);
						// A return of 1 is treated as recording started: setBase resets the
						// chronometer to zero and it is shown. A return of 0 is treated as
						// recording stopped, and the chronometer is hidden.
						if (recordCode == 1) {
							faRuiTvRecTime.setVisibility(View.VISIBLE);
							faRuiTvRecTime.setText("● REC 00:00:00");
							faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());
							faRuiTvRecTime.setFormat(getResources().getString(R.string.record_interpolation_format));
							faRuiTvRecTime.start();
							Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();

							// When is64bitCPU returns 0, a worker thread waits 2 s and then sends
							// message 291, so the handler shows the record_IOException toast on
							// the UI thread.
							if(Hardward.is64bitCPU()==0){
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(2000);
											handler.sendEmptyMessage(291);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}

						} else if (recordCode == 0) {
							faRuiTvRecTime.setVisibility(View.INVISIBLE);
							faRuiTvRecTime.stop();
							Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
						}

						break;
				}

				break;

			case R.id.btn_switch:
				// Mode changes are refused while the recording timer is visible.
				if (faRuiTvRecTime.getVisibility()==View.VISIBLE){
					Toast.makeText(this,R.string.switch_record_msg,Toast.LENGTH_SHORT).show();
					return;
				}
				int switchStatue = (int) btn_switch.getTag();

				// The tag cycles between the two modes: 0 becomes 1, and 1 becomes 2, which wraps
				// to 0.
				switchStatue++;
				if (switchStatue >= 2) {
					switchStatue = 0;
				}

				btn_switch.setTag(switchStatue);
				if (switchStatue == TAG_PIC) {
					btn_switch.setImageResource(R.mipmap.btn_switch);
					btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);

				} else {
					btn_switch.setImageResource(R.mipmap.btn_switch1);
					btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
				}
				break;


			case R.id.farui_btn_rotate:

				// The button is disabled for 1500 ms around the rotation call to absorb repeated
				// taps.
				farui_btn_rotate.setEnabled(false);
				farui_btn_rotate.postDelayed(new Runnable() {
					@Override
					public void run() {
						farui_btn_rotate.setEnabled(true);
					}
				}, 1500);

				// A result of 1 selects the btn_rotate icon; any other result selects btn_rotate2.
				int i = rtPresenter.rotationImage();
				if (i == 1) {
					farui_btn_rotate.setImageResource(R.mipmap.btn_rotate);
				} else {
					farui_btn_rotate.setImageResource(R.mipmap.btn_rotate2);
				}
				break;
		}


	}

	@Override
	public void onMapClick(double latitude, double longitude) {
		super.onMapClick(latitude, longitude);
		// Tapping the map reveals hidden controls and clears the hide tag; it reads the same view
		// as btn_hide.
		boolean isHide=(boolean)findViewById(R.id.btn_hide).getTag();
		if(isHide){
			showAllView();
			findViewById(R.id.btn_hide).setTag(!isHide);
		}
	}

    @Override
    public void callBack_loading() {
        super.callBack_loading();

		// The current time, formatted as yyyy-MM-dd HH:mm:ss, becomes the record's file name, so
		// two loads within the same second write to the same file.
		SimpleDateFormat simpleDateFormat =
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String fileName = simpleDateFormat.format(date);

		addFlyRecord(fileName);

        Log.d(TAG, "callBack_loading: ");
    }

    @Override
    public void callBack_loadEnd(boolean isSuccess) {
        super.callBack_loadEnd(isSuccess);

        // Once loading ends, split screen is turned on if it is not on already.
        if (!rtPresenter.isSpliteScreen()) {
            rtPresenter.SplitScreen();
        }

        Log.d(TAG, "callBack_loadEnd: ");
    }

    @Override
    public void callBack_setTakePicState(boolean state) {

        if (state) {
            Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
        }

    }


	@Override
	public void callBack_rvsData(byte[] data, int len) {

		// The payload is decoded with the platform default charset and compared as a whole against
		// the two remote-control replies; any other payload goes to the base class.
		String back = new String(data);
		Log.d(TAG, "callBack_rvsData: 遥控拍照000");
		if (back.equals("SNAP_OK")) {

			// The phone takes the picture only when the device reports no SD card; otherwise
			// nothing is done here.
			if (!rtPresenter.isHaveSDCard()) {
				int i = rtPresenter.takePic(3840, 2160);
				if (i == 1) {
					Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
				} else if (i == 0) {
					Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
				}
			}

		} else if (back.equals("REC_OK")) {
			Log.d(TAG, "callBack_rvsData: 遥控录像111");
			if (!rtPresenter.isHaveSDCard()) {

				int recordCode = 0;
				if(Build.VERSION.SDK_INT > 26){
					try {
						recordCode = rtPresenter.videoCaptureRecord(3840,2160);
					} catch (IOException e) {
						e.printStackTrace();
						recordCode = rtPresenter.videoRecord();
					}
				}else {
					//低版本手机使用默认分辨率
					recordCode = rtPresenter.videoRecord();
				}

				if (recordCode == 1) {
					Log.d(TAG, "callBack_rvsData: 遥控录像222");
					faRuiTvRecTime.setVisibility(View.VISIBLE);
					faRuiTvRecTime.setText("● REC 00:00:00");
					faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());
					faRuiTvRecTime.setFormat(getResources().getString(R.string.record_interpolation_format));
					faRuiTvRecTime.start();
					// Unlike the button path, a remote start also forces video mode on the switch
					// and capture icons.
					btn_switch.setImageResource(R.mipmap.btn_switch1);
					btn_switch.setTag(TAG_VIDEO);
					btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);

					Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();

					if(Hardward.is64bitCPU()==0){
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									handler.sendEmptyMessage(291);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

				} else if (recordCode == 0) {
					Log.d(TAG, "callBack_rvsData: 遥控录像333");
					faRuiTvRecTime.setVisibility(View.INVISIBLE);
					faRuiTvRecTime.stop();
					Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
				}
			}

		} else {
			super.callBack_rvsData(data, len);
		}
	}

	@Override
	public void callBack_getSaveFrameCount(final int saveFrameCount) {
		super.callBack_getSaveFrameCount(saveFrameCount);
		// Integer division gives whole seconds; for example, 250 saved frames at 25 fps gives 10.
		// The text is written on the UI thread, and only when is64bitCPU returns 0.
		final int durationPtsInSecond = saveFrameCount / rtPresenter.getFps();
		final String time = "● REC " + SystemUtils.getTimerByPts(durationPtsInSecond);
		Log.d(TAG, "run: RECtime = " + time + ", saveFrameCount = " + saveFrameCount + ", rtPresenter.getFps() = " + rtPresenter.getFps());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Hardward.is64bitCPU()==0){
					faRuiTvRecTime.setText(time);
				}
			}
		});
	}

	@Override
	public void callBack_isSDCardRecord(boolean isRecordOn) {

		if (isRecordOn) {
			Log.d(TAG, "callBack_isSDCardRecord: isRecordOn");
			// The visibility check makes repeated "on" reports do nothing, so the TF timer is not
			// restarted while it is running.
			if (faRuiTvRecTime.getVisibility()!=View.VISIBLE){
				btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
				btn_switch.setImageResource(R.mipmap.btn_switch1);
				btn_switch.setTag(TAG_VIDEO);
				faRuiTvRecTime.setVisibility(View.VISIBLE);

				faRuiTvRecTime.setText("● TF 00:00");
				faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());
				faRuiTvRecTime.setFormat(getResources().getString(R.string.tfrecordformat));
				faRuiTvRecTime.start();
				Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.d(TAG, "callBack_isSDCardRecord: isRecordOff");
			// The completion toast appears only if a recording timer was showing.
			if (faRuiTvRecTime.getVisibility()==View.VISIBLE){
				Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
			}

			faRuiTvRecTime.setVisibility(View.GONE);
			faRuiTvRecTime.stop();
		}

	}

	@Override
	public void callBack_setRecordState(boolean requestSucc, boolean recordState) {

		// Unlike callBack_isSDCardRecord, this restarts the TF timer and shows the toast on every
		// call, whatever the timer's current visibility.
		if (recordState) {
			Log.d(TAG, "callBack_setRecordState: record on");

			btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
			btn_switch.setImageResource(R.mipmap.btn_switch1);
			btn_switch.setTag(TAG_VIDEO);

			faRuiTvRecTime.setVisibility(View.VISIBLE);
			faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());
			faRuiTvRecTime.setText("● TF 00:00");
			faRuiTvRecTime.setFormat(getResources().getString(R.string.tfrecordformat));
			faRuiTvRecTime.start();
			Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();

		} else {
			Log.d(TAG, "callBack_setRecordState: record off");

			faRuiTvRecTime.setVisibility(View.GONE);
			faRuiTvRecTime.stop();
			faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());
            Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void callBack_TextureViewOnClick(View v) {
		super.callBack_TextureViewOnClick(v);

		// Tapping the video reveals hidden controls and clears the hide tag.
		boolean isHide = (boolean) btn_hide.getTag();
		if (isHide) {
			showAllView();
			btn_hide.setTag(!isHide);
		}
	}

	///////////////////////////飞行记录查询/开始/////////////////////////
	///////////////////////////飞行记录查询/开始/////////////////////////
	///////////////////////////飞行记录查询/开始/////////////////////////
	public FlyRecordPresenter flyPresenter;

	@Override
	public void callBack_loadVideos(final ArrayList<File> files) {

		// A null list, or an adapter not yet created, is ignored; the list update is posted to the
		// UI thread with runOnUiThread.
		if (files == null || adapter == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty result only shows a no-data toast and leaves the adapter's previous
				// list in place.
				if (files.size() == 0) {
					Toast.makeText(getApplicationContext(), R.string.rt_nodata,Toast.LENGTH_SHORT).show();
				} else {
					adapter.setFileArrayList(files);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void callBack_videoFolder(String folder) {}
	///////////////////////////飞行记录查询/结束/////////////////////////
	///////////////////////////飞行记录查询/结束/////////////////////////
	///////////////////////////飞行记录查询/结束/////////////////////////

	//保存记录文件
	private void addFlyRecord(String fileName) {
		// Each record is a one-element JSON array holding date, distance, altitude, longitude and
		// latitude, written into the files directory; an existing file with the same name is
		// overwritten.
		File file = new File(getFilesDir(), fileName + ".json");
		SimpleDateFormat simpleDateFormat =
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		//把0，0的值过滤掉
		try {
			// Both distance and altitude must be nonzero; otherwise no file is created.
			if(droneStatusBean.getDistance()!=0
					&&droneStatusBean.getAltitude()!=0){

				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("date", simpleDateFormat.format(date));
				jsonObject.put("distance", droneStatusBean.getDistance());
				jsonObject.put("altitude", droneStatusBean.getAltitude());
				jsonObject.put("longitude", droneStatusBean.getLon());
				jsonObject.put("latitude", droneStatusBean.getLat());
				jsonArray.put(jsonObject);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(jsonArray.toString().getBytes());
				fos.close();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

	}

	//param设置监听回调
	/*-------------------param设置监听回调 开始------------------*/
	SetParamBean setParamBean;



	/*-------------------param设置监听回调 结束------------------*/
	@Override
	public void onSetParamResult(Bundle paramResult) {

		paramResult.getInt("msg_id");
		paramResult.getInt("result_code");

	}

}
