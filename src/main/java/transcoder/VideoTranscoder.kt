/*
 * Transcodes one video file on a dedicated HandlerThread. transcode guards against a second start,
 * then posts runTranscode to that thread. runTranscode checks the source, builds video and, if
 * present, audio track transcoders that share one SampleBuffer, starts a Muxer told whether audio
 * is coming, and attaches the callbacks. finish runs once, releases everything, resumes the
 * caller's continuation with a TranscodeResult and quits the thread's looper.
 */
package transcoder

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.HandlerThread
import android.util.Log
import codec.AudioTrackTranscoder
import codec.LooperHandler
import codec.Muxer
import codec.SampleBuffer
import codec.TrackSelector
import codec.VideoTrackTranscoder
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume

internal class VideoTranscoder(val context: Context) {
    private lateinit var inputUri: Uri
    private lateinit var outputFile: File
    private lateinit var customHandler: LooperHandler

    var listener: TranscodeRequest? = null
    private val sampleBuffer = SampleBuffer()
    private lateinit var videoTrackTranscoder: VideoTrackTranscoder
    private var audioTranscoder: AudioTrackTranscoder? = null
    private var muxer: Muxer? = null

    private var durationMs: Long = 0
    private val timestampCounter = AtomicLong(0)
    private var finished = false
    /**
     * Never reset, so each instance can transcode only once.
     */
    private val started = AtomicBoolean(false)


    fun transcode(inputUri: Uri, outputFile: File, config: TranscodeConfig, listener: TranscodeRequest) {
        // ✅ 防重复启动（必须放在最前面）
        if (!started.compareAndSet(false, true)) {
            Log.e(TAG, "transcode already started, ignore duplicate call")
            // The duplicate call's own listener gets a failed result at once; the run already in
            // progress is untouched.
            listener.continuation.resume(
                TranscodeResult(outputFile, false, "transcode already started")
            )
            return
        }

        this.inputUri = inputUri
        this.outputFile = outputFile
        this.listener = listener

        val handlerThread = HandlerThread("VideoTranscoderThread")
        handlerThread.start()
        customHandler = LooperHandler(handlerThread.looper)
        Log.i(TAG, "Transcode started: inputUri=${inputUri}, outputFile=${outputFile.absolutePath}")

        // Setup and all later work run on the new thread, not on the caller's.
        customHandler.post {
            runTranscode(config)
        }
    }

    private fun runTranscode(config: TranscodeConfig) {
        try {
            setupVideoTrack(config)
            val hasAudio = setupAudioTrack()

            muxer = Muxer(outputFile.absolutePath)
            // Created before the track callbacks are set, so the muxer knows whether to expect an
            // audio track.
            val muxerCallback = MuxerCallback(this)
            muxer?.start(muxerCallback, hasAudio)

            videoTrackTranscoder.setCallback(VideoTranscodeCallback(this))
            audioTranscoder?.setCallback(AudioTranscodeCallback(this))
        } catch (error: Throwable) {
            Log.e(TAG, "Transcode setup failed: ${error.message}", error)
            // customHandler was set before this task was posted, so finish can quit it here.
            finish(success = false, error = error.message)
        }
    }

    private fun setupVideoTrack(config: TranscodeConfig) {
        // Each track gets its own MediaExtractor opened on the same input. This extractor is
        // handed to VideoTrackTranscoder and is released here only on the failure path.
        val extractor = MediaExtractor()
        extractor.setDataSource(context, inputUri, null)

        // 提取视频时长
        val videoTrackIndex = TrackSelector.findTrack(extractor, "video/")
        val sourceDurationMs = if (videoTrackIndex >= 0) {
            val format = extractor.getTrackFormat(videoTrackIndex)
            // MediaFormat 中时长单位是微秒，转为毫秒
            val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) {
                format.getLong(MediaFormat.KEY_DURATION)
            } else {
                0L
            }
            // Integer division truncates: 12,345,678 µs becomes 12345 ms, and anything under 1000
            // µs becomes 0, which then fails the check below.
            val durationMillis = durationUs / 1000
            Log.i(TAG, "Source duration: ${durationMillis}ms")
            durationMillis
        } else {
            0L // 无视频轨
        }

        // 异常处理：时长为0或无视频轨，抛出异常让外层捕获并回调失败
        if (sourceDurationMs <= 0) {
            extractor.release()
            throw IllegalStateException("transcode: no video track found or duration is 0")
        }
        durationMs = sourceDurationMs

        videoTrackTranscoder = VideoTrackTranscoder(extractor, config, sampleBuffer)
        videoTrackTranscoder.prepare()
    }

    /**
     * 设置音频轨道，无音频轨时返回 false
     */
    private fun setupAudioTrack(): Boolean {
        val extractor = MediaExtractor()
        extractor.setDataSource(context, inputUri, null)

        // 找到音频轨道（若无音频返回 false）
        TrackSelector.findTrack(extractor, "audio/").takeIf { it >= 0 } ?: run {
            Log.i(TAG, "No audio track found, skip audio transcoding")
            extractor.release()
            return false
        }

        // 初始化AudioTrackTranscoder
        audioTranscoder = AudioTrackTranscoder(extractor, sampleBuffer)
        audioTranscoder!!.prepare()

        Log.i(TAG, "Initialized audio transcoder")
        return true
    }


    /**
     * The finished flag makes later calls no-ops, so the first outcome reported wins.
     */
    fun finish(success: Boolean, error: String? = null) {
        if (finished) {
            return
        }
        finished = true

        // On success, report progress capped at 0.99
        if (success) {
            listener?.let {
                val progressToSet = 1f.coerceAtMost(0.99f)
                // Posted through HandlerHolder.handler, not run on the transcoder thread.
                HandlerHolder.handler.post(
                    ProgressNotifier(it.processListener, it.mediaModel, progressToSet)
                )
            }
        }

        Log.i(TAG, "Releasing all transcoder resources")
        try {
            audioTranscoder?.release()
        } catch (e:Throwable) { }
        audioTranscoder = null

        // The video transcoder is lateinit, so this check skips it when setup failed before it was
        // assigned.
        if (::videoTrackTranscoder.isInitialized) {
            try {
                videoTrackTranscoder.release()
            } catch (e:Throwable) { }
        }

        try {
            muxer?.release()
        } catch (e:Throwable) { }

        // Resumed after all releases, including on failure; the result names outputFile whether or
        // not it was written.
        listener?.continuation?.resume(TranscodeResult(outputFile, success, error))
        customHandler.quit()
    }

    companion object {
        private const val TAG = "AlbumPicker"
    }
}
