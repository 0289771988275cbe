/*
 * Robolectric unit tests of the beans' encoding and decoding rules, each calling a bean directly
 * without the flight screen. They cover bit fields packed into byte arrays, the 'h' packet with
 * its XOR check, the status decoding of altitude and battery bars, and the waypoint limit. They
 * also cover the return-home reply and the flight-record listing in FlyRecordPresenter. Static
 * bean state, such as DroneStatusBean's altitude, is read through static getters after getResult.
 */
package com.calsatix.app.bean;

import android.os.Bundle;

import com.calsatix.app.activity.MainActivity_Control_Map;
import com.calsatix.app.persenter.FlyRecordPresenter;
import com.calsatix.app.persenter.inter.FlyRecordView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BeanRulesTest {

    /**
     * The temporary folder, which JUnit removes after each test, holds the flight-record files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bitFieldsCrossBytesAndRefuseOverflow() {
        byte[] data = new byte[3];
        // Bits count upward from the lowest bit of byte 0. A 9-bit field at bit 6 takes bits 6 and
        // 7 of byte 0 (0xC0) and the low 7 bits of byte 1 (0x7F). A return of 0 means the write
        // fit.
        assertEquals(0, ArrayBitBean.setArrayBitValue(data, 3, 0x1FF, 6, 9));
        assertArrayEquals(new byte[]{(byte) 0xC0, 0x7F, 0}, data);
        assertEquals(0x1FF, ArrayBitBean.getArrayBitValue(data, 3, 6, 9));
        // Clearing the 2 bits at 7 and 8 clears field bits 1 and 2: 0x1FF - 0x2 - 0x4 = 0x1F9, and
        // the other bits are left as they were.
        ArrayBitBean.setArrayBitValue(data, 3, 0, 7, 2);
        assertEquals(0x1F9, ArrayBitBean.getArrayBitValue(data, 3, 6, 9));
        // A 5-bit field at bit 20 would need bits 20 to 24, but 3 bytes hold only bits 0 to 23, so
        // -1 is returned.
        assertEquals(-1, ArrayBitBean.setArrayBitValue(data, 3, 1, 20, 5));
    }

    @Test
    public void packetsCarryTheirLengthAndAnXorCheck() {
        byte[] cmd = new byte[6];
        // A packet is 'h', the message id, the payload length, the payload, then the XOR of the
        // id, length and payload bytes. Two payload bytes therefore need 6 bytes, and the 5-byte
        // buffer below is one short and gets -1.
        assertEquals(0, BaseBean.packetMsg(cmd, 4, new byte[]{0x10, 0x22}));
        assertArrayEquals(new byte[]{'h', 4, 2, 0x10, 0x22, (byte) (4 ^ 2 ^ 0x10 ^ 0x22)}, cmd);
        assertEquals(-1, BaseBean.packetMsg(new byte[5], 4, new byte[]{0x10, 0x22}));
    }

    @Test
    public void statusDecodesAltitudeBiasAndRoundsBatteryBarsUp() {
        DroneStatusBean bean = new DroneStatusBean();
        byte[] position = new byte[16];
        // Byte 1 selects the decoding. With every other byte zero, the altitude decodes to -100.
        position[1] = (byte) 0x8C;
        bean.getResult(position, 0);
        assertEquals(-100.0, DroneStatusBean.getAltitude(), 0);
        byte[] status = new byte[14];
        status[1] = (byte) 0x8B;
        // A 7-bit battery field at bit 66 holding 50 gives 2 bars, and 51 gives 3, so a value just
        // past 50 rounds up to the next bar.
        ArrayBitBean.setArrayBitValue(status, 14, 50, 66, 7);
        bean.getResult(status, 0);
        assertEquals(2, DroneStatusBean.getFlyVol());
        ArrayBitBean.setArrayBitValue(status, 14, 51, 66, 7);
        bean.getResult(status, 0);
        assertEquals(3, DroneStatusBean.getFlyVol());
    }

    @Test
    public void waypointsStopAtEighteenUntilCleared() {
        GuidedModeBean bean = new GuidedModeBean(Robolectric.buildActivity(android.app.Activity.class).get());
        // With no points there is no upload.
        bean.sendGPSData();
        assertFalse(GuidedModeBean.checkSendGPSData());
        for (int i = 1; i <= 18; i++) {
            // addPoint returns the new point count. The 19th point is refused with -1 until
            // clearPoint empties the list.
            assertEquals(i, bean.addPoint(new PointBean(22.5, 113.9)));
        }
        assertEquals(-1, bean.addPoint(new PointBean(22.5, 113.9)));
        bean.clearPoint();
        assertEquals(1, bean.addPoint(new PointBean(22.5, 113.9)));
    }

    @Test
    public void returnHomeReplyReachesItsListener() {
        final List<Bundle> results = new ArrayList<>();
        RTLModeBean bean = new RTLModeBean(Robolectric.buildActivity(android.app.Activity.class).get());
        bean.setOnResult(new RTLModeBean.OnResult() {
            @Override
            public void onRTLResult(Bundle bundle) {
                results.add(bundle);
            }
        });
        // Length 8, msg id 5, the result code in byte 3.
        assertEquals(8, bean.getResult(new byte[]{8, 5, 0, 1}, 0));
        // The listener gets the id from byte 1 and the result code from byte 3, here 1, which is
        // reported as RTL_ENTRY_SUCCESS; getResult itself returned the length byte.
        assertEquals(5, results.get(0).getInt("msg_id"));
        assertEquals(RTLModeBean.RTL_ENTRY_SUCCESS, results.get(0).getInt("result_code"));
    }

    @Test
    public void flightRecordsListNewestFirstAndNotAfterDetach() throws Exception {
        // The presenter lists the folder named in the static MainActivity_Control_Map.fold, so
        // pointing it at the temporary folder keeps the test to these files.
        MainActivity_Control_Map.fold = folder.getRoot().getPath();
        folder.newFile("2026-01-02 10:00:00.json");
        folder.newFile("2026-01-03 09:00:00.json");
        // A non-json file is added to exercise the listing's filter; only the two json files are
        // expected.
        folder.newFile("notes.txt");
        // The load may deliver on another thread, so a blocking queue with timed polls is used
        // instead of a plain list.
        final BlockingQueue<ArrayList<File>> loads = new ArrayBlockingQueue<>(2);
        FlyRecordView view = new FlyRecordView() {
            @Override
            public void callBack_loadVideos(ArrayList<File> files) {
                loads.add(files);
            }

            @Override
            public void callBack_videoFolder(String folder) {
            }
        };
        FlyRecordPresenter presenter = new FlyRecordPresenter(view);
        presenter.loadVideos();
        ArrayList<File> files = loads.poll(5, TimeUnit.SECONDS);
        assertEquals(2, files.size());
        // The file whose name sorts later comes first.
        assertEquals("2026-01-03 09:00:00.json", files.get(0).getName());

        // After dettach no load may reach the view, and half a second with nothing in the queue is
        // taken as showing that.
        presenter.dettach();
        presenter.loadVideos();
        assertNull(loads.poll(500, TimeUnit.MILLISECONDS));
    }
}
