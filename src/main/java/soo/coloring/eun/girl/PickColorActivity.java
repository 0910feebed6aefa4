/*
 * Shows a list of color swatch buttons in a window that blurs what is behind it. A tap on a swatch
 * ends the activity, returning that swatch's color as the result code.
 */
package soo.coloring.eun.girl;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.Vector;

public class PickColorActivity extends ScreenAwareActivity implements View.OnClickListener {

  @Override
  public void onClick(View v) {
    // Clicks on anything other than a swatch are ignored.
    if (v instanceof OldColorButton) {
      // The color integer itself is the result code.
      setResult(((OldColorButton) v).getColor());
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	  getWindow().setFlags(
			  WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
			  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    setContentView(R.layout.old_color_list);

    Vector<OldColorButton> children = new Vector<OldColorButton>();
    // Gathers the layout's swatch buttons so each can get this activity as its click listener.
    collectColorButtons(children);
    for (int i = 0; i < children.size(); i++) {
      children.elementAt(i).setOnClickListener(this);
    }
  }
}
