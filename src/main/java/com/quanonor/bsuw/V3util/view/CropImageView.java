package com.quanonor.bsuw.V3util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 显示图片并在中间画出裁剪框（矩形或圆形），把框内的图片裁剪保存为文件
 */
public class CropImageView extends AppCompatImageView {

    public enum Style {RECTANGLE, CIRCLE}

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }

    private Style mStyle = Style.RECTANGLE;
    /**
     * Default box size in pixels, used until a setter changes it.
     */
    private int mFocusWidth = 250;
    private int mFocusHeight = 250;
    private OnBitmapSaveCompleteListener mListener;
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mSaving;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        mMaskPaint.setColor(0xAF000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
    }

    public void setFocusStyle(Style style) {
        mStyle = style;
        invalidate();
    }

    public void setFocusWidth(int width) {
        mFocusWidth = width;
        invalidate();
    }

    public void setFocusHeight(int height) {
        mFocusHeight = height;
        invalidate();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        mListener = listener;
    }

    /** 裁剪框在视图中的位置 */
    private RectF focusRect() {
        // The box is capped to the view size and centred in it. Example: a 200 x 400 view with a
        // 250 x 250 box gives 200 x 250 centred at (100, 200). Before layout (size 0) the box's
        // own size is used.
        float w = Math.min(mFocusWidth, getWidth() > 0 ? getWidth() : mFocusWidth);
        float h = Math.min(mFocusHeight, getHeight() > 0 ? getHeight() : mFocusHeight);
        float cx = (getWidth() > 0 ? getWidth() : mFocusWidth) / 2f, cy = (getHeight() > 0 ? getHeight() : mFocusHeight) / 2f;
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF focus = focusRect();
        Path path = new Path();
        // The outer rectangle runs clockwise and the box counter-clockwise. Under the default
        // winding rule this leaves a hole, so the mask darkens only the area outside the box.
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mStyle == Style.CIRCLE) {
            path.addCircle(focus.centerX(), focus.centerY(), Math.min(focus.width(), focus.height()) / 2, Path.Direction.CCW);
        } else {
            path.addRect(focus, Path.Direction.CCW);
        }
        canvas.drawPath(path, mMaskPaint);
        // The white border is always a rectangle, even in circle style.
        canvas.drawRect(focus, mBorderPaint);
    }

    /** 当前显示的图片 */
    protected Bitmap getBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * 把裁剪框内的图片缩放到 expectWidth x expectHeight 后保存到 folder 下，完成后在主线程回调监听
     *
     * @return 没有可裁剪的图片或正在保存时返回 false
     */
    public boolean saveBitmapToFile(File folder, int expectWidth, int expectHeight, boolean isSaveRectangle) {
        Bitmap source = getBitmap();
        // Returns false without saving when there is no bitmap drawable, when a save is already
        // pending, or when a target size is not positive.
        if (source == null || mSaving || expectWidth <= 0 || expectHeight <= 0) {
            return false;
        }
        mSaving = true;
        // 框与图片的对应区域：按当前显示的变换把裁剪框映射回图片像素
        RectF focus = focusRect();
        // The image matrix applies inside the padding, so the box is moved into content
        // coordinates before inverting.
        focus.offset(-getPaddingLeft(), -getPaddingTop());
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapRect(focus);
        int bw = source.getWidth(), bh = source.getHeight();
        // The bitmap's pixel size can differ from the drawable's intrinsic size. For example, 1080
        // pixels with an intrinsic width of 540 gives sx = 2.
        float sx = (float) bw / getDrawable().getIntrinsicWidth(), sy = (float) bh / getDrawable().getIntrinsicHeight();
        Rect src = new Rect(Math.round(focus.left * sx), Math.round(focus.top * sy), Math.round(focus.right * sx), Math.round(focus.bottom * sy));
        Bitmap out = Bitmap.createBitmap(expectWidth, expectHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (mStyle == Style.CIRCLE && !isSaveRectangle) {
            Path clip = new Path();
            clip.addCircle(expectWidth / 2f, expectHeight / 2f, Math.min(expectWidth, expectHeight) / 2f, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        // The source region is stretched to expectWidth x expectHeight, so its aspect ratio
        // changes if the two differ.
        canvas.drawBitmap(source, src, new Rect(0, 0, expectWidth, expectHeight), null);
        // A circle clip is saved as PNG to keep its transparent corners; everything else is saved
        // as JPEG at quality 90.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + (mStyle == Style.CIRCLE && !isSaveRectangle ? ".png" : ".jpg"));
        boolean ok = false;
        folder.mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            ok = out.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean saved = ok;
        // 回调放到本次调用返回之后
        new Handler(Looper.getMainLooper()).post(() -> {
            mSaving = false;
            if (mListener != null) {
                if (saved) {
                    mListener.onBitmapSaveSuccess(file);
                } else {
                    mListener.onBitmapSaveError(file);
                }
            }
        });
        return true;
    }
}
