/*
 * Draws one AMap driving route on a map. The constructor stores the map, the route path, the
 * converted start and end, and the optional through points. addToMap then turns the path's steps
 * into a polyline, with a marker per step plus start, end and through-point markers. When
 * colouring is on and the steps carry traffic segments, a second polyline coloured per segment is
 * drawn instead of the plain one. removeFromMap calls the parent's removeFromMap and then removes
 * the through-point markers. The static distance helpers work on bare coordinates, and the start,
 * end, marker and map fields read here are inherited from AMapRouteOverlay.
 */
package com.selvetix.htkjtrip.maplocation.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.maplocation.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于显示驾车路线的类。
 */
public class AMapDrivingRouteOverlay extends AMapRouteOverlay {
  /**
   * Every step point in path order, without the start and end points; rebuilt by each addToMap.
   */
  private List<LatLng> mLatLngsOfPath;
  private PolylineOptions mPolylineOptions;
  /**
   * Traffic-coloured line, which stays null until colorWayUpdate runs with at least one segment.
   */
  private PolylineOptions mPolylineOptionscolor;
  /**
   * Traffic segments of all steps, in step order, collected by addToMap.
   */
  private List<TMC> tmcs;
  private List<Marker> throughPointMarkerList;
  private boolean throughPointMarkerVisible;
  private boolean isColorfulline;
  /**
   * Line width; addToMap draws nothing while it is 0.
   */
  private float mWidth;
  private BitmapDescriptor defaultRoute;
  private Context mContext;
  private DrivePath drivePath;
  private List<LatLonPoint> throughPointList;

  // Great-circle distance in meters between two coordinates
  public static int calculateDistance(double lng1, double lat1, double lng2, double lat2) {
    // After degrees are scaled to radians, each point becomes a unit vector (cos lat cos lng, cos
    // lat sin lng, sin lat). delta is the difference of the two vectors, so its length is the
    // chord through the sphere.
    double sinLng1 = Math.sin(lng1 * 0.01745329251994329D);
    double sinLat1 = Math.sin(lat1 * 0.01745329251994329D);
    double cosLng1 = Math.cos(lng1 * 0.01745329251994329D);
    double cosLat1 = Math.cos(lat1 * 0.01745329251994329D);
    double sinLng2 = Math.sin(lng2 * 0.01745329251994329D);
    double sinLat2 = Math.sin(lat2 * 0.01745329251994329D);
    double cosLng2 = Math.cos(lng2 * 0.01745329251994329D);
    double cosLat2 = Math.cos(lat2 * 0.01745329251994329D);
    double[] delta = new double[]{cosLng1 * cosLat1 - cosLng2 * cosLat2, cosLat1 * sinLng1 - cosLat2 * sinLng2, sinLat1 - sinLat2};
    // The asin of half the chord is half the central angle, and the constant scales that to
    // meters; the cast truncates toward zero, so points under a meter apart give 0.
    return (int)(Math.asin(Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1] + delta[2] * delta[2]) / 2.0D) * 1.27420015798544E07D);
  }

  public static int calculateDistance(LatLng from, LatLng to) {
    return calculateDistance(from.longitude, from.latitude, to.longitude, to.latitude);
  }

  /**
   * Walks distance meters from from toward to by linear interpolation of latitude and longitude,
   * not along the great circle. With distance 50 and a computed span of 200, ratio is 0.25 and the
   * result lies a quarter of the way. When the span truncates to 0, the double division gives an
   * infinite or NaN ratio instead of throwing.
   */
  public static LatLng getPointForDis(LatLng from, LatLng to, double distance) {
    double ratio = distance / (double)calculateDistance(from, to);
    double fromLatitude = from.latitude;
    double toLatitude = to.latitude;
    double fromLongitude = from.longitude;
    return new LatLng((toLatitude - fromLatitude) * ratio + from.latitude, ratio * (to.longitude - fromLongitude) + from.longitude);
  }

  private void addDrivingStationMarkers(DriveStep step, LatLng point) {
    // One marker per step, placed at the first point of the step, with visibility taken from the
    // shared flag nodeIconVisible.
    addStationMarker((new MarkerOptions()).position(point).title("方向:" + step.getAction() + "\n" + "道路:" + step.getRoad()).snippet(step.getInstruction()).visible(nodeIconVisible).anchor(0.5F, 0.5F).icon(getDriveBitmapDescriptor()));
  }

  /**
   * Builds one colour per line segment, so there is always one colour fewer than points. With two
   * traffic segments of 3 and 2 points, the points are start, the 3 points of the first segment,
   * the last point of the second, and end (6 in all). The colours are drive, c1, c1, c2, drive (5
   * in all). From each segment only the points after its first are added in the loop; the very
   * first segment point is added once before it.
   */
  private void colorWayUpdate(List<TMC> tmcList) {
    if (mAMap != null && tmcList != null && tmcList.size() > 0) {
      this.mPolylineOptionscolor = null;
      this.mPolylineOptionscolor = new PolylineOptions();
      this.mPolylineOptionscolor.width(this.getRouteWidth());
      int index = 1;
      List<Integer> colors = new ArrayList<>();
      List<BitmapDescriptor> textures = new ArrayList<>();
      List<LatLng> points = new ArrayList<>();
      List<Integer> textureIndexes = new ArrayList<>();
      points.add(this.startPoint);
      // Requires the first traffic segment to have at least one point, since the outer check only
      // guards the list itself.
      points.add(this.convertToLatLng(tmcList.get(0).getPolyline().get(0)));
      // The stretch from the route start to the first segment uses the plain drive colour, as does
      // the final stretch to the end.
      colors.add(getDriveColor());
      textures.add(this.defaultRoute);
      textureIndexes.add(0);
      textureIndexes.add(1);

      int lastIndex;
      for(int tmcIndex = 0; tmcIndex < tmcList.size(); ++tmcIndex) {
        TMC tmc = tmcList.get(tmcIndex);
        int color = this.getcolor(tmc.getStatus());
        BitmapDescriptor trafficDescriptor = this.getTrafficBitmapDescriptor(tmc.getStatus());
        List<LatLonPoint> polyline = tmc.getPolyline();

        for(int pointIndex = 1; pointIndex < polyline.size(); ++pointIndex) {
          points.add(this.convertToLatLng(polyline.get(pointIndex)));
          colors.add(color);
          ++index;
          textureIndexes.add(index);
          textures.add(trafficDescriptor);
        }
      }

      points.add(this.endPoint);
      colors.add(getDriveColor());
      textures.add(this.defaultRoute);
      lastIndex = index + 1;
      textureIndexes.add(lastIndex);
      this.mPolylineOptionscolor.addAll(points);
      this.mPolylineOptionscolor.colorValues(colors);
    }

  }

  /**
   * Returns the same arrow drawable for every status; the status is only logged.
   */
  private BitmapDescriptor getTrafficBitmapDescriptor(String status) {
    CorpLog.i("ggb", "==> 路况信息 is " + status);
    return BitmapDescriptorFactory.fromResource(R.drawable.oncall_arrow);
  }

  /**
   * Compares the status with four localized strings read from resources, in the order green,
   * yellow, red, deep red, so the text must match exactly. Each match returns a fixed colour, and
   * anything else gets the default.
   */
  private int getcolor(String status) {
    Resources greenResources = CorpContextHolder.getContext().getResources();
    String green = greenResources.getString(R.string.amap_route_overlay_info_road_condition_green);
    if (status.equals(green)) {
      return -16711936;
    } else {
      Resources yellowResources = CorpContextHolder.getContext().getResources();
      String yellow = yellowResources.getString(R.string.amap_route_overlay_info_road_condition_yellow);
      if (status.equals(yellow)) {
        return -256;
      } else {
        Resources redResources = CorpContextHolder.getContext().getResources();
        String red = redResources.getString(R.string.amap_route_overlay_info_road_condition_red);
        if (status.equals(red)) {
          return -65536;
        } else {
          Resources deepRedResources = CorpContextHolder.getContext().getResources();
          String deepRed = deepRedResources.getString(R.string.amap_route_overlay_info_road_condition_deep_red);
          if (status.equals(deepRed)) {
            return Color.parseColor("#990033");
          } else {
            String defaultColor = "#4CB134";
            return Color.parseColor(defaultColor);
          }
        }
      }
    }
  }

  /**
   * A fresh options object per call keeps a repeated addToMap from appending to the previous
   * route's points.
   */
  private void initPolylineOptions() {
    this.mPolylineOptions = null;
    this.mPolylineOptions = new PolylineOptions();
    this.mPolylineOptions.color(this.getDriveColor()).width(this.getRouteWidth());
  }

  private void showPolyline() {
    this.addPolyLine(this.mPolylineOptions);
  }

  private void showcolorPolyline() {
    this.addPolyLine(this.mPolylineOptionscolor);
  }

  /**
   * Covers the start, end and through points only, so a path that bends outside them can extend
   * beyond these bounds.
   */
  @Override
  protected LatLngBounds getLatLngBounds() {
    LatLngBounds.Builder builder = LatLngBounds.builder();
    LatLng start = new LatLng(this.startPoint.latitude, this.startPoint.longitude);
    builder.include(start);
    LatLng end = new LatLng(this.endPoint.latitude, this.endPoint.longitude);
    builder.include(end);
    List<LatLonPoint> throughPoints = this.throughPointList;
    int size;
    if (throughPoints != null) {
      size = throughPoints.size();
      if (size > 0) {
        int index = 0;

        while(true) {
          size = this.throughPointList.size();
          if (index >= size) {
            break;
          }

          LatLonPoint point = this.throughPointList.get(index);
          builder.include(new LatLng(point.getLatitude(), point.getLongitude()));
          ++index;
        }
      }
    }

    return builder.build();
  }

  /**
   * Does nothing unless the map, a non-zero width and a path are all set. Every Throwable is
   * caught and printed, so a failure midway leaves whatever markers were already added.
   */
  public void addToMap() {
    this.initPolylineOptions();

    try {
      if (this.mAMap != null && this.mWidth != 0.0F && this.drivePath != null) {
        this.mLatLngsOfPath = new ArrayList<>();
        this.tmcs = new ArrayList<>();
        List<DriveStep> steps = this.drivePath.getSteps();
        // The line runs from the start, through every step point in order, to the end, so it joins
        // the exact endpoints to the path.
        this.mPolylineOptions.add(this.startPoint);

        int index;
        DriveStep step;
        for(index = 0; index < steps.size(); ++index) {
          step = steps.get(index);
          List<LatLonPoint> polyline = step.getPolyline();
          List<TMC> stepTmcs = step.getTMCs();
          this.tmcs.addAll(stepTmcs);
          // The step marker sits on the step's first point, so each step needs at least one point.
          this.addDrivingStationMarkers(step, this.convertToLatLng(polyline.get(0)));
          Iterator<LatLonPoint> iterator = polyline.iterator();

          while(iterator.hasNext()) {
            LatLonPoint point = iterator.next();
            this.mPolylineOptions.add(this.convertToLatLng(point));
            this.mLatLngsOfPath.add(this.convertToLatLng(point));
          }
        }

        this.mPolylineOptions.add(this.endPoint);
        // Old start and end markers are removed first so that a second addToMap does not leave
        // duplicates of them.
        if (this.startMarker != null) {
          this.startMarker.remove();
          this.startMarker = null;
        }

        if (this.endMarker != null) {
          this.endMarker.remove();
          this.endMarker = null;
        }

        if (this.startEndMarkerVisible) {
          this.addStartAndEndMarker();
        }

        this.addThroughPointMarkers();

        // index is reused here as the traffic segment count.
        index = this.tmcs.size();
        // The coloured line replaces the plain one only when colouring is enabled and some step
        // carried traffic data; otherwise the single-colour line is drawn.
        if (this.isColorfulline && index > 0) {
          this.colorWayUpdate(this.tmcs);
          this.showcolorPolyline();
        } else {
          this.showPolyline();
        }
      }

    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  /**
   * Each marker takes the visibility flag as it stands at this moment; later changes go through
   * setThroughPointIconVisibility.
   */
  private void addThroughPointMarkers() {
    if (this.throughPointList != null && this.throughPointList.size() > 0) {
      for (LatLonPoint point : this.throughPointList) {
        this.throughPointMarkerList.add(this.mAMap.addMarker((new MarkerOptions()).position(this.convertToLatLng(point)).visible(this.throughPointMarkerVisible).icon(BitmapDescriptorFactory.defaultMarker())));
      }
    }
  }

  public LatLng convertToLatLng(LatLonPoint point) {
    return new LatLng(point.getLatitude(), point.getLongitude());
  }

  @Override
  public float getRouteWidth() {
    return this.mWidth;
  }

  /**
   * The markers are removed and the list cleared, so a later visibility change no longer touches
   * markers that are off the map.
   */
  @Override
  public void removeFromMap() {
    try {
      super.removeFromMap();
      List<Marker> markers = this.throughPointMarkerList;
      int size;
      if (markers != null) {
        size = markers.size();
        if (size > 0) {
          int index = 0;

          while(true) {
            size = this.throughPointMarkerList.size();
            if (index >= size) {
              break;
            }

            this.throughPointMarkerList.get(index).remove();
            ++index;
          }

          this.throughPointMarkerList.clear();
        }
      }

    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  /**
   * Takes effect at the next addToMap.
   */
  public void setIsColorfulline(boolean isColorfulline) {
    this.isColorfulline = isColorfulline;
  }

  public void setRouteWidth(float width) {
    this.mWidth = width;
  }

  /**
   * Read only by the next addToMap; this one flag governs both the start and the end marker.
   */
  public void setStartMarkerVisibility(boolean visible) {
    this.startEndMarkerVisible = visible;
  }

  /**
   * Stores the flag for markers added later and applies it to those already on the map; the
   * labelled breaks only skip the loop when the list is null or empty.
   */
  public void setThroughPointIconVisibility(boolean visible) {
    label54: {
      try {
        this.throughPointMarkerVisible = visible;
        List<Marker> markers = this.throughPointMarkerList;
        if (markers == null) {
          break label54;
        }

        int index = markers.size();
        if (index <= 0) {
          break label54;
        }

        index = 0;

        while(true) {
          int size = this.throughPointMarkerList.size();
          if (index >= size) {
            break;
          }

          this.throughPointMarkerList.get(index).setVisible(visible);
          ++index;
        }
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }

      return;
    }
  }

  /**
   * Defaults are traffic colouring on, width 25 and through-point markers visible.
   * throughPointList may be null, which leaves through points out of both the markers and the
   * bounds.
   */
  public AMapDrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPointList) {
    super(context);
    this.throughPointMarkerList = new ArrayList<>();
    this.throughPointMarkerVisible = true;
    this.isColorfulline = true;
    this.mWidth = 25.0F;
    this.defaultRoute = null;
    this.mContext = context;
    this.mAMap = aMap;
    this.drivePath = drivePath;
    // Start and end are converted once here. The other methods read startPoint and endPoint.
    this.startPoint = this.convertToLatLng(start);
    this.endPoint = this.convertToLatLng(end);
    this.throughPointList = throughPointList;
  }
}
