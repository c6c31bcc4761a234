/*
 * Checks the two ways a synced project is started from the server list. Tapping its row asks for a
 * start mode, and also for the password when none is stored. With no entry selected, the project
 * starts by itself at launch. Latest and EnterPassword fill in the password dialog once it shows
 * its PasswordValue field.
 */
package com.galrevel.cimon.activity;

import static com.galrevel.cimon.IMStandInSupport.ChooseMode;
import static com.galrevel.cimon.IMStandInSupport.Started;
import static com.galrevel.cimon.IMStandInSupport.WaitFor;
import static com.galrevel.cimon.IMStandInSupport.WaitForDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevel.cimon.IMStandInSupport;
import com.galrevel.cimon.R;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMProjectManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: starting a synced project, from a tapped entry and by itself at launch. */
@RunWith(RobolectricTestRunner.class)
public class IMStartProjectTest {
	@Rule
	public final IMStandInSupport standIn = new IMStandInSupport();

	private static AlertDialog Latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Polls until the latest dialog is showing and holds the field tagged PasswordValue, then
	 * types into it and presses the positive button.
	 */
	private static void EnterPassword(String password) {
		WaitFor("the password", () -> Latest().isShowing() && Latest().getWindow().getDecorView().findViewWithTag("PasswordValue") != null);
		((EditText) Latest().getWindow().getDecorView().findViewWithTag("PasswordValue")).setText(password);
		Latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void tappingAnEntryAsksModeAndPasswordThenOpensMonitoring() {
		// an entry synced once, then saved with no password
		IMConnectionConfigurationActivity config = standIn.SyncProject("guest1", false);
		((TextView) config.findViewById(R.id.txtPwd)).setText("");
		// The password was cleared before this save, so the entry stores none and the tap has to
		// ask for it.
		config.btnSave_Click(null);

		IMServerListActivity list = Robolectric.buildActivity(IMServerListActivity.class).setup().get();
		ListView rows = list.getListView();
		shadowOf(rows).performItemClick(0);

		// not on Wi-Fi: realtime or manual; no stored password: asked, and a wrong one is refused
		ChooseMode(list, false);
		EnterPassword("wrong");
		WaitForDialog(list.getString(R.string.invalid_id_pwd));
		// Closes the refusal message so that the row can be tapped again.
		Latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		shadowOf(rows).performItemClick(0);
		ChooseMode(list, false);
		EnterPassword("guest1");

		Started(list, IMMonitoringActivity.class);
		// Here ChooseMode with false leads to the realtime start mode.
		assertEquals(IMAppManager.StartMode.REALTIME, IMAppManager.GetInstance().GetStartMode());
		assertEquals("Main", IMProjectManager.GetInstance().GetStartPageName());
	}

	@Test
	public void theStartProjectStartsByItselfAtLaunchAndShowsTheLogo() {
		standIn.SyncProject("guest1", false);
		// With no entry selected, launching the list starts the marked start project on its own.
		IMAppManager.GetInstance().SetCurrentServerItemID(-1L);

		IMServerListActivity list = Robolectric.buildActivity(IMServerListActivity.class).setup().get();
		ChooseMode(list, false);
		Intent monitoring = Started(list, IMMonitoringActivity.class);

		IMMonitoringActivity screen = Robolectric.buildActivity(IMMonitoringActivity.class, monitoring).setup().get();
		// The monitoring screen built from the started intent opens the logo screen and passes the
		// project's logo path in the Logo extra.
		Intent logo = Started(screen, IMLogoActivity.class);
		assertEquals(IMProjectManager.GetInstance().GetLogoImageFilePath(), logo.getStringExtra("Logo"));
	}
}
