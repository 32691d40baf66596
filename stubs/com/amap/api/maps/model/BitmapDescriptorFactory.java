// Stand-in for the AMap 3D map SDK (its served build needs a native renderer): written from the app's calls.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
