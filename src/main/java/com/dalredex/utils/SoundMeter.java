/*
 * Records microphone audio to an AMR file on external storage and reports how loud it is.
 * start(name) sets up a MediaRecorder on an AsyncTask. stop() cancels that task and releases the
 * recorder. getAmplitude scales the recorder's peak reading, and getAmplitudeEMA smooths it into a
 * moving average. Recorder creation and stop() both lock this instance, so the two cannot run at
 * the same time.
 */
package com.dalredex.utils;

import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;

/*录音并获取音量大小*/
public class SoundMeter {
    private static final String TAG = SoundMeter.class.getSimpleName();
    /**
     * This is the weight of the newest reading: each new sample counts 60% and the previous
     * average 40%.
     */
    final private static double EMA_FILTER = 0.6;
    /**
     * The field is volatile so that the methods without a lock see the recorder the background
     * task sets or clears.
     */
    private volatile MediaRecorder mRecorder = null;
    private AsyncTask mTask = null;
    private double mEMA = 0.0;

    public void start(final String name) {
        // External storage must be mounted, because the output file is written there.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        // The recorder is set up on a background thread, so start returns before recording begins
        // and amplitude reads 0 until then. A stop before the task runs cancels it.
        mTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... object) {
                // While a recorder exists, a second start does nothing. A recorder whose setup
                // fails is released, so the next start can make a new one.
                synchronized (SoundMeter.this) {
                    if (mRecorder == null && !isCancelled()) {
                        try {
                            mRecorder = new MediaRecorder();
                            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            // The path is the external storage root, then the voice_dir string,
                            // then name.
                            mRecorder.setOutputFile(Environment.getExternalStorageDirectory() + DalreDexApplication.getContext().getString(R.string.voice_dir) + name);
                            mRecorder.prepare();
                            mRecorder.start();
                            // The average restarts at zero for each new recording.
                            mEMA = 0.0;
                        } catch (IllegalStateException e) {
                            LogUtil.e(TAG, e.toString());
                            mRecorder.release();
                            mRecorder = null;
                        } catch (Exception e) {
                            LogUtil.e(TAG, e.toString());
                            mRecorder.release();
                            mRecorder = null;
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    public synchronized void stop() {
        if (mTask != null) {
            // cancel(false) does not interrupt a running task. Because doInBackground holds the
            // same lock, stop either waits for setup to finish and then releases the recorder, or
            // makes a task that has not yet started skip creation through isCancelled().
            mTask.cancel(false);
        }
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop throws when nothing valid was recorded, for example right
                // after start; the catch below still releases the recorder.
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public void pause() {
        if (mRecorder != null) {
            // The recorder reference is kept, so start() without arguments acts on this same
            // instance.
            mRecorder.stop();
        }
    }

    public void start() {
        if (mRecorder != null) {
            mRecorder.start();
        }
    }

    public double getAmplitude() {
        if (mRecorder != null) {
            try {
                // getMaxAmplitude gives the peak since the last call, up to 32767, so the result
                // runs from 0 to about 12.1; for example 5400 gives 2.0.
                return (mRecorder.getMaxAmplitude() / 2700.0);
            } catch (RuntimeException e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        return 0;
    }

    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // For example, a previous average of 1.0 and a new reading of 2.0 give 0.6 × 2.0 + 0.4 ×
        // 1.0 = 1.6.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }
}
