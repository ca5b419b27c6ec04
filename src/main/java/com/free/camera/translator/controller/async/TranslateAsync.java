package com.free.camera.translator.controller.async;

import android.app.Activity;
import android.widget.TextView;

import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.controller.utils.History;
import com.free.camera.translator.controller.utils.Utils;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Asks the translation endpoint off the main thread, shows the answer in the given view and adds
 * the pair to the history.
 */
public class TranslateAsync {

    private final Activity activity;
    private final String text, sourceCode, resultCode;
    private final TextView resultView;

    public TranslateAsync(Activity activity, String text, String sourceCode, String resultCode, TextView resultView) {
        this.activity = activity;
        this.text = text;
        this.sourceCode = sourceCode;
        this.resultCode = resultCode;
        this.resultView = resultView;
    }

    public void translate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = Utils.request(Const.TRANSLATE_GOOGLE + "?sl=" + sourceCode + "&tl=" + resultCode
                            + "&" + Const.getDataParam + "=" + URLEncoder.encode(text, "UTF-8"), null);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultView.setText(result);
                            History.add(activity, text, result);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
