/*
 * Tracks the device orientation from configuration-change callbacks and tells the registered
 * listeners only when the orientation value actually changes. The starting orientation passed to
 * the constructor is the baseline, so a first callback with the same value notifies nobody.
 */
package cn.jiguang.verifysdk.operator;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import cn.jiguang.verifysdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class OrientationCallbacks implements ComponentCallbacks {
    
    /**
     * Last known orientation, compared against each new configuration.
     */
    private int orientation;
    private List<OrientationListener> listeners = new ArrayList<>();
    
    public OrientationCallbacks(int currentOrientation) {
        this.orientation = currentOrientation;
    }
    
    private void notifyOrientation(int newOrientation) {
        // Listeners are called in the order they were added; null entries are skipped.
        for (OrientationListener listener : listeners) {
            if (listener != null)
                listener.onOrientationChanged(newOrientation);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.verbose("CMComponentCallback", "[onConfigurationChanged] new config = " + newConfig);
        // Example: a baseline of 1 and a new config of 2 notify once with 2; a second config of 2
        // notifies nobody.
        if(orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            notifyOrientation(orientation);
        }
    }
    
    @Override
    public void onLowMemory() {
    
    }
    
    public void addListener(OrientationListener listener) {
        // No duplicate check: a listener added twice is notified twice.
        listeners.add(listener);
    }
}
