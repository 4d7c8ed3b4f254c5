/*
 * Keeps one shared LiveData holding the device language code and updates it when the system
 * broadcasts a locale change. The singleton is created lazily and registers its receiver on the
 * context from the first getInstance call; the shown code does not unregister it. The receiver
 * posts only when the new code differs from the current value.
 */
package com.calvitia.ui.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.MutableLiveData;

import com.calvitia.positioning.core.utils.helpers.StringHelper;

public class LocaleManager {

    private MutableLiveData<String> languageLiveData;
    private BroadcastReceiver receiver = null;

    private LocaleManager(Context context) {
        languageLiveData = new MutableLiveData<>();
        languageLiveData.postValue(StringHelper.getLanguageCode(context));
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String languageCode = StringHelper.getLanguageCode(context);
                if(!languageCode.equals(languageLiveData.getValue())){
                    languageLiveData.postValue(languageCode);
                }
            }
        };

        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    private static LocaleManager instance = null;


    /**
     * Synchronized, so concurrent first calls create a single instance; the context passed on
     * later calls is not used.
     */
    public static synchronized LocaleManager getInstance(Context context) {
        if (null == instance) {
            instance = new LocaleManager(context);
        }
        return instance;
    }

    public MutableLiveData<String> getLanguageMutableLiveData() {
        return languageLiveData;
    }

}
