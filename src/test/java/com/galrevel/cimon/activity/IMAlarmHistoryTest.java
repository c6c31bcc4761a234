/*
 * Tests the three levels of alarm history (dates, hours and alarms) read from the alarm files the
 * ScadaStandIn server serves, after setUp has synced the sample project. The first test walks from
 * a date to its hour to that hour's alarms. Each level is built from the intent the previous
 * screen started, and the test checks row texts and icons. The second test checks that an unknown
 * date closes the hours screen, and that alarm files emptied on the server leave the dates list
 * empty once the screen resumes.
 */
package com.galrevel.cimon.activity;

import static com.galrevel.cimon.IMStandInSupport.Started;
import static com.galrevel.cimon.IMStandInSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevel.cimon.IMStandInSupport;
import com.galrevel.cimon.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** Job 10: alarm history dates, hours and alarms, downloaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IMAlarmHistoryTest {
	@Rule
	public final IMStandInSupport standIn = new IMStandInSupport();

	@Before
	public void setUp() throws Exception {
		standIn.SyncProject("guest1", false);
	}


	/**
	 * This reads one text field from a row view built by the adapter.
	 */
	private static String Text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void datesOpenHoursAndAnHourListsItsAlarms() {
		IMAlarmHistroyActivity dates = Robolectric.buildActivity(IMAlarmHistroyActivity.class).setup().get();
		ListView dateList = (ListView) dates.findViewById(android.R.id.list);
		// The dates arrive asynchronously, so the count is polled until the two dates of the
		// sample data are in.
		WaitFor("the alarm dates", () -> dateList.getAdapter().getCount() == 2);
		assertEquals("2026/12/14", dateList.getAdapter().getItem(0));
		assertEquals("2026/12/15", dateList.getAdapter().getItem(1));

		shadowOf(dateList).performItemClick(0);
		// Started consumes the intent from the item click, so the hours screen receives the extras
		// of the chosen date.
		IMAlarmHistoryDetailActivity hours = Robolectric.buildActivity(IMAlarmHistoryDetailActivity.class, Started(dates, IMAlarmHistoryDetailActivity.class)).setup().get();
		ListView hourList = (ListView) hours.findViewById(android.R.id.list);
		assertEquals(1, hourList.getAdapter().getCount());
		assertEquals("09:00:00 - 09:59:59", hourList.getAdapter().getItem(0));

		shadowOf(hourList).performItemClick(0);
		IMAlarmHistoryContentActivity alarms = Robolectric.buildActivity(IMAlarmHistoryContentActivity.class, Started(hours, IMAlarmHistoryContentActivity.class)).setup().get();
		ListView alarmList = (ListView) alarms.findViewById(android.R.id.list);
		assertEquals(2, alarmList.getAdapter().getCount());
		View on = alarmList.getAdapter().getView(0, null, alarmList), off = alarmList.getAdapter().getView(1, null, alarmList);
		// The label and fields are joined into one string, so a failure shows every field of the
		// row at once.
		assertEquals("On 09:05:12 TANK.LEVEL 95 Tank level high", Text(on, R.id.lblAlarmTime) + " " + Text(on, R.id.txtAlarmTime) + " "
				+ Text(on, R.id.txtAlarmTagName) + " " + Text(on, R.id.txtAlarmTagValue) + " " + Text(on, R.id.txtAlarmMsg));
		// getCreatedFromResId tells which drawable resource built the icon, separating the "On"
		// row from the "Off" row.
		assertEquals(R.drawable.alarm_gen, shadowOf(((ImageView) on.findViewById(R.id.imgAlarm)).getDrawable()).getCreatedFromResId());
		assertEquals("Off 09:20:40", Text(off, R.id.lblAlarmTime) + " " + Text(off, R.id.txtAlarmTime));
		assertEquals(R.drawable.alarm_rel, shadowOf(((ImageView) off.findViewById(R.id.imgAlarm)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aDateNotInTheListClosesItsHoursAndAListEmptiedOnTheServerShowsNoRows() throws Exception {
		ActivityController<IMAlarmHistroyActivity> dates = Robolectric.buildActivity(IMAlarmHistroyActivity.class).setup();
		ListView dateList = (ListView) dates.get().findViewById(android.R.id.list);
		WaitFor("the alarm dates", () -> dateList.getAdapter().getCount() == 2);

		// This builds a "FileName" extra for a date absent from the sample data. The hours screen
		// must finish during setup rather than show an empty list.
		Intent unknown = new Intent(dates.get(), IMAlarmHistoryDetailActivity.class).putExtra("FileName", "20000101");
		assertTrue(Robolectric.buildActivity(IMAlarmHistoryDetailActivity.class, unknown).setup().get().isFinishing());

		// the server's alarm files are emptied, and the list is read again
		for (File file : new File(standIn.data, "alarm").listFiles())
			Files.write(file.toPath(), new byte[0]);
		dates.pause().resume();
		// dateList is the same view the first wait watched, so its adapter count reflects the
		// second read.
		WaitFor("the emptied list", () -> dateList.getAdapter().getCount() == 0);
	}
}
