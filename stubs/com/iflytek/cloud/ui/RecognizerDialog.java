// Stands in for the iFlytek speech SDK (com.iflytek.cloud, speech service, not to be had): the
// dictation dialog. There is no microphone or speech service here: the words "heard" are the phrase
// a run or test gives, by setHeardPhrase() or the system property kone.speech.phrase. show() hands
// it to the listener on the main thread as a result, then a last result with the closing full stop;
// with no phrase given, it reports a SpeechError.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {
    public static final String PHRASE_PROPERTY = "kone.speech.phrase";
    /** error code: nothing was heard */
    public static final int ERROR_NO_SPEECH = 1;

    private static String heardPhrase;

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(0);
        }
    }

    /** the words the next dialogs hear; null for none */
    public static void setHeardPhrase(String phrase) {
        heardPhrase = phrase;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final RecognizerDialogListener l = listener;
        if (l == null) {
            return;
        }
        final String phrase = heardPhrase != null ? heardPhrase : System.getProperty(PHRASE_PROPERTY);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phrase == null || phrase.length() == 0) {
                    l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard"));
                } else {
                    l.onResult(new RecognizerResult(words(phrase)), false);
                    l.onResult(new RecognizerResult(words("\u3002")), true);
                }
            }
        });
    }

    private static String words(String text) {
        try {
            JSONObject w = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(w));
            return new JSONObject().put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
