package com.galrevel.cimon.activity;

import static com.galrevel.cimon.IMStandInSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevel.cimon.IMStandInSupport;
import com.galrevel.cimon.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: tag-list monitoring of the project's tag database. */
@RunWith(RobolectricTestRunner.class)
public class IMTagListTest {
	@Rule
	public final IMStandInSupport standIn = new IMStandInSupport();

	/** Each row of the list as its texts: a group's name, or a tag's name, value and description. */
	private static String Rows(IMMonitoringActivity screen) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		StringBuilder rows = new StringBuilder();
		// When the list does not exist yet, Rows returns an empty string, so WaitFor keeps
		// polling.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter rather than taken from the visible children, so rows
			// off the screen are counted too.
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.txtTagName);
			// A visible txtTagName marks a tag row; otherwise the row is a group and only
			// lblTagName is read. Example: TANK; PUMP; SETPOINT=10 (Level set point);
			rows.append(name.getVisibility() == View.VISIBLE
					? name.getText() + "=" + ((TextView) row.findViewById(R.id.txtTagValue)).getText() + " (" + ((TextView) row.findViewById(R.id.txtTagDesc)).getText() + ")"
					: ((TextView) row.findViewById(R.id.lblTagName)).getText()).append("; ");
		}
		return rows.toString();
	}

	@Test
	public void groupsOpenAndGoBackAndATagTakesAValue() {
		IMMonitoringActivity screen = standIn.OpenMonitoring(true, false).get();
		WaitFor("the top level", () -> Rows(screen).equals("TANK; PUMP; SETPOINT=10 (Level set point); "));

		ListView list = (ListView) screen.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(0);
		WaitFor("the TANK group", () -> Rows(screen).equals("...; VALVE; LEVEL=40 (Tank level); TEMP=25 (Tank temperature); "));

		// Inside the group, row 0 is the ... row, which leads back to the top level.
		shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(0);
		WaitFor("the top level again", () -> Rows(screen).startsWith("TANK; PUMP; SETPOINT="));
		// live values again (a write is sent once the tags are registered anew)
		standIn.server.SetTagValue("SETPOINT", "11");
		// A change made on the server only after returning has to show, which proves that reads
		// resumed.
		WaitFor("a live value", () -> Rows(screen).equals("TANK; PUMP; SETPOINT=11 (Level set point); "));

		// At the top level, row 2 is SETPOINT.
		shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(2);
		WaitFor("the value dialog", () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
				&& ShadowAlertDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("TagValue") != null);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) ask.getWindow().getDecorView().findViewWithTag("TagValue")).setText("44");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The write is checked on the server first, then in the list once it has been read back.
		WaitFor("the written value", () -> "44".equals(standIn.server.GetTagValue("SETPOINT")));
		WaitFor("the value read back", () -> Rows(screen).contains("SETPOINT=44"));
		assertEquals("44", standIn.server.GetTagValue("SETPOINT"));
	}
}
