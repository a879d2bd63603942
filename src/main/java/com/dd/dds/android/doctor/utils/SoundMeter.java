/*
 * Records microphone audio to an AMR file in a 3GP container and reports loudness while recording.
 * mRecorder is non-null only between a successful start and stop, and getAmplitude reads from it.
 */
package com.dd.dds.android.doctor.utils;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;

import com.dd.dds.android.doctor.AppContext;

/**
 * 录音：录到 AppContext.RECORD_PATH 下的文件，并给出当前音量
 */
public class SoundMeter {

	/** getMaxAmplitude（最大 32767）折算为 0 到 12 左右的音量级别 */
	private static final double AMPLITUDE_STEP = 2700.0;

	private MediaRecorder mRecorder = null;

	/** 开始录音，录到 AppContext.RECORD_PATH/name */
	public void start(String name) {
		// A second start while already recording is ignored.
		if (mRecorder != null) {
			return;
		}
		File dir = new File(AppContext.RECORD_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder and file, all
		// before prepare, in this order.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(new File(dir, name).getPath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			// Cleared so that start can be tried again and getAmplitude returns 0.
			mRecorder = null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 停止录音 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音太短时 stop 会失败，文件无效
				e.printStackTrace();
			}
			// Released even when stop fails, so the microphone is freed.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 当前音量级别，未在录音时为 0 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since its previous call; full scale 32767 gives about
			// 12.1, and 13500 gives 5.0.
			return mRecorder.getMaxAmplitude() / AMPLITUDE_STEP;
		}
		return 0;
	}
}
