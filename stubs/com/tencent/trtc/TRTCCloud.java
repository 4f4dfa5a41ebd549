// Stand-in for Tencent's TRTCCloud (native real-time audio SDK): only local audio recording. It
// records the microphone through Android's AudioRecord into a 16-bit mono PCM wav file.
package com.tencent.trtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TRTCCloud {
    private static final int ERR_RECORDING_RUNNING = -1;
    private static final int ERR_BAD_PATH = -2;
    private static final int ERR_MICROPHONE = -3;
    private static final int SAMPLE_RATE = 16000;
    private static TRTCCloud instance;

    private Thread recorder;
    private volatile boolean recording;

    /**
     * The context is ignored and the one instance serves every caller, whereas the real TRTCCloud
     * takes its context for setting up the SDK.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    /** 0 when recording started; ERR_RECORDING_RUNNING, ERR_BAD_PATH or ERR_MICROPHONE otherwise. */
    public synchronized int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        // The real SDK picks the recording format from the file suffix and returns -3 for a suffix
        // it does not support; here every path gets a wav body whatever its suffix, and -3 stands
        // for a microphone that could not be started.
        if (recorder != null) return ERR_RECORDING_RUNNING;
        RandomAccessFile out;
        try {
            File file = new File(params.filePath);
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return ERR_BAD_PATH;
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[44]); // header, written on stop
        } catch (IOException | RuntimeException e) {
            return ERR_BAD_PATH;
        }
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException("not initialized");
            record.startRecording();
        } catch (RuntimeException e) {
            closeQuietly(out);
            new File(params.filePath).delete();
            return ERR_MICROPHONE;
        }
        recording = true;
        recorder = new Thread(() -> {
            byte[] buffer = new byte[size];
            try {
                while (recording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) out.write(buffer, 0, n);
                    else if (n < 0) break;
                }
                writeHeader(out);
            } catch (IOException ignored) {
            } finally {
                record.stop();
                record.release();
                closeQuietly(out);
            }
        }, "trtc-audio-recording");
        recorder.start();
        return 0;
    }

    /** Stops the recording and finishes the file; nothing happens when none runs. */
    public synchronized void stopAudioRecording() {
        if (recorder == null) return;
        recording = false;
        try {
            recorder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder = null;
    }

    private static void writeHeader(RandomAccessFile out) throws IOException {
        int dataSize = (int) out.length() - 44;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
    }

    private static void closeQuietly(RandomAccessFile out) {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
