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
    protected List<Marker> a = new ArrayList<>();
    protected List<Polyline> b = new ArrayList<>();
    protected Marker c;
    protected Marker d;
    protected LatLng e;
    protected LatLng f;
    protected AMap g;
    protected boolean h = true;
    protected boolean i = true;
    private Context mContext;

    public AMapRouteOverlay(Context context) {
        mContext = context;
    }

    /** Removes the start and end markers, the station markers and the route lines from the map. */
    public void removeFromMap() {
        if (c != null) {
            c.remove();
        }
        if (d != null) {
            d.remove();
        }
        for (Marker marker : a) {
            marker.remove();
        }
        for (Polyline polyline : b) {
            polyline.remove();
        }
        a.clear();
        b.clear();
    }

    /** Puts the start and end markers on the map. */
    protected void e() {
        c = g.addMarker(new MarkerOptions().position(e).icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_start)).title("起点"));
        d = g.addMarker(new MarkerOptions().position(f).icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_end)).title("终点"));
    }

    /** Bounds the route covers; by default the start and end points. */
    protected LatLngBounds a() {
        return LatLngBounds.builder().include(new LatLng(e.latitude, e.longitude)).include(new LatLng(f.latitude, f.longitude)).build();
    }

    /** Icon of the station markers along a driving route. */
    protected BitmapDescriptor d() {
        return BitmapDescriptorFactory.fromResource(R.drawable.amap_car);
    }

    /** Colour of the route line. */
    protected int f() {
        return Color.parseColor("#537edc");
    }

    public float getRouteWidth() {
        return 18f;
    }

    protected void a(MarkerOptions options) {
        if (options == null) {
            return;
        }
        Marker marker = g.addMarker(options);
        if (marker != null) {
            a.add(marker);
        }
    }

    protected void a(PolylineOptions options) {
        if (options == null) {
            return;
        }
        Polyline polyline = g.addPolyline(options);
        if (polyline != null) {
            b.add(polyline);
        }
    }
}
