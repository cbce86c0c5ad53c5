/*
 * Builds test JPEGs with a grey quadrilateral on black, a coloured dot at each corner and one dot
 * where the diagonals cross. It then checks that LibImgFun.Transfer cuts the shape into an upright
 * rectangle with each mark at the right corner, both unrotated and after a 90-degree turn. A
 * second test checks that ImgFunInt finds no corners in an all-black image.
 */
package com.obrevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Polygon;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibImgFunTest {
	// TL, TR, BR, BL; the diagonals cross at (149, 139)
	private static final int[] QUAD = { 40, 30, 250, 60, 270, 260, 20, 240 };
	/**
	 * One colour per corner, in the same order as QUAD.
	 */
	private static final int[] MARKS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A ground with the quadrilateral q filled in. */
	public static int[] quad(int width, int height, int[] q, int fill, int ground) {
		Polygon shape = new Polygon(new int[] { q[0], q[2], q[4], q[6] }, new int[] { q[1], q[3], q[5], q[7] }, 4);
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// Each pixel is tested at its centre; index i is column i % width and row i / width.
			pixels[i] = shape.contains(i % width + 0.5, i / width + 0.5) ? fill : ground;
		}
		return pixels;
	}

	public static void write(File file, int[] pixels, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Even at quality 100, JPEG shifts colours slightly, which is why assertColor allows 60
		// per channel.
		Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	private static void dot(int[] pixels, int width, int x, int y, int r, int color) {
		for (int i = 0; i < pixels.length; i++) {
			// Only non-black pixels are painted, so the dots stay within the grey shape.
			if (Math.hypot(i % width - x, i / width - y) <= r && pixels[i] != Color.BLACK) {
				pixels[i] = color;
			}
		}
	}

	private static void assertColor(int expected, Bitmap page, int x, int y) {
		int p = page.getPixel(x, y);
		assertEquals(Color.red(expected), Color.red(p), 60);
		assertEquals(Color.green(expected), Color.green(p), 60);
		assertEquals(Color.blue(expected), Color.blue(p), 60);
	}

	@Test
	public void transferCutsTheQuadrilateralUpright() throws Exception {
		int[] pixels = quad(300, 300, QUAD, Color.GRAY, Color.BLACK);
		for (int i = 0; i < 4; i++) {
			dot(pixels, 300, QUAD[2 * i], QUAD[2 * i + 1], 16, MARKS[i]);
		}
		dot(pixels, 300, 149, 139, 8, Color.MAGENTA);
		File src = folder.newFile("src.jpg");
		write(src, pixels, 300, 300);
		File dst = new File(folder.getRoot(), "dst.jpg");

		LibImgFun.Transfer(src.getPath(), QUAD, dst.getPath(), 0);
		Bitmap page = BitmapFactory.decodeFile(dst.getPath());
		// the longer of the opposite sides: bottom 250.8, right 210.9
		assertEquals(251, page.getWidth());
		assertEquals(211, page.getHeight());
		// Each corner mark is checked 4 px in from the matching corner of the 251x211 result.
		assertColor(Color.RED, page, 4, 4);
		assertColor(Color.GREEN, page, 246, 4);
		assertColor(Color.BLUE, page, 246, 206);
		assertColor(Color.YELLOW, page, 4, 206);
		// a homography keeps the diagonals' crossing on the rectangle's centre
		assertColor(Color.MAGENTA, page, 125, 105);
		// A point between the centre and the top edge is plain grey.
		assertColor(Color.GRAY, page, 125, 30);

		// With 90, the result is turned a quarter turn clockwise to 211x251: red moves from
		// top-left to top-right, and yellow moves to top-left.
		LibImgFun.Transfer(src.getPath(), QUAD, dst.getPath(), 90);
		page = BitmapFactory.decodeFile(dst.getPath());
		assertEquals(211, page.getWidth());
		assertEquals(251, page.getHeight());
		assertColor(Color.RED, page, 206, 4);
		assertColor(Color.YELLOW, page, 4, 4);
		assertColor(Color.GRAY, page, 180, 125);
	}

	@Test
	public void blankImageHasNoCorners() throws Exception {
		File blank = folder.newFile("blank.jpg");
		write(blank, quad(320, 400, QUAD, Color.BLACK, Color.BLACK), 320, 400);
		// Fill and ground are both black, so there is no shape to find.
		assertNull(LibImgFun.ImgFunInt(blank.getPath()));
	}
}
