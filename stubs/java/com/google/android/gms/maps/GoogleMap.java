// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): draws nothing; it keeps the
// markers and the camera moves it is given, in order, for a run or a test to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<>();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /** Not in the real SDK: the markers added so far. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Not in the real SDK: the camera moves given so far. */
    public List<CameraUpdate> getCameraUpdates() {
        return cameraUpdates;
    }
}
