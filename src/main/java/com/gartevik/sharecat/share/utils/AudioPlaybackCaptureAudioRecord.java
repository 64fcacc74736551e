/*
 * Wraps one AudioRecord that captures other apps' playback audio through a MediaProjection, kept
 * in a single lazily created instance for the process. Callers run init first, which tries sample
 * rates from highest to lowest until a recorder reaches the initialized state. They then call
 * startCapture, repeat doCapture reads into a ByteBuffer, and finish with stopCapture and
 * unInitCaptureDevice. Every method after init checks the shared recorder field for null, which
 * means init has not run, every rate failed, or the recorder was released.
 */
package com.gartevik.sharecat.share.utils;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.gartevik.sharecat.base.MyApplication;

import java.nio.ByteBuffer;

public class AudioPlaybackCaptureAudioRecord {

    private static final String TAG = AudioPlaybackCaptureAudioRecord.class.getSimpleName();
    /**
     * init tries these rates in this order and keeps the first one that yields an initialized
     * recorder, so 48000 wins whenever the device accepts it.
     */
    private static final int[] CAP_SAMPLE_RATE_TABLE = {48000, 32000, 16000, 8000};

    private AudioRecord mAudioRecord;
    private int mCapSampleRate;

    /**
     * Holder idiom: the JVM creates sInstance only when getInstance first touches this class, and
     * class initialization guarantees it is created once.
     */
    private static final class InstanceHolder {
        private static final AudioPlaybackCaptureAudioRecord sInstance =
            new AudioPlaybackCaptureAudioRecord();
    }

    private AudioPlaybackCaptureAudioRecord() {
    }

    public static AudioPlaybackCaptureAudioRecord getInstance() {
        return InstanceHolder.sInstance;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @SuppressLint("MissingPermission")
    public void init(int channelCount, MediaProjection mediaProjection) {
        // Calling init again releases the earlier recorder rather than leaving it open.
        if (mAudioRecord != null) {
            unInitCaptureDevice();
        }
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int channelConfiguration = (channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO);
        for (int i = 0; i < CAP_SAMPLE_RATE_TABLE.length; i++) {
            // mCapSampleRate still holds the last rate tried even when every attempt fails;
            // getCaptureSampleRate asks the recorder instead for the real rate.
            mCapSampleRate = CAP_SAMPLE_RATE_TABLE[i];
            int captureBufferSize = AudioRecord.getMinBufferSize(mCapSampleRate, channelConfiguration, audioFormat);
            // A non-positive size is an error code and is only logged; the floor below then
            // replaces it, because it is smaller than rate times channels.
            if (captureBufferSize <= 0) {
                Log.w(TAG, "init cap, mini buffer size(" + captureBufferSize + ") <= 0 ");
            }
            Log.i(TAG, "init cap, mini buffer size: " + captureBufferSize
                + ", capSampleRate: " + mCapSampleRate);
            // 缓冲区不小于采样率 * channelCount
            if(captureBufferSize < (mCapSampleRate * channelCount)){
                // Example: stereo at 48000 Hz gets at least 96000 bytes, which in 16-bit PCM is
                // half a second of audio.
                captureBufferSize = mCapSampleRate * channelCount;
            }
            try {

                // Only playback tagged with game, media or unknown usage is matched; other usages
                // are not captured.
                mAudioRecord =
                    new AudioRecord.Builder().setAudioFormat(new AudioFormat.Builder().setEncoding(audioFormat).setSampleRate(mCapSampleRate)
                        .setChannelMask(channelConfiguration).build()).
                        setBufferSizeInBytes(captureBufferSize)
                        .setAudioPlaybackCaptureConfig(new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                            .addMatchingUsage(AudioAttributes.USAGE_GAME).addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                            //排除当前App播放出来的声音
                            .excludeUid(MyApplication.getContext().getApplicationInfo().uid)
                            .build()).build();

            } catch (Exception e) {
                e.printStackTrace();
                // A builder failure moves on to the next lower rate, and mAudioRecord keeps the
                // null it had before this pass.
                continue;
            }
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                break;
            } else {
                Log.w(TAG, "AudioRecord state is not AudioRecord.STATE_INITIALIZED");
                // A recorder that was built but did not initialize is released and cleared before
                // the next rate is tried, so a failed attempt does not keep its native resources.
                mAudioRecord.release();
                mAudioRecord = null;
                continue;
            }
        }
    }

    /**
     * Returns the rate the recorder actually runs at, or -1 when init produced no recorder.
     */
    public int getCaptureSampleRate() {
        if (mAudioRecord == null) {
            Log.w(TAG, "startCapture mAudioRecord == null");
            return -1;
        }
        return mAudioRecord.getSampleRate();
    }

    @SuppressLint("MissingPermission")
    public boolean startCapture() {
        if (mAudioRecord == null) {
            Log.w(TAG, "startCapture mAudioRecord == null");
            return false;
        }
        mAudioRecord.startRecording();
        // startRecording returns nothing, so the state is checked afterwards; a false result
        // leaves the recorder initialized, ready for another try or for release.
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Log.w(TAG, "mAudioRecord.getRecordingState() != RECORD_STATE_RECORDING");
            return false;
        } else {
            return true;
        }
    }

    //已经判空，所以不用@Nullable
    public int doCapture(ByteBuffer captureBuffer, int expectCaptureLength) {
        // A negative length is rejected here, while zero passes through to read.
        if (mAudioRecord == null || captureBuffer == null || expectCaptureLength < 0) {
            Log.w(TAG, "doCapture mAudioRecord = " + mAudioRecord + ", captureBuffer: "
                + captureBuffer + ", expectCaptureLength: " + expectCaptureLength);
            return -1;
        }
        // Blocks until the requested bytes arrive or an error occurs, then returns the byte count
        // or a negative AudioRecord error code. The buffer's position is not advanced, so callers
        // must track how full it is.
        return mAudioRecord.read(captureBuffer, expectCaptureLength);
    }

    public void stopCapture() {
        if (mAudioRecord == null) {
            Log.w(TAG, "stopCapture mAudioRecord == null");
            return;
        }
        // stop keeps the recorder, so startCapture can resume it; only unInitCaptureDevice frees
        // it.
        mAudioRecord.stop();
    }

    public void unInitCaptureDevice() {
        if (null == mAudioRecord) {
            return;
        }
        mAudioRecord.release();
        // Clearing the field sends later calls down their null branch until init runs again.
        mAudioRecord = null;
    }
}
