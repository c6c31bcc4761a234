package com.galrevel.cimon.activity;

import static com.galrevel.cimon.IMStandInSupport.Click;
import static com.galrevel.cimon.IMStandInSupport.NewEntry;
import static com.galrevel.cimon.IMStandInSupport.PROJECT_ROOT;
import static com.galrevel.cimon.IMStandInSupport.WaitFor;
import static com.galrevel.cimon.IMStandInSupport.WaitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.CheckBox;

import com.galrevel.cimon.IMStandInSupport;
import com.galrevel.cimon.R;
import com.galrevel.cimon.classes.IMDBHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 3 (register the device) and 4 (sync the project) against the SCADA stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IMRegisterAndSyncTest {
	@Rule
	public final IMStandInSupport standIn = new IMStandInSupport();
	/**
	 * Used by Sync, so each test must set it before syncing.
	 */
	private IMConnectionConfigurationActivity config;

	private void Sync() {
		// The last result dialog is dismissed first so it does not cover the screen when sync is
		// clicked, and so the message awaited next belongs to this sync.
		Dialog previous = ShadowDialog.getLatestDialog();
		if (previous != null)
			previous.dismiss();
		Click(config, config.getString(R.string.sync));
	}

	@Test
	public void registerThenSyncDownloadsTheProjectAndOnlyChangedFilesAfter() throws Exception {
		config = NewEntry("guest1", false);
		Click(config, config.getString(R.string.register));
		WaitForDialog(config.getString(R.string.complete_registering));

		Sync();
		WaitForDialog(config.getString(R.string.complete_downloading));
		File project = new File(PROJECT_ROOT, "Plant");
		String[] files = project.list();
		Arrays.sort(files);
		assertEquals("[FILE_INFO.XML, MAIN.PGL, MAIN_PROJECT_LOGO.JPG, PLANT.DML, PLANT.PML, PLANT.TRD, PUMPS.PGL]", Arrays.toString(files));
		assertTrue(Arrays.equals(Files.readAllBytes(new File(standIn.data, "project/Main.pgl").toPath()), Files.readAllBytes(new File(project, "MAIN.PGL").toPath())));
		// the entry is marked as the start project, under the project's name
		IMDBHandler db = IMDBHandler.Open(RuntimeEnvironment.getApplication());
		// -1 means no entry is marked. The mark is polled for rather than read once.
		WaitFor("the start project", () -> db.SelectWhereStartOn() != -1);
		long entry = db.SelectWhereStartOn();
		Cursor row = db.Select(entry);
		assertEquals("Plant", row.getString(row.getColumnIndex("im_name")));
		row.close();
		// and stays so when the entry is edited and saved
		IMConnectionConfigurationActivity edit = Robolectric.buildActivity(IMConnectionConfigurationActivity.class).setup().get();
		// Saving an unchanged entry from a fresh configuration screen must not move the start mark
		// to another row.
		edit.btnSave_Click(edit.findViewById(R.id.txtAddress));
		assertEquals(entry, db.SelectWhereStartOn());
		db.Close();

		// a second sync fetches only the file that changed on the server
		for (File file : project.listFiles())
			file.setLastModified(1000000000000L);
		// Every local file now has the same fixed time, so any file the next sync rewrites shows
		// up with a different modification time.
		File changed = new File(standIn.data, "project/Pumps.pgl");
		Files.write(changed.toPath(), (new String(Files.readAllBytes(changed.toPath())) + "<!-- changed -->\n").getBytes());
		// Two minutes ahead keeps the server's time clearly different from the local copy's,
		// because the file list sends times only to the second.
		changed.setLastModified(System.currentTimeMillis() + 120000);
		Sync();
		WaitForDialog(config.getString(R.string.complete_downloading));
		for (File file : project.listFiles())
			assertEquals(file.getName(), file.getName().equals("PUMPS.PGL") || file.getName().equals("FILE_INFO.XML"), file.lastModified() != 1000000000000L);
		assertTrue(Arrays.equals(Files.readAllBytes(changed.toPath()), Files.readAllBytes(new File(project, "PUMPS.PGL").toPath())));

		// "clear sync" forgets file_info and fetches all again
		for (File file : project.listFiles())
			file.setLastModified(1000000000000L);
		((CheckBox) config.findViewById(R.id.chkAllClear)).setChecked(true);
		// With chkAllClear checked, every file must be fetched again even though none changed on
		// the server.
		Sync();
		WaitForDialog(config.getString(R.string.complete_downloading));
		for (File file : project.listFiles())
			assertTrue(file.getName(), file.lastModified() != 1000000000000L);
	}

	@Test
	public void syncFromAnUnregisteredDeviceIsRefused() {
		config = NewEntry("guest1", false);
		Sync();
		WaitForDialog(config.getString(R.string.not_registered_client));
		// File.list returns null for a path that does not exist, so this checks that no project
		// folder was made.
		assertEquals(null, new File(PROJECT_ROOT, "Plant").list());
	}

	@Test
	public void aProjectNameLeadingOutOfTheProjectRootIsRefused() throws Exception {
		// The ID guest with password guest1 now maps to the project ../Escape, a name that climbs
		// out of PROJECT_ROOT.
		Files.write(new File(standIn.data, "users.txt").toPath(), "guest,guest1,../Escape,1,Main\n".getBytes());
		File outside = new File(PROJECT_ROOT, "../Escape");
		try {
			config = NewEntry("guest1", false);
			Click(config, config.getString(R.string.register));
			WaitForDialog(config.getString(R.string.complete_registering));
			Sync();
			WaitForDialog(config.getString(R.string.invalid_project_name));
			assertEquals(null, outside.list());
		} finally {
			// Deleted in finally, so a failing run leaves no folder outside the root for later
			// tests.
			IMStandInSupport.Delete(outside);
		}
	}

	@Test
	public void syncWithAWrongPasswordIsRefused() {
		config = NewEntry("wrong", false);
		Click(config, config.getString(R.string.register));
		WaitForDialog(config.getString(R.string.complete_registering));
		Sync();
		WaitForDialog(config.getString(R.string.invalid_id_pwd));
		assertEquals(null, new File(PROJECT_ROOT, "Plant").list());
	}
}
