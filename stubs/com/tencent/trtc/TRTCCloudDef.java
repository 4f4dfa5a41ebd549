// Stand-in for TRTC's parameter definitions (only the audio-recording parameters).
package com.tencent.trtc;

public class TRTCCloudDef {
    public static class TRTCAudioRecordingParams {
        /** The wav file to write. */
        public String filePath = "";
        /** 0: local and remote audio (here only the microphone is recorded). */
        public int recordingContent = 0;
    }
}
