/*
 * Tests the launch sequence and the server entry screens against the app's local database, without
 * a server. The launch test checks which screens the launcher starts and when the logo screen
 * closes, using the looper clock. The entry test adds, edits and deletes one row through
 * IMConnectionConfigurationActivity, reading the table back through IMDBHandler. The last test
 * feeds one bad field at a time and checks both the dialog text and that no row was saved. The
 * helpers text, fill and rows read fields, fill the form and open the table.
 */
package com.galrevel.cimon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevel.cimon.R;
import com.galrevel.cimon.classes.IMDBHandler;
import com.galrevel.cimon.singleton.IMAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Jobs 1 (launch) and 2 (server entries). */
@RunWith(RobolectricTestRunner.class)
public class IMLaunchAndServerListTest {

	@Before
	public void setUp() {
		// This class does not use IMStandInSupport, so it clears the process-wide current entry
		// itself before each test.
		IMAppManager.GetInstance().SetCurrentServerItemID(-1L);
	}

	@Test
	public void launchShowsServerListThenLogoThatClosesAfterThreeSeconds() {
		IMCimonActivity launcher = Robolectric.buildActivity(IMCimonActivity.class).setup().get();

		// the logo, started last, lies on top of the server list
		assertEquals(IMLogoActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertEquals(IMServerListActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// The launcher starts both screens and then finishes itself.
		assertTrue(launcher.isFinishing());

		IMLogoActivity logo = Robolectric.buildActivity(IMLogoActivity.class).setup().get();
		// The two advances bracket a 3 s delay: the logo is still open at 2.9 s and finishing by
		// 3.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(logo.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(logo.isFinishing());
	}

	@Test
	public void addEditAndDeleteAServerEntry() {
		ActivityController<IMServerListActivity> list = Robolectric.buildActivity(IMServerListActivity.class).setup();
		assertEquals("Version 1.7.8.4", ((TextView) list.get().findViewById(R.id.im_version)).getText().toString());

		// Add opens the configuration screen with its defaults
		list.get().findViewById(R.id.btnInsert).performClick();
		Intent add = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(IMConnectionConfigurationActivity.class.getName(), add.getComponent().getClassName());
		IMConnectionConfigurationActivity config = Robolectric.buildActivity(IMConnectionConfigurationActivity.class, add).setup().get();
		// A new entry starts with port "0" and period "1".
		assertEquals("0", text(config, R.id.txtPort));
		assertEquals("1", text(config, R.id.txtPeriod));
		fill(config, "Plant A", "127.0.0.1", "3", "1", "guest");
		// The save handler is called directly. isFinishing becoming true is how the test knows the
		// input was accepted.
		config.btnSave_Click(config.findViewById(R.id.txtAddress));
		assertTrue(config.isFinishing());

		// the list shows the saved row with its subject and address
		IMAppManager.GetInstance().SetCurrentServerItemID(-1L);
		list = Robolectric.buildActivity(IMServerListActivity.class).setup();
		ListView listView = list.get().getListView();
		assertEquals(1, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Plant A", ((TextView) row.findViewById(R.id.txtSubject)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.txtAddress)).getText().toString());

		// Edit opens it filled, and Save updates the same row
		list.get().btnEdit_Click(row.findViewById(R.id.btnEdit));
		Intent edit = shadowOf(list.get()).getNextStartedActivity();
		config = Robolectric.buildActivity(IMConnectionConfigurationActivity.class, edit).setup().get();
		assertEquals("Plant A", text(config, R.id.txtUserSubject));
		assertEquals("3", text(config, R.id.txtPort));
		fill(config, "Plant B", "127.0.0.1", "4", "1", "guest");
		config.btnSave_Click(config.findViewById(R.id.txtAddress));
		Cursor rows = rows();
		// A count of one after the edit proves that Save updated the row rather than adding a
		// second one.
		assertEquals(1, rows.getCount());
		assertEquals("Plant B", rows.getString(rows.getColumnIndex("im_userSubject")));
		assertEquals(4, rows.getInt(rows.getColumnIndex("im_port")));
		rows.close();

		// Delete removes it
		config = Robolectric.buildActivity(IMConnectionConfigurationActivity.class, edit).setup().get();
		config.btnDelete_Click(null);
		assertTrue(config.isFinishing());
		rows = rows();
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test
	public void badInputShowsItsMessageAndSavesNothing() {
		// Each case breaks exactly one field, and the last column names the string resource of the
		// expected message.
		String[][] cases = { // address, port, period, ID, the message
				{ " ", "3", "1", "guest", "invalid_address" },
				{ "127.0.0.1", "-1", "1", "guest", "invalid_port" },
				{ "127.0.0.1", "abc", "1", "guest", "invalid_port" },
				{ "127.0.0.1", "3", "0", "guest", "invalid_period" },
				{ "127.0.0.1", "3", "", "guest", "invalid_period" },
				{ "127.0.0.1", "3", "1", "", "invalid_id" } };
		for (String[] input : cases) {
			IMConnectionConfigurationActivity config = Robolectric.buildActivity(IMConnectionConfigurationActivity.class).setup().get();
			fill(config, "Plant A", input[0], input[1], input[2], input[3]);
			config.btnSave_Click(config.findViewById(R.id.txtAddress));

			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			TextView message = (TextView) dialog.getWindow().getDecorView().findViewWithTag("txtMessage");
			// getIdentifier turns the resource name into its ID. The joined input becomes the
			// assertion message, so a failure names its case.
			int expected = config.getResources().getIdentifier(input[4], "string", config.getPackageName());
			assertEquals(String.join(",", input), config.getString(expected), message.getText().toString());
			// The screen stays open on bad input, and the table stays empty.
			assertFalse(config.isFinishing());
			Cursor rows = rows();
			assertEquals(0, rows.getCount());
			rows.close();
		}
	}

	private static String text(IMConnectionConfigurationActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(IMConnectionConfigurationActivity a, String subject, String address, String port, String period, String id) {
		((TextView) a.findViewById(R.id.txtUserSubject)).setText(subject);
		((TextView) a.findViewById(R.id.txtAddress)).setText(address);
		((TextView) a.findViewById(R.id.txtPort)).setText(port);
		((TextView) a.findViewById(R.id.txtPeriod)).setText(period);
		((TextView) a.findViewById(R.id.txtID)).setText(id);
	}

	/**
	 * Every call opens a new IMDBHandler, and the caller closes the cursor.
	 */
	private static Cursor rows() {
		return IMDBHandler.Open(RuntimeEnvironment.getApplication()).SelectAll();
	}
}
