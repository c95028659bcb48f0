/*
 * Static helpers that share no state apart from a fixed table of rejected filename characters.
 * They cover angle conversion, clamping, density-based dp-to-pixel conversion and lenient integer
 * parsing. Bitmap helpers decode assets and files, either downsampling them or fitting them
 * centred into a fixed-size ARGB_8888 canvas, and can fill a bitmap with a repeating tile. The
 * file helpers save a PNG and add a MediaStore row for it, delete directory trees and look for a
 * named zip entry. deflate produces a zlib stream that inflateInto can unpack into a buffer sized
 * by the caller.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppUtils {
	/**
	 * Characters that isValidFilenameChar rejects; every other character, including control
	 * characters and spaces, is accepted.
	 */
	private static final char[] INVALID_FILENAME_CHARS = {'<', '>', ':', '*', '?', '"', '/', '\\', '|'};
	
	public static double radiansToDegrees(double radians) {
		// For example, Math.PI gives 180 and Math.PI / 2 gives 90.
		return radians * 180 / Math.PI;
	}
	
	/**
	 * The max test runs first, so when min > max every value above max returns max. A NaN input
	 * fails both tests and comes back unchanged. Example: (5, 0, 3) gives 3.
	 */
	public static double clampDouble(double a, double min, double max) {
		double res = a;
		if (a > max) res = max;
		else if (a < min) res = min;
		return res;
	}
	
	/**
	 * Takes whole degrees only. For example, 90 gives Math.PI / 2.
	 */
	public static double degreesToRadians(int degrees) {
		return degrees * Math.PI / 180;
	}
	
    public static float clampFloat(float a, float min, float max) {
        float res = a;
        if (a > max) res = max;
        else if (a < min) res = min;
        return res;
    }

	/**
	 * Scales by densityDpi / 160 without rounding. For example, at 480 dpi, 10 dp gives 30.0 px;
	 * dpToPixelsRounded gives the rounded form.
	 */
	public static float dpToPixels(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.densityDpi / 160.0f * dp;
	}
	
	public static int clampInt(int a, int min, int max) {
		int res = a;
		if (a > max) res = max;
		else if (a < min) res = min;
		return res;
	}
	
	/**
	 * Returns the default for null or for text Integer.parseInt rejects, which includes
	 * surrounding spaces and values outside the int range.
	 */
	public static int parseIntOrDefault(String value, int defaultValue) {
		int res = defaultValue;
		if (value != null) {
			try {
				res = Integer.parseInt(value);
			} catch (NumberFormatException ex) {
			}
		}
		return res;
	}
	
	/**
	 * Clamping applies only to a parsed value, so the default comes back unclamped even if it lies
	 * outside [min, max]. Example: "500" with range 0..255 gives 255.
	 */
	public static int parseIntClamped(String value, int defaultValue, int min, int max) {
		int res = defaultValue;
		if (value != null) {
			try {
				res = Integer.parseInt(value);
				if (res > max) res = max;
				else if (res < min) res = min;
			} catch (NumberFormatException ex) {
			}
		}
		return res;
	}
	
	public static Bitmap loadAssetBitmap(Context context, String path, int sampleSize) throws IOException {
		InputStream stream = context.getAssets().open(path);
		Bitmap res;
		// A sample size of 1 or less decodes at full resolution. Larger values make the decoder
		// return a smaller bitmap. The result is null when the stream cannot be decoded.
		if (sampleSize > 1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			res = BitmapFactory.decodeStream(stream, null, options);
		} else {
			res = BitmapFactory.decodeStream(stream);
		}
		stream.close();
		return res;
	}
	
	/**
	 * Returns a mutable destWidth by destHeight bitmap with the image centred in it. The result is
	 * null for a non-positive target size, a zero-sized image or a decode failure.
	 */
	public static Bitmap loadScaledBitmap(String imagePath, int destWidth, int destHeight) {
		if (destWidth < 1 || destHeight < 1) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels. The flag
		// must be cleared before the real decode below.
		BitmapFactory.decodeFile(imagePath, options);
		
		options.inJustDecodeBounds = false;
		Bitmap res = null;
		if (options.outWidth == destWidth && options.outHeight == destHeight) {
			res = BitmapFactory.decodeFile(imagePath);
			if (res != null) {
				res.setHasAlpha(true);
				// Copies to a mutable ARGB_8888 bitmap so that later drawing can use it.
				res = res.copy(Bitmap.Config.ARGB_8888, true);
			}
		} else if (options.outWidth >= destWidth || options.outHeight >= destHeight) {
			// The other side can still be zero here. That would make scale zero and 1/scale
			// infinite.
			if (options.outWidth == 0 || options.outHeight == 0) return null;
			float scale = Math.max(((float) options.outWidth) / destWidth, ((float) options.outHeight) / destHeight);
			// Floors the scale, at least 1, so the decoded bitmap is never smaller than the rect
			// it is drawn into. Example: a scale of 2.5 gives a sample size of 2, and the canvas
			// then shrinks the rest.
			options.inSampleSize = Math.max((int) Math.floor(scale), 1);
			float width = options.outWidth * (1.0f / scale);
			float height = (1.0f / scale) * options.outHeight;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			if (bitmap != null) {
				bitmap.setHasAlpha(true);		
				res = Bitmap.createBitmap(destWidth, destHeight, Config.ARGB_8888);
				Canvas canvas = new Canvas(res);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bitmap, null, new RectF((destWidth - width) * 0.5f, (destHeight - height) * 0.5f, (destWidth - width) * 0.5f + width, (destHeight - height) * 0.5f + height), paint);
				bitmap.recycle();
			}
		} else {
			// The image is smaller than the target on both sides, so it is drawn at natural size
			// and centred, with integer offsets. Example: 100x60 into 200x200 is drawn at (50,70).
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			if (bitmap != null) {
				bitmap.setHasAlpha(true);			
				res = Bitmap.createBitmap(destWidth, destHeight, Config.ARGB_8888);
				Canvas canvas = new Canvas(res);
				Paint paint = new Paint();
				canvas.drawBitmap(bitmap, (destWidth - bitmap.getWidth()) / 2, (destHeight - bitmap.getHeight()) / 2, paint);
				bitmap.recycle();
			}
		}
			
		return res;
	}

	public static String getPicturesDirectory() {
		String root = "";
		String state = Environment.getExternalStorageState();
		// Returns an empty path whenever external storage is not mounted, so callers must check
		// for it before building file paths.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			root = "";
		} else {
			root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		}
		return root;
	}

	public static boolean isValidFilenameChar(char c) {
		// Order does not matter; any match in the table rejects the character.
		for (int index = INVALID_FILENAME_CHARS.length - 1;index >= 0; index --) {
			if (c == INVALID_FILENAME_CHARS[index]) return false;
		}
		return true;
	}

	/**
	 * Returns true only when both the write and the MediaStore insert finish without an
	 * IOException. With overwrite false, an existing file is left alone and false is returned. PNG
	 * is lossless, so the quality value 100 has no effect.
	 */
	public static boolean saveBitmapAsPng(Context context, String fileName, Bitmap bitmap, boolean overwrite) {
		if (context == null || fileName == null || fileName.isEmpty()) {
			return false;
		}
		boolean issuccess = false;
		File file = new File(fileName);
		if (overwrite || !file.exists()) {
			FileOutputStream stream = null;
			try {
		        stream = new FileOutputStream(file);
		        bitmap.compress(CompressFormat.PNG, 100, stream);
		        stream.flush();
		        
		    	ContentValues values = new ContentValues();
		    	final ContentResolver contentResolver = context.getContentResolver();
		    	values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				values.put(MediaStore.Images.Media.TITLE, fileName);
				// The raw "_data" column points the MediaStore row at this file's absolute path.
				// The row's title is the fileName exactly as given.
				values.put("_data", file.getAbsolutePath());
				contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values);
		    	
		    	issuccess = true;
			} catch (IOException ex) {
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return issuccess;
	}

	/**
	 * Children are always deleted, and the target itself only when deleteThis is true. With
	 * deleteThis false, a directory is emptied but kept. A missing target returns true. The walk
	 * stops at the first failed deletion and returns false, leaving the remaining entries in
	 * place.
	 */
	public static boolean deleteRecursively(File target, boolean deleteThis) {
		boolean res = true;
		if (target.exists()) {
			if (target.isDirectory()) {
				String[] children = target.list();
				for (int i = 0; i < children.length; i++) {
					if (deleteRecursively(new File(target, children[i]), true) == false) {
						return false;
					}
				}
			}
			if (deleteThis) res = target.delete();
		}
		return res;
	}
	
	/**
	 * Needs a mutable destination. The tile repeats from the top-left corner and is drawn over the
	 * existing pixels. Returns false for a null or recycled destination, an undecodable file or an
	 * OutOfMemoryError.
	 */
	public static boolean fillWithTiledImage(String path, Bitmap destination) {
		boolean res = false;
		if (destination != null && !destination.isRecycled()) {
			try {
				final Bitmap tileBitmap = BitmapFactory.decodeFile(path);
				if (tileBitmap != null) {
					// Set before drawing, so an OutOfMemoryError thrown during drawing resets it
					// to false below.
					res = true;
					tileBitmap.setHasAlpha(true);			
					Canvas canvas = new Canvas(destination);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		            Shader shader = new BitmapShader(tileBitmap, TileMode.REPEAT, TileMode.REPEAT);
		            paint.setShader(shader);
		            canvas.drawPaint(paint);

					tileBitmap.recycle();
				}
			} catch (OutOfMemoryError e) {
				res = false;
			}
		}
		return res;
	}
	
	/**
	 * Reads entries in order and compares names exactly, so a directory prefix must match as well,
	 * and stops at the first match. Returns false for null or empty arguments, a missing or
	 * unreadable file, or a read error before any match.
	 */
	public static boolean zipContainsEntry(String zipFilePath, String fileName) {
		if (zipFilePath == null || fileName == null
				|| zipFilePath.isEmpty() || fileName.isEmpty()) {
			return false;
		}
		File file = new File(zipFilePath);
		if (file.isFile() && file.canRead()) {
			boolean res = false;
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(zipFilePath);
				ZipInputStream zipStream = null;
				try {
					zipStream = new ZipInputStream(inputStream);
					ZipEntry entry = null;
					while ((entry = zipStream.getNextEntry()) != null) {
						String entryFileName = entry.getName();
						if (fileName.equals(entryFileName)) {
							res = true;
							break;
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					if (zipStream != null) {
						try {
							zipStream.close();
						} catch (IOException e) {
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return res;
		} else {
			return false;
		}
	}
	
	/**
	 * The caller sizes output to the expected uncompressed length. A single inflate call fills as
	 * much of it as it can. True means only that no format error was raised; a short or truncated
	 * stream still returns true with output partly filled.
	 */
	public static boolean inflateInto(byte[] output, byte[] input) {
		if (input == null || output == null) return false;
		boolean res = false;
		Inflater inflater = new Inflater();
		inflater.setInput(input);
		try {
			inflater.inflate(output);
			res = true;
		} catch (DataFormatException ex) {
		}
		// Frees the native inflater state on both paths.
		inflater.end();
		return res;
	}
	
	/**
	 * Returns a zlib stream compressed at the fastest level through an 8 KiB buffer, or null for
	 * null input. The uncompressed length is not stored, so a caller of inflateInto must keep it
	 * separately.
	 */
	public static byte[] deflate(byte[] input) throws IOException {
		if (input == null) return null;
		Deflater deflater = new Deflater(Deflater.BEST_SPEED);
		
		final int kCompressionBufferSize = 8 * 1024;
		
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    DeflaterOutputStream compressor = new DeflaterOutputStream(outputStream, deflater, kCompressionBufferSize);
	    compressor.write(input);
	    // finish must run before end, because it flushes the last compressed block into
	    // outputStream; ending first would lose it.
	    compressor.finish();
	    deflater.end();
	    return outputStream.toByteArray();
	}

	public static int dpToPixelsRounded(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Example: at 420 dpi, 1 dp is 2.625 px, which rounds to 3.
		return Math.round(metrics.densityDpi / 160.0f * dp);
	}
	
	/**
	 * Decodes at full size when maxSize is below 1. Otherwise each side is divided by maxSize,
	 * rounded up, and the larger quotient becomes the sample size. Example: 3000x2000 with maxSize
	 * 1024 gives max(3, 2) = 3.
	 */
	public static Bitmap decodeSampledFile(String filePath, int maxSize) {
		if (maxSize < 1) {
			return BitmapFactory.decodeFile(filePath);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			int size = Math.max(
					imageWidth % maxSize == 0 ? imageWidth / maxSize : imageWidth / maxSize + 1,
					imageHeight % maxSize == 0 ? imageHeight / maxSize : imageHeight / maxSize + 1);
			options.inJustDecodeBounds = false;
			options.inSampleSize = size;
			return BitmapFactory.decodeFile(filePath, options);
		}
	}
}
