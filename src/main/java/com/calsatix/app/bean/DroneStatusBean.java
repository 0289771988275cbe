/*
 * Decodes two kinds of drone status messages from a byte array into static fields and exposes them
 * through static getters. getResult reads the message ID from byte 1 and, for one of two known
 * IDs, pulls bit fields out at fixed bit offsets using ArrayBitBean.getArrayBitValue. One ID
 * carries attitude, sensor init and calibration flags, battery, alarms, flight mode and GPS state;
 * the other carries position, altitude, distance and speed. All parsed values are static, so every
 * instance writes the same state and each getter returns whatever the most recent matching message
 * left there. Values from one message type stay unchanged while only the other type arrives.
 */
package com.calsatix.app.bean;

import android.util.Log;

/**
 * 飞机状态数据解析
 */
public class DroneStatusBean extends BaseBean {
    private final static String TAG = "DroneStatusBean";
    /**
     * Divisor for the 32-bit longitude and latitude fields: a raw value of 1139876543 becomes
     * 113.9876543.
     */
    private final static long precision = 10000000;
    //消息头长度（位）
    private static final int header_len = 24;

    /**
     * Clears only the battery value and leaves every other parsed field as it was; because BatVal
     * is static, this affects every instance and getFlyVol then reports 0 bars.
     */
    public void Reassign() {
        BatVal = 0;
    }

    /**
     * Picks a decoder by message ID and stores the decoded fields into static state. It returns
     * the length byte whether or not the ID matched, so the caller gets a length even for messages
     * that are not parsed here. The array needs at least three bytes for the header reads.
     */
    public int getResult(byte[] data, int data_index) {
        // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 gives ID 255 rather
        // than -1.
        int msg_id = data[1] & 0xff;     //消息ID
        int msg_len = data[2] & 0xff;     //消息长度
        // Status message: 108 bits in total, consisting of the 24-bit header and then fields
        // packed back to back with no padding.
        if (msg_id == RTMSG_DRONE_GPS_STATUS) {        //姿态角、初始化情况及电池信息
            AttitudeRoll = ArrayBitBean.getArrayBitValue(data, data.length, AttitudeRollOffset, AttitudeRollLen);             //横滚角
            AttitudePitch = ArrayBitBean.getArrayBitValue(data, data.length, AttitudePitchOffset, AttitudePitchLen);      //俯仰角
            AttitudeYaw = ArrayBitBean.getArrayBitValue(data, data.length, AttitudeYawOffset, AttitudeYawLen);      //航向角

            // The five init results and the three calibration results that follow are single-bit
            // flags, so each is 0 or 1.
            InsInitOk = ArrayBitBean.getArrayBitValue(data, data.length, InsInitOkOffset, InsInitOkLen);      //惯导初始化结果
            BaroInitOk = ArrayBitBean.getArrayBitValue(data, data.length, BaroInitOkOffset, BaroInitOkLen);      //气压计初始化结果
            MagInitOk = ArrayBitBean.getArrayBitValue(data, data.length, MagInitOkOffset, MagInitOkLen);      //磁罗盘初始化结果
            GpsInitOk = ArrayBitBean.getArrayBitValue(data, data.length, GpsInitOkOffset, GpsInitOkLen);      //GPS初始化结果
            FlowInitOk = ArrayBitBean.getArrayBitValue(data, data.length, FlowInitOkOffset, FlowInitOkLen);      //光流初始化结果

            InsCalib = ArrayBitBean.getArrayBitValue(data, data.length, InsCalibOffset, InsCalibLen);      //惯导校准结果
            MagXYCalib = ArrayBitBean.getArrayBitValue(data, data.length, MagXYCalibOffset, MagXYCalibLen);      //XY罗盘校准结果
            MagZCalib = ArrayBitBean.getArrayBitValue(data, data.length, MagZCalibOffset, MagZCalibLen);      //Z罗盘校准结果

            // A 7-bit field, so the progress value is 0..127.
            CalibProgress = ArrayBitBean.getArrayBitValue(data, data.length, CalibProgressOffset, CalibProgressLen);      //罗盘校准进度

            /*电压信息*/
            BatVal = ArrayBitBean.getArrayBitValue(data, data.length, BatValOffset, BatValLen);      //电压值
            // The debug logs in this branch run on every status message received.
            Log.d(TAG, "BatVal: " + BatVal);
            LowBat = ArrayBitBean.getArrayBitValue(data, data.length, LowBatOffset, LowBatLen);      //低电压告警
            Log.d(TAG, "LowBat: " + LowBat);
            TempOver = ArrayBitBean.getArrayBitValue(data, data.length, TempOverOffset, TempOverLen);      //高温告警
            CurrOver = ArrayBitBean.getArrayBitValue(data, data.length, CurrOverOffset, CurrOverLen);      //过流告警

            /*标志及状态信息*/
            Armed = ArrayBitBean.getArrayBitValue(data, data.length, ArmedOffset, ArmedLen);        //ARMED标志位
            Log.d(TAG, "Armed: " + Armed);
            FlyMode = ArrayBitBean.getArrayBitValue(data, data.length, FlyModeOffset, FlyModeLen);      //FlyMode状态
            Log.d(TAG, "FlyMode: " + FlyMode);
            GoHomeStatu = ArrayBitBean.getArrayBitValue(data, data.length, GoHomeStatuOffset, GoHomeStatuLen);      //返航状态
            Log.d(TAG, "GoHomeStatu: " + GoHomeStatu);
            Photo = ArrayBitBean.getArrayBitValue(data, data.length, PhotoOffset, PhotoLen);      //自动拍照模式
            Camera = ArrayBitBean.getArrayBitValue(data, data.length, CameraOffset, CameraLen);      //摄像头标志
            VideoOn = ArrayBitBean.getArrayBitValue(data, data.length, VideoOnOffset, VideoOnLen);      //航拍摄像标志
            Takeoff = ArrayBitBean.getArrayBitValue(data, data.length, TakeoffOffset, TakeoffLen);      //起飞标志
            AutoLand = ArrayBitBean.getArrayBitValue(data, data.length, AutoLandOffset, AutoLandLen);      //自动降落
            LandFinish = ArrayBitBean.getArrayBitValue(data, data.length, LandFinishOffset, LandFinishLen);      //降落完成

            GpsNum = ArrayBitBean.getArrayBitValue(data, data.length, GpsNumOffset, GpsNumLen);      //GPS数量
            GpsFine = ArrayBitBean.getArrayBitValue(data, data.length, GpsFineOffset, GpsFineLen);      //GPS定位状态
            GpsQuality = ArrayBitBean.getArrayBitValue(data, data.length, GpsQualityOffset, GpsQualityLen);      //GPS信号质量

            // Two bits at bit offset 106, ending at bit 108, the last field of the status layout.
            mode_gps = ArrayBitBean.getArrayBitValue(data, data.length, mode_gpsOffset, mode_gpsLen);
        }//姿态角、初始化情况及电池信息


        else if (msg_id == RTMSG_DRONE_GPS_STATUS1) {
            // Longitude and latitude are whole 32-bit fields scaled down by precision, giving
            // seven decimal places.
            AirplaneLon = (double) ArrayBitBean.getArrayBitValue(data, data.length, AirplaneLonOffset, AirplaneLonLen) / precision;
            AirplaneLat = (double) ArrayBitBean.getArrayBitValue(data, data.length, AirplaneLatOffset, AirplaneLatLen) / precision;
            // A raw value offset by 1000 and scaled by 10: raw 1250 gives 25.0, raw 0 gives
            // -100.0, and the 12-bit maximum of 4095 gives 309.5.
            Altitude = (double) (ArrayBitBean.getArrayBitValue(data, data.length, AltitudeOffset, AltitudeLen) - 1000) / 10;
            // A 13-bit value in tenths: raw 8191, the largest, gives 819.1.
            Distance = (double) ArrayBitBean.getArrayBitValue(data, data.length, DistanceOffset, DistanceLen) / 10;
            // Speed and Velocity are stored raw, with no scaling.
            Speed = ArrayBitBean.getArrayBitValue(data, data.length, SpeedOffset, SpeedLen);    //速度
            Velocity = ArrayBitBean.getArrayBitValue(data, data.length, VelocityOffset, VelocityLen);    //速率
        }//飞机经纬度

        Log.d(TAG, "getResult: zsrmsg_len = " + msg_len);
        // For an unrecognised ID nothing is decoded and no static field changes, but the length
        // byte is still returned.
        return msg_len;
    }

    //模式
    private static int FlyMode = 0;                        //FlyMode
    //横滚角
    private static final int AttitudeRollOffset = header_len + 0;
    /**
     * Offsets count bits, not bytes. The roll angle starts right after the 24-bit header, at bit
     * 24, and each later offset is the previous offset plus its length: pitch 33, yaw 42, and the
     * init flags from 51.
     */
    private static final int AttitudeRollLen = 9;
    private static int AttitudeRoll;
    //俯仰角
    private static final int AttitudePitchOffset = AttitudeRollOffset + AttitudeRollLen;
    private static final int AttitudePitchLen = 9;
    private static int AttitudePitch;
    //航向角
    private static final int AttitudeYawOffset = AttitudePitchOffset + AttitudePitchLen;
    private static final int AttitudeYawLen = 9;
    private static int AttitudeYaw;
    //惯导初始化结果
    private static final int InsInitOkOffset = AttitudeYawOffset + AttitudeYawLen;
    private static final int InsInitOkLen = 1;
    private static int InsInitOk;
    //气压计初始化结果
    private static final int BaroInitOkOffset = InsInitOkOffset + InsInitOkLen;
    private static final int BaroInitOkLen = 1;
    private static int BaroInitOk;
    //磁罗盘初始化结果
    private static final int MagInitOkOffset = BaroInitOkOffset + BaroInitOkLen;
    private static final int MagInitOkLen = 1;
    private static int MagInitOk;
    //GPS初始化结果
    private static final int GpsInitOkOffset = MagInitOkOffset + MagInitOkLen;
    private static final int GpsInitOkLen = 1;
    private static int GpsInitOk;
    //光流初始化结果
    private static final int FlowInitOkOffset = GpsInitOkOffset + GpsInitOkLen;
    private static final int FlowInitOkLen = 1;
    private static int FlowInitOk;
    //惯导校准结果
    private static final int InsCalibOffset = FlowInitOkOffset + FlowInitOkLen;
    private static final int InsCalibLen = 1;
    private static int InsCalib;
    //XY罗盘校准结果
    private static final int MagXYCalibOffset = InsCalibOffset + InsCalibLen;
    private static final int MagXYCalibLen = 1;
    private static int MagXYCalib;
    //Z罗盘校准结果
    private static final int MagZCalibOffset = MagXYCalibOffset + MagXYCalibLen;
    private static final int MagZCalibLen = 1;
    private static int MagZCalib;
    //罗盘校准进度
    private static final int CalibProgressOffset = MagZCalibOffset + MagZCalibLen;
    private static final int CalibProgressLen = 7;
    private static int CalibProgress;
    //电池电压值
    private static final int BatValOffset = CalibProgressOffset + CalibProgressLen;
    /**
     * Battery value at bits 66..72. Seven bits limit it to 0..127, which getFlyVol divides into
     * bars of 25.
     */
    private static final int BatValLen = 7;
    private static int BatVal;
    //低电压告警
    private static final int LowBatOffset = BatValOffset + BatValLen;
    /**
     * The low-battery alarm is two bits wide, so it ranges 0..3 instead of being a plain flag.
     */
    private static final int LowBatLen = 2;
    private static int LowBat;
    //高温告警
    private static final int TempOverOffset = LowBatOffset + LowBatLen;
    private static final int TempOverLen = 1;
    private static int TempOver;
    //过流告警
    private static final int CurrOverOffset = TempOverOffset + TempOverLen;
    private static final int CurrOverLen = 2;
    private static int CurrOver;
    //ARMED标志位
    private static final int ArmedOffset = CurrOverOffset + CurrOverLen;
    /**
     * Two bits give 0..3, which covers the DRONE_ARMED_* values 0..2 declared below.
     */
    private static final int ArmedLen = 2;
    private static int Armed;
    //飞行状态
    private static final int FlyModeOffset = ArmedOffset + ArmedLen;
    /**
     * Four bits at offset 80 give FlyMode values 0..15, of which the check*Mode methods test 1
     * through 5.
     */
    private static final int FlyModeLen = 4;
    //返航状态
    private static final int GoHomeStatuOffset = FlyModeOffset + FlyModeLen;
    private static final int GoHomeStatuLen = 3;
    private static int GoHomeStatu;
    //自动拍照模式
    private static final int PhotoOffset = GoHomeStatuOffset + GoHomeStatuLen;
    private static final int PhotoLen = 1;
    private static int Photo;
    //摄像头标志
    private static final int CameraOffset = PhotoOffset + PhotoLen;
    private static final int CameraLen = 1;
    private static int Camera;
    //航拍摄像标志
    private static final int VideoOnOffset = CameraOffset + CameraLen;
    private static final int VideoOnLen = 1;
    private static int VideoOn;
    //起飞标志
    private static final int TakeoffOffset = VideoOnOffset + VideoOnLen;
    private static final int TakeoffLen = 1;
    private static int Takeoff;
    //自动降落
    private static final int AutoLandOffset = TakeoffOffset + TakeoffLen;
    private static final int AutoLandLen = 1;
    private static int AutoLand;
    //降落完成
    private static final int LandFinishOffset = AutoLandOffset + AutoLandLen;
    private static final int LandFinishLen = 1;
    private static int LandFinish;
    //GPS数量
    private static final int GpsNumOffset = LandFinishOffset + LandFinishLen;
    /**
     * Five bits limit the satellite count reported by getNumSV to 0..31.
     */
    private static final int GpsNumLen = 5;
    private static int GpsNum;
    //GPS定位状态
    private static final int GpsFineOffset = GpsNumOffset + GpsNumLen;
    private static final int GpsFineLen = 1;
    private static int GpsFine;
    //GPS信号质量
    private static final int GpsQualityOffset = GpsFineOffset + GpsFineLen;
    private static final int GpsQualityLen = 7;
    private static int GpsQuality;
    //GPS模式
    private static final int mode_gpsOffset = GpsQualityOffset + GpsQualityLen;
    private static final int mode_gpsLen = 2;
    private static int mode_gps = 0;

    private int len = 0;

    /**
     * Distance is filled from the position message. Its bit offset and length are declared further
     * down with the other position fields.
     */
    private static double Distance = 0.;

    //飞机位置
    private static final int AirplaneLonOffset = header_len + 0;
    /**
     * The position message has its own layout, which also starts at bit 24. It reuses the same bit
     * range as the status fields, which is possible because the message ID picks which layout
     * applies.
     */
    private static final int AirplaneLonLen = 32;
    private static double AirplaneLon;

    private static final int AirplaneLatOffset = AirplaneLonOffset + AirplaneLonLen;
    private static final int AirplaneLatLen = 32;
    private static double AirplaneLat;

    private static final int AltitudeOffset = AirplaneLatOffset + AirplaneLatLen;
    private static final int AltitudeLen = 12;
    private static double Altitude = 0.;

    private static final int DistanceOffset = AltitudeOffset + AltitudeLen;
    /**
     * The position layout ends after Speed (7 bits at 113) and Velocity (8 bits at 120), at bit
     * 128, which is 16 bytes including the header.
     */
    private static final int DistanceLen = 13;

    private static final int SpeedOffset = DistanceOffset + DistanceLen;
    private static final int SpeedLen = 7;
    private static int Speed;

    private static final int VelocityOffset = SpeedOffset + SpeedLen;
    private static final int VelocityLen = 8;
    private static int Velocity;

    /**
     * Values that getArmed may return: 0 locked, 1 unlocked, 2 flying.
     */
    public static int DRONE_ARMED_LOCK = 0;
    public static int DRONE_ARMED_UNLOCK = 1;
    public static int DRONE_ARMED_FLYING = 2;
    public static int DRONE_BAT_NORMAL = 0;

    private int LastArmed = 0;
    private int LastTakeoff = 0;

    /**
     * Returns the longitude from the latest position message, or 0.0 if none has been parsed yet.
     */
    public static double getLon() {
        return AirplaneLon;
    }

    public static double getLat() {
        return AirplaneLat;
    }

    public static double getAltitude() {
        return Altitude;
    }

    public static double getDistance() {
        return Distance;
    }

    /**
     * This getter and the other constant getters below return a fixed 0, whatever has been parsed.
     */
    public static int getFenceAltitude() {
        return 0;
    }

    public static int getFenceDistance() {
        return 0;
    }

    public static int getCircleRadius() {
        return 0;
    }

    /**
     * Returns the raw 4-bit mode from the latest status message. The check*Mode methods compare
     * this same value against single codes.
     */
    public static int getFlightMode() {
        return FlyMode;
    }

    public static int getNumSV() {
        return GpsNum;
    }

    public static int getStatus1() {
        return 0;
    }

    public static int getControlSignal() {
        return 0;
    }

    public static int getControlVol() {
        return 0;
    }

    //判断飞机是否处于位置保持模式
    public static boolean checkPositionMode() {
        // Mode code 1 means position hold. The four checks that follow use codes 5, 2, 3 and 4, so
        // at most one of them is true at a time.
        return FlyMode == 0x01;
    }

    //判断飞机是否处于返航模式
    public static boolean checkRTLMode() {
        return FlyMode == 0x05;
    }

    //判断飞机是否处于跟随模式
    public static boolean checkFollowMode() {
        return FlyMode == 0x02;
    }

    //判断飞机是否处于绕圈模式
    public static boolean checkCircleMode() {
        return FlyMode == 0x03;
    }

    //判断飞机是否处于guided模式
    public static boolean checkGuidedMode() {
        return FlyMode == 0x04;
    }

    //获取飞行电压值
    public static int getFlyBatVol() {
        // Returns the raw 0..127 battery value. getFlyVol turns the same value into a bar count.
        Log.d(TAG, "getFlyVol: " + BatVal);
        return BatVal;
    }

    //获取飞行电池格数
    public static int getFlyVol() {
        Log.d(TAG, "getFlyVol: " + BatVal);
        // Rounds up to whole bars of 25: BatVal 60 gives 2 full bars plus 1 partial bar, so 3; 100
        // gives exactly 4; 0 gives 0; the 7-bit maximum of 127 gives 6.
        int fullBars = BatVal / 25;
        int partBar = BatVal % 25 == 0 ? 0 : 1;
        return fullBars + partBar;
    }

    //获取ARMED标志位
    public static int getArmed() {
        // Raw two-bit value from the latest status message, compared against the DRONE_ARMED_*
        // constants.
        return Armed;
    }

    //获取起飞标志
    public static int getTakeoff() {
        // A one-bit flag, 0 or 1, taken from the latest status message.
        return Takeoff;
    }

    //低电压告警
    public static int getLowBat() {
        // The raw two-bit alarm level 0..3, not a boolean.
        return LowBat;
    }
}
