package com.rtspclient;

/**
 * Stand-in for the camera module SDK's device link (the SDK is not available). The link is up
 * while the stand-in drone is there; data goes to it.
 */
public class RTDeviceCmd {

    public static boolean checkConnectState() {
        return StandInDrone.isPresent();
    }

    /**
     * Hands len bytes of data to the drone; false when there is no drone to take them.
     */
    public static boolean sendData(byte[] data, int len) {
        return StandInDrone.take(data, len);
    }
}
