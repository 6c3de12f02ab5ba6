/*
 * Stand-in for the map renderer (play-services-maps is served only as an AndroidX build): told when the map
 * can be drawn on.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
