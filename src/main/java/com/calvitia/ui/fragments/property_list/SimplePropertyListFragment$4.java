package com.calvitia.ui.fragments.property_list;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls property infos on the Timer thread and returns until they are non-empty. It then posts one
 * updateList to the main thread and cancels the timer.
 */
final class SimplePropertyListFragment$4 extends TimerTask {
    final SimplePropertyListFragment this$0;
    final Timer val$timer;


    @Override
    public final void run() {
        if (this$0.coreApi.propertyManager().getInfos() == null ||
                this$0.coreApi.propertyManager().getInfos().size() == 0) {
            return;
        }
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {

            @Override
            public final void run() {
                this$0.updateList();
            }
        });

        val$timer.cancel();
    }

    SimplePropertyListFragment$4(SimplePropertyListFragment simplepropertylistfragment, Timer timer) {
        this$0 = simplepropertylistfragment;
        val$timer = timer;
    }
}
