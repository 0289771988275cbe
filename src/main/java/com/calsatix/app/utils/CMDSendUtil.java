package com.calsatix.app.utils;

import com.rtspclient.RTDeviceCmd;

/**
 * Sends command frames to the drone over the camera module's device link.
 */
public class CMDSendUtil {
    private static volatile boolean connected = false;

    public static void connect() {
        connected = true;
    }

    public static void disconnect() {
        connected = false;
    }

    /**
     * Sends times copies of cmd, sleeping intervalMs after each. The sleep happens even while
     * disconnected, since the senders' loops are paced by it.
     */
    public static void send(byte[] cmd, int times, int intervalMs) {
        for (int i = 0; i < times; i++) {
            if (connected) {
                RTDeviceCmd.sendData(cmd, cmd.length);
            }
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
