package soo.coloring.eun.girl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Vector;

/**
 * Offers the colours of old_color_list with the given colour marked selected. A tap reports that
 * colour and closes the dialog; cancelling reports onCancel.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	public interface OnColorChangedListener {
		void onColorChanged(ColorPickerDialog dialog, int color);

		void onCancel(ColorPickerDialog dialog);
	}

	private final OnColorChangedListener listener;

	/** context is the activity that opens the dialog; it collects the dialog's colour buttons. */
	public ColorPickerDialog(Context context, int color, OnColorChangedListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.old_color_list);

		Vector<OldColorButton> buttons = new Vector<OldColorButton>();
		((ScreenAwareActivity) context).collectColorButtons((ViewGroup) getWindow().getDecorView(), buttons);
		for (OldColorButton button : buttons) {
			button.setSelected(button.getColor() == color);
			button.setOnClickListener(this);
		}
		setOnCancelListener(dialog -> this.listener.onCancel(this));
	}

	@Override
	public void onClick(View view) {
		listener.onColorChanged(this, ((OldColorButton) view).getColor());
		dismiss();
	}
}
