/*
 * Sends the follow target's position on its own thread while follow mode is on. setLatitude and
 * setLongitude store the coordinates as scaled integers in static fields. start launches a loop
 * that packs longitude then latitude into an 8-byte payload, wraps it with packetMsg using 2, and
 * sends it with an interval of 200; it also turns on FollowMe in FlyControlBean. stop ends the
 * loop and turns FollowMe off again.
 */
package com.calsatix.app.bean;

import android.app.Activity;
import android.content.Context;

import com.calsatix.app.utils.CMDSendUtil;

public class FollowBean extends BaseBean {
	private static final String TAG = "FlowBean";

	private static final byte playload_data_len = 8;
	private static final int FollowGpsLonLen = 32;
	private static final int FollowGpsLonOffset = 0;
	private static final int FollowGpsLatLen = 32;
	private static final int FollowGpsLatOffset = 32;

	private Activity activity;

	private static int FollowGpsLon = 0;
	private static int FollowGpsLat = 0;
	private static volatile boolean isStopThread = false;
	// Numbers the loops that start begins; only the newest keeps sending.
	private static volatile int loopNumber = 0;
	private static final long precision = 10000000;

	public FollowBean(Context context) {
		activity = (Activity) context;
	}

	/**
	 * Scales degrees by 10^7 and truncates toward zero, so 22.5 becomes 225000000. Values up to
	 * ±180 (1800000000) still fit in an int.
	 */
	public static void setLatitude(double lat) {
		FollowGpsLat = (int) (lat * precision);
	}

	public static void setLongitude(double lon) {
		FollowGpsLon = (int) (lon * precision);
	}

	public void start() {
		isStopThread = false;
		final int loop = ++loopNumber;
		new Thread(new Runnable() {
			final byte playload[] = new byte[playload_data_len];
			final byte cmd[] = new byte[12];
			@Override
			public void run() {
				Thread.currentThread().setName("FollowBean");
				while (!isStopThread && loop == loopNumber) {
					ArrayBitBean.setArrayBitValue(playload, playload.length, FollowGpsLon, FollowGpsLonOffset, FollowGpsLonLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, FollowGpsLat, FollowGpsLatOffset, FollowGpsLatLen);

					packetMsg(cmd, 2, playload);
					printfArray(cmd, cmd.length, TAG);

					CMDSendUtil.send(cmd, 1, 200);
				}
			}
		}).start();

		FlyControlBean.enableFollowMe();
	}

	public void stop() {
		isStopThread = true;
		FlyControlBean.disableFollowMe();
	}

	public void stop_now() {
		stop();
	}
}
