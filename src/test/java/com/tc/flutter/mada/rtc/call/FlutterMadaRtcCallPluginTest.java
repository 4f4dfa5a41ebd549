/*
 * Checks the audio recording channel. Starting with a filePath records the microphone into a WAV
 * file until stop, and an empty path or a plugin with no context is refused with an error code.
 * Robolectric's AudioRecord shadow is fed a fixed source, so recording yields known bytes at a
 * steady pace. Every test ends by sending stop and clearing that source, so no recorder or source
 * carries over into the next test.
 */
package com.tc.flutter.mada.rtc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.tc.travel.mada.MainActivity;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.Envelope;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FlutterMadaRtcCallPluginTest {
    private static final String CHANNEL = "com.mada.travel/rtc_audio_recording";
    private DartSide dart;
    private File dir;

    @Before
    public void startApp() throws Exception {
        // The microphone: a tone of 320 bytes every 10 ms, as a real one delivers it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
                // Each read returns at most 320 bytes after a 10 ms pause, filled with i cast to
                // byte, so data arrives in small steady chunks like a device's.
                int n = Math.min(size, 320);
                for (int i = 0; i < n; i++) data[offset + i] = (byte) i;
                return n;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
        dir = Files.createTempDirectory("rtc").toFile();
    }

    @After
    public void stop() {
        // Stop is sent after every test, including ones that already stopped, and its answer is
        // not checked.
        dart.invokeMethod(CHANNEL, "rtc_stop_audio_recording", null);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsTheMicrophoneIntoAWavFileUntilStopped() throws Exception {
        // The subdirectory a does not exist yet, so the file read below proves that starting
        // creates parent directories.
        File wav = new File(dir, "a/voice.wav");
        // Start answers 0 on success, and the 200 ms sleep leaves time for many 10 ms reads before
        // stop.
        assertEquals(0, dart.invokeMethod(CHANNEL, "rtc_start_audio_recording", Collections.singletonMap("filePath", wav.getPath())).result());
        Thread.sleep(200);
        assertEquals(0, dart.invokeMethod(CHANNEL, "rtc_stop_audio_recording", null).result());

        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 0 to 3 and 8 to 11 of a WAV header hold RIFF and WAVE.
        assertEquals("RIFFWAVE", new String(b.array(), 0, 4) + new String(b.array(), 8, 4));
        // Offset 40 is the little-endian data size in a 44-byte header; it must cover at least one
        // 320-byte read and equal the file length minus 44, so the header holds the final size
        // after stop.
        int data = b.getInt(40);
        assertTrue("recorded bytes: " + data, data >= 320);
        assertEquals(b.capacity() - 44, data);
    }

    @Test
    public void emptyPathAndNoContextAreRefused() {
        // An empty path fails with invalid_argument before any recording starts.
        Envelope empty = dart.invokeMethod(CHANNEL, "rtc_start_audio_recording", Collections.singletonMap("filePath", "")).envelope();
        assertEquals("invalid_argument", empty.errorCode);

        Object[] answer = new Object[1];
        // A plugin built directly and never attached to an engine has no context, and reports
        // no_context through the result even for a valid path.
        new FlutterMadaRtcCallPlugin().onMethodCall(new MethodCall("rtc_start_audio_recording", Collections.singletonMap("filePath", "x.wav")),
                new MethodChannel.Result() {
                    @Override public void success(Object result) { answer[0] = result; }

                    @Override public void error(String code, String message, Object details) { answer[0] = code; }

                    @Override public void notImplemented() { }
                });
        assertEquals("no_context", answer[0]);
    }
}
