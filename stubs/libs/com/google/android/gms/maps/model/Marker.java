/*
 * Stand-in for the map renderer (play-services-maps is served only as an AndroidX build): a marker on the
 * map, kept in memory by the map that drew it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> drawn;
    private final Runnable redraw;
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private boolean visible = true;

    /** Made by the map: the map's list of drawn markers, and what redraws the map when the marker changes. */
    public Marker(MarkerOptions options, List<Marker> drawn, Runnable redraw) {
        this.drawn = drawn;
        this.redraw = redraw;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw.run();
    }

    /** The renderer shows the title with the marker at all times, so there is no separate window. */
    public void showInfoWindow() {
    }

    public void remove() {
        drawn.remove(this);
        redraw.run();
    }
}
