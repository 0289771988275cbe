/*
 * Builds a 9-byte flight-control payload from static stick, trim, mode and one-shot command values
 * and sends it over and over on a background thread. Setters and enable methods, called from other
 * threads, change the shared static fields. create starts the loop, which on each pass packs every
 * field into the payload, wraps it with packetMsg using 1 as the second argument, and hands it to
 * CMDSendUtil.send together with sleepTime. destroy, or a later create, ends the loop. One-shot
 * command bits stay set only for a bounded number of packets after each enable call.
 */
package com.calsatix.app.bean;

import android.util.Log;

import com.calsatix.app.utils.CMDSendUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FlyControlBean extends BaseBean {
	private static final String TAG = "FlyControlBean";

	/**
	 * Offsets and lengths below count bits. Each offset equals the previous offset plus its
	 * length, so the fields lie end to end from bit 0 through bit 65, inside the 72 bits of this
	 * 9-byte payload.
	 */
	private static final byte playload_data_len = 9;
	private static final int RollLen = 8;
	private static final int RollOffset = 0;
	private static final int PitchLen = 8;
	private static final int PitchOffset = 8;
	private static final int ThroLen = 8;
	private static final int ThroOffset = 16;
	private static final int YawLen = 8;
	private static final int YawOffset = 24;
	private static final int TrimRollLen = 6;
	private static final int TrimRollOffset = 32;
	private static final int TrimPitchLen = 6;
	private static final int TrimPitchOffset = 38;

	/**
	 * The one-bit mode and command fields start at bit 44, right after the two 6-bit trim fields.
	 */
	private static final int FastModeLen = 1;
	private static final int FastModeOffset = 44;
	private static final int CFModeLen = 1;
	private static final int CFModeOffset = 45;
	private static final int FlipModeLen = 1;
	private static final int FlipModeOffset = 46;
	private static final int GpsModeLen = 1;
	private static final int GpsModeOffset = 47;
	private static final int LevelCorLen = 1;
	private static final int LevelCorOffset = 48;
	private static final int MagCorLen = 1;
	private static final int MagCorOffset = 49;
	private static final int LockUnlockLen = 1;
	private static final int LockUnlockOffset = 50;
	private static final int AutoTakeoffLen = 1;
	private static final int AutoTakeoffOffset = 51;
	private static final int AutoLandLen = 1;
	private static final int AutoLandOffset = 52;
	private static final int GoHomeLen = 1;
	private static final int GoHomeOffset = 53;
	private static final int StopLen = 1;
	private static final int StopOffset = 54;
	private static final int FollowMeLen = 1;
	private static final int FollowMeOffset = 55;
	private static final int CircleFlyLen = 1;
	private static final int CircleFlyOffset = 56;
	private static final int PointFlyLen = 1;
	private static final int PointFlyOffset = 57;
	private static final int PhotoLen = 1;
	private static final int PhotoOffset = 58;
	private static final int VideoLen = 1;
	private static final int VideoOffset = 59;
	/**
	 * PTZ_V takes two bits, enough for the values 0, 1 and 2 that the loop writes into it.
	 */
	private static final int PTZ_HLen = 2;
	private static final int PTZ_HOffset = 60;
	private static final int PTZ_VLen = 2;
	private static final int PTZ_VOffset = 62;
	private static final int CtrlPanelLen = 1;
	private static final int CtrlPanelOffset = 64;
	private static final int displayLen = 1;
	private static final int displayOffset = 65;

	/**
	 * These values are shared by the setters and the sending thread. Each pass of the loop reads
	 * them afresh, so a change appears in the next packet built.
	 */
	private static int Photo = 0;
	private static int Video = 0;
	private static int PTZ_H = 0;
	private static int PTZ_V = 0;
	private static int CtrlPanel = 0;
	private static int display = 0;
	private static int Roll = 0;
	private static int Pitch = 0;
	private static int Thro = 0;
	private static int Yaw = 0;
	private static int TrimRoll = 0;
	private static int TrimPitch = 0;
	private static int FastMode = 0;
	private static int CFMode = 0;
	private static int FlipMode = 0;
	private static int GpsMode = 0;
	private static int LevelCor = 0;
	private static int MagCor = 0;
	private static int LockUnlock = 0;
	private static int AutoTakeoff = 0;
	private static int AutoLand = 0;
	private static int GoHome = 0;
	private static int Stop = 0;
	private static int FollowMe = 0;
	private static int CircleFly = 0;
	private static int PointFly = 0;

	/**
	 * destroy sets this flag and create clears it. The loop checks it at the top of each pass and
	 * again just before sending.
	 */
	private static volatile boolean isStopThread = false;
	// Numbers the loops that create starts. Only the newest keeps sending, so a destroy followed
	// at once by create does not leave the old loop running beside the new one.
	private static volatile int loopNumber = 0;

	// 遥控器的最小值，默认
	public static final int ROLL_MIN_VALUE = 0;
	public static final int PITCH_MIN_VALUE = 0;
	public static final int THRO_MIN_VALUE = 0;
	public static final int YAW_MIN_VALUE = 0;

	// 遥控器的中点值，默认
	public static final int ROLL_MID_VALUE = 128;
	public static final int PITCH_MID_VALUE = 128;
	public static final int THRO_MID_VALUE = 128;
	public static final int YAW_MID_VALUE = 128;

	// 遥控器的最大值，默认
	public static final int ROLL_MAX_VALUE = 255;
	public static final int PITCH_MAX_VALUE = 255;
	public static final int THRO_MAX_VALUE = 255;
	public static final int YAW_MAX_VALUE = 255;

	/**
	 * Each one-shot counter counts the packets sent with its bit set, and the matching enable or
	 * disable method resets it to 0. The two PTZ counters instead count down the packets still to
	 * send.
	 */
	private static int curFollowMeTime = 0;
	private static int curCircleFlyTime = 0;
	private static int curPointFlyTime = 0;
	private static int curGpsModeTime = 0;
	private static int curGoHomeTime = 0;
	private static int curLockUnlockTime = 0;
	private static int curAutoTakeoffTime = 0;
	private static int curAutoLandTime = 0;
	private static int curStopTime = 0;
	private static int curLevelCorTime = 0;
	private static int curMagCorTime = 0;
	private static int curPTZVUpTime = 0;
	private static int curPTZVDownTime = 0;

	/**
	 * Guards PTZ_V and the two PTZ counters, so the loop's test and decrement cannot interleave
	 * with the writes in setPTZ_V_Up or setPTZ_V_Down.
	 */
	private static Lock PTZ_VLock = new ReentrantLock();
	/**
	 * Passed to CMDSendUtil.send on every pass. create also fixes the one-shot packet count from
	 * the value current when it runs, so a later setSleepTime changes the interval but not that
	 * count.
	 */
	private static int sleepTime = 30;
	public static final int FLYCONTROL_SLEEPTIME_NORMAL = 30;
	public static final int FLYCONTROL_SLEEPTIME_SLOW = 80;

	/**
	 * Starts a new sending thread and gives it the newest loop number, so any older loop exits at
	 * its next check. The payload and cmd buffers are created here and captured only by that
	 * thread. cmd is four bytes longer than the payload and is filled by packetMsg.
	 */
	public static void create() {
		final byte playload[] = new byte[playload_data_len];
		final byte cmd[] = new byte[13];
		// one-shot flags are sent for about one second of packets
		final int sendTimes = 1000 / (sleepTime);
		// With sleepTime 30, sendTimes is 1000/30 = 33 and this count is 2000/30 = 66. With the
		// slow value 80, sendTimes is 12. A sleepTime of 0 makes these divisions throw
		// ArithmeticException before any thread starts.
		final int sendByPITimes = 2000 / (sleepTime);

		isStopThread = false;
		final int loop = ++loopNumber;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName("FlyControl");
				while (!isStopThread && loop == loopNumber) {
					// The payload is reused between passes, so every field is rewritten each time,
					// zeros included, instead of the array being cleared first.
					ArrayBitBean.setArrayBitValue(playload, playload.length, Roll, RollOffset, RollLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, Pitch, PitchOffset, PitchLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, Thro, ThroOffset, ThroLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, Yaw, YawOffset, YawLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, TrimRoll, TrimRollOffset, TrimRollLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, TrimPitch, TrimPitchOffset, TrimPitchLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, FastMode, FastModeOffset, FastModeLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, CFMode, CFModeOffset, CFModeLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, FlipMode, FlipModeOffset, FlipModeLen);

					Log.d(TAG, "Roll:" + Roll + " Pitch:" + Pitch + " Thro:" + Thro + " Yaw:" + Yaw);
					// One-shot pattern: while the flag is 1, the bit goes out as 1 until the
					// counter reaches sendTimes, then as 0 even though the flag stays 1. For
					// example, at sleepTime 30 a disable call resets curGpsModeTime, and GpsMode
					// is then sent as 1 in 33 packets. The blocks below follow the same rule.
					if (GpsMode == 1 && curGpsModeTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, GpsModeOffset, GpsModeLen);
						curGpsModeTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, GpsModeOffset, GpsModeLen);
					}
					if (LevelCor == 1 && curLevelCorTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, LevelCorOffset, LevelCorLen);
						curLevelCorTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, LevelCorOffset, LevelCorLen);
					}
					if (MagCor == 1 && curMagCorTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, MagCorOffset, MagCorLen);
						curMagCorTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, MagCorOffset, MagCorLen);
					}
					if (LockUnlock == 1 && curLockUnlockTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, LockUnlockOffset, LockUnlockLen);
						curLockUnlockTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, LockUnlockOffset, LockUnlockLen);
					}
					if (AutoTakeoff == 1 && curAutoTakeoffTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, AutoTakeoffOffset, AutoTakeoffLen);
						curAutoTakeoffTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, AutoTakeoffOffset, AutoTakeoffLen);
					}
					if (AutoLand == 1 && curAutoLandTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, AutoLandOffset, AutoLandLen);
						curAutoLandTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, AutoLandOffset, AutoLandLen);
					}
					if (GoHome == 1 && curGoHomeTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, GoHomeOffset, GoHomeLen);
						curGoHomeTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, GoHomeOffset, GoHomeLen);
					}
					if (Stop == 1 && curStopTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, StopOffset, StopLen);
						curStopTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, StopOffset, StopLen);
					}

					// FollowMe, CircleFly and PointFly behave the same way. Their disable methods
					// zero the flag and restart the GpsMode pulse instead.
					if (FollowMe == 1 && curFollowMeTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, FollowMeOffset, FollowMeLen);
						curFollowMeTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, FollowMeOffset, FollowMeLen);
					}
					if (CircleFly == 1 && curCircleFlyTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, CircleFlyOffset, CircleFlyLen);
						curCircleFlyTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, CircleFlyOffset, CircleFlyLen);
					}
					if (PointFly == 1 && curPointFlyTime < sendTimes) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, PointFlyOffset, PointFlyLen);
						curPointFlyTime++;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, PointFlyOffset, PointFlyLen);
					}

					// Photo, Video and PTZ_H are copied as they stand on each pass, with no
					// counter limiting them.
					ArrayBitBean.setArrayBitValue(playload, playload.length, Photo, PhotoOffset, PhotoLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, Video, VideoOffset, VideoLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, PTZ_H, PTZ_HOffset, PTZ_HLen);

					// The lock spans the read of PTZ_V and the decrement. After setPTZ_V_Up, the
					// value 1 goes out while curPTZVUpTime counts 34 down to 0; after that 0 is
					// sent, even though PTZ_V is still 1.
					PTZ_VLock.lock();
					if (PTZ_V == 1 && curPTZVUpTime > 0) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 1, PTZ_VOffset, PTZ_VLen);
						curPTZVUpTime--;
						Log.d("clickNum", "curPTZVUpTime222222222: "+curPTZVUpTime);
					} else if (PTZ_V == 2 && curPTZVDownTime > 0) {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 2, PTZ_VOffset, PTZ_VLen);
						curPTZVDownTime--;
					} else {
						ArrayBitBean.setArrayBitValue(playload, playload.length, 0, PTZ_VOffset, PTZ_VLen);
					}
					PTZ_VLock.unlock();

					ArrayBitBean.setArrayBitValue(playload, playload.length, CtrlPanel, CtrlPanelOffset, CtrlPanelLen);
					ArrayBitBean.setArrayBitValue(playload, playload.length, display, displayOffset, displayLen);
					Log.d(TAG, "Photo = " + Photo + ", Video = " + Video + ", PTZ_H = " + PTZ_H + ", PTZ_V = " + PTZ_V
							+ ", CtrlPanel = " + CtrlPanel + ", display = " + display + ", Stop = " + Stop);
					// Checks again after the payload is built, so a destroy or a newer create
					// during that build stops this loop without sending one more packet.
					if(isStopThread == true || loop != loopNumber)
						break;

					// FollowBean passes 2 here where this class passes 1.
					packetMsg(cmd, 1, playload);
					printfArray(cmd, cmd.length, TAG);

					// sleepTime is read fresh on each pass, so setSleepTime changes the interval
					// of a loop that is already running.
					CMDSendUtil.send(cmd, 1, sleepTime);
				}
			}
		}).start();
	}

	/**
	 * Only raises the flag. The thread ends at its next check, once any send in progress returns.
	 * A later create clears the flag again.
	 */
	public static void destroy() {
		isStopThread = true;
	}

	/**
	 * The counter is reset before the flag is set, so a repeated enable sends another full pulse
	 * even if the previous one has already finished.
	 */
	public static void enableFollowMe() {
		curFollowMeTime = 0;
		FollowMe = 1;
	}

	/**
	 * Leaving follow mode clears FollowMe and restarts the GpsMode pulse, so GpsMode goes out as 1
	 * for sendTimes packets. disableCircleFly, disablePointFly and disableGoHome do the same for
	 * their own flags.
	 */
	public static void disableFollowMe() {
		curGpsModeTime = 0;
		GpsMode = 1;
		FollowMe = 0;
	}

	public static void enableCircleFly() {
		curCircleFlyTime = 0;
		CircleFly = 1;
	}

	public static void disableCircleFly() {
		curGpsModeTime = 0;
		GpsMode = 1;
		CircleFly = 0;
	}

	public static void enablePointFly() {
		curPointFlyTime = 0;
		PointFly = 1;
	}

	public static void disablePointFly() {
		curGpsModeTime = 0;
		GpsMode = 1;
		PointFly = 0;
	}

	public static void enableGoHome() {
		curGoHomeTime = 0;
		GoHome = 1;
	}

	public static void disableGoHome() {
		curGpsModeTime = 0;
		GpsMode = 1;
		GoHome = 0;
	}

	/**
	 * These remaining commands have no disable method. Each flag stays 1, but once its counter
	 * reaches sendTimes the loop sends 0 until the next enable resets the counter.
	 */
	public static void enableLockUnlock() {
		curLockUnlockTime = 0;
		LockUnlock = 1;
	}

	public static void enableAutoTakeoff() {
		curAutoTakeoffTime = 0;
		AutoTakeoff = 1;
	}

	public static void enableAutoLand() {
		curAutoLandTime = 0;
		AutoLand = 1;
	}

	public static void enableStop() {
		curStopTime = 0;
		Stop = 1;
	}

	public static void enableLevelCor() {
		curLevelCorTime = 0;
		LevelCor = 1;
	}

	public static void enableMagCor() {
		curMagCorTime = 0;
		MagCor = 1;
	}

	/**
	 * Ignored while an up pulse is still counting down, so repeated presses do not extend it.
	 * Otherwise it arms 34 packets of value 1 and cancels any down pulse.
	 */
	public static void setPTZ_V_Up() {
		if (curPTZVUpTime <= 0) {
			PTZ_VLock.lock();
			curPTZVUpTime = 34;
			PTZ_V = 1;
			curPTZVDownTime = 0;
			PTZ_VLock.unlock();
		}
	}

	/**
	 * Mirrors setPTZ_V_Up with the value 2, and zeroes the up counter so only one direction is
	 * sent.
	 */
	public static void setPTZ_V_Down() {
		if (curPTZVDownTime <= 0) {
			PTZ_VLock.lock();
			curPTZVDownTime = 34;
			PTZ_V = 2;
			curPTZVUpTime = 0;
			PTZ_VLock.unlock();
		}
	}

	/**
	 * The stick values go into 8-bit fields. The MIN, MID and MAX constants above give 0, 128 and
	 * 255.
	 */
	public static void setRoll(int roll) {
		Roll = roll;
	}

	public static void setPitch(int pitch) {
		Pitch = pitch;
	}

	public static void setThro(int thro) {
		Thro = thro;
	}

	public static void setYaw(int yaw) {
		Yaw = yaw;
	}

	public static void setCtrlPanel(int value) {
		CtrlPanel = value;
	}

	public static void setTrimPitch(int value) {
		TrimPitch = value;
	}

	public static void setCFMode(int value) {
		CFMode = value;
	}

	/**
	 * 设置发送命令的间隔时间
	 */
	public static void setSleepTime(int time) {
		// Takes effect on the next send of a running loop. The one-shot packet counts change only
		// at the next create.
		sleepTime = time;
	}
}
