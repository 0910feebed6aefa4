package soo.coloring.eun.girl;

import java.util.Arrays;

/**
 * Scanline flood fill over a pixel buffer, with an explicit stack instead of recursion.
 */
final class FloodFill {

	private FloodFill() {
	}

	/**
	 * Paints the 4-connected region of paintable pixels (visited == 1) holding (x, y) with color,
	 * clearing visited as it goes. Nothing happens when (x, y) is outside or on the outline (0).
	 */
	static void fill(int x, int y, int width, int height, byte[] visited, int[] pixels, int color) {
		if (x < 0 || y < 0 || x >= width || y >= height || visited[y * width + x] == 0) {
			return;
		}
		int[] stack = new int[64];
		int top = 0;
		stack[top++] = y * width + x;
		while (top > 0) {
			int seed = stack[--top];
			if (visited[seed] == 0) {
				continue;
			}
			int row = seed / width * width;
			int left = seed;
			while (left > row && visited[left - 1] != 0) {
				left--;
			}
			int right = seed;
			while (right < row + width - 1 && visited[right + 1] != 0) {
				right++;
			}
			boolean aboveOpen = false, belowOpen = false;
			for (int p = left; p <= right; p++) {
				pixels[p] = color;
				visited[p] = 0;
				// One seed for each run of paintable pixels in the rows above and below.
				if (row > 0) {
					boolean open = visited[p - width] != 0;
					if (open && !aboveOpen) {
						if (top == stack.length) stack = Arrays.copyOf(stack, top * 2);
						stack[top++] = p - width;
					}
					aboveOpen = open;
				}
				if (row + width < width * height) {
					boolean open = visited[p + width] != 0;
					if (open && !belowOpen) {
						if (top == stack.length) stack = Arrays.copyOf(stack, top * 2);
						stack[top++] = p + width;
					}
					belowOpen = open;
				}
			}
		}
	}
}
