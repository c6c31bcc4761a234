/*
 * Tests the start page of the synced sample project against live values from the ScadaStandIn
 * server. OpenMonitoring brings up IMMonitoringActivity, and Object then finds page objects by
 * name through IMPageManager. Draw lays out and draws the window, and Follows draws before reading
 * the state of the tank, lamp, fan and valve. The first test checks positions scaled to the
 * display, changes that follow server values, pinch zoom, and a page as wide as the screen. The
 * second restarts the server without one tag and checks the warning dialog and that the other tags
 * still read.
 */
package com.galrevel.cimon.activity;

import static com.galrevel.cimon.IMStandInSupport.WaitFor;
import static com.galrevel.cimon.IMStandInSupport.WaitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrevel.cimon.IMStandInSupport;
import com.galrevel.cimon.R;
import com.galrevel.cimon.classes.ctls.IMCtlRangeBase;
import com.galrevel.cimon.classes.objs.IMObjBase;
import com.galrevel.cimon.classes.objs.IMObjCircle;
import com.galrevel.cimon.classes.objs.IMObjTagText;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMPageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import scada.ScadaStandIn;

/** Job 6: the start page drawn from the synced project, its controls following the stand-in's values. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMMonitoringPageTest {
	@Rule
	public final IMStandInSupport standIn = new IMStandInSupport();

	/**
	 * The search runs linearly over IMPageManager's current page, so after LoadPage it finds the
	 * new page's objects. It returns null when no object has the name.
	 */
	static IMObjBase Object(String name) {
		IMPageManager page = IMPageManager.GetInstance();
		for (int i = 0; i < page.GetObjectCount(); i++)
			if (name.equals(page.GetObject(i).GetName()))
				return page.GetObject(i);
		return null;
	}

	/** Draws the screen, as the window does, and returns it. */
	static Bitmap Draw(IMMonitoringActivity screen) {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Draws the screen and tells whether the tank's height, the lamp's colour, the fan's visibility and the valve's blink all show the given states. */
	static boolean Follows(IMMonitoringActivity screen, int tankHeight, int lampColor, boolean fanShows, boolean valveBlinks) {
		Draw(screen);
		// Follows draws first and only then reads the objects' computed state.
		return Object("Tank").GetCalcSize().y == tankHeight && ((IMObjCircle) Object("PumpLamp")).GetObjectColor().GetBackColor() == lampColor
				&& Object("Fan").GetOwnLayer().GetObjectView().IsShow() == fanShows && (Object("Valve").GetOwnLayer().getAnimation() != null) == valveBlinks;
	}

	/** Two fingers spread from one spacing to another, the gesture ended by the given action (cancel, or one finger lifting). */
	private static void Pinch(View layout, float from, float to, int end) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		// The first finger goes down at (100, 100). The second is pointer index 1, shifted into
		// the action, at the given spacing to its right.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		layout.dispatchTouchEvent(Two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, from));
		layout.dispatchTouchEvent(Two(t, MotionEvent.ACTION_MOVE, ids, to));
		layout.dispatchTouchEvent(Two(t, end, ids, to));
	}

	private static MotionEvent Two(long t, int action, MotionEvent.PointerProperties[] ids, float spacing) {
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
		a.x = 100; a.y = 100; b.x = 100 + spacing; b.y = 100;
		// All events share downTime t and use two pointers, with precision 1 and zero for meta
		// state, buttons, device, edge flags, source and flags.
		return MotionEvent.obtain(t, t + 10, action, 2, ids, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void startPageShowsValuesAndItsControlsFollowThem() throws Exception {
		IMMonitoringActivity screen = standIn.OpenMonitoring(false, false).get();
		// The page is designed 160 wide, so positions scale by the display width over 160. For
		// example, a 320 px display gives ratio 2 and places the tank at x 20, y 40.
		float ratio = IMAppManager.GetInstance().GetDeviceDisplaySize().x / 160f;
		IMObjBase tank = Object("Tank");
		assertEquals((int) (10 * ratio), tank.GetLocation().x);
		assertEquals((int) (20 * ratio), tank.GetLocation().y);

		IMObjTagText level = (IMObjTagText) Object("Level");
		IMObjBase speedBar = Object("SpeedBar"); // PUMP.SPEED 50 in 25..125
		// PUMP.SPEED 50 in 25..125 fills (50 - 25) / (125 - 25) = 0.25 of the bar. Level 40 gives
		// a tank height of 0.4, which suggests a 0..100 range for it.
		WaitFor("a draw of the first values", () -> "40".equals(level.GetTagText().GetTagRawValue())
				&& Follows(screen, (int) (tank.GetWholeSize().y * 0.4), 0xFF808080, false, true) && speedBar.GetCalcSize().x == (int) (speedBar.GetWholeSize().x * 0.25));
		assertEquals((int) (tank.GetWholeSize().y * 0.4), tank.GetCalcSize().y);
		assertEquals(0xFF808080, ((IMObjCircle) Object("PumpLamp")).GetObjectColor().GetBackColor());
		assertFalse(Object("Fan").GetOwnLayer().GetObjectView().IsShow());
		assertNotNull(Object("Valve").GetOwnLayer().getAnimation());

		// a value changed on the server shows on the next read
		standIn.server.SetTagValue("PUMP.RUN", "1");
		standIn.server.SetTagValue("TANK.VALVE.OPEN", "0");
		// The tank height is unchanged because only the pump and valve values change.
		WaitFor("a draw of the new values", () -> Follows(screen, (int) (tank.GetWholeSize().y * 0.4), 0xFF00C000, true, false));
		assertEquals(0xFF00C000, ((IMObjCircle) Object("PumpLamp")).GetObjectColor().GetBackColor());
		assertEquals(null, Object("Valve").GetOwnLayer().getAnimation());
		Bitmap shot = Draw(screen);
		try (FileOutputStream out = new FileOutputStream(new File("target/monitoring.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// pinching apart zooms the page in one step, also the gauge that has no SIZE
		ViewGroup scroll = (ViewGroup) screen.findViewById(R.id.SpreadHScroll);
		Pinch(scroll.getChildAt(0), 50, 150, MotionEvent.ACTION_CANCEL);
		// Each pinch zooms by 1.2 and truncates at every step. With ratio 2, x goes 20 → 24, and
		// then 28.8 → 28 on the second pinch.
		WaitFor("the zoom", () -> tank.GetLocation().x == (int) ((int) (10 * ratio) * 1.2f));
		assertTrue(Object("Tank").GetOwnLayer().getPaddingLeft() > (int) (10 * ratio));
		// and so does a pinch that ends with one finger lifting
		Pinch(scroll.getChildAt(0), 50, 150, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		WaitFor("the second zoom", () -> tank.GetLocation().x == (int) ((int) ((int) (10 * ratio) * 1.2f) * 1.2f));

		// after the zoom, a page as wide as the screen is shown at its own size
		int width = IMAppManager.GetInstance().GetDeviceDisplaySize().x;
		File pumps = new File(IMStandInSupport.PROJECT_ROOT, "Plant/PUMPS.PGL");
		// With the page width equal to the display width, the ratio is 1. The 1.2 zoom from before
		// does not carry into the reloaded page, so ToMain stays at its designed x of 10.
		Files.write(pumps.toPath(), new String(Files.readAllBytes(pumps.toPath())).replace("width=\"160\" height", "width=\"" + width + "\" height").getBytes());
		IMPageManager.GetInstance().LoadPage("Plant", "Pumps");
		WaitFor("the wide page", () -> Object("ToMain") != null);
		assertEquals(10, Object("ToMain").GetLocation().x);
	}

	@Test
	public void tagsTheServerDoesNotKnowAreNamedAndTheOthersStillRead() throws Exception {
		File tags = new File(standIn.data, "tags.txt");
		// The tag is removed from the server's data, and a new ScadaStandIn is built over the
		// edited folder so it serves the shortened list.
		Files.write(tags.toPath(), new String(Files.readAllBytes(tags.toPath())).replace("PUMP.SPEED=50\n", "").getBytes());
		standIn.server.Stop();
		standIn.server = new ScadaStandIn(standIn.data);
		standIn.server.Start("127.0.0.1", 0);
		IMMonitoringActivity screen = standIn.OpenMonitoring(false, false).get();

		// The dialog text lists the unknown tag after the message and a "----" line, each followed
		// by CRLF.
		WaitForDialog(screen.getString(R.string.something_tag_not_registered) + "\r\n----\r\nPUMP.SPEED\r\n");
		IMObjTagText level = (IMObjTagText) Object("Level"), setPoint = (IMObjTagText) Object("SetPoint");
		WaitFor("the known tags' values", () -> "40".equals(level.GetTagText().GetTagRawValue()) && "10".equals(setPoint.GetTagText().GetTagRawValue()));
		// The unknown tag's raw value stays null while the known tags update.
		assertEquals(null, ((IMCtlRangeBase) Object("SpeedBar").GetCtlItem(0)).GetRangeTag().GetTagRawValue());
	}
}
