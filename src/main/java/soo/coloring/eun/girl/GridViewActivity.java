/*
 * Shows a grid of small outline pictures for the user to pick one. The chosen picture's big
 * drawable id is returned as the activity result. Layout and cell size follow the screen width in
 * pixels. OutlineTable finds the pictures by reflection over drawable resource names, pairing each
 * big image with its small thumbnail. The adapter shows the thumbnail and stores the big id as the
 * cell's view id, which onClick then returns.
 */
package soo.coloring.eun.girl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class GridViewActivity extends Activity implements View.OnClickListener
{
	/**
	 * Raw display size in pixels, filled by readScreenSize before the layout is chosen.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * Width and height of a grid cell in pixels; the adapter adds 25 to the height.
	 */
	int itemSize;

	void readScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id is the big drawable id set in getView, so the caller receives a
		// resource id as the result code.
		setResult(v.getId());
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// layout 결정이 먼저

		readScreenSize();

		// Thresholds are checked in ascending order. For example, a width of 720 falls to the
		// under-800 case (cell 130), and 1080 selects the 1080 layout with cell 180.
		if (screenWidth <= 480)
		{
			setContentView(R.layout.gridview_list_);
			itemSize = 100;
		}	else if (screenWidth < 720)
		{
			setContentView(R.layout.gridview_list_);
			itemSize = 100;
		}
		else if (screenWidth < 800)
		{
			setContentView(R.layout.gridview_list_);
			itemSize = 130;
		}
		else if (screenWidth < 1080)
		{
			setContentView(R.layout.gridview_list_0800);
			itemSize = 140;
		}
		else if (screenWidth < 1440)
		{
			setContentView(R.layout.gridview_list_1080);
			itemSize = 180;
		}
		else
		{
			setContentView(R.layout.gridview_list_1440);
			itemSize = 240;
		}

		// Blurs whatever is behind this window.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		GridView gridview = (GridView) findViewById(R.id.start_new_grid);
		gridview.setAdapter(new OutlineAdapter(this));
	}

	/**
	 * Builds a fresh table on each call, repeating the reflection scan, and returns one big
	 * drawable id at random.
	 */
	public static int randomOutlineId() {
		OutlineTable table = new OutlineTable();
		return table.randomBigValue();
	}

	private static class OutlineTable {
		private Integer[] smallValues;

		private Integer[] bigValues;

		/**
		 * Pairs fields of R.drawable named "big<suffix>" and "small<suffix>" by suffix.
		 * TreeMap keeps suffixes sorted, so index i in both arrays names the same picture.
		 */
		OutlineTable() {
			// Maps from name suffix to resource id, one map per prefix.
			Map<String, Integer> smallLookup = new TreeMap<>();
			Map<String, Integer> bigLookup = new TreeMap<>();
			Field[] fields = R.drawable.class.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				String fieldName = fields[i].getName();
				try {
					// Both checks run, so a name matching either prefix is filed under that
					// prefix.
					if (fieldName.startsWith("big")) {
						bigLookup.put(fieldName.substring("big".length()),
								fields[i].getInt(null));
					}
					if (fieldName.startsWith("small")) {
						smallLookup.put(fieldName.substring("small".length()),
								fields[i].getInt(null));
					}
				} catch (IllegalAccessException e) { }
			}

			// keySet is a view of bigLookup, so retainAll also drops big entries with no small
			// partner. Only paired suffixes remain.
			Set<String> keySet = bigLookup.keySet();
			keySet.retainAll(smallLookup.keySet());
			// Arrays are sized after the intersection, so they have equal length with no gaps.
			bigValues = new Integer[keySet.size()];
			smallValues = new Integer[keySet.size()];
			int i = 0;
			for (String key : keySet) {
				bigValues[i] = bigLookup.get(key);
				smallValues[i] = smallLookup.get(key);
				i++;
			}
		}

		public Integer[] getSmallValues() {
			return smallValues;
		}

		public Integer[] getBigValues() {
			return bigValues;
		}

		public int randomBigValue() {
			Random r = new Random();
			// With no paired pictures the length is 0 and nextInt throws.
			return bigValues[r.nextInt(bigValues.length)];
		}
	}

	private class OutlineAdapter extends BaseAdapter {
		private Context context;
		private OutlineTable table;

		/**
		 * Builds its own table, so the grid order is the sorted suffix order.
		 */
		OutlineAdapter(Context c) {
			context = c;
			table = new OutlineTable();
		}

		@Override
		public int getCount() {
			// One cell per paired picture.
			return table.getSmallValues().length;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are unused; clicks go through the view id instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;

			if (convertView == null)
			{
				// Size, scale, padding and click listener are set only on new views. A recycled
				// view already has them.
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						itemSize, itemSize + 25));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
				imageView.setOnClickListener(GridViewActivity.this);
			} else {
				imageView = (ImageView) convertView;
			}

			// Image and id are set on every call, because a recycled view still carries the
			// previous position's values.
			imageView.setImageResource(table.getSmallValues()[position]);
			imageView.setId(table.getBigValues()[position]);
			return imageView;
		}

	}
}
