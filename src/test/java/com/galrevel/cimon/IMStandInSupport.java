/*
 * A JUnit rule and static helpers for driving the app against a ScadaStandIn server on loopback.
 * before() resets the process-wide managers, fixes the device ID, copies stubs/data into a
 * temporary folder and starts the server on it. after() ends the app's worker threads, stops the
 * server, and deletes both the copy and the folder the app writes projects to. The helpers build
 * on each other: WaitFor advances the main looper until a condition holds, and WaitForDialog,
 * Started and ChooseMode wait through it. SyncProject and OpenMonitoring chain NewEntry, Click and
 * these waits along a user's path from registration to the monitoring screen, so they need server
 * and data from before().
 */
package com.galrevel.cimon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrevel.cimon.activity.IMConnectionConfigurationActivity;
import com.galrevel.cimon.activity.IMLogoActivity;
import com.galrevel.cimon.activity.IMMonitoringActivity;
import com.galrevel.cimon.activity.IMServerListActivity;
import com.galrevel.cimon.classes.IMDBHandler;
import com.galrevel.cimon.singleton.IMAlarmHistoryManager;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMDownloadManager;
import com.galrevel.cimon.singleton.IMFepManager;
import com.galrevel.cimon.singleton.IMPageManager;
import com.galrevel.cimon.singleton.IMProjectManager;
import com.galrevel.cimon.singleton.IMTrendManager;
import com.galrevel.cimon.singleton.IMTagManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import scada.ScadaStandIn;

/** Test help, as a rule: the SCADA stand-in on loopback with a copy of its sample data, and waits on the app's workers. */
public class IMStandInSupport extends ExternalResource {
	/**
	 * This fixed value is written to Settings.Secure.ANDROID_ID, so every test runs as the same
	 * device.
	 */
	public static final String DEVICE_ID = "robolectric-device";
	/**
	 * The app writes synced projects under this folder. after() deletes it, and
	 * IMMonitoringPageTest edits a page file inside it.
	 */
	public static final File PROJECT_ROOT = new File("/sdcard/Download/Android/data/com.galrevel.cimon/");

	public ScadaStandIn server;
	public File data;

	@Override
	protected void before() throws IOException {
		// the app's managers are process-wide and outlive a test: start each test from a clean state
		IMDownloadManager.GetInstance().terminate();
		// Workers are terminated before the managers' data is reset, so no thread left by an
		// earlier test writes into the fresh state.
		IMFepManager.GetInstance().terminate();
		IMPageManager.GetInstance().InitData();
		IMTagManager.GetInstance().InitTags();
		IMTrendManager.GetInstance().InitTrend();
		IMAlarmHistoryManager.GetInstance().initFlags();
		IMProjectManager project = IMProjectManager.GetInstance();
		project.SetCurrentProjectName(IMProjectManager.DEFAULT_PROJECT);
		project.setStartPage("");
		project.SetExistedUserStartPage(false);
		project.setLoginLevel(1);
		// This is the same -1L that NewEntry and OpenMonitoring set before they open the server
		// list.
		IMAppManager.GetInstance().SetCurrentServerItemID(-1L);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		// Working on a copy lets tests rewrite data files, such as emptying alarm files or
		// dropping a tag, without touching stubs/data.
		data = Files.createTempDirectory("scada").toFile();
		Path source = new File("stubs/data").toPath();
		try (Stream<Path> files = Files.walk(source)) {
			// Files.walk yields the root first and each folder before its contents, so folders
			// exist before their files are copied. The root maps onto data itself, and
			// REPLACE_EXISTING lets that copy replace the empty temporary folder.
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, data.toPath().resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		server = new ScadaStandIn(data);
		server.Start("127.0.0.1", 0);
	}

	@Override
	protected void after() {
		// end the app's workers, including one that was still waiting to start
		long end = System.currentTimeMillis() + 15000;
		// Terminate is repeated until no worker shows on any stack, or 15 s pass, or the thread is
		// interrupted. Teardown carries on in every case.
		while (Workers() && System.currentTimeMillis() < end) {
			IMDownloadManager.GetInstance().terminate();
			IMFepManager.GetInstance().terminate();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		// server is still null if before() failed before it was assigned.
		if (server != null)
			server.Stop();
		try {
			Delete(data);
			Delete(PROJECT_ROOT);
		} catch (IOException e) {
			// after() cannot throw a checked exception, so a failed delete is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/** Whether a download or live-value worker of the app is running. */
	public static boolean Workers() {
		// A thread counts only while a run frame declared directly in IMFepManager or
		// IMDownloadManager is on its stack. Threads whose run belongs to a nested class have a
		// different class name and are not counted.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getMethodName().equals("run") && (frame.getClassName().equals(IMFepManager.class.getName()) || frame.getClassName().equals(IMDownloadManager.class.getName())))
					return true;
		return false;
	}

	public static void Delete(File folder) throws IOException {
		if (folder == null || !folder.exists())
			return;
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			// Reverse order puts every path after its children, so files and subfolders are
			// deleted before their folder. A failed delete only returns false and is not reported.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** Opens the server list, then a new entry's configuration screen filled in for the stand-in. */
	public static IMConnectionConfigurationActivity NewEntry(String password, boolean tagListMode) {
		// The list screen is built and then discarded. The configuration screen is built without
		// an intent, which gives a new entry rather than an edit.
		IMAppManager.GetInstance().SetCurrentServerItemID(-1L);
		Robolectric.buildActivity(IMServerListActivity.class).setup();
		IMConnectionConfigurationActivity config = Robolectric.buildActivity(IMConnectionConfigurationActivity.class).setup().get();
		((TextView) config.findViewById(R.id.txtUserSubject)).setText("Plant");
		((TextView) config.findViewById(R.id.txtAddress)).setText("127.0.0.1");
		((TextView) config.findViewById(R.id.txtID)).setText("guest");
		((TextView) config.findViewById(R.id.txtPwd)).setText(password);
		((CheckBox) config.findViewById(R.id.chkTagListMode)).setChecked(tagListMode);
		return config;
	}

	/**
	 * Registers this device and syncs the sample project from the configuration screen, as a new
	 * user would; the entry is left as the current and start-flagged one.
	 */
	public IMConnectionConfigurationActivity SyncProject(String password, boolean tagListMode) {
		IMConnectionConfigurationActivity config = NewEntry(password, tagListMode);
		// Registration must complete before Sync is clicked. Each finished dialog is dismissed so
		// the next WaitForDialog cannot match a dialog that is already showing.
		Click(config, config.getString(R.string.register));
		WaitForDialog(config.getString(R.string.complete_registering));
		ShadowDialog.getLatestDialog().dismiss();
		Click(config, config.getString(R.string.sync));
		WaitForDialog(config.getString(R.string.complete_downloading));
		IMDBHandler db = IMDBHandler.Open(config);
		// The completion dialog can appear before the start flag is stored, so the database is
		// polled until an entry is start-flagged.
		WaitFor("the start project", () -> db.SelectWhereStartOn() != -1);
		db.Close();
		ShadowDialog.getLatestDialog().dismiss();
		return config;
	}

	/** Waits for the realtime/manual choice that a start off Wi-Fi asks, and makes it. */
	public static void ChooseMode(Activity screen, boolean manual) {
		// Matching the positive button's text to realtime_mode keeps any other showing alert from
		// satisfying the wait. The negative button then chooses manual mode.
		WaitFor("the mode choice", () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals(screen.getString(R.string.realtime_mode)));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(manual ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits until the activity has started the given screen, and returns its intent. */
	public static Intent Started(Activity from, Class<?> screen) {
		WaitFor(screen.getSimpleName(), () -> {
			// peek leaves the intent queued until it names the expected screen, and only then does
			// getNextStartedActivity consume it. An intent for another screen at the head is never
			// skipped, so the wait times out.
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * Syncs the project, then starts it as the app does at launch: the start-flagged entry, in
	 * realtime or manual mode, its logo shown and closed; returns the monitoring screen once its
	 * start page or tag list is loaded.
	 */
	public ActivityController<IMMonitoringActivity> OpenMonitoring(boolean tagListMode, boolean manual) {
		SyncProject("guest1", tagListMode);
		IMAppManager.GetInstance().SetCurrentServerItemID(-1L);
		IMServerListActivity list = Robolectric.buildActivity(IMServerListActivity.class).setup().get();
		ChooseMode(list, manual);
		ActivityController<IMMonitoringActivity> monitoring = Robolectric.buildActivity(IMMonitoringActivity.class, Started(list, IMMonitoringActivity.class)).setup();
		Started(monitoring.get(), IMLogoActivity.class);
		monitoring.pause().resume(); // the logo closes
		// In tag-list mode the tag list stands for the start page; otherwise the page must have
		// loaded at least one object.
		WaitFor("the start page", () -> tagListMode ? IMTagManager.GetInstance().items_tags != null : IMPageManager.GetInstance().GetObjectCount() > 0);
		return monitoring;
	}

	/** Runs the main looper, its clock 100 ms on for each 20 ms of real time, until the condition holds; fails after 20 s. */
	public static void WaitFor(String what, BooleanSupplier condition) {
		WaitFor(what, 20, condition);
	}

	/** As WaitFor, failing after the given seconds. */
	public static void WaitFor(String what, int seconds, BooleanSupplier condition) {
		// The condition is checked only after each 100 ms advance of the looper clock, so even one
		// that already holds costs one advance. The 20 ms sleep gives the app's own threads time
		// to run. An interrupt returns without failing.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		// The dialog text goes into the failure message, because a timeout usually means the app
		// showed an error instead.
		fail("timed out waiting for " + what + "; dialog says: " + DialogText());
	}

	/** The text of the showing dialog's message view (tagged "txtMessage"), or null. */
	public static String DialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		// This finds the message only in dialogs whose layout tags a view "txtMessage"; any other
		// dialog yields null.
		TextView text = (TextView) dialog.getWindow().getDecorView().findViewWithTag("txtMessage");
		return text == null ? null : text.getText().toString();
	}

	public static void WaitForDialog(String start) {
		WaitForDialog(start, 20);
	}

	/** Waits for a dialog whose text starts so, failing after the given seconds. */
	public static void WaitForDialog(String start, int seconds) {
		// DialogText is read twice, and both reads look at the latest dialog.
		WaitFor("'" + start + "'", seconds, () -> DialogText() != null && DialogText().startsWith(start));
	}

	/** Clicks the view that shows the given text, as a user would. */
	public static void Click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so the loop below keeps only
		// an exact match and clicks the first one in tree order.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views)
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		fail("no view shows " + text);
	}
}
