/*
 * A map fragment that shows either a single target location or a driving route from the device
 * position to that target. onCreate builds the markers and listeners, reads a "GPSInfo" JSON
 * string from the arguments, and frames a fixed mainland box. It then converts the target through
 * HttpApis first when source is 2, or goes straight to disPatchGenerateTask. In route mode
 * LocationManager supplies the device position, and onLocateSuccess either shows only the target
 * or starts an asynchronous RouteSearch whose callback draws one polyline per path. Markers, route
 * lines and tile overlays are registered in a MapObject so they can be removed together, and
 * progress is shown on a CTLoadingView taken from the hosting LocationActivity.
 */
package com.selvetix.htkjtrip.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapFragment;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.NaviPara;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.model.TileOverlayOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.maplocation.location.LocationInfo;
import com.selvetix.htkjtrip.maplocation.location.LocationManager;
import com.selvetix.htkjtrip.maplocation.map.NativeLocationListener;
import com.selvetix.htkjtrip.model.dto.GoogleTileProvider;
import com.selvetix.htkjtrip.model.http.HttpApis;
import com.selvetix.htkjtrip.model.protocol.OnLoadingViewListener;
import com.selvetix.htkjtrip.model.protocol.onLocationOperationListener;
import com.selvetix.htkjtrip.ui.activity.LocationActivity;
import com.selvetix.htkjtrip.ui.widget.CTLoadingView;
import com.selvetix.htkjtrip.util.AppUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.yodoo.crec.android.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MapComponent extends MapFragment implements RouteSearch.OnRouteSearchListener,
        NativeLocationListener, OnLoadingViewListener, onLocationOperationListener
{
    //参数

    private static String MAP_TYPE_ROUTE = "route";
    /**
     * Together with MAP_TYPE_ROUTE, these are the type values disPatchGenerateTask recognises; any
     * other value builds no view.
     */
    private static String MAP_TYPE_POSITION = "viewMap";
    /**
     * Package name checked by mapNavi through AppUtils.isInstalled before navigation is handed
     * off.
     */
    private static String AMAP_PACKAGE = "com.autonavi.minimap";

    //参数
    //被启动的参数

    private JsonObject gpsInfo;                     //gps信息

    private Bundle mBundle;                         //外部传入参数

    private Marker targMarker;                      //标记点
    /**
     * Defaults used when GPSInfo lacks latitude or longitude; overwritten by generateGPSInfo and
     * by a successful conversion.
     */
    private float targLat = 39.929985f;             //纬度
    private float targLng = 116.395645f;            //经度
    private String type;                            //查看或路线
    /**
     * Read from the "source" key; onCreate treats 2 as needing a coordinate conversion before any
     * view is built.
     */
    private int source;                             //内部定位或外部定位
    private String description;                     //服务框内容
    private String barTitle;                        //标题内容
    /**
     * Read from the "language" key; 0 selects "zh_cn" and 1 selects "en" in generateGPSInfo, and
     * the value is also passed to GoogleTileProvider.
     */
    private int language;                           //语言

    /**
     * Set from the "aboardLoc" key; when true, position mode is forced and a tile overlay is
     * added.
     */
    private boolean useGoogle = false;              //境外定位

    //被启动的参数
    //基本

    private Activity mActivity;                     //Activity

    private AMap map;                               //地图
    private UiSettings mUiSettings;                 //设置
    private JsonParser parser;                      //json

    //基本
    //初始化直接设定的

    private RouteSearch routeSearch;                //路径设定器
    /**
     * Passed unchanged as the mode argument of every DriveRouteQuery.
     */
    private int drivingMode = 5;                    //路径模式

    /**
     * South-west corner at 3.8, 73.5 and north-east corner at 53.5, 135; onCreate frames it before
     * any target is known.
     */
    private LatLngBounds CNBounds = new LatLngBounds(new LatLng(3.8, 73.5), new LatLng(53.5, 135));  //中国边界

    /**
     * Collects every marker, polyline and tile overlay added here so timeouts and redraws can
     * remove them from the map.
     */
    private MapObject mapObjects;                   //地图中的元素清除功能

    //初始化直接设定的
    //数据类型

    private LatLng targetPosition;                  //目标位置
    private LatLng currentPosition;                 //当前位置
    private Marker currentMarker;                   //当前位置项
    private float currentLat;                       //当前纬度
    private float currentLng;                       //当前经度

    /**
     * Holds the same polylines registered in mapObjects by the latest route result; emptied before
     * each redraw.
     */
    private ArrayList<Polyline> drivePolylines = new ArrayList<>();     //路径集合

    //数据类型
    //其它

    private CTLoadingView loadingView;              //指示器

    //其它


    public MapComponent() throws AMapException
    {

    }

    public static MapComponent newInstance()
    {
        return newInstance(new AMapOptions());
    }

    public static MapComponent newInstance(AMapOptions options)
    {
        MapComponent mapFragment = null;
        try
        {
            mapFragment = new MapComponent();
        } catch (AMapException e)
        {
            e.printStackTrace();
        }
        // Only "MapOptions" is stored; init reads this same arguments bundle for a "GPSInfo"
        // string, which this factory does not set.
        Bundle options2 = new Bundle();
        options2.putParcelable("MapOptions", options);
        mapFragment.setArguments(options2);
        return mapFragment;
    }

    /**
     * 改变视图位置
     * @param update
     */
    private void changeCamera(CameraUpdate update)
    {
        map.moveCamera(update);
    }

    /**
     * 境外坐标转高德
     */
    private void convertGoogleToAMap()
    {
        // Converts the target coordinates; on success the target is replaced, and on every failure
        // path disPatchGenerateTask still runs with the old coordinates.
        HttpApis.convertGoogleToAMap(targLat, targLng, new StringCallback()
        {
            @Override
            public void onError(Response<String> response)
            {
                super.onError(response);
                // The view is still built, just with the unconverted target.
                disPatchGenerateTask();
                CorpLog.i("failed", "convertF");
            }

            @Override
            public void onSuccess(Response<String> response)
            {
                int code = response.code();
                String body = response.body();
                switch (code)
                {
                    case HttpURLConnection.HTTP_OK:
                        if (null == body)
                        {
                            onError(response);
                            return;
                        }
                        // A body that is not a JSON object makes getAsJsonObject throw, so none of
                        // the onError fallbacks below run.
                        JsonObject targetLoc = parser.parse(body).getAsJsonObject();
                        if (!targetLoc.has("locations"))
                        {
                            onError(response);
                            return;
                        }
                        // The "locations" value is read as "lng,lat" pairs separated by ';', and
                        // only the first pair is used; for example "116.39,39.92;..." gives
                        // targLng 116.39 and targLat 39.92.
                        String[] loc = targetLoc.get("locations").getAsString().split(";");
                        if (null == loc || loc.length == 0)
                        {
                            onError(response);
                            return;
                        }
                        String[] loactionPair = loc[0].split(",");
                        if (null == loactionPair || loactionPair.length < 2)
                        {
                            onError(response);
                            return;
                        }
                        // Index 1 holds latitude and index 0 holds longitude, the reverse of the
                        // field order.
                        targLat = Float.parseFloat(loactionPair[1]);
                        targLng = Float.parseFloat(loactionPair[0]);
                        targetPosition = new LatLng(targLat, targLng);

                        disPatchGenerateTask();
                        break;
                    // Non-200 replies are handled as errors, so the generate task still runs
                    // with the unconverted position.
                    default:
                        onError(response);
                        break;
                }
            }
        });
    }

    /**
     * 分配生产位置
     */
    private void disPatchGenerateTask()
    {
        // Shows the loading view before the view is chosen; generatePositionView hides it, and in
        // route mode onDriveRouteSearched or onTimeOut hides it.
        updateLoadingView(true, 30000);

        // A null or empty type, or a value matching neither constant, builds no view.
        if (type != null && type.length() > 0)
        {
            if (type.equals(MAP_TYPE_ROUTE))
                generateRouteView();
            else if (type.equals(MAP_TYPE_POSITION))
                generatePositionView();
        }
    }

    /**
     * 初始化gps
     */
    private void generateGPSInfo()
    {
        // Without arguments nothing is read, the map language is not set, and type stays null.
        if (null != mBundle)
        {
            String gpsInfoStr = mBundle.getString("GPSInfo");
            if (null != gpsInfoStr && gpsInfoStr.length() > 0)
            {
                // Each key is optional; a missing key keeps the field's current value.
                gpsInfo = parser.parse(gpsInfoStr).getAsJsonObject();
                if (gpsInfo.has("latitude"))
                    targLat = gpsInfo.get("latitude").getAsFloat();
                if (gpsInfo.has("longitude"))
                    targLng = gpsInfo.get("longitude").getAsFloat();
                if (gpsInfo.has("type"))
                    type = gpsInfo.get("type").getAsString();
                if (gpsInfo.has("locDescription"))
                    description = gpsInfo.get("locDescription").getAsString();
                if (gpsInfo.has("source"))
                    source = gpsInfo.get("source").getAsInt();
                if (gpsInfo.has("title"))
                    barTitle = gpsInfo.get("title").getAsString();
                if (gpsInfo.has("language"))
                    language = gpsInfo.get("language").getAsInt();
                if (gpsInfo.has("aboardLoc"))
                    useGoogle = gpsInfo.get("aboardLoc").getAsBoolean();
            }

            // Built even when GPSInfo is absent or empty, from the default coordinates.
            targetPosition = new LatLng(targLat, targLng);

            // Overrides a route type before disPatchGenerateTask reads it, so abroad only the
            // position view is built.
            if (useGoogle)  //国外
            {
                type = MAP_TYPE_POSITION;
                useGoogleTile();
            }

            // language is 0 when not supplied, so "zh_cn" is chosen unless 1 is given.
            switch (language)
            {
                case 0:
                    map.setMapLanguage("zh_cn");
                    break;
                case 1:
                    map.setMapLanguage("en");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 生成位置
     */
    private void generatePositionView()
    {
        // The Handler binds to the calling thread's Looper, so the marker and camera updates run
        // on a later pass of that thread, which must have a Looper.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                targMarker.setPosition(targetPosition);
                targMarker.setSnippet(description);
                targMarker.showInfoWindow();

                // Centres on the target at zoom 18 with a tilt of 30 and bearing 0.
                changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        targetPosition, 18, 30, 0
                )));
                updateLoadingView(false, 0);
            }
        });
    }

    /**
     * 生成路线
     */
    private void generateRouteView()
    {
        // A route needs the device position first, so this only registers for location updates;
        // the search itself starts in onLocateSuccess or in its conversion callback.
        routeSearch = new RouteSearch(mActivity);
        routeSearch.setRouteSearchListener(this);

        LocationManager.getInstance().addListener(this);
        LocationManager.getInstance().startLocation(0);
    }

    /**
     * 初始化
     */
    private void init()
    {
        // Must run before generateGPSInfo and the later steps, because it sets map, parser,
        // mapObjects and both markers that they use.
        mapObjects = new MapObject();

        mBundle = getArguments();

        // The setting defaults to "true"; any value other than "true", ignoring case, turns map
        // network access off.
        MapsInitializer.setNetworkEnable(Boolean.parseBoolean(CorpConfig.setting(CorpConfig.KEY_MAP_NETWORK, "true")));
        map = this.getMap();
        mUiSettings = map.getUiSettings();
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        mUiSettings.setZoomControlsEnabled(false);

        // Anchored at the bottom centre so the pin's tip sits on the coordinate; the
        // current-position marker below is anchored at its centre.
        targMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 1.0f));
        targMarker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_position_2));
        targMarker.setDraggable(false);
        currentMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f));
        currentMarker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_current_2));
        targMarker.setDraggable(false);

        // Both markers are registered, so clearMarkers in onTimeOut takes them off the map too.
        mapObjects.addMarker(currentMarker);
        mapObjects.addMarker(targMarker);

        parser = new JsonParser();
    }

    /**
     * 初始化事件
     */
    private void initListener()
    {
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // Only the target marker toggles its info window; clicks on other markers change
                // nothing here.
                if (marker.getId().equals(targMarker.getId()))
                {

                    if (targMarker.isInfoWindowShown())
                        targMarker.hideInfoWindow();
                    else
                        targMarker.showInfoWindow();
                }
                // Returning false lets the map also run its default marker-click handling.
                return false;
            }
        });
        map.setOnMapClickListener(new AMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng latLng)
            {

            }
        });
    }

    private void updateLoadingView(boolean is_display, int time)
    {
        // Fetched from the host when missing; the cast throws ClassCastException unless the host
        // is a LocationActivity.
        if (null == loadingView)
            loadingView = ((LocationActivity)mActivity).getLoadingview();

        // Registers this fragment as the listener only once, keeping any listener already set.
        if (null == loadingView.getListener())
            loadingView.setListener(this);

        // The display flag and time are passed through with the middle argument fixed at true.
        loadingView.updateLoading(is_display, true, time);
    }

    private void useGoogleTile()
    {
        // Tiles are cached under the app files directory in CTCache/GoogleMapCache, which is
        // created when missing.
        String cachePath = mActivity.getFilesDir().getAbsolutePath();
        File parentFile = new File(cachePath + "/CTCache/GoogleMapCache");
        if (!parentFile.exists())
            parentFile.mkdirs();
        // Tiles are 256 by 256 pixels, and the language value is passed through.
        GoogleTileProvider tileProvider = new GoogleTileProvider(256, 256, language);
        TileOverlayOptions overlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheDir(parentFile.getAbsolutePath())
                .diskCacheEnabled(true)
                .diskCacheSize(20 * 1024 * 1024);
        // Registered in mapObjects so clearTileOverlays can remove it.
        mapObjects.addTileOverlay(map.addTileOverlay(overlayOptions));
    }

    public PolylineOptions generateDrivePolyline(DrivePath drivePath, int order,
                                                 LatLonPoint startPosition, LatLonPoint targetPosition)
    {
        // Concatenates every step's points in order into one 15-wide geodesic line for the whole
        // path.
        PolylineOptions options = new PolylineOptions().width(15).geodesic(true);
        List<DriveStep> steps = drivePath.getSteps();
        for (int i = 0; i < steps.size(); i++)
        {
            DriveStep step = steps.get(i);
            List<LatLonPoint> polyline = step.getPolyline();
            for (int j = 0; j < polyline.size(); j++)
            {
                LatLonPoint point = polyline.get(j);
                options.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        // Only path 0 gets the main colour, moves both markers to the route's start and end, and
        // fits the camera; other paths get the half colour and leave markers and camera alone.
        if (order == 0)
        {
            options.color(getResources().getColor(R.color.gps_route_color));
            // 起点位置
            this.currentPosition = new LatLng(startPosition.getLatitude(), startPosition.getLongitude());
            // 终点位置
            this.targetPosition = new LatLng(targetPosition.getLatitude(),
                    targetPosition.getLongitude());
            // 将两点放入一个区域
            targMarker.setPosition(this.targetPosition);
            targMarker.setTitle(description);
            currentMarker.setPosition(this.currentPosition);
            // Fits the rectangle spanned by the two endpoints with 20 pixels of padding; mapZoomIn
            // then applies zoomBy(-0.5f), widening the view by half a level.
            changeCamera(CameraUpdateFactory.newLatLngBounds(
                    generateLatLngBounds(this.currentPosition, this.targetPosition), 20));

            mapZoomIn();
        }
        else
            options.color(getResources().getColor(R.color.half_gps_route_color));
        return options;
    }

    /**
     * 生产latlngbounds
     * @param point1
     * @param point2
     * @return
     */
    public LatLngBounds generateLatLngBounds(LatLng point1, LatLng point2)
    {
        // Reorders the two points into the south-west and north-east corners that LatLngBounds
        // takes; for example (40, 116) and (39, 117) give corners (39, 116) and (40, 117).
        LatLngBounds latLngBounds = null;
        LatLng oneLatLng, twoLatLng;
        if (point1.latitude > point2.latitude)
        {
            if (point1.longitude > point2.longitude)
            {
                oneLatLng = point2.clone();
                twoLatLng = point1.clone();
            }
            else
            {
                oneLatLng = new LatLng(point2.latitude, point1.longitude);
                twoLatLng = new LatLng(point1.latitude, point2.longitude);
            }
        }
        else
        {
            if (point1.longitude > point2.longitude)
            {
                oneLatLng = new LatLng(point1.latitude, point2.longitude);
                twoLatLng = new LatLng(point2.latitude, point1.longitude);
            }
            else
            {
                oneLatLng = point1.clone();
                twoLatLng = point2.clone();
            }
        }
        // If the constructor throws AMapException, the stack trace is printed and null is
        // returned.
        try
        {
            latLngBounds = new LatLngBounds(oneLatLng, twoLatLng);
        } catch (AMapException e)
        {
            e.printStackTrace();
        }
        return latLngBounds;
    }

    /**
     * 查寻路径结果
     * @param startPoint
     * @param targetPoint
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint targetPoint) {

        // The result arrives asynchronously in onDriveRouteSearched through the listener set in
        // generateRouteView, so routeSearch must exist before this is called.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,
                targetPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                drivingMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参
        // 数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式
    }

    @Override
    public void mapNavi()
    {
        // Navigates to the current targetPosition, which a route result may have reset to the
        // route's end point; without the app, only a short toast is shown.
        if(AppUtils.isInstalled(AMAP_PACKAGE))
        {
            NaviPara naviPara = new NaviPara();
            naviPara.setNaviStyle(1);
            naviPara.setTargetPoint(targetPosition);

            try
            {
                // A failure to launch is only printed.
                AMapUtils.openAMapNavi(naviPara, mActivity);
            }
            catch (AMapException e)
            {
                e.printStackTrace();
            }
        }
        else
            Toast.makeText(mActivity, "请先安装高德地图APP。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void mapZoomIn() {
        // A negative zoomBy lowers the zoom level and shows a wider area; mapZoomout applies the
        // opposite half step.
        map.moveCamera(CameraUpdateFactory.zoomBy(-0.5f));
    }

    @Override
    public void mapZoomout() {
        map.moveCamera(CameraUpdateFactory.zoomBy(0.5f));
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Stores the activity and its loading view before super.onAttach, because onCreate and
        // updateLoadingView rely on mActivity; the cast requires a LocationActivity host.
        mActivity = activity;
        loadingView = ((LocationActivity)mActivity).getLoadingview();
        super.onAttach(activity);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i)
    {

    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Order matters: init creates the map objects and parser, and generateGPSInfo needs them
        // to read the arguments and add tiles.
        init();
        initListener();
        generateGPSInfo();
        // The camera starts on the mainland box, and the position view or a route result moves it
        // later.
        changeCamera(CameraUpdateFactory.newLatLngBounds(CNBounds, 0));
        // With source 2 the view is built only in the conversion callback, whether it succeeds or
        // fails.
        if (source == 2)
            convertGoogleToAMap();
        else
            disPatchGenerateTask();
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i)
    {
        // Paths are drawn only when the code is 1000 and at least one path is returned; in every
        // case the loading view is hidden at the end.
        if (i == 1000)
        {
            if (null != driveRouteResult && null != driveRouteResult.getPaths())
            {
                if (driveRouteResult.getPaths().size() > 0)
                {
                    ArrayList<DrivePath> paths = (ArrayList<DrivePath>) driveRouteResult.getPaths();
                    // Earlier route lines are taken off the map and both lists emptied first, so
                    // repeated results do not stack lines.
                    mapObjects.clearPolylines();
                    drivePolylines.clear();
                    // j is passed as the order, so path 0 gets the highlight and sets the markers
                    // and camera.
                    for (int j = 0; j < paths.size(); j++)
                    {
                        Polyline polyline = map.addPolyline(
                                generateDrivePolyline(paths.get(j), j,
                                        driveRouteResult.getStartPos(), driveRouteResult.getTargetPos())
                        );
                        mapObjects.addPolyline(polyline);
                        drivePolylines.add(polyline);
                    }
                }
            }
        }
        updateLoadingView(false, 0);
    }

    @Override
    public void onLocateFailed(String s)
    {
        // A failed fix is handled like a timeout: location stops and only the target is shown.
        onTimeOut();
    }

    @Override
    public void onLocateSuccess(LocationInfo locationInfo)
    {
        // A null result falls back to showing only the target.
        if (null != locationInfo)
        {
            // Coordinates arrive as strings and are trimmed before parsing; a non-numeric value
            // throws NumberFormatException.
            currentLat = Float.parseFloat(locationInfo.getLatitude().trim());
            currentLng = Float.parseFloat(locationInfo.getLongitude().trim());
            currentPosition = new LatLng(currentLat, currentLng);
            // More than 150 away by AppUtils' measure shows only the target; within that distance
            // a driving route is requested.
            if (AppUtils.straightLineDistanceBetweenTwoPosition(currentPosition, targetPosition) > 150)
            {
                generatePositionView();
            }
            else
            {
                // When need_convert is "1", the device position is converted first and the route
                // is searched only after a successful conversion; onError here only calls super,
                // so a failed conversion requests no route.
                if (locationInfo.getNeed_convert().equals("1"))
                {
                    HttpApis.convertGoogleToAMap(currentLat, currentLng, new StringCallback()
                    {
                        @Override
                        public void onError(Response<String> response)
                        {
                            super.onError(response);
                        }

                        @Override
                        public void onSuccess(Response<String> response)
                        {
                            int code = response.code();
                            String body = response.body();
                            switch (code)
                            {
                                case HttpURLConnection.HTTP_OK:
                                    if (null == body)
                                    {
                                        onError(response);
                                        return;
                                    }
                                    JsonObject targetLoc = parser.parse(body).getAsJsonObject();
                                    if (!targetLoc.has("locations"))
                                    {
                                        onError(response);
                                        return;
                                    }
                                    // Same format as the target conversion: the first "lng,lat"
                                    // pair is used.
                                    String[] loc = targetLoc.get("locations").getAsString().split(";");
                                    if (null == loc || loc.length == 0)
                                    {
                                        onError(response);
                                        return;
                                    }
                                    String[] loactionPair = loc[0].split(",");
                                    if (null == loactionPair || loactionPair.length < 2)
                                    {
                                        onError(response);
                                        return;
                                    }
                                    // Index 1 is latitude and index 0 longitude; the converted
                                    // device position becomes the route start.
                                    currentLat = Float.parseFloat(loactionPair[1]);
                                    currentLng = Float.parseFloat(loactionPair[0]);
                                    currentPosition = new LatLng(currentLat, currentLng);
                                    searchRouteResult(new LatLonPoint(currentPosition.latitude, currentPosition.longitude),
                                            new LatLonPoint(targetPosition.latitude, targetPosition.longitude));
                                    break;
                                default:
                                    onError(response);
                                    break;
                            }

                        }
                    });
                }
                else
                    searchRouteResult(new LatLonPoint(currentPosition.latitude, currentPosition.longitude),
                            new LatLonPoint(targetPosition.latitude, targetPosition.longitude));
            }
        }
        else
        {
            generatePositionView();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i)
    {

    }

    @Override
    public void onTimeOut()
    {
        // Hides the loading view, stops location updates, removes markers and route lines, then
        // shows the target view again.
        updateLoadingView(false, 0);
        // Clears the listener before stopping the location updates.
        LocationManager.getInstance().addListener(null);
        LocationManager.getInstance().stopLocation();
        // With false, markers are taken off the map without being destroyed.
        mapObjects.clearMarkers(false);
        mapObjects.clearPolylines();
        generatePositionView();
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i)
    {

    }
}
