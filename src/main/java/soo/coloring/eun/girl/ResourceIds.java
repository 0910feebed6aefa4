package soo.coloring.eun.girl;

/**
 * Resource ids looked up by name or handed to obtainStyledAttributes.
 */
public final class ResourceIds {

	public static final class StyleIds {
		/** The ColorButton styleable; index 0 is the button's colour. */
		public static final int[] ColorButton = R.styleable.ColorButton;
	}

	/**
	 * The outline pictures: big&lt;suffix&gt; is a picture to colour and small&lt;suffix&gt; its
	 * thumbnail. GridViewActivity pairs them by suffix.
	 */
	public static final class SizeIds {
		public static final int big01 = R.drawable.big01;
		public static final int small01 = R.drawable.small01;
		public static final int big02 = R.drawable.big02;
		public static final int small02 = R.drawable.small02;
		public static final int big03 = R.drawable.big03;
		public static final int small03 = R.drawable.small03;
		public static final int big04 = R.drawable.big04;
		public static final int small04 = R.drawable.small04;
	}
}
