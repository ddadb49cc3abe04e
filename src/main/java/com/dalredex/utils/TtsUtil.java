/*
 * Speaks text through one shared TextToSpeech engine, created on first use with the application
 * context and set to Chinese once the engine reports it is ready.
 */
package com.dalredex.utils;

import java.util.Locale;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.dalredex.app.DalreDexApplication;

/**
 * 语音播报，通过系统的TextToSpeech朗读文字
 */
public class TtsUtil implements TextToSpeech.OnInitListener {

	private static final String TAG = "TtsUtil";

	private static TtsUtil instance;

	private TextToSpeech mTextToSpeech;

	private TtsUtil(Context context) {
		mTextToSpeech = new TextToSpeech(context, this);
	}

	/**
	 * synchronized keeps two threads from building two engines.
	 */
	public static synchronized TtsUtil getInstance() {
		if (instance == null) {
			instance = new TtsUtil(DalreDexApplication.getContext());
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		// Any status other than SUCCESS leaves the language unset and is only logged.
		if (status == TextToSpeech.SUCCESS) {
			mTextToSpeech.setLanguage(Locale.CHINA);
		} else {
			LogUtil.e(TAG, "TextToSpeech init failed: " + status);
		}
	}

	/**
	 * 朗读文字，排在正在朗读的文字之后
	 */
	public void startPlay(String text) {
		mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
	}
}
