/*
 * Base for drawing a route on an AMap. mAMap and the start and end points are never set here, so
 * they must be set before any add method runs. The add helpers put markers and polylines on the
 * map and record each one in a list. removeFromMap walks those lists to take everything off the
 * map, then empties them. The bounds, colour, width and station icon defaults can be overridden.
 */
package com.selvetix.htkjtrip.maplocation.map;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.selvetix.htkjtrip.maplocation.R;

import java.util.ArrayList;
import java.util.List;

/** Base of the route overlays: start/end markers, station markers and polylines put on an AMap. */
public class AMapRouteOverlay {
    /**
     * Every station marker added through addStationMarker, kept so removeFromMap can take it off
     * the map.
     */
    protected List<Marker> stationMarkers = new ArrayList<>();
    /**
     * Every polyline added through addPolyLine, kept for the same reason.
     */
    protected List<Polyline> allPolyLines = new ArrayList<>();
    protected Marker startMarker;
    protected Marker endMarker;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected AMap mAMap;
    protected boolean nodeIconVisible = true;
    protected boolean startEndMarkerVisible = true;
    private Context mContext;

    public AMapRouteOverlay(Context context) {
        mContext = context;
    }

    /** Removes the start and end markers, the station markers and the route lines from the map. */
    public void removeFromMap() {
        if (startMarker != null) {
            // The start and end markers are null until addStartAndEndMarker has run, hence the
            // checks.
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        for (Polyline polyline : allPolyLines) {
            polyline.remove();
        }
        // Emptying the lists after removal keeps a second call from removing the same objects
        // again, and lets later additions be tracked afresh.
        stationMarkers.clear();
        allPolyLines.clear();
    }

    /** Puts the start and end markers on the map. */
    protected void addStartAndEndMarker() {
        // Uses mAMap, startPoint and endPoint as they stand; each call overwrites startMarker and
        // endMarker with the newly added ones.
        startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_start)).title("起点"));
        endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_end)).title("终点"));
    }

    /** Bounds the route covers; by default the start and end points. */
    protected LatLngBounds getLatLngBounds() {
        // Copies each point into a new LatLng and builds the smallest box holding both; an
        // override can include more route points.
        return LatLngBounds.builder().include(new LatLng(startPoint.latitude, startPoint.longitude)).include(new LatLng(endPoint.latitude, endPoint.longitude)).build();
    }

    /** Icon of the station markers along a driving route. */
    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.amap_car);
    }

    /** Colour of the route line. */
    protected int getDriveColor() {
        // The hex colour string is parsed on every call.
        return Color.parseColor("#537edc");
    }

    /**
     * Default route line width of 18; subclasses may override it.
     */
    public float getRouteWidth() {
        return 18f;
    }

    protected void addStationMarker(MarkerOptions options) {
        if (options == null) {
            return;
        }
        // Only a non-null marker is recorded, so the list holds just the objects the map created.
        Marker marker = mAMap.addMarker(options);
        if (marker != null) {
            stationMarkers.add(marker);
        }
    }

    protected void addPolyLine(PolylineOptions options) {
        if (options == null) {
            return;
        }
        // Same rule as for markers: a null polyline is not recorded.
        Polyline polyline = mAMap.addPolyline(options);
        if (polyline != null) {
            allPolyLines.add(polyline);
        }
    }
}
