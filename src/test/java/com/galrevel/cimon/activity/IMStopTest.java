package com.galrevel.cimon.activity;

import static com.galrevel.cimon.IMStandInSupport.ChooseMode;
import static com.galrevel.cimon.IMStandInSupport.WaitFor;
import static com.galrevel.cimon.IMStandInSupport.WaitForDialog;
import static com.galrevel.cimon.IMStandInSupport.Workers;
import static com.galrevel.cimon.activity.IMMonitoringPageTest.Object;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.galrevel.cimon.IMStandInSupport;
import com.galrevel.cimon.R;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjTagText;
import com.galrevel.cimon.singleton.IMAppManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: what stops live values and the workers. */
@RunWith(RobolectricTestRunner.class)
public class IMStopTest {
	@Rule
	public final IMStandInSupport standIn = new IMStandInSupport();

	@Test
	public void leavingWifiInRealtimeModeStopsLiveValues() throws Exception {
		IMMonitoringActivity screen = standIn.OpenMonitoring(false, false).get();
		IMNodeTag level = ((IMObjTagText) Object("Level")).GetTagText();
		WaitFor("live values", () -> "40".equals(level.GetTagRawValue()));

		// the network changes, and this device is not on Wi-Fi
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		WaitForDialog(screen.getString(R.string.stop_monitoring_manual_mode));
		WaitFor("the worker to end", () -> !Workers());
		// A value changed on the server after the worker has ended must not reach the tag. The 2.5
		// s wait spans more than two of the 1 s read periods.
		standIn.server.SetTagValue("TANK.LEVEL", "41");
		Thread.sleep(2500);
		assertEquals("40", level.GetTagRawValue());
	}

	@Test
	public void aServerThatStopsAnsweringEndsLiveValuesWithTimeOut() {
		IMMonitoringActivity screen = standIn.OpenMonitoring(false, false).get();
		IMNodeTag level = ((IMObjTagText) Object("Level")).GetTagText();
		WaitFor("live values", () -> "40".equals(level.GetTagRawValue()));

		standIn.server.Stop();
		// six rounds of a 3 s wait and a 1 s period go unanswered
		WaitForDialog(screen.getString(R.string.time_out), 45);
		WaitFor("the worker to end", () -> !Workers());
	}

	@Test
	public void manualModeStopsAfterFifteenReadsAndSaysBye() {
		IMMonitoringActivity screen = standIn.OpenMonitoring(false, true).get();
		// Setting the second OpenMonitoring flag to true gives the manual start mode.
		assertEquals(IMAppManager.StartMode.MANUAL, IMAppManager.GetInstance().GetStartMode());
		WaitFor("live values", () -> Workers());
		WaitForDialog(screen.getString(R.string.stop_monitoring_manual_mode));
		WaitFor("BYE", () -> !Workers());
		// The dialog's text is the message followed by a CR LF pair.
		assertEquals(screen.getString(R.string.stop_monitoring_manual_mode) + "\r\n", IMStandInSupport.DialogText());
	}

	@Test
	public void stopInTheWaitingDialogEndsTheWorkers() {
		standIn.SyncProject("guest1", false);
		standIn.server.Stop(); // the server no longer answers

		IMServerListActivity list = Robolectric.buildActivity(IMServerListActivity.class).setup().get();
		shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
		ChooseMode(list, false);
		// With the server silent, the workers keep running behind the waiting dialog.
		WaitForDialog(list.getString(R.string.try_connect_server));
		assertEquals(true, Workers());

		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button has to end the workers even though the server never answered.
		WaitFor("the workers to end", () -> !Workers());
	}
}
