/*
 * Tracks replies to return-to-home commands and passes them to a listener on the UI thread. start
 * and stop turn go-home on and off through FlyControlBean. getResult parses a reply, sets
 * has_result and notifies the listener at once. checkTimeoutResult polls has_result every 200 ms
 * for up to about 2 s and reports the given timeout code if no reply came.
 */
package com.calsatix.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class RTLModeBean extends BaseBean {
    private static final String TAG = "RTLModeBean";

    private Activity activity;
    private OnResult onResult = null;
    private boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    public RTLModeBean(Context context) {
        // The context must be an Activity, because results are posted through runOnUiThread; any
        // other Context fails this cast.
        activity = (Activity) context;
    }

    public interface OnResult {
        void onRTLResult(Bundle bundle);
    }

    /**
     * Entry and exit codes share the values 0, 1 and 2, so a result code alone does not tell which
     * operation it belongs to.
     */
    public static final int RLT_ENTRY_ERR = 0;
    public static final int RTL_ENTRY_SUCCESS = 1;
    public static final int RTL_ENTRY_TIMEOUT = 2;

    public static final int RTL_EXIT_ERR = 0;
    public static final int RTL_EXIT_SUCCESS = 1;
    public static final int RTL_EXIT_TIMEOUT = 2;

    private void notifyActivity() {
        Log.d(TAG, "run: notifyActivity");

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "run: runOnUiThread");

                if (onResult != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", result_msg_id);
                    bundle.putInt("result_code", result_code);
                    onResult.onRTLResult(bundle);
                }
            }
        });
    }

    /**
     * Sleeps up to ten times at 200 ms, and stops early once has_result is true. The timeout is
     * reported only when no reply came.
     */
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

    public void start() {
        FlyControlBean.enableGoHome();
    }

    public void stop() {
        FlyControlBean.disableGoHome();
    }

    /**
     * The layout differs from GuidedModeBean: length is byte 0, msg id is byte 1, and the result
     * code starts at bit 24 with a width of msg_len bits. For example, a length of 8 reads byte 3.
     * data_index is not used, and the listener is notified.
     */
    public int getResult(byte[] data, int data_index) {
        has_result = true;
        int msg_len = ArrayBitBean.getArrayBitValue(data, data.length, 0, 8);
        result_msg_id = ArrayBitBean.getArrayBitValue(data, data.length, 8, 8);
        result_code = ArrayBitBean.getArrayBitValue(data, data.length, 24, msg_len);

        Log.d(TAG, "result_msg_id: " + result_msg_id + " result_code:" + result_code);
        notifyActivity();

        return msg_len;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }
}
