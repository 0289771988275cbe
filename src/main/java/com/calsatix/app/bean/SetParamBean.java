/*
 * Sends geofence limits and a circle radius to the drone as checksummed frames, and reports each
 * reply or timeout to a listener on the UI thread. Setters store the values in static fields. Each
 * send method starts a thread that clears has_result, builds a frame, sends it, and then calls
 * checkTimeoutResult, which polls every 200 ms up to ten times. getResult on the reply path sets
 * has_result and notifies at once; if no reply arrives in time, the matching timeout code is
 * reported instead.
 */
package com.calsatix.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calsatix.app.utils.CMDSendUtil;

public class SetParamBean extends BaseBean {
    private static final String TAG = "SetParamBean";

    private Activity activity;
    private OnResult onResult = null;
    /**
     * It is volatile because the reply path writes it while the polling thread reads it, and that
     * makes the write visible to the waiting loop.
     */
    private volatile boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    public SetParamBean(Context context) {
        activity = (Activity) context;
    }

    public interface OnResult {
        void onSetParamResult(Bundle bundle);
    }

    public static final int SET_FENCE_ERR = 0;
    public static final int SET_FENCE_SUCCESS = 1;
    public static final int SET_FENCE_TIMEOUT = 2;

    public static final int SET_CIRCLE_RADIUS_ERR = 0;
    public static final int SET_CIRCLE_RADIUS_SUCCESS = 1;
    public static final int SET_CIRCLE_RADIUS_TIMEOUT = 2;

    private static final byte header = (byte)0xAA;

    /**
     * Fence and circle-radius frames carry the same message id 1 and differ only in their length
     * byte (8 and 6).
     */
    private static final byte set_fence_msgid = 1;
    private static final byte set_fence_data_len = 8;

    private static final byte set_circle_radius_msgid = 1;
    private static final byte set_circle_radius_data_len = 6;

    private void notifyActivity() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "run: runOnUiThread");

                if (onResult != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", result_msg_id);
                    bundle.putInt("result_code", result_code);
                    onResult.onSetParamResult(bundle);
                }
            }
        });
    }

    private void checkTimeoutResult(int msg_id, int result_code) {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (has_result) {
                break;
            }
        }

        if (!has_result) {
            result_msg_id = msg_id;
            this.result_code = result_code;
            notifyActivity();
        }
    }


    /**
     * These are static, so the values are shared by every instance and stay set between sends.
     */
    private static int fence_altitude = 0;
    private static int fence_distance = 0;
    private static int circle_radius = 0;

    public void setFenceAltitude(int fenceAltitude) {
        fence_altitude = fenceAltitude;
    }

    public int getFenceAltitude() {
        return fence_altitude;
    }

    public void setFenceDistance(int fenceDistance) {
        fence_distance = fenceDistance;
    }

    public int getFenceDistance() {
        return fence_distance;
    }

    public void setCircleRadius(int circleRadius) {
        circle_radius = circleRadius;
    }

    public int getCircleRadius() {
        return circle_radius;
    }

    public void sendFenceData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("sendFenceData");
                // Cleared before sending, so an earlier reply does not end this wait.
                has_result = false;
                byte[] playload = new byte[set_fence_data_len];
                // Frame layout: byte 0 is 0xAA, byte 1 the id, byte 2 the total frame length, byte
                // 3 the checksum, and bytes 4..5 altitude and 6..7 distance.
                playload[0] = header;
                playload[1] = set_fence_msgid;
                playload[2] = set_fence_data_len;
                byte[] data = intToByteArray(fence_altitude);
                // Only the first two bytes returned by intToByteArray are sent for each value.
                playload[4] = data[0];
                playload[5] = data[1];
                data = intToByteArray(fence_distance);
                playload[6] = data[0];
                playload[7] = data[1];
                // The checksum is computed last, over the whole frame while byte 3 is still 0, so
                // every other byte must be filled before this line.
                playload[3] = (byte)getCheckSum(playload, playload.length);

                CMDSendUtil.send(playload, 5, 200);
                // If no reply arrives, the listener gets msg id 1 with SET_FENCE_TIMEOUT.
                checkTimeoutResult(set_fence_msgid, SET_FENCE_TIMEOUT);
            }
        }).start();
    }

    public void sendCircleRadiusData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("sendCircleRadiusData");
                // Cleared before sending so that an earlier reply does not end this wait; a fence
                // send running at the same time shares the same flag.
                has_result = false;
                byte[] playload = new byte[set_circle_radius_data_len];
                playload[0] = header;
                playload[1] = set_circle_radius_msgid;
                playload[2] = set_circle_radius_data_len;
                byte[] data = intToByteArray(circle_radius);
                playload[4] = data[0];
                playload[5] = data[1];
                // Same as the fence frame: the checksum is taken over all six bytes while byte 3
                // is still 0.
                playload[3] = (byte)getCheckSum(playload, playload.length);

                CMDSendUtil.send(playload, 5, 200);
                checkTimeoutResult(set_circle_radius_msgid, SET_CIRCLE_RADIUS_TIMEOUT);
            }
        }).start();
    }

    /**
     * Fields are read relative to data_index: message id at +1, length at +2 and result code at
     * +4, so a data_index of 0 reads bytes 1, 2 and 4. The byte at +3 is not read. Because the
     * listener is notified here, the waiting checkTimeoutResult then sees has_result and reports
     * nothing more.
     */
    public int getResult(byte[] data, int data_index) {
        int msg_len = byteArrayToInt(subBytes(data, data_index+2, 1));
        has_result = true;
        result_msg_id = byteArrayToInt(subBytes(data, data_index+1, 1));
        result_code = byteArrayToInt(subBytes(data, data_index+4, 1));
        notifyActivity();
        return msg_len;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }
}
