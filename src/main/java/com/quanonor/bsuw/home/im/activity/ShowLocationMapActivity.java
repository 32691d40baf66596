/*
 * Shows a received location on an AMap map with its address and offers navigation there in an
 * external map app. Latitude, longitude and address arrive as extras, normally via
 * ShowLocationMapActivityStart. They are kept in fields that the marker, the info window and both
 * navigation links share. Once the map has loaded, a marker is placed at the point, and its info
 * window shows the address. The navigation button opens a two-entry dialog. Each entry checks by
 * package name that the app is installed, then either launches a route link to the point or shows
 * a toast.
 */
package com.quanonor.bsuw.home.im.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.dialog.CustomAlertDialog;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.util.CheckApkExist;

/**
 * 地图
 */
public class ShowLocationMapActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView, AMap.InfoWindowAdapter {

    private Button btnNavigation;

    // 地图控件
    private MapView mapView;
    // 地图对象
    private AMap aMap;

    private LatLng latLng;
    private Marker screenMarker;

    private TextView tvLocation;
    private TextView contentText;

    private TextView Title;

    /**
     * Destination coordinates; each defaults to 0 when its extra is missing.
     */
    private double dlat;
    private double dlng;
    /**
     * Replaced by the "address" extra in initData, which can be null.
     */
    private String address = "";

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_show_location_map;
    }

    @Override
    public void initView() {
        mapView = (MapView) $(R.id.map);
        tvLocation = (TextView) $(R.id.tv_location);
        btnNavigation = (Button) $(R.id.btn_navigation);
        Title = (TextView) $(R.id.title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Keys match those written by ShowLocationMapActivityStart.
        dlat = getIntent().getDoubleExtra("lat",0);
        dlng = getIntent().getDoubleExtra("lng",0);
        address = getIntent().getStringExtra("address");

        Title.setText("位置");

        latLng = new LatLng(dlat,dlng);

        // mapView.onCreate must get the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        init();
    }

    private void init() {
        // The camera is centred straight on the received point, unlike the picker screen, which
        // centres on the user's location.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));// 设置缩放级别
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // 在目标位置添加标记
                addMarkerInScreenCenter();
            }
        });

        tvLocation.setText(address);
        // The adapter is set here, before the marker is added, so its first showInfoWindow uses
        // the custom layout.
        aMap.setInfoWindowAdapter(this);
        btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog dialog = new CustomAlertDialog(ShowLocationMapActivity.this);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.addItem("高德地图", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        IntentGaoDe();
                    }
                });
                dialog.addItem("百度地图", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        IntentBaidu();
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * 在目标位置添加一个Marker
     */
    private void addMarkerInScreenCenter() {
        // Unlike the picker, the marker has a geographic position, so it moves with the map when
        // panned.
        screenMarker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
        screenMarker.showInfoWindow();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = LayoutInflater.from(this).inflate(
                R.layout.custom_map_info_window, null);
        contentText = (TextView) infoWindow.findViewById(R.id.tv_location_content);
        contentText.setText(address);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private void IntentGaoDe() {
        // The link below is built only when that package is installed; otherwise a toast is shown.
        boolean b = CheckApkExist.checkApkExist(this, "com.autonavi.minimap");
        if (b) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String dl = "dlat=" + dlat + "&";
            String dlo = "dlon=" + dlng + "&";
            // The address is percent-encoded so characters such as '&' or spaces cannot break the
            // query; "A&B" becomes "A%26B". Coordinates are written with Java's double formatting,
            // so 39.9 becomes "39.9".
            String dn = "dname=" + Uri.encode(address) + "&";
            intent.setData(Uri.parse("androidamap://route?sourceApplication=lanhai&" + dl + dlo + dn + "dev=0&t=0"));
            startActivity(intent);
        } else {
            Toast.makeText(this, "您还没有安装高德地图", Toast.LENGTH_SHORT).show();
        }
    }

    private void IntentBaidu() {
        boolean b = CheckApkExist.checkApkExist(this, "com.baidu.BaiduMap");
        if (b) {
            Intent intent = new Intent();
            // The whole "name:...|latlng:lat,lng" value is encoded as one parameter, so ':', '|'
            // and ',' become escapes.
            String dnameLatlng = "destination=" + Uri.encode("name:" + address + "|latlng:" + dlat + "," + dlng) + "&";
            // coord_type declares the coordinates as GCJ-02. No intent action is set here, unlike
            // the first link.
            intent.setData(Uri.parse("baidumap://map/direction?" + dnameLatlng + "coord_type=gcj02&mode=driving&src=com.quanonor.bsuw"));
            startActivity(intent);
        } else {
            Toast.makeText(this, "您还没有安装百度地图", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The presenter callbacks are not used by this screen.
     */
    @Override
    public void onLoadSuccess(Object result) {

    }

    @Override
    public void onLoadFail(String msg) {

    }

    /**
     * Writes the extras under the keys initData reads, then starts the screen from the given
     * context.
     */
    public static void ShowLocationMapActivityStart(Context mContext,double latitude,double longitude,String address){
        Intent intent = new Intent(mContext,ShowLocationMapActivity.class);
        intent.putExtra("lat",latitude);
        intent.putExtra("lng",longitude);
        intent.putExtra("address",address);
        mContext.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Each MapView lifecycle call mirrors the activity's own, so the map is released here.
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
