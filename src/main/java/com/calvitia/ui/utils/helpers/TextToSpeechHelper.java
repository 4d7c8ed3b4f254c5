/*
 * Speaks text aloud through one shared TextToSpeech engine, but only when the user's
 * "SPEECH_VOICE" preference is on. The engine is built lazily by say(), and the text is spoken
 * once the engine reports a working language. After that, calls speak at once, each one replacing
 * anything still being spoken. shutdown() releases the engine and clears the ready flag, so the
 * next say() builds a new one.
 */
package com.calvitia.ui.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;

import com.calvitia.ui.R;

import java.util.Locale;

/**
 * Voice assistance separate class based on {@link TextToSpeech} features
 */
public class TextToSpeechHelper {

    private static TextToSpeechHelper instance;
    private boolean ready;
    private TextToSpeech tts;

    /**
     * Synchronized so that concurrent first calls still share a single instance.
     */
    public static synchronized TextToSpeechHelper getInstance() {
        if (instance == null) {
            instance = new TextToSpeechHelper();
        }
        return instance;
    }

    private TextToSpeechHelper() { }

    public void say(final Context context, final CharSequence text) {
        if (context == null) {
            return;
        }

        if (!isSpeechPreferenceEnabled(context)) {
            return;
        }

        // Until the engine reports ready, each call replaces the engine with one whose init callback
        // speaks this text. Texts for which setLanguage fails, or init errors, are dropped silently.
        if (!ready) {
            if (tts != null) {
                tts.shutdown();
            }
            // A one-element array lets the listener refer to the engine being built, since the
            // listener is created before the constructor returns.
            final TextToSpeech[] engine = new TextToSpeech[1];
            engine[0] = tts = new TextToSpeech(context,
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.ERROR) {
                                Integer error = status;
                                return;
                            }

                            // Ignores callbacks from engines that a later say() call has already
                            // replaced.
                            if (engine[0] != tts) {
                                return;
                            }
                            final int result = engine[0].setLanguage(Locale.getDefault());
                            switch (result) {
                                case TextToSpeech.LANG_MISSING_DATA:
                                case TextToSpeech.LANG_NOT_SUPPORTED:
                                    return;
                                default:
                                    ready = true;
                                    speak(text);
                            }
                        }
                    });
            return;
        }

        speak(text);
    }

    private void speak(final CharSequence text) {
        if (!ready) {
            return;
        }

        if (tts != null) {
            tts.setPitch(1.0f);
            tts.setSpeechRate(1.0f);
            // QUEUE_FLUSH drops any speech still queued, and the hash of the text serves as the
            // utterance id.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(text.hashCode()));
        }
    }

    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Cleared so that a later say() builds a fresh engine instead of using the released one.
        ready = false;
    }

    /**
     * Reads the flag from the private preferences file named by routing_preferences; it defaults
     * to false, so speech is off until it has been enabled.
     */
    public boolean isSpeechPreferenceEnabled(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
        boolean value = preferences.getBoolean("SPEECH_VOICE", false);
        Boolean test = value;
        return value;
    }

    public void setSpeechPreference(final Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("SPEECH_VOICE", value).apply();
    }
}
