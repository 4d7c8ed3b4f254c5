/*
 * Forwards each click to one Listener along with the sourceId fixed at construction, so a single
 * Listener can serve several views and tell them apart by id.
 */
package com.calvitia.ui.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener{
    final Listener listener;
    final int sourceId;
    public OnClickListener(OnClickListener.Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }
    @Override
    public final void onClick(android.view.View view) {
        this.listener._internalCallbackOnClick(this.sourceId , view);
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View viewReference);
    }
}
