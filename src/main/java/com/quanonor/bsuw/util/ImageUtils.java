package com.quanonor.bsuw.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Caches in memory and on disk, decodes with an integer sample size fitted to the view, uses
	 * RGB_565 (no alpha, two bytes per pixel), honours EXIF orientation and shows morenjiazai
	 * while loading; no failure image is set.
	 */
	public static void LoadImage(ImageView imageView, String url) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.mipmap.morenjiazai)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();

		// The loader must be initialised before displayImage. The first call from any method here
		// does it with the view's context and later calls skip it, so a configuration set
		// elsewhere first stays in effect.
		if (!imageLoader.isInited()) {
			// init（上下文）初始化参数
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(imageView.getContext()));
		}

		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http") || url.startsWith("www")
					|| url.startsWith("https")) {
				imageLoader.displayImage(url, imageView, options);
			} else {
				imageLoader.displayImage("file://" + url, imageView, options);
			}

		} else {
			imageLoader.displayImage("file://" + url, imageView, options);

		}
	}

	/**
	 * Same flow as LoadImage, but with the square placeholder morenjiazai_square and ARGB_4444,
	 * which keeps an alpha channel.
	 */
	public static void LoadSquareImage(ImageView imageView, String url) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.mipmap.morenjiazai_square)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.resetViewBeforeLoading(true)
				.build();

		if (!imageLoader.isInited()) {
			// init（上下文）初始化参数
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(imageView.getContext()));
		}

		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http") || url.startsWith("www")
					|| url.startsWith("https")) {
				imageLoader.displayImage(url, imageView, options);
			} else {
				imageLoader.displayImage("file://" + url, imageView, options);
			}

		} else {
			imageLoader.displayImage("file://" + url, imageView, options);

		}
	}

	/**
	 * Same flow as LoadImage with no loading or failure image, so resetViewBeforeLoading leaves
	 * the view empty until the bitmap arrives.
	 */
	public static void LoadImageNone(ImageView imageView, String url) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();

		if (!imageLoader.isInited()) {
			// init（上下文）初始化参数
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(imageView.getContext()));
		}
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http") || url.startsWith("www")
					|| url.startsWith("https")) {
				imageLoader.displayImage(url, imageView, options);
			} else {
				imageLoader.displayImage("file://" + url, imageView, options);
			}

		} else {
			imageLoader.displayImage("file://" + url, imageView, options);

		}
	}

	/**
	 * Like LoadImage, plus user_default_head30 shown when the load fails, for example on an
	 * unreachable url or a missing local file.
	 */
	public static void LoadImageHead(ImageView imageView, String url) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.mipmap.morenjiazai)
				.showImageOnFail(R.mipmap.user_default_head30)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();

		if (!imageLoader.isInited()) {
			// init（上下文）初始化参数
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(imageView.getContext()));
		}
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http") || url.startsWith("www")
					|| url.startsWith("https")) {
				imageLoader.displayImage(url, imageView, options);
			} else {
				imageLoader.displayImage("file://" + url, imageView, options);
			}

		} else {
			imageLoader.displayImage("file://" + url, imageView, options);

		}
	}

	/**
	 * Like LoadImageHead, but falls back to block_default_head on failure.
	 */
	public static void LoadImageTeamHead(ImageView imageView, String url) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.mipmap.morenjiazai)
				.showImageOnFail(R.mipmap.block_default_head)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();

		if (!imageLoader.isInited()) {
			// init（上下文）初始化参数
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(imageView.getContext()));
		}
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http") || url.startsWith("www")
					|| url.startsWith("https")) {
				imageLoader.displayImage(url, imageView, options);
			} else {
				imageLoader.displayImage("file://" + url, imageView, options);
			}

		} else {
			imageLoader.displayImage("file://" + url, imageView, options);

		}
	}

	/**
	 * Cancels any display task still bound to this view, so an earlier, slower request cannot
	 * later overwrite it. It initialises the loader first because it may be the first call into
	 * the class.
	 */
	public static void ClearImage(ImageView image) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// init（上下文）初始化参数
			imageLoader.init(ImageLoaderConfiguration.createDefault(image
					.getContext()));
		}
		imageLoader.cancelDisplayTask(image);
	}

	public static final float MAX_IMAGE_RATIO = 5f;

	public static Bitmap decodeUriAsBitmap(Uri uri) {

		Bitmap bitmap = null;

		try {
			// Decodes at full size with no sampling, through the content resolver of
			// MyApplication.mContext. Returns null when the uri cannot be opened; decodeStream
			// also returns null for data it cannot decode.
			bitmap = BitmapFactory.decodeStream(MyApplication.mContext
					.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		return bitmap;
	}

	/**
	 * Returns the target path whether or not writing succeeded, so callers must check the file
	 * itself; quality is the JPEG quality, from 0 to 100.
	 */
	public static String compressImage(String filePath, String targetPath,
			int quality) {
		Bitmap bm = getSmallBitmap(filePath);// 获取一定尺寸的图片
		int degree = readPictureDegree(filePath);// 获取相片拍摄角度
		if (degree != 0) {// 旋转照片角度
			bm = rotateBitmap(bm, degree);
		}
		File outputFile = new File(targetPath);
		try {
			if (!outputFile.exists()) {
				outputFile.getParentFile().mkdirs();
			} else {
				outputFile.delete();
			}
			FileOutputStream out = new FileOutputStream(outputFile);
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			outputFile.delete();
		}
		return outputFile.getPath();
	}

	/**
	 * 根据路径获得图片信息并按比例压缩，返回bitmap
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// The first pass decodes only the header: it returns no bitmap but fills outWidth and
		// outHeight, which are then matched against a 480 by 800 bound.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 只解析图片边沿，获取宽高
		BitmapFactory.decodeFile(filePath, options);
		// 计算缩放比
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		// 完整解析图片返回bitmap
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 获取照片角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees; normal, flipped, transposed or
			// missing orientations, and read errors, all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转照片角度
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
		if (bitmap == null)
			return null;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postRotate(rotate);
		// createBitmap places the rotated result back at the origin, so 90 degrees on a 400x300
		// bitmap yields 300x400. Filtering smooths the resampling, and the source bitmap is left
		// as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	/**
	 * 计算缩放比
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeigth) {
		int width = options.outWidth;
		int heigth = options.outHeight;
		int inSampleSize = 1;
		// Only an image larger than the target in width or height is reduced. The smaller of the
		// two rounded ratios is used, so neither side ends up far below its target.
		if (width > reqWidth || heigth > reqHeigth) {
			int hSize = Math.round((float) heigth / (float) reqHeigth);
			int wSize = Math.round((float) width / (float) reqWidth);
			// For example, 1920x2560 against 480x800 gives wSize round(4.0)=4 and hSize
			// round(3.2)=3, so 3 is used. A 100x1000 image gives wSize 0, which BitmapFactory
			// treats like 1.
			inSampleSize = wSize < hSize ? wSize : hSize;
		}
		return inSampleSize;
	}
}
