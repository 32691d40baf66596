// Stand-in for the AMap 3D map SDK (its served build needs a native renderer): written from the app's calls.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int type = 4;

    // 0 only shows the location; the other types also move the camera to it.
    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public int getMyLocationType() {
        return type;
    }
}
