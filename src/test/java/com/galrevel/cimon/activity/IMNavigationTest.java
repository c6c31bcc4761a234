package com.galrevel.cimon.activity;

import static com.galrevel.cimon.IMStandInSupport.ChooseMode;
import static com.galrevel.cimon.IMStandInSupport.Started;
import static com.galrevel.cimon.IMStandInSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.galrevel.cimon.IMStandInSupport;
import com.galrevel.cimon.R;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMDownloadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the screens' buttons and the options menu open the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class IMNavigationTest {
	@Rule
	public final IMStandInSupport standIn = new IMStandInSupport();

	/**
	 * Clicks the button, checks through Started that the expected activity was launched, and then
	 * requires the screen to be finishing. A button therefore has to both open its target and
	 * close the screen it was pressed on.
	 */
	private static void Button(Activity screen, int button, Class<?> opens) {
		screen.findViewById(button).performClick();
		Started(screen, opens);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void buttonsAndMenuItemsOpenTheirScreens() {
		IMConnectionConfigurationActivity config = standIn.SyncProject("guest1", false);

		// the options menu of the configuration screen
		assertTrue(shadowOf(config).clickMenuItem(IMAppManager._MN_TREND));
		Started(config, IMTrendActivity.class);
		assertTrue(shadowOf(config).clickMenuItem(IMAppManager._MN_ALARM));
		Started(config, IMAlarmHistroyActivity.class);
		assertTrue(shadowOf(config).clickMenuItem(IMAppManager._MN_CONFIG));
		// Choosing the configuration item from the configuration screen itself still has to start
		// a configuration activity.
		Started(config, IMConnectionConfigurationActivity.class);
		assertTrue(shadowOf(config).clickMenuItem(IMAppManager._MN_MONITOR));
		// The monitor item asks for a start mode first, and the monitoring screen starts only
		// after ChooseMode has answered.
		ChooseMode(config, false);
		Started(config, IMMonitoringActivity.class);

		// the options menu of the alarm hours screen
		IMAlarmHistroyActivity dates = Robolectric.buildActivity(IMAlarmHistroyActivity.class).setup().get();
		ListView dateList = (ListView) dates.findViewById(android.R.id.list);
		WaitFor("the alarm dates", () -> dateList.getAdapter().getCount() > 0);
		shadowOf(dateList).performItemClick(0);
		// The hours screen is built from the very intent the dates screen started, so it gets
		// whatever the click put in that intent.
		IMAlarmHistoryDetailActivity hours = Robolectric.buildActivity(IMAlarmHistoryDetailActivity.class, Started(dates, IMAlarmHistoryDetailActivity.class)).setup().get();
		assertTrue(shadowOf(hours).clickMenuItem(IMAppManager._MN_TREND));
		Started(hours, IMTrendActivity.class);

		// the buttons of the monitoring, trend and alarm screens
		Button(Robolectric.buildActivity(IMMonitoringActivity.class).setup().get(), R.id.configButton, IMConnectionConfigurationActivity.class);
		Button(Robolectric.buildActivity(IMMonitoringActivity.class).setup().get(), R.id.trendButton, IMTrendActivity.class);
		Button(Robolectric.buildActivity(IMMonitoringActivity.class).setup().get(), R.id.alarmButton, IMAlarmHistroyActivity.class);
		Button(Robolectric.buildActivity(IMTrendActivity.class).setup().get(), R.id.configButton_T, IMConnectionConfigurationActivity.class);
		Button(Robolectric.buildActivity(IMTrendActivity.class).setup().get(), R.id.monitorButton_T, IMMonitoringActivity.class);
		Button(Robolectric.buildActivity(IMTrendActivity.class).setup().get(), R.id.alarmButton_T, IMAlarmHistroyActivity.class);
		Button(Robolectric.buildActivity(IMAlarmHistroyActivity.class).setup().get(), R.id.configButton_A, IMConnectionConfigurationActivity.class);
		Button(Robolectric.buildActivity(IMAlarmHistroyActivity.class).setup().get(), R.id.monitorButton_A, IMMonitoringActivity.class);
		Button(Robolectric.buildActivity(IMAlarmHistroyActivity.class).setup().get(), R.id.trendButton_A, IMTrendActivity.class);
	}

	@Test
	public void trendAndAlarmScreensCloseWhenNoEntryIsSelected() {
		standIn.SyncProject("guest1", false);
		// -1 selects no server entry, which is the case in which the trend and alarm screens must
		// not stay open.
		IMAppManager.GetInstance().SetCurrentServerItemID(-1L);

		// isFinishing right after setup shows that the screen closed itself while it was being
		// created.
		assertTrue(Robolectric.buildActivity(IMTrendActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(IMAlarmHistroyActivity.class).setup().get().isFinishing());
		// and no alarm list download was set up
		assertEquals(IMDownloadManager.CommMode.DOWNLOAD, IMDownloadManager.GetInstance().GetMode());
	}
}
