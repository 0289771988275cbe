/*
 * Robolectric test of SetParamBean's fence and circle-radius settings. It sends both settings,
 * collects the OnResult bundles and reads the 0xAA-headed frames back from StandInDrone. Each
 * unanswered setting must go out five times and then report a timeout, while a reply fed to
 * getResult reports success.
 */
package com.calsatix.app.activity;

import android.os.Bundle;

import com.calsatix.app.FlightTestSupport;
import com.calsatix.app.bean.SetParamBean;
import com.rtspclient.StandInDrone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SetParamTest extends FlightTestSupport {

    /**
     * Keeps only frames starting with 0xAA, which sets them apart from the 'h' packets that other
     * beans send.
     */
    private static List<byte[]> paramFrames() {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : StandInDrone.getSentFrames()) {
            if (frame[0] == (byte) 0xAA) {
                frames.add(frame);
            }
        }
        return frames;
    }

    @Test
    public void fenceAndRadiusFramesGoOutFiveTimesThenTimeOut() throws Exception {
        openFlightScreen();
        final List<Bundle> results = new ArrayList<>();
        SetParamBean setParamBean = activity.setParamBean;
        setParamBean.setOnResult(new SetParamBean.OnResult() {
            @Override
            public void onSetParamResult(Bundle bundle) {
                results.add(bundle);
            }
        });
        setParamBean.setFenceAltitude(120);
        setParamBean.setFenceDistance(500);
        setParamBean.sendFenceData();
        setParamBean.setCircleRadius(300);
        setParamBean.sendCircleRadiusData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 2;
            }
        });
        List<byte[]> frames = paramFrames();
        // Neither setting is answered, so there are five fence frames plus five radius frames.
        assertEquals(10, frames.size());
        int fence = 0;
        for (byte[] frame : frames) {
            // The two kinds are told apart by length: 8 bytes for the fence and 6 for the radius.
            if (frame.length == 8) {
                fence++;
                // 0xAA, id 1, length 8, checksum of bytes 1, 2 and 4..7, altitude and distance low byte first.
                assertArrayEquals(new byte[]{(byte) 0xAA, 1, 8, (byte) 118, 120, 0, (byte) 0xF4, 1}, frame);
            } else {
                // The checksum is the byte sum kept to 8 bits. For the fence frame, 1 + 8 + 120 +
                // 0 + 244 + 1 = 374, and 374 - 256 = 118. For this radius frame, 300 = 0x012C is
                // sent as 44 then 1, and 1 + 6 + 44 + 1 = 52.
                assertArrayEquals(new byte[]{(byte) 0xAA, 1, 6, 52, 44, 1}, frame);
            }
        }
        assertEquals(5, fence);
        assertEquals(SetParamBean.SET_FENCE_TIMEOUT, results.get(0).getInt("result_code"));
        // Both settings use message id 1 in byte 1, and the second bundle reports it.
        assertEquals(1, results.get(1).getInt("msg_id"));

        // A reply ends one wait; the next setting, unanswered, still times out.
        setParamBean.getResult(new byte[]{(byte) 0xAA, 1, 5, 0, 1}, 0);
        setParamBean.sendFenceData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 4;
            }
        });
        assertEquals(SetParamBean.SET_FENCE_SUCCESS, results.get(2).getInt("result_code"));
        assertEquals(SetParamBean.SET_FENCE_TIMEOUT, results.get(3).getInt("result_code"));
    }
}
