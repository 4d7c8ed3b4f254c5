/*
 * An empty abstract LifecycleObserver that declares no lifecycle callbacks.
 */
package com.calvitia.ui.map.floorselector;

import androidx.lifecycle.LifecycleObserver;

abstract class FloorSelectorLifecycleObserver implements LifecycleObserver {
}
