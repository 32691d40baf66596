// Stand-in for the AMap 3D map SDK (its served build needs a native renderer): written from the app's calls.
// Draws the markers' icons over a plain ground and hosts the info window above its marker.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private View infoWindow;
    private Marker infoMarker;
    private boolean loadPosted;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.zoom")) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("amap.lat"),
                    savedInstanceState.getDouble("amap.lng")), savedInstanceState.getFloat("amap.zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("amap.lat", map.target.latitude);
        outState.putDouble("amap.lng", map.target.longitude);
        outState.putFloat("amap.zoom", map.zoom);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        setInfoWindow(null, null);
        map.markers.clear();
    }

    void setInfoWindow(View window, Marker marker) {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = window;
        infoMarker = marker;
        if (window == null) return;
        if (window.getParent() instanceof ViewGroup) ((ViewGroup) window.getParent()).removeView(window);
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loadPosted && w > 0 && h > 0) {
            loadPosted = true;
            post(map::onLoaded);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow == null || infoMarker == null || infoMarker.getPosition() == null) return;
        Point p = map.getProjection().toScreenLocation(infoMarker.getPosition());
        Drawable icon = icon(infoMarker.getOptions());
        int above = icon == null ? 0 : Math.round(icon.getIntrinsicHeight() * infoMarker.getOptions().getAnchorV());
        int w = infoWindow.getMeasuredWidth(), h = infoWindow.getMeasuredHeight();
        infoWindow.layout(p.x - w / 2, p.y - above - h, p.x - w / 2 + w, p.y - above);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            Drawable icon = icon(marker.getOptions());
            if (icon == null || marker.getPosition() == null) continue;
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
            int x = Math.round(p.x - w * marker.getOptions().getAnchorU()), y = Math.round(p.y - h * marker.getOptions().getAnchorV());
            icon.setBounds(x, y, x + w, y + h);
            icon.draw(canvas);
        }
    }

    private Drawable icon(MarkerOptions options) {
        if (options.getIcon() == null) return null;
        try {
            return getContext().getDrawable(options.getIcon().getResId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
