/*
 * Activities extending this class share two static size fields, which each onCreate overwrites
 * with the default display's dimensions. They also get a depth-first search that appends each
 * OldColorButton under the window's decor view to a list supplied by the caller.
 */
package soo.coloring.eun.girl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.List;

/**
 * Records the display size on creation and collects the OldColorButton
 * views of the window.
 */
public class ScreenAwareActivity extends Activity {
	/**
	 * Static, so every subclass instance sees the size recorded by the most recent onCreate.
	 */
	protected static int screenHeight;
	protected static int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display d = this.getWindowManager().getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
	}

	/**
	 * Collect OldColorButton instances found under the given parent, recursively.
	 */
	protected void collectColorButtons(ViewGroup parent, List<OldColorButton> list) {
		// Children are visited in layout order, and a group's descendants are added before any
		// later sibling; the list is appended to, never cleared.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				collectColorButtons((ViewGroup) child, list);
			}
			if (child instanceof OldColorButton) {
				list.add((OldColorButton) child);
			}
		}
	}

	protected void collectColorButtons(List<OldColorButton> list) {
		Window window = getWindow();
		// Starts the search at the decor view, so it covers the whole window and not only the
		// content view.
		collectColorButtons((ViewGroup) window.getDecorView(), list);
	}
}
