/*
 * Checks that the speech helper creates no engine while speech is off, and that once it is on,
 * text said before the engine is ready is spoken after initialisation.
 */
package com.calvitia.ui.utils.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.calvitia.testing.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechHelperTest {

    /**
     * The helper is a shared singleton, so its engine is shut down after each test.
     */
    @After
    public void tearDown() {
        TextToSpeechHelper.getInstance().shutdown();
    }

    @Test
    public void speaksOnlyWhenTheUserTurnedSpeechOn() {
        TextToSpeechHelper helper = TextToSpeechHelper.getInstance();
        helper.shutdown();
        // Clearing the shadow's record makes the null check below prove that no engine was created
        // while speech was off.
        ShadowTextToSpeech.reset();
        helper.setSpeechPreference(SdkHost.app(), false);

        helper.say(SdkHost.app(), "Turn left");
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        helper.setSpeechPreference(SdkHost.app(), true);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        helper.say(SdkHost.app(), "Turn right");
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init callback is fired by hand; "Turn right" is spoken only after it, so the helper
        // held the text until the engine was ready.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Turn right", engine.getLastSpokenText());

        helper.say(SdkHost.app(), "Arrived");
        // Read from the same shadow, so the second phrase reuses the first engine.
        assertEquals("Arrived", engine.getLastSpokenText());
    }
}
