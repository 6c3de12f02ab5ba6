/*
 * Stand-in for the map renderer (play-services-maps is served only as an AndroidX build): which controls and
 * gestures the map offers. The plain renderer has none to draw, so the settings are only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControls;
    boolean compass;
    boolean gestures = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }
}
