// Stand-in for the AMap 3D map SDK (its served build needs a native renderer): written from the app's calls.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
