// Stand-in for the AMap 3D map SDK (its served build needs a native renderer): written from the app's calls.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private LatLng position;
    private Point pixel;
    private Animation animation;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.position;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    // A marker set by pixels stays at that screen point while the map moves under it.
    public LatLng getPosition() {
        return pixel != null ? map.getProjection().fromScreenLocation(pixel) : position;
    }

    public void setPositionByPixels(int x, int y) {
        pixel = new Point(x, y);
        map.markersChanged();
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    // Nothing is rendered over time here: the marker goes straight to where the animation ends.
    public boolean startAnimation() {
        if (!(animation instanceof TranslateAnimation)) return false;
        LatLng target = ((TranslateAnimation) animation).getTarget();
        float f = animation.endFraction();
        if (pixel != null) {
            Point to = map.getProjection().toScreenLocation(target);
            pixel = new Point(Math.round(pixel.x + (to.x - pixel.x) * f), Math.round(pixel.y + (to.y - pixel.y) * f));
        } else if (position != null) {
            position = new LatLng(position.latitude + (target.latitude - position.latitude) * f,
                    position.longitude + (target.longitude - position.longitude) * f);
        }
        map.markersChanged();
        return true;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
