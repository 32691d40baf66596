// Stand-in for the AMap 3D map SDK (its served build needs a native renderer): written from the app's calls.
// Web Mercator with 256-dp tiles, the camera target at the centre of the MapView.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    private double worldSize() {
        return 256 * map.view.getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
    }

    private static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    private static double worldY(double lat, double size) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    /**
     * Unlike AMap, this ignores the camera's bearing and tilt, so it matches only an unrotated,
     * flat map.
     */
    public Point toScreenLocation(LatLng latLng) {
        double size = worldSize();
        double x = worldX(latLng.longitude, size) - worldX(map.target.longitude, size) + map.view.getWidth() / 2.0;
        double y = worldY(latLng.latitude, size) - worldY(map.target.latitude, size) + map.view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double x = point.x - map.view.getWidth() / 2.0 + worldX(map.target.longitude, size);
        double y = point.y - map.view.getHeight() / 2.0 + worldY(map.target.latitude, size);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }
}
