/*
 * Unit tests of FloodFill.fill on masks drawn as text rows. They check that the fill keeps to
 * 4-connected pixels and the buffer edges, leaves other regions unvisited, does nothing on outline
 * or out-of-range seeds, and covers a 1500 × 1500 winding region.
 */
package soo.coloring.eun.girl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class FloodFillTest {

	/** '#' is outline (0), '.' paintable (1). */
	private static byte[] mask(String... rows) {
		byte[] mask = new byte[rows.length * rows[0].length()];
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				mask[y * rows[y].length() + x] = (byte) (rows[y].charAt(x) == '#' ? 0 : 1);
		return mask;
	}

	/**
	 * Renders the buffer as text, 'o' for colour 7 and '/' after each row, so a whole result
	 * compares as one string.
	 */
	private static String paint(int[] pixels, int width) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < pixels.length; i++) {
			out.append(pixels[i] == 7 ? 'o' : '.');
			if (i % width == width - 1) out.append('/');
		}
		return out.toString();
	}

	@Test
	public void fillsTheFourConnectedRegionUpToItsBordersAndTheEdges() {
		byte[] visited = mask(
				"..#...",
				"..#.#.",
				"###.#.",
				"....##",
				"#.#...");
		int[] pixels = new int[30];
		// Seeds the fill at (3, 0) on a 6 × 5 grid.
		FloodFill.fill(3, 0, 6, 5, visited, pixels, 7);
		// Diagonal neighbours do not join regions; the region reaches the top and right edges.
		assertEquals("...ooo/...o.o/...o.o/oooo../.o.ooo/", paint(pixels, 6));
		assertEquals(0, visited[3]);
		assertEquals(1, visited[0]);  // the other regions stay unvisited
	}

	@Test
	public void doesNothingOnTheOutlineOrOutside() {
		byte[] visited = mask("#.", "..");
		int[] pixels = new int[4];
		// Tries seeds on the outline, at x equal to width and at negative y.
		FloodFill.fill(0, 0, 2, 2, visited, pixels, 7);
		FloodFill.fill(2, 0, 2, 2, visited, pixels, 7);
		FloodFill.fill(0, -1, 2, 2, visited, pixels, 7);
		assertArrayEquals(new int[4], pixels);
		assertArrayEquals(mask("#.", ".."), visited);
	}

	@Test
	public void fillsACanvasOfMillionsOfPixelsWithoutRecursion() {
		int width = 1500, height = 1500;
		byte[] visited = new byte[width * height];
		Arrays.fill(visited, (byte) 1);
		// A comb of walls with gaps at alternate ends makes one long winding region.
		for (int x = 1; x < width; x += 2)
			for (int y = 0; y < height - 1; y++)
				visited[(x % 4 == 1 ? y : y + 1) * width + x] = 0;
		int[] pixels = new int[width * height];
		FloodFill.fill(0, 0, width, height, visited, pixels, 7);
		// Walls at x % 4 == 1 leave a gap in the bottom row and walls at x % 4 == 3 leave a gap in
		// the top row, so the last row's second-last pixel is reached only along the whole
		// serpentine path.
		assertEquals(7, pixels[height * width - 2]);
		// (1, height - 1) is the bottom gap in the first wall.
		assertEquals(7, pixels[(height - 1) * width + 1]);
	}
}
