/*
 * Renders the first screen the app brings up to a PNG for inspection and asserts nothing. The test
 * builds IMCimonActivity and takes its started intents. It then builds an activity from the class
 * named in the second intent, draws that activity's decor view into a bitmap and writes the bitmap
 * under target. Robolectric's NATIVE graphics mode is what gives the bitmap real pixels.
 */
package com.galrevel.cimon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galrevel.cimon.activity.IMCimonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: launches IMCimonActivity, opens the screen it
 * leaves in front once the splash closes (the server list), and saves it as target/screen.png.
 * Run: mvn -B -ntp test -Dtest=IMAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMAppStart {
	@Test
	public void start() throws Exception {
		Activity launcher = Robolectric.buildActivity(IMCimonActivity.class).setup().get();
		shadowOf(launcher).getNextStartedActivity(); // the logo splash, which closes itself
		Intent list = shadowOf(launcher).getNextStartedActivity();
		// Building the screen from the intent's class name keeps the test working whatever class
		// the launcher chose.
		Activity screen = Robolectric.buildActivity(Class.forName(list.getComponent().getClassName()).asSubclass(Activity.class), list).setup().get();

		View root = screen.getWindow().getDecorView();
		// This relies on setup() having laid out the window; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, which under Maven is the
		// module root.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath() + " showing " + screen.getClass().getSimpleName());
	}
}
