/*
 * Lets a screen start and stop circle flight and learn the outcome through an OnResult listener.
 * getResult records a message id and code, then posts them to the listener on the Activity's UI
 * thread. checkTimeoutResult waits for such a result and reports its own id and code if none
 * arrives.
 */
package com.calsatix.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class CircleModeBean extends BaseBean{

    private final static String TAG = "CircleModeBean";

    private final static byte header = (byte)0xAA;

    private final static byte entry_data_msgid = (byte)RTMSG_DRONE_ENTRY_CIRCLE;
    private final static byte entry_data_len = 5;

    public static final int CIRCLE_EXIT_ERR = 0;
    public static final int CIRCLE_EXIT_SUCCESS = 1;
    public static final int CIRCLE_EXIT_TIMEOUT = 2;

    public static final int CIRCLE_ENTRY_ERR = 0;
    public static final int CIRCLE_ENTRY_SUCCESS = 1;
    public static final int CIRCLE_ENTRY_TIMEOUT = 2;

    public interface OnResult{
        void onCircleResult(Bundle bundle);
    }

    private OnResult onResult = null;

    private boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    private Activity activity;

    public CircleModeBean(Context context){
        // The context is cast, so it must be an Activity, which runOnUiThread needs.
        activity = (Activity)context;
    }

    /**
     * The runnable reads the fields when it runs, not when it is posted, so the listener sees the
     * latest values. With no listener set, nothing is reported.
     */
    private void notifyActivity(){
        Log.d(TAG, "run: notifyActivity");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: runOnUiThread");
                if (onResult != null){
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", result_msg_id);
                    bundle.putInt("result_code", result_code);

                    onResult.onCircleResult(bundle);
                }
            }
        });
    }

    /**
     * Sleeps in 200 ms steps up to 2000 / 200 = 10 times and stops early once has_result is true.
     * This blocks the calling thread for up to about two seconds.
     */
    private void checkTimeoutResult(int msg_id, int result_code){
        int timeout = 2000;
        int delay = 200;
        int max_num = timeout/delay;
        for (int i = 0; i < max_num; i++){
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (has_result){
                break;
            }
        }

        //设置超时之后更新状态
        if (!has_result){
            this.result_msg_id = msg_id;
            this.result_code = result_code;
            notifyActivity();
        }
    }

    public void start() {
        FlyControlBean.enableCircleFly();
    }

    public void stop() {
        FlyControlBean.disableCircleFly();
    }

    public void stop_now(){
        stop();
    }

    /**
     * Reads bytes 1 to 3 of data and ignores data_index. It returns the length byte and notifies
     * the listener.
     */
    public int getResult(byte[] data, int data_index) {
        // Set first so that a waiting checkTimeoutResult loop stops and skips its timeout report.
        has_result = true;

        result_msg_id = data[1] & 0xFF;
        int msg_len = data[2] & 0xFF;
        result_code = data[3] & 0xFF;

        Log.d(TAG, "result_msg_id: " + result_msg_id + " result_code:" + result_code);
        notifyActivity();

        return msg_len;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }
}
