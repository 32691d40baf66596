// Stand-in for lixs charts' RadarChartView (not served): written from the app's calls.
// Draws a radar (spider) chart: a polygon web with one axis per value, the values' polygon and labels.
package com.lixs.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RadarChartView extends View {
    private final Paint web = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint area = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Float> datas = new ArrayList<>();
    private List<String> descriptions = new ArrayList<>();
    private int polygonNumbers = 5;

    public RadarChartView(Context context) {
        this(context, null);
    }

    public RadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web.setStyle(Paint.Style.STROKE);
        web.setColor(Color.LTGRAY);
        area.setColor(0x803F8FFF);
        label.setColor(Color.DKGRAY);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDatas(List<Float> datas) {
        this.datas = datas == null ? new ArrayList<Float>() : new ArrayList<>(datas);
        invalidate();
    }

    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions == null ? new ArrayList<String>() : new ArrayList<>(descriptions);
        invalidate();
    }

    public void setPolygonNumbers(int polygonNumbers) {
        this.polygonNumbers = Math.max(1, polygonNumbers);
        invalidate();
    }

    public void setCanClickAnimation(boolean canClickAnimation) {
        if (canClickAnimation) setOnClickListener(v -> animate().rotationBy(360f / Math.max(3, datas.size())).setDuration(300));
        else {
            setOnClickListener(null);
            setClickable(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = datas.size();
        if (n < 3) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - label.getTextSize() * 2;
        float max = 0;
        for (Float d : datas) max = Math.max(max, d == null ? 0 : d);
        for (int ring = 1; ring <= polygonNumbers; ring++) canvas.drawPath(polygon(n, cx, cy, radius * ring / polygonNumbers, null, 0), web);
        for (int i = 0; i < n; i++) {
            double a = angle(i, n);
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), web);
            if (i < descriptions.size()) {
                float r = radius + label.getTextSize();
                canvas.drawText(descriptions.get(i), cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)) + label.getTextSize() / 3, label);
            }
        }
        if (max > 0) canvas.drawPath(polygon(n, cx, cy, radius, datas, max), area);
    }

    private static double angle(int i, int n) {
        return -Math.PI / 2 + 2 * Math.PI * i / n;
    }

    private static Path polygon(int n, float cx, float cy, float radius, List<Float> values, float max) {
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            float r = values == null ? radius : radius * (values.get(i) == null ? 0 : values.get(i)) / max;
            float x = cx + (float) (r * Math.cos(angle(i, n))), y = cy + (float) (r * Math.sin(angle(i, n)));
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
