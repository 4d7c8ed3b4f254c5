/*
 * Checks that the locale manager follows a system locale change. The test resets the manager's
 * process-wide singleton, builds it under en-US qualifiers, switches the qualifiers to fr-FR and
 * sends the locale-changed broadcast. It then expects the language LiveData and an observer to
 * move from "en" to "fr".
 */
package com.calvitia.ui.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @Test
    public void aLocaleChangeIsPostedToTheLanguageLiveData() throws Exception {
        // The process-wide instance of an earlier test listens on that test's app: start afresh,
        // as a new process does.
        Field instance = LocaleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.setQualifiers("en-rUS");
        LocaleManager manager = LocaleManager.getInstance(SdkHost.app());
        List<String> heard = new ArrayList<>();
        // observeForever needs no lifecycle owner, so the observer records every value the
        // LiveData delivers.
        manager.getLanguageMutableLiveData().observeForever(heard::add);
        // Delivers the value posted at creation, so "before" reads the English language.
        shadowOf(Looper.getMainLooper()).idle();
        String before = manager.getLanguageMutableLiveData().getValue();

        RuntimeEnvironment.setQualifiers("fr-rFR");
        // Changing the qualifiers alone is not enough; the manager reacts to this broadcast, which
        // the main looper then delivers.
        SdkHost.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("en", before);
        assertEquals("fr", manager.getLanguageMutableLiveData().getValue());
        // The last value the observer heard must match the LiveData, not just its stored value.
        assertEquals("fr", heard.get(heard.size() - 1));
    }
}
