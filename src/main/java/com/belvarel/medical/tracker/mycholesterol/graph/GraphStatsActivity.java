/*
 * Shows cholesterol progress. onCreate loads every CHOLESTEROL_TRACKER row by date into
 * TrackerBeans, puts a GraphView of that list in the graph frame, then writes the four database
 * averages, rounded and colored, into their text views. GraphView fixes its vertical scale once
 * from the largest value, and onDraw draws grid, legend and one line per series, placing each
 * reading by its time between the first and last date. SERIES_COLORS, the legend and value() share
 * the order total, LDL, HDL, triglycerides.
 */
package com.belvarel.medical.tracker.mycholesterol.graph;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mycholesterol.bean.TrackerBean;
import com.belvarel.medical.tracker.mycholesterol.home.ColorSettings;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Cholesterol progress: a line graph of every reading (total, LDL, HDL and triglycerides) over
 * time, and the average of each value over all readings.
 */
public class GraphStatsActivity extends BaseActivity {

	/**
	 * Series colors, in the order total, LDL, HDL, triglycerides.
	 */
	static final int[] SERIES_COLORS = { Color.parseColor("#FFFF00"), Color.parseColor("#FF9933"),
			Color.parseColor("#99FF33"), Color.parseColor("#7DD1E6") };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatTracker.track_task(this, R.string.track_cholesterol, R.string.track_progress_task);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycholesterol_graphstats);

		ArrayList<TrackerBean> trackerBeanList = new ArrayList<TrackerBean>();
		// Date order matters: onDraw takes the first and last beans as the ends of the time axis
		// and joins readings in list order.
		Cursor cursor = Constants.getDBConnection(this).select("SELECT * FROM CHOLESTEROL_TRACKER ORDER BY DATE");
		while (cursor.moveToNext()) {
			trackerBeanList.add(new TrackerBean(cursor.getInt(cursor.getColumnIndex("ID")),
					cursor.getInt(cursor.getColumnIndex("TOTAL")), cursor.getInt(cursor.getColumnIndex("LDL")),
					cursor.getInt(cursor.getColumnIndex("HDL")), cursor.getInt(cursor.getColumnIndex("TRI")),
					cursor.getString(cursor.getColumnIndex("COMMENTS")),
					DateConversion.convertStringToCalendar(cursor.getString(cursor.getColumnIndex("DATE")), "yyyy-MM-dd")));
		}
		cursor.close();
		((FrameLayout) findViewById(R.id.graphLayout)).addView(new GraphView(this, trackerBeanList));

		// With no readings AVG gives NULL, which getInt reads as 0.
		Cursor avg = Constants.getDBConnection(this).select("SELECT AVG(TOTAL),AVG(LDL),AVG(HDL),AVG(TRI) FROM CHOLESTEROL_TRACKER");
		int[] ids = { R.id.avgTotal, R.id.avgLDL, R.id.avgHDL, R.id.avgTRI };
		if (avg.moveToNext()) {
			for (int i = 0; i < ids.length; i++) {
				// AVG gives a fraction, so it is rounded half up: an average of 187.5 shows as
				// 188.
				int value = (int) Math.round(avg.getDouble(i));
				TextView text = (TextView) findViewById(ids[i]);
				text.setText(Integer.toString(value));
				// i + 1 numbers the series from 1 for the color lookup, in the same order as the
				// ids array.
				text.setTextColor(ColorSettings.setColorForDarkBg(value, i + 1));
			}
		}
		avg.close();
	}

	/**
	 * Draws one line per value, readings placed by date from the first to the last reading, with
	 * value grid lines on the left and a legend at the top.
	 */
	static class GraphView extends View {
		private static final int LEFT = 40, RIGHT = 10, TOP = 30, BOTTOM = 10;
		private final ArrayList<TrackerBean> trackerBeanList;
		private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint gridPaint = new Paint();
		private final String[] legend;
		/**
		 * Starting at 100 keeps the scale at least 150 high, even with low readings or none.
		 */
		private int maxValue = 100;

		GraphView(Context context, ArrayList<TrackerBean> trackerBeanList) {
			super(context);
			this.trackerBeanList = trackerBeanList;
			linePaint.setStrokeWidth(3f);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(Constants.convertPXToDIP(10, context));
			gridPaint.setColor(Color.parseColor("#3C3C3C"));
			legend = new String[] { context.getString(R.string.cholesterol_total), context.getString(R.string.cholesterol_ldl),
					context.getString(R.string.cholesterol_hdl), context.getString(R.string.cholesterol_triglycerides) };
			// The largest of all four values over every reading sets the scale: the rounding below
			// turns 240 into (4 + 1) * 50 = 250 and an exact 250 into 300.
			for (TrackerBean bean : trackerBeanList) {
				maxValue = Math.max(maxValue, Math.max(Math.max(bean.getTotalValue(), bean.getLdlValue()),
						Math.max(bean.getHdlValue(), bean.getTriValue())));
			}
			// Round the top of the scale up to the next 50.
			maxValue = (maxValue / 50 + 1) * 50;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float width = getWidth() - LEFT - RIGHT, height = getHeight() - TOP - BOTTOM;
			// maxValue is a multiple of 50, so the top grid line lands exactly at TOP.
			for (int v = 0; v <= maxValue; v += 50) {
				float y = y(v, height);
				canvas.drawLine(LEFT, y, getWidth(), y, gridPaint);
				canvas.drawText(Integer.toString(v), 2, y + 4, textPaint);
			}
			float legendX = LEFT;
			for (int s = 0; s < legend.length; s++) {
				linePaint.setColor(SERIES_COLORS[s]);
				canvas.drawRect(legendX, 8, legendX + 12, 20, linePaint);
				canvas.drawText(legend[s], legendX + 16, 19, textPaint);
				// Each entry moves on by swatch, gap, measured text width and 12 px, so entries
				// never overlap, however long the strings are.
				legendX += 16 + textPaint.measureText(legend[s]) + 12;
			}
			// With no readings only grid and legend are drawn; the axis math below needs a first
			// and a last bean.
			if (trackerBeanList.isEmpty()) {
				return;
			}
			long start = trackerBeanList.get(0).getDate().getTimeInMillis();
			// span is 0 with a single reading or when all readings share a date.
			long span = trackerBeanList.get(trackerBeanList.size() - 1).getDate().getTimeInMillis() - start;
			for (int s = 0; s < legend.length; s++) {
				linePaint.setColor(SERIES_COLORS[s]);
				float lastX = 0, lastY = 0;
				for (int i = 0; i < trackerBeanList.size(); i++) {
					TrackerBean bean = trackerBeanList.get(i);
					Calendar date = bean.getDate();
					// A single reading sits in the middle of the graph.
					float x = LEFT + (span == 0 ? width / 2 : width * (date.getTimeInMillis() - start) / span);
					float y = y(value(bean, s), height);
					canvas.drawCircle(x, y, 4f, linePaint);
					if (i > 0) {
						canvas.drawLine(lastX, lastY, x, y, linePaint);
					}
					lastX = x;
					lastY = y;
				}
			}
		}

		private float y(int value, float height) {
			// Flips the axis so 0 sits at the plot's bottom and maxValue at TOP: with height 200
			// and maxValue 250, a value of 125 lands at TOP + 100.
			return TOP + height - height * value / maxValue;
		}

		/**
		 * Any series number past 2 gives the triglyceride value.
		 */
		private static int value(TrackerBean bean, int series) {
			switch (series) {
			case 0:
				return bean.getTotalValue();
			case 1:
				return bean.getLdlValue();
			case 2:
				return bean.getHdlValue();
			default:
				return bean.getTriValue();
			}
		}
	}
}
