package com.galrevel.cimon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrevel.cimon.activity.IMConnectionConfigurationActivity;
import com.galrevel.cimon.activity.IMServerListActivity;
import com.galrevel.cimon.singleton.IMAppManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

/** Test help: the SCADA stand-in on loopback with a copy of its sample data, and waits on the app's workers. */
public class IMStandInSupport {
	public static final String DEVICE_ID = "robolectric-device";
	public static final File PROJECT_ROOT = new File("/sdcard/Download/Android/data/com.galrevel.cimon/");

	public ScadaStandIn server;
	public File data;

	public void Start() throws IOException {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		data = Files.createTempDirectory("scada").toFile();
		Path source = new File("stubs/data").toPath();
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, data.toPath().resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		server = new ScadaStandIn(data);
		server.Start("127.0.0.1", 0);
	}

	public void Stop() throws IOException {
		if (server != null)
			server.Stop();
		Delete(data);
		Delete(PROJECT_ROOT);
	}

	private static void Delete(File folder) throws IOException {
		if (folder == null || !folder.exists())
			return;
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/**
	 * Registers this device and syncs the sample project from the configuration screen, as a new
	 * user would; the entry is left as the current and start-flagged one.
	 */
	public IMConnectionConfigurationActivity SyncProject(String password, boolean tagListMode) {
		IMAppManager.GetInstance().SetCurrentServerItemID(-1L);
		Robolectric.buildActivity(IMServerListActivity.class).setup();
		IMConnectionConfigurationActivity config = Robolectric.buildActivity(IMConnectionConfigurationActivity.class).setup().get();
		((TextView) config.findViewById(R.id.txtUserSubject)).setText("Plant");
		((TextView) config.findViewById(R.id.txtAddress)).setText("127.0.0.1");
		((TextView) config.findViewById(R.id.txtID)).setText("guest");
		((TextView) config.findViewById(R.id.txtPwd)).setText(password);
		((CheckBox) config.findViewById(R.id.chkTagListMode)).setChecked(tagListMode);
		Click(config, config.getString(R.string.register));
		WaitForDialog(config.getString(R.string.complete_registering));
		ShadowDialog.getLatestDialog().dismiss();
		Click(config, config.getString(R.string.sync));
		WaitForDialog(config.getString(R.string.complete_downloading));
		ShadowDialog.getLatestDialog().dismiss();
		return config;
	}

	/** Runs the main looper, its clock 100 ms on for each 20 ms of real time, until the condition holds; fails after 20 s. */
	public static void WaitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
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
		fail("timed out waiting for " + what + "; dialog says: " + DialogText());
	}

	/** The text of the showing dialog's message view (tagged "txtMessage"), or null. */
	public static String DialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		TextView text = (TextView) dialog.getWindow().getDecorView().findViewWithTag("txtMessage");
		return text == null ? null : text.getText().toString();
	}

	public static void WaitForDialog(String start) {
		WaitFor("'" + start + "'", () -> DialogText() != null && DialogText().startsWith(start));
	}

	/** Clicks the view that shows the given text, as a user would. */
	public static void Click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views)
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		fail("no view shows " + text);
	}
}
