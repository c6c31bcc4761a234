/*
 * Samples the live values of IMTrendManager's pens once a second and draws them as a rolling line
 * chart. The Runnable _sampling calls TakeSample, invalidates _trendView and reposts itself.
 * onResume starts this cycle and onPause removes the pending post, so samples are taken only while
 * the fragment is resumed. _samples holds one list per pen, matched to _penItems by index alone,
 * and onDraw reads both lists side by side. onCreateView must have run before onResume, because
 * the runnable uses _trendView.
 */
package com.galrevel.cimon.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galrevel.cimon.classes.IMPenItem;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMTrendManager;

import java.util.Vector;

/**
 * Trend chart. Once a second, while the view is shown, each pen of IMTrendManager takes its tag's
 * live value as a sample; each pen is drawn as a line in its colour, scaled between the tag's min
 * and max, newest sample at the right. A missing or non-numeric value leaves a gap.
 */
public class IMTrendFragmentActivity extends Fragment {
	/**
	 * This is the delay in milliseconds between runs of _sampling. With _MAX_SAMPLES at 60, the
	 * chart spans 59 intervals, about 59 seconds of history.
	 */
	public static final int _SAMPLE_INTERVAL = 1000;
	/**
	 * This caps the samples kept per pen. It also sets the x spacing in onDraw, where 60 samples
	 * take 59 steps across the full width.
	 */
	public static final int _MAX_SAMPLES = 60;

	// samples per pen, in the order of IMTrendManager._penItems; null marks a gap
	private Vector<Vector<Float>> _samples = new Vector<Vector<Float>>();
	/**
	 * new Handler() binds to the looper of the thread that creates the fragment, so every run of
	 * _sampling happens on that thread.
	 */
	private Handler _sampler = new Handler();
	private TrendView _trendView;

	private Runnable _sampling = new Runnable() {
		@Override
		public void run() {
			TakeSample();
			_trendView.invalidate();
			// Reposting from inside run keeps the cycle going, and removeCallbacks in onPause
			// cancels the one pending post to stop it.
			_sampler.postDelayed(this, _SAMPLE_INTERVAL);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_trendView = new TrendView(getActivity());
		return _trendView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Using post rather than postDelayed takes the first sample at once on each resume.
		_sampler.post(_sampling);
	}

	@Override
	public void onPause() {
		super.onPause();
		_sampler.removeCallbacks(_sampling);
	}

	/**
	 * The list for pen i is created when first needed, so a pen added later starts with a shorter
	 * history. Lists beyond the current pen count are kept, but onDraw stops at the shorter of the
	 * two sizes.
	 */
	private void TakeSample() {
		Vector<IMPenItem> penItems = IMTrendManager.GetInstance()._penItems;

		for (int i = 0; i < penItems.size(); i++) {
			if (_samples.size() <= i)
				_samples.add(new Vector<Float>());

			Vector<Float> penSamples = _samples.get(i);
			IMNodeTag tag = penItems.get(i).GetItemTag();
			String value = (tag == null) ? null : tag.GetTagRawValue();

			// A null is stored for a missing tag, a null value or non-numeric text, so the gap
			// falls at the same time position as the other pens' samples.
			penSamples.add((value != null && IMAppManager.IsNumeric(value)) ? Float.valueOf(value) : null);
			// Dropping the oldest keeps at most 60 entries, with the newest always last. For
			// example, the 61st sample removes index 0.
			if (penSamples.size() > _MAX_SAMPLES)
				penSamples.remove(0);
		}
	}

	private class TrendView extends View {
		private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public TrendView(Context context) {
			super(context);
			setBackgroundColor(0xFFFFFFFF);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Vector<IMPenItem> penItems = IMTrendManager.GetInstance()._penItems;
			float width = getWidth(), height = getHeight();
			// With a width of 590, step is 10: sample j of 60 sits at x = 590 - (59 - j) * 10, the
			// oldest at 0 and the newest at the right edge.
			float step = width / (_MAX_SAMPLES - 1);
			_paint.setTextSize(24);

			for (int i = 0; i < penItems.size() && i < _samples.size(); i++) {
				IMPenItem penItem = penItems.get(i);
				IMNodeTag tag = penItem.GetItemTag();
				int color = (penItem.GetItemColor() == null) ? 0xFF000000 : penItem.GetItemColor().GetPenColor();
				_paint.setColor(color);

				// tag name in the pen's colour, one line per pen
				_paint.setStyle(Style.FILL);
				// Labels stack 28 px apart from y = 28. They are drawn before the limit checks, so
				// a pen without usable limits still shows its name.
				canvas.drawText(tag == null ? "" : tag.GetTagName(), 8, 28 * (i + 1), _paint);

				if (tag == null || tag.GetTagMinValue() == null || tag.GetTagMaxValue() == null
						|| !IMAppManager.IsNumeric(tag.GetTagMinValue()) || !IMAppManager.IsNumeric(tag.GetTagMaxValue()))
					continue;

				float min = Float.parseFloat(tag.GetTagMinValue());
				float max = Float.parseFloat(tag.GetTagMaxValue());
				// A range of zero or less is skipped, which also keeps the division in the y
				// formula off zero.
				if (max <= min)
					continue;

				Vector<Float> penSamples = _samples.get(i);
				Path path = new Path();
				boolean penDown = false;
				for (int j = 0; j < penSamples.size(); j++) {
					Float value = penSamples.get(j);
					if (value == null) {
						// A null lifts the pen, so the next value starts a new subpath instead of
						// bridging the gap.
						penDown = false;
						continue;
					}
					float x = width - (penSamples.size() - 1 - j) * step;
					// min maps to the bottom (y = height) and max to the top (y = 0). For example,
					// min 0, max 100, value 25 and height 400 give y = 300. Values outside the
					// range fall off the canvas.
					float y = height - (value - min) / (max - min) * height;
					if (penDown) {
						path.lineTo(x, y);
					} else {
						path.moveTo(x, y);
						// a lone sample still shows as a dot
						path.lineTo(x, y);
						penDown = true;
					}
				}
				// The style is set again for every pen because the label above switched it to
				// FILL.
				_paint.setStyle(Style.STROKE);
				_paint.setStrokeWidth(3);
				_paint.setStrokeCap(Paint.Cap.ROUND);
				canvas.drawPath(path, _paint);
			}
		}
	}
}
