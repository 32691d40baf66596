/*
 * Lets the user pick a place on an AMap map and send it as a location message into the current
 * chat. A marker is pinned to the screen pixel at the map centre, so panning moves the map beneath
 * it. After each camera move the marker jumps, and an async POI search runs around the point now
 * under it. Results replace the result list, and the first POI's snippet fills the marker's info
 * window. Tapping send builds a message from the first POI, hands it to the open P2P or team chat
 * screen chosen by the session type, and closes. MapView is driven through the activity's
 * lifecycle callbacks.
 */
package com.quanonor.bsuw.home.im.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.DisplayUtil;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图
 */
public class IMMapActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener, AMap.InfoWindowAdapter {

    // 地图控件
    private MapView mapView;
    // 地图对象
    private AMap aMap;
    // 定位参数设置
    private MyLocationStyle myLocationStyle;
    // 屏幕中心点标记
    private Marker screenMarker;

    /**
     * Rebuilt for every search in doSearchQuery.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    /**
     * Written by onPoiSearched and read by the send button; it stays empty until a search
     * succeeds.
     */
    private List<PoiItem> result;// poi返回的结果集

    /**
     * Replaced each time getInfoWindow inflates a new window, so onPoiSearched writes into the
     * window inflated last.
     */
    private TextView contentText;

    private TextView Title;
    private TextView tvSend;

    /**
     * Read from the "SessionType" extra; it decides which chat screen receives the message.
     */
    public SessionTypeEnum sessionType;
    private String account;
    private RelativeLayout rlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immap);

        // initView must come first because it finds mapView. mapView.onCreate must get the saved
        // state before getMap is used.
        initView();
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        setupLocationStyle();
        init();
    }

    public void initView(){
        mapView = (MapView) findViewById(R.id.map);
        Title = (TextView) findViewById(R.id.title);
        tvSend = (TextView) findViewById(R.id.tv_send);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        account = getIntent().getStringExtra("account");
        sessionType = (SessionTypeEnum)getIntent().getSerializableExtra("SessionType");
    }

    private void init() {

        Title.setText("位置");

        result = new ArrayList<>();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));// 设置缩放级别
        aMap.setMyLocationEnabled(true);// 开启定位

        // The marker is added only once the map has loaded, because turning the camera target into
        // screen pixels needs a laid-out map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // 在屏幕中心添加标记
                addMarkerInScreenCenter();
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Called before the null check; startJumpAnimation itself logs and does nothing
                // while the marker does not exist yet.
                startJumpAnimation();
                if (screenMarker == null) {
                    return;
                }
                // The marker is pinned to a pixel, so its position is the geographic point now
                // under the screen centre.
                LatLonPoint latLonPoint = new LatLonPoint(screenMarker.getPosition().latitude, screenMarker.getPosition().longitude);
                doSearchQuery(latLonPoint);
            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 尚无搜索结果时无位置可发送
                if (result.isEmpty()) {
                    return;
                }
                // Latitude, longitude and text come from the first POI found, not from the exact
                // map centre.
                IMMessage message = MessageBuilder.createLocationMessage(
                        account,
                        sessionType,
                        result.get(0).getLatLonPoint().getLatitude(),
                        result.get(0).getLatLonPoint().getLongitude(),
                        result.get(0).getSnippet());
                // P2P sends through the live P2PMessageActivity instance; any other session type
                // goes to TeamMessageActivity. If that instance is null, nothing is sent but the
                // screen still closes.
                if(sessionType == SessionTypeEnum.P2P){
                    if (P2PMessageActivity.p2PMessageActivity != null) {
                        P2PMessageActivity.p2PMessageActivity.sendMessage(message);
                    }
                }else{
                    if (TeamMessageActivity.teamMessageActivity != null) {
                        TeamMessageActivity.teamMessageActivity.sendMessage(message);
                    }
                }
                finish();
            }
        });

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 在屏幕中心添加一个Marker
     */
    private void addMarkerInScreenCenter() {
        LatLng latLng = aMap.getCameraPosition().target;
        // Pixel position of the current camera target, that is, the map centre.
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f,0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
        // The adapter is set before showInfoWindow so the custom layout from getInfoWindow is
        // used.
        aMap.setInfoWindowAdapter(this);
        screenMarker.showInfoWindow();
        //设置Marker在屏幕上,不跟随地图移动
        screenMarker.setPositionByPixels(screenPosition.x,screenPosition.y);
    }

    /**
     * 以指定点为中心开始Poi搜索
     */
    private void doSearchQuery(LatLonPoint latLonPoint) {
        // Keyword, type and city are all empty, so the search is narrowed only by the bound set
        // below.
        query = new PoiSearch.Query("", "", "");// 第一个参数表示搜索字符串，
        // 第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        if (latLonPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 5000, true));// 设置搜索区域为以lp点为圆心，其周围5000米范围
            // Results arrive later in onPoiSearched.
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }


    /**
     * 设置定位的样式
     */
    private void setupLocationStyle() {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        // A transparent stroke and fill hide the accuracy circle, so only the location icon is
        // drawn.
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(1.0f);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);

        aMap.setMyLocationStyle(myLocationStyle);
    }

    private void startJumpAnimation() {

        if (screenMarker != null) {
            // 根据屏幕距离计算需要移动的目标点
            LatLng latLng = screenMarker.getPosition();
            Point point =  aMap.getProjection().toScreenLocation(latLng);
            // The animation target is 125dp above the marker on screen, turned back into a map
            // point. For example, at 3x density 125dp is 375px, so a marker at y=800 aims at
            // y=425.
            point.y -= DisplayUtil.dip2px(this,125);
            LatLng target =  aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if(input <= 0.5) {
                        // The curve starts and ends at 0 and peaks at 0.5. Inputs 0, 0.25 and 0.5
                        // give 0, 0.375 and 0.5, while 0.75 gives about 0.067 and 1 gives 0. The
                        // marker therefore rises half the 125dp and falls back to its pixel.
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f)*(1.5f - input)));
                    }
                }
            });

            //整个移动所需要的时间
            animation.setDuration(600);
            final Animation ttAnimation = animation;
            screenMarker.setAnimation(ttAnimation);
            //开始动画
            screenMarker.startAnimation();

        } else {
            Log.e("amap", "screenMarker is null");
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only result code 1000 is handled; any other code keeps the previous results.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                this.result.clear();
                // Replaces the old results instead of appending, so result.get(0) always belongs
                // to the latest search.
                this.result.addAll(result.getPois());
                // The info window text changes only when at least two POIs came back.
                if(this.result.size() > 1){
                    contentText.setText(this.result.get(0).getSnippet());
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on every call, and contentText is pointed at it.
        View infoWindow = LayoutInflater.from(this).inflate(
                R.layout.custom_map_info_window, null);
        contentText = (TextView) infoWindow.findViewById(R.id.tv_location_content);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not used for layout while getInfoWindow returns a view.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁地图
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新绘制加载地图
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停地图的绘制
        mapView.onPause();
    }
}
