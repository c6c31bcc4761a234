package com.galrevel.cimon.activity;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: starting a synced project, from a tapped entry and by itself at launch. */
@RunWith(RobolectricTestRunner.class)
public class IMStartProjectTest {
	private final IMStandInSupport standIn = new IMStandInSupport();

	@Before
	public void setUp() throws Exception {
		standIn.Start();
	}

	@After
	public void tearDown() throws Exception {
		standIn.Stop();
	}

	private static AlertDialog Latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void tappingAnEntryAsksModeAndPasswordThenOpensMonitoring() {
		// an entry synced once, then saved with no password
		IMConnectionConfigurationActivity config = standIn.SyncProject("guest1", false);
		((TextView) config.findViewById(R.id.txtPwd)).setText("");
		config.btnSave_Click(null);

		IMServerListActivity list = Robolectric.buildActivity(IMServerListActivity.class).setup().get();
		ListView rows = list.getListView();
		shadowOf(rows).performItemClick(0);

		// not on Wi-Fi: realtime or manual
		WaitFor("the mode choice", () -> Latest() != null && Latest().isShowing()
				&& list.getString(R.string.realtime_mode).equals(Latest().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
		Latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// no stored password: asked, and a wrong one is refused
		WaitFor("the password", () -> Latest().isShowing() && Latest().getWindow().getDecorView().findViewWithTag("PasswordValue") != null);
		((EditText) Latest().getWindow().getDecorView().findViewWithTag("PasswordValue")).setText("wrong");
		Latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitForDialog(list.getString(R.string.invalid_id_pwd));
		Latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		shadowOf(rows).performItemClick(0);
		WaitFor("the mode choice", () -> Latest().isShowing() && Latest().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString().equals(list.getString(R.string.manual_mode)));
		Latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitFor("the password", () -> Latest().isShowing() && Latest().getWindow().getDecorView().findViewWithTag("PasswordValue") != null);
		((EditText) Latest().getWindow().getDecorView().findViewWithTag("PasswordValue")).setText("guest1");
		Latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Started(list, IMMonitoringActivity.class);
		assertEquals(IMAppManager.StartMode.REALTIME, IMAppManager.GetInstance().GetStartMode());
		assertEquals("Main", IMProjectManager.GetInstance().GetStartPageName());
	}

	@Test
	public void theStartProjectStartsByItselfAtLaunchAndShowsTheLogo() {
		standIn.SyncProject("guest1", false);
		IMAppManager.GetInstance().SetCurrentServerItemID(-1L);

		IMServerListActivity list = Robolectric.buildActivity(IMServerListActivity.class).setup().get();
		WaitFor("the mode choice", () -> Latest() != null && Latest().isShowing()
				&& list.getString(R.string.realtime_mode).equals(Latest().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
		Latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent monitoring = Started(list, IMMonitoringActivity.class);

		IMMonitoringActivity screen = Robolectric.buildActivity(IMMonitoringActivity.class, monitoring).setup().get();
		Intent logo = Started(screen, IMLogoActivity.class);
		assertEquals(IMProjectManager.GetInstance().GetLogoImageFilePath(), logo.getStringExtra("Logo"));
	}
}
