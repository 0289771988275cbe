package com.rtspclient;

import android.os.Build;

/**
 * Stand-in for the camera module SDK's hardware query (the SDK is not available).
 */
public class Hardward {

    /**
     * 1 when the phone runs 64-bit code, else 0.
     */
    public static int is64bitCPU() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0 ? 1 : 0;
    }
}
