/*
 * Lets the user pick a place on an AMap map and returns it to the caller. Once the map has loaded,
 * a pin is drawn at the screen center. Whenever a camera move finishes, the pin bounces and a POI
 * search runs around its position, and the results replace the list below the map. Choosing a row
 * returns that POI's snippet, longitude and latitude and closes the screen, while each lifecycle
 * callback is forwarded to the MapView.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.adapter2.MapSearchListAdapter;
import com.quanonor.bsuw.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class MapLocationActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener{

    private MapView mapView;
    private AMap aMap;
    private TextView Title;
    private MyLocationStyle myLocationStyle;
    private RecyclerView nearbySearch;
    /**
     * POI rows shared with the adapter; onPoiSearched refills this list in place.
     */
    private List<PoiItem> result;
    private MapSearchListAdapter adapter;
    /**
     * Null until the map has loaded, so camera moves that finish before then skip both the bounce
     * and the search.
     */
    private Marker screenMarker;
    private PoiSearch poiSearch;
    LatLonPoint latLonPoint;
    private PoiSearch.Query query;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        mapView = (MapView) findViewById(R.id.map);
        nearbySearch = (RecyclerView) findViewById(R.id.nearby_search);
        Title = (TextView) findViewById(R.id.title);
        Title.setText("选择地址");
        // The MapView must receive onCreate before getMap and the calls that follow use it.
        mapView.onCreate(savedInstanceState);
        if (aMap == null){
            aMap = mapView.getMap();
        }
        result = new ArrayList<>();
        adapter = new MapSearchListAdapter(R.layout.map_search_list_item,result);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        nearbySearch.setLayoutManager(gridLayoutManager);
        nearbySearch.setAdapter(adapter);
        setupLocationStyle();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Adding the center marker waits for a loaded map, because the camera target has to be
        // projected to screen pixels.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter();
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                startJumpAnimation();
                if (screenMarker == null) {
                    return;
                }
                // The marker stays at the screen center, so its position is the map point under
                // the center after the move.
                LatLonPoint centerLatLonPoint = new LatLonPoint(screenMarker.getPosition().latitude, screenMarker.getPosition().longitude);
                doSearchQuery(centerLatLonPoint);
            }
        });
        setListener();
    }

    /**
     * 搜索中心点周围的poi
     */
    private void doSearchQuery(LatLonPoint centerLatLonPoint) {
        // No keyword, category or city is given; the search area is set only through the bound
        // below.
        query = new PoiSearch.Query("", "", "");
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        // A null center skips the search and leaves the previous results on screen.
        if (centerLatLonPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以中心点为圆心，其周围5000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(centerLatLonPoint, 5000,
                    true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    private void setListener(){
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // setResult(-1) equals Activity.RESULT_OK; the caller reads the extras "location",
                // "longitude" and "latitude".
                intent.putExtra("location",result.get(position).getSnippet());
                intent.putExtra("longitude",result.get(position).getLatLonPoint().getLongitude());
                intent.putExtra("latitude",result.get(position).getLatLonPoint().getLatitude());
                setResult(-1,intent);
                finish();
            }
        });
    }

    /**
     *设置地图样式
     */
    private void setupLocationStyle(){
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(1.0f);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * 在屏幕中心添加一个 Marker
     */
    private void addMarkerInScreenCenter() {
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        // Anchored at its middle so that the icon's center sits on the screen center.
        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
        //设置中心点偏移
        screenMarker.setPositionByPixels(screenPosition.x,screenPosition.y);
    }

    /**
     * 屏幕中心marker 跳动
     */
    private void startJumpAnimation() {

        if (screenMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = screenMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // The jump target is the point 125 dp above the marker on screen, converted back to
            // map coordinates.
            point.y -= DisplayUtil.dip2px(this,125);
            LatLng target = aMap.getProjection()
                    .fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            // The curve rises to 0.5 at mid-animation and falls back to 0. Input 0 gives 0, 0.25
            // gives 0.375, 0.5 gives 0.5, and 1 gives 0.5 − sqrt(0.5 × 0.5) = 0, so the pin climbs
            // halfway toward the target and lands where it started.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if(input <= 0.5) {
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f)*(1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();

        } else {
            // Reached when a camera move finishes before the map-loaded callback has added the
            // marker.
            Log.e("amap","screenMarker is null");
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Closes the picker without calling setResult, so the caller receives no location.
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * POI信息查询回调方法
     * @param poiResult 搜索结果
     * @param rCode 错误码，1000为没有错误
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == 1000){
            if (poiResult != null && poiResult.getQuery() != null){
                // A successful search replaces the previous results rather than appending to them.
                result.clear();
                result.addAll(poiResult.getPois());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * poi检索详情回调方法
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }
}
