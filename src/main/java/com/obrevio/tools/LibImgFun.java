package com.obrevio.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The crop's image logic. Corners travel as eight ints, the x,y of top-left, top-right,
 * bottom-right and bottom-left in that order.
 */
public class LibImgFun {

	/**
	 * Finds the page on the edge image at path, where bright pixels are edges. Among the bright
	 * pixels the top-left corner has the smallest x+y, the bottom-right the largest x+y, the
	 * top-right the largest x-y and the bottom-left the smallest x-y, so an outline and a filled
	 * page give the same corners. Returns null when no pixel is bright.
	 */
	public static int[] ImgFunInt(String path) {
		Bitmap edges = BitmapFactory.decodeFile(path);
		int width = edges.getWidth();
		int height = edges.getHeight();
		int[] pixels = new int[width * height];
		edges.getPixels(pixels, 0, width, 0, 0, width, height);
		edges.recycle();
		int[] corners = null;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = pixels[y * width + x];
				// Luminance times 1000; bright means at least half of full white.
				if (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 127500) {
					continue;
				}
				if (corners == null) {
					corners = new int[] { x, y, x, y, x, y, x, y };
				}
				if (x + y < corners[0] + corners[1]) {
					corners[0] = x;
					corners[1] = y;
				}
				if (x - y > corners[2] - corners[3]) {
					corners[2] = x;
					corners[3] = y;
				}
				if (x + y > corners[4] + corners[5]) {
					corners[4] = x;
					corners[5] = y;
				}
				if (x - y < corners[6] - corners[7]) {
					corners[6] = x;
					corners[7] = y;
				}
			}
		}
		return corners;
	}

	/**
	 * Maps the quadrilateral given by corners on the image at srcPath onto an upright rectangle,
	 * turns it clockwise by degree (0, 90, 180 or 270) and writes it to dstPath as a JPEG. The
	 * rectangle's size is pageSize(corners).
	 */
	public static void Transfer(String srcPath, int[] corners, String dstPath, int degree) {
		Bitmap src = BitmapFactory.decodeFile(srcPath);
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int[] srcPixels = new int[srcWidth * srcHeight];
		src.getPixels(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
		src.recycle();

		int[] size = pageSize(corners);
		int width = size[0];
		int height = size[1];
		double[] m = squareToQuad(corners);
		int[] pixels = new int[width * height];
		for (int v = 0; v < height; v++) {
			for (int u = 0; u < width; u++) {
				// Pixel centres: the rectangle's (u+0.5, v+0.5) goes to the unit square, then
				// through the homography to the source, whose pixel centres sit at +0.5 too.
				double s = (u + 0.5) / width;
				double t = (v + 0.5) / height;
				double z = m[6] * s + m[7] * t + 1;
				double x = (m[0] * s + m[1] * t + m[2]) / z - 0.5;
				double y = (m[3] * s + m[4] * t + m[5]) / z - 0.5;
				pixels[v * width + u] = sample(srcPixels, srcWidth, srcHeight, x, y);
			}
		}

		if (degree == 90 || degree == 270) {
			pixels = turn(pixels, width, height, degree);
			int w = width;
			width = height;
			height = w;
		} else if (degree == 180) {
			pixels = turn(pixels, width, height, degree);
		}
		Bitmap page = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(dstPath));
			page.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		page.recycle();
	}

	/**
	 * [width, height] of the upright page cut from corners: the longer of the top and bottom
	 * sides, and the longer of the left and right sides, at least 1.
	 */
	static int[] pageSize(int[] c) {
		double top = Math.hypot(c[2] - c[0], c[3] - c[1]);
		double bottom = Math.hypot(c[4] - c[6], c[5] - c[7]);
		double left = Math.hypot(c[6] - c[0], c[7] - c[1]);
		double right = Math.hypot(c[4] - c[2], c[5] - c[3]);
		return new int[] { Math.max(1, (int) Math.round(Math.max(top, bottom))),
				Math.max(1, (int) Math.round(Math.max(left, right))) };
	}

	/**
	 * Solves the homography that takes the unit square's (0,0), (1,0), (1,1), (0,1) to the four
	 * corners: x = (a*s + b*t + c) / (g*s + h*t + 1), y = (d*s + e*t + f) / (g*s + h*t + 1).
	 * Returns {a, b, c, d, e, f, g, h}; a parallelogram gives g = h = 0.
	 */
	private static double[] squareToQuad(int[] c) {
		double x0 = c[0], y0 = c[1], x1 = c[2], y1 = c[3];
		double x2 = c[4], y2 = c[5], x3 = c[6], y3 = c[7];
		double sx = x0 - x1 + x2 - x3;
		double sy = y0 - y1 + y2 - y3;
		double dx1 = x1 - x2, dx2 = x3 - x2;
		double dy1 = y1 - y2, dy2 = y3 - y2;
		double det = dx1 * dy2 - dx2 * dy1;
		double g = (sx * dy2 - dx2 * sy) / det;
		double h = (dx1 * sy - sx * dy1) / det;
		return new double[] { x1 - x0 + g * x1, x3 - x0 + h * x3, x0,
				y1 - y0 + g * y1, y3 - y0 + h * y3, y0, g, h };
	}

	/** Bilinear sample at (x, y), clamped to the image. */
	private static int sample(int[] pixels, int width, int height, double x, double y) {
		x = Math.max(0, Math.min(width - 1, x));
		y = Math.max(0, Math.min(height - 1, y));
		int x0 = (int) x;
		int y0 = (int) y;
		int x1 = Math.min(x0 + 1, width - 1);
		int y1 = Math.min(y0 + 1, height - 1);
		double fx = x - x0;
		double fy = y - y0;
		int p00 = pixels[y0 * width + x0];
		int p10 = pixels[y0 * width + x1];
		int p01 = pixels[y1 * width + x0];
		int p11 = pixels[y1 * width + x1];
		int argb = 0xff000000;
		for (int shift = 0; shift <= 16; shift += 8) {
			double top = ((p00 >> shift) & 0xff) * (1 - fx) + ((p10 >> shift) & 0xff) * fx;
			double bottom = ((p01 >> shift) & 0xff) * (1 - fx) + ((p11 >> shift) & 0xff) * fx;
			argb |= ((int) Math.round(top * (1 - fy) + bottom * fy)) << shift;
		}
		return argb;
	}

	/**
	 * Turns a width x height pixel array clockwise by 90, 180 or 270 degrees; after 90 or 270
	 * the array is height wide.
	 */
	private static int[] turn(int[] pixels, int width, int height, int degree) {
		int[] turned = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = pixels[y * width + x];
				if (degree == 90) {
					turned[x * height + (height - 1 - y)] = p;
				} else if (degree == 180) {
					turned[(height - 1 - y) * width + (width - 1 - x)] = p;
				} else {
					turned[(width - 1 - x) * height + y] = p;
				}
			}
		}
		return turned;
	}
}
