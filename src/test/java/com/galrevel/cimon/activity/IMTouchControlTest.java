package com.galrevel.cimon.activity;

import static com.galrevel.cimon.IMStandInSupport.WaitFor;
import static com.galrevel.cimon.IMStandInSupport.WaitForDialog;
import static com.galrevel.cimon.activity.IMMonitoringPageTest.Object;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrevel.cimon.IMStandInSupport;
import com.galrevel.cimon.R;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjBase;
import com.galrevel.cimon.classes.objs.IMObjTagText;
import com.galrevel.cimon.singleton.IMPageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 7: taps on the start page's touch objects, each seen on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IMTouchControlTest {
	@Rule
	public final IMStandInSupport standIn = new IMStandInSupport();

	/** A single tap, or a double tap, at the middle of the named object. */
	private static void Tap(IMMonitoringActivity screen, String name, boolean twice) {
		// Events go to the layout inside SpreadHScroll, at the object's centre. For example,
		// location (100, 40) and size (60, 20) give the point (130, 50).
		View layout = ((ViewGroup) screen.findViewById(R.id.SpreadHScroll)).getChildAt(0);
		IMObjBase object = Object(name);
		float x = object.GetLocation().x + object.GetCalcSize().x / 2f, y = object.GetLocation().y + object.GetCalcSize().y / 2f;
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A double tap repeats the down and up 150 ms after the first down, and each press lasts
		// 50 ms.
		if (twice) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
			layout.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/** Opens the start page and waits for its first values, as a user would before tapping. */
	private IMMonitoringActivity Open() {
		IMMonitoringActivity screen = standIn.OpenMonitoring(false, false).get();
		IMNodeTag setPoint = ((IMObjTagText) Object("SetPoint")).GetTagText();
		WaitFor("the first values", () -> "10".equals(setPoint.GetTagRawValue()));
		return screen;
	}

	private void WaitForServer(String tag, String value) {
		WaitFor(tag + "=" + value, () -> value.equals(standIn.server.GetTagValue(tag)));
	}

	@Test
	public void touchObjectsWriteTagsAndReplaceThePage() {
		IMMonitoringActivity screen = Open();
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		// With the ringer set to vibrate, a tap is expected to vibrate for 500 ms.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

		// a preset value
		Tap(screen, "SetTwenty", true);
		WaitForServer("SETPOINT", "20");
		assertEquals(500, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// a value asked for
		Tap(screen, "SetPoint", false);
		// A single tap on SetPoint opens a dialog whose TagValue field takes the value to write.
		WaitFor("the value dialog", () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
				&& ShadowAlertDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("TagValue") != null);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) ask.getWindow().getDecorView().findViewWithTag("TagValue")).setText("33");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitForServer("SETPOINT", "33");

		// a digital toggle
		Tap(screen, "PumpLamp", true);
		// PUMP.RUN reaching 1 on the server shows that the lamp sent its toggle.
		WaitForServer("PUMP.RUN", "1");

		// page replace
		Tap(screen, "ToPumps", true);
		// ToMain exists only on the second page, and that page holds two objects.
		WaitFor("the second page", () -> Object("ToMain") != null);
		assertEquals(2, IMPageManager.GetInstance().GetObjectCount());
	}

	@Test
	public void aControlLevelBelowTheLoginLevelAllowsNoControl() throws Exception {
		// With LEVEL 2 in users.txt, the tap must bring up the no-control message, and SETPOINT
		// must keep its starting 10.
		Files.write(new File(standIn.data, "users.txt").toPath(), "guest,guest1,Plant,2,Main\n".getBytes());
		IMMonitoringActivity screen = Open();

		Tap(screen, "SetTwenty", true);
		WaitForDialog(screen.getString(R.string.project_not_use_control));
		assertEquals("10", standIn.server.GetTagValue("SETPOINT"));
	}
}
