/*
 * Stand-in for the map renderer (play-services-maps is served only as an AndroidX build, which the app's
 * support-library screens can't host). It keeps the markers, circles and camera it is given in memory and
 * draws them plainly into its fragment's view: one row per visible marker (its title and position), which
 * reports a tap to the marker click listener, and one row per visible circle.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final LinearLayout canvas;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            draw();
        }
    };

    GoogleMap(LinearLayout canvas) {
        this.canvas = canvas;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        draw();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        draw();
        return circle;
    }

    /** Removes every marker and circle. */
    public void clear() {
        markers.clear();
        circles.clear();
        draw();
    }

    /** Moves the camera; the camera change listener hears of it once the move is done. */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    /** The area the view shows at the camera's target and zoom (256 px tiles, 2^zoom of them around the earth). */
    public Projection getProjection() {
        double degreesPerPixel = 360.0 / (256 * Math.pow(2, camera.zoom));
        double lngSpan = canvas.getWidth() * degreesPerPixel;
        double latSpan = canvas.getHeight() * degreesPerPixel * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng target = camera.target;
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - latSpan / 2, target.longitude - lngSpan / 2),
                new LatLng(target.latitude + latSpan / 2, target.longitude + lngSpan / 2))));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    private void draw() {
        canvas.removeAllViews();
        for (final Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            TextView row = row((marker.getTitle() == null ? "" : marker.getTitle() + " ") + at(marker.getPosition()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                }
            });
        }
        for (Circle circle : circles) {
            if (circle.isVisible()) {
                row(Math.round(circle.getRadius()) + " m around " + at(circle.getCenter()));
            }
        }
    }

    private TextView row(String text) {
        TextView row = new TextView(canvas.getContext());
        row.setText(text);
        row.setPadding(16, 16, 16, 16);
        canvas.addView(row);
        return row;
    }

    private static String at(LatLng position) {
        return position == null ? "" : String.format(java.util.Locale.US, "%.5f, %.5f", position.latitude, position.longitude);
    }
}
