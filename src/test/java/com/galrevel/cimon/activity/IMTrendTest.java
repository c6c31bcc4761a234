package com.galrevel.cimon.activity;

import static com.galrevel.cimon.IMStandInSupport.WaitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.galrevel.cimon.IMStandInSupport;
import com.galrevel.cimon.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: the trend chart of the sample project's two pens, fed by live values from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMTrendTest {
	private static final int WIDTH = 300, HEIGHT = 200;
	@Rule
	public final IMStandInSupport standIn = new IMStandInSupport();

	@Before
	public void setUp() throws Exception {
		// Each test needs the synced project before a trend screen can be opened.
		standIn.SyncProject("guest1", false);
	}


	/** The colour at the chart's newest sample (right edge) at the height a value of the pen's range gives. */
	private static int NewestAt(View chart, float fraction) {
		// The view is measured and laid out at 300 by 200 on every call, so pixel positions do not
		// depend on the activity's window.
		chart.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, WIDTH, HEIGHT);
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		// x is two pixels in from the right edge, and y counts from the top. So 0.40 gives row
		// 120, 0.25 gives row 150 and 0.80 gives row 40.
		return bitmap.getPixel(WIDTH - 2, Math.round(HEIGHT - fraction * HEIGHT));
	}

	@Test
	public void eachPenShowsItsTagsValuesInItsColour() {
		IMTrendActivity trend = Robolectric.buildActivity(IMTrendActivity.class).setup().get();
		WaitFor("the chart", () -> trend.getSupportFragmentManager().findFragmentById(R.id.trend) != null);
		View chart = trend.getSupportFragmentManager().findFragmentById(R.id.trend).getView();

		// TANK.LEVEL 40 of 0..100 in red; PUMP.SPEED 50 of 0..200 in blue
		WaitFor("both pens' values", () -> NewestAt(chart, 0.40f) == Color.RED && NewestAt(chart, 0.25f) == Color.BLUE);

		standIn.server.SetTagValue("TANK.LEVEL", "80");
		WaitFor("the changed value", () -> NewestAt(chart, 0.80f) == Color.RED);
		// The height of 40 is now white, so the newest sample no longer sits at the old value.
		assertEquals(Color.WHITE, NewestAt(chart, 0.40f));
	}
}
