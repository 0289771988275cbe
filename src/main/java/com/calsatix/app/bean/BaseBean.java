/*
 * Shared helpers for byte messages: little-endian int conversion, hex dumps to the log, checksums,
 * a great-circle distance and a framing routine. All of them except one printfArray overload are
 * static, so they can be called without an instance. Both constructors do nothing.
 */
package com.calsatix.app.bean;

import android.util.Log;

public class BaseBean {
    private static final String TAG = "BaseBean";

    public static final int RTMSG_DRONE_ENTRY_CIRCLE = 131;//0x83
    public static final int RTMSG_DRONE_GUIDED_GPS_DATA = 132;//0x84
    public static final int RTMSG_DRONE_GPS_STATUS = 139;//0x8B
    public static final int RTMSG_DRONE_GPS_STATUS1 = 140;//0x8C


    public static final int MSG_HEADER_OFFSET = 0;
    public static final int MSG_HEADER_LEN = 8;
    /**
     * Each field starts where the previous one ends, giving offsets 0, 8, 16 and 24.
     */
    public static final int MSG_MSGID_OFFSET = MSG_HEADER_OFFSET + MSG_HEADER_LEN;
    public static final int MSG_MSGID_LEN = 8;
    public static final int MSG_MSGLEN_OFFSET = MSG_MSGID_OFFSET + MSG_MSGID_LEN;
    public static final int MSG_MSGLEN_LEN = 8;
    public static final int MSG_PLAYLOAD_OFFSET = MSG_MSGLEN_OFFSET + MSG_MSGLEN_LEN;

    public BaseBean(){

    }

    public BaseBean(byte[] payload){

    }

    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }
    /**
     * Decodes little-endian, each byte taken unsigned. One byte and two bytes are handled
     * directly; any other length uses the first four bytes. For {0x34, 0x12} the result is 0x1234,
     * which is 4660.
     */
    public static int byteArrayToInt(byte[] b) {
        return b.length == 1 ? b[0] & 0xFF :
                b.length == 2 ? b[0] & 0xFF | (b[1] & 0xFF) << 8 :
                        b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }
    /**
     * The inverse of the four-byte case, lowest byte first: 4660 gives {0x34, 0x12, 0x00, 0x00}.
     */
    public static byte[] intToByteArray(int a){
        return new byte[] { (byte) ((a) & 0xFF), (byte) ((a >> 8) & 0xFF), (byte) ((a >> 16) & 0xFF), (byte) (a >> 24 & 0xFF) };
    }

    /**
     * Logs up to print_len bytes as space-separated uppercase hex. The & 0xFF turns -1 into FF,
     * and values below 16 get a leading zero, so 5 prints as 05. The overloads below differ in
     * tag, prefix, start offset or element type.
     */
    public void printfArray(byte[] b, int print_len) {
        String string = "";

        for (int i = 0; i < b.length; i++) {
            if (i >= print_len){
                break;
            }
            String stmp = Integer.toHexString(b[i] & 0xFF);
            if (stmp.length() == 1) {
                string = string + " " + "0" + stmp;
            } else {
                string = string + " " + stmp;
            }
        }
        Log.d(TAG, "" + string.toUpperCase());
    }

    public static void printfArray(byte[] b, int print_len, String tag) {
        String string = "";

        for (int i = 0; i < b.length; i++) {
            if (i >= print_len){
                break;
            }
            String stmp = Integer.toHexString(b[i] & 0xFF);
            if (stmp.length() == 1) {
                string = string + " " + "0" + stmp;
            } else {
                string = string + " " + stmp;
            }
        }
        Log.d(tag, "flydata = " + string.toUpperCase());
    }

    public static void printfArray(byte[] b, int data_index, int print_len, String tag) {
        String string = "";

        for (int i = 0; i < b.length; i++) {
            if (i >= print_len){
                break;
            }

            // The caller must keep data_index + print_len within the array.
            String stmp = Integer.toHexString(b[data_index + i] & 0xFF);
            if (stmp.length() == 1) {
                string = string + " " + "0" + stmp;
            } else {
                string = string + " " + stmp;
            }
        }
        Log.d(tag, "" + string.toUpperCase());
    }

    public static void printfArray(int[] b, int print_len) {
        String string = "";

        for (int i = 0; i < b.length; i++) {
            if (i >= print_len){
                break;
            }
            String stmp = Integer.toHexString(b[i] & 0xFF);
            if (stmp.length() == 1) {
                string = string + " " + "0" + stmp;
            } else {
                string = string + " " + stmp;
            }
        }
        Log.d(TAG, "" + string.toUpperCase());
    }

    /**
     * Sums the unsigned bytes at indexes 1 to data_len - 1, skips index 3, and keeps the low 8
     * bits. For {x, 1, 2, y, 250} with data_len 5, the result is 253.
     */
    public static int getCheckSum(byte[] data, int data_len) {
        int check_sum = 0;
        for (int i = 1; i < data_len; i++) {
            if (i != 3) {
                check_sum += data[i] & 0xFF;
            }
        }

        return (check_sum & 0xFF);
    }

    public static int getCheckSum(byte[] data, int data_index, int data_len) {
        int check_sum = 0;
        for (int i = 1; i < data_len; i++) {
            if (i != 3) {
                check_sum += data[data_index + i] & 0xFF;
            }
        }

        return (check_sum & 0xFF);
    }

    /**
     * Haversine formula. Longitude comes before latitude, both in degrees, and R is in metres. Two
     * equator points one degree of longitude apart give R times pi/180, about 111319.
     */
    public static double Distance(double long1, double lat1, double long2,
                                  double lat2) {
        double a, b, R;
        R = 6378137; // 地球半径
        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;
        a = lat1 - lat2;
        b = (long1 - long2) * Math.PI / 180.0;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        d = 2* R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2)
                * sb2 * sb2));
        return d;
    }

    /**
     * Frames cmd as 'h', msgID, payload length, the payload bytes, then a check byte. The check
     * byte is msgID XOR the length XOR every payload byte: msgID 0x83 with payload {0x01, 0x02}
     * gives 0x82. The method returns -1 without writing anything when cmd lacks room for the four
     * extra bytes.
     */
    public static int packetMsg(byte[] cmd, int msgID, byte[] playload){
        //消息总长度强制比消息负载长度长4
        if ((cmd.length - playload.length) < 4){
            return -1;
        }

        cmd[0] = (byte)'h';
        cmd[1] = (byte)msgID;
        // Only the low 8 bits of the length are kept.
        cmd[2] = (byte)playload.length;

        System.arraycopy(playload, 0, cmd, 3, playload.length);
        cmd[3 + playload.length] = cmd[1];

        for (int i = 2; i <= 2 + playload.length; i++){
            cmd[3 + playload.length] ^= cmd[i];
            Log.d(TAG, "packetMsg: ");
        }

        return 0;
    }
}
