/*
 * Tracks the markers, route polylines and tile overlays a map fragment has added, so one kind or
 * all of them can be removed from the map in one call. Each clear method removes every registered
 * item and then empties its list, so a later clear only touches items registered after it.
 */
package com.selvetix.htkjtrip.ui.fragment;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.TileOverlay;

import java.util.ArrayList;

class MapObject
{
    private ArrayList<Marker> markers = new ArrayList<>();                  //点集合
    private ArrayList<TileOverlay> tileOverlays = new ArrayList<>();        //地图包
    private ArrayList<Polyline> polylines = new ArrayList<>();              //路线

    public MapObject()
    {

    }

    /**
     * 添加点
     * @param marker
     */
    public void addMarker(Marker marker)
    {
        markers.add(marker);
    }

    /**
     * 添加路线
     * @param polyline
     */
    public void addPolyline(Polyline polyline)
    {
        polylines.add(polyline);
    }

    /**
     * 添加地图图层
     * @param overlay
     */
    public void addTileOverlay(TileOverlay overlay)
    {
        tileOverlays.add(overlay);
    }

    /**
     * 全部清空
     */
    public void clearAll(boolean destory)
    {
        // Clears markers, then tile overlays, then polylines; the destory flag affects only
        // markers.
        clearMarkers(destory);
        clearTileOverlays();
        clearPolylines();
    }

    /**
     * 清空点集
     */
    public void clearMarkers(boolean destory)
    {
        if (null != markers)
        {
            for (Marker mark : markers)
            {
                mark.remove();
                // With destory false the marker is only taken off the map; with true it is also
                // destroyed.
                if (destory)
                    mark.destroy();
            }
            // Emptying the list means a second clear does not call remove on the same objects
            // again.
            markers.clear();
        }
    }

    /**
     * 清空路线
     */
    public void clearPolylines()
    {
        if (null != polylines)
        {
            for (Polyline polyline : polylines)
                polyline.remove();
            polylines.clear();
        }
    }

    /**
     * 清空地图图层
     */
    public void clearTileOverlays()
    {
        if (null != tileOverlays)
        {
            for (TileOverlay overlay : tileOverlays)
                overlay.remove();
            tileOverlays.clear();
        }
    }
}
