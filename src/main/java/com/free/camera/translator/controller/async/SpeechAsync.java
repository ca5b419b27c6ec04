package com.free.camera.translator.controller.async;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks a text in the given language once the phone's text-to-speech engine is ready.
 */
public class SpeechAsync implements TextToSpeech.OnInitListener {

    private final Context context;
    private final String text, code;
    private TextToSpeech textToSpeech;

    public SpeechAsync(Context context, String text, String code) {
        this.context = context;
        this.text = text;
        this.code = code;
    }

    public void execute() {
        textToSpeech = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(new Locale(code));
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "result");
        }
    }
}
