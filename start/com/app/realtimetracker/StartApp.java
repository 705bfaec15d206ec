package com.app.realtimetracker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.PositionServer;

/**
 * Starts the app as a phone would, with Robolectric as the host, after the stand-ins it reaches
 * (stubs/standin/: the position server and the HTTPS stand-in of the app's servers):
 * App_Application, then the launcher activity. Writes a picture of the main screen and prints its
 * path. Run by `mvn -q -Pstart test` (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		PositionServer.start();
		standin.Standin.start();
		Activity_RealTimeTracker activity = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		View root = activity.getWindow().getDecorView();
		// setupActivity has laid the window out. A zero width or height would make createBitmap
		// throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Only NATIVE graphics mode draws real pixels into the bitmap.
		root.draw(new Canvas(picture));
		// The default is relative, resolved against the working directory.
		File file = new File(System.getProperty("start.picture", "target/main_screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen: " + file);
	}
}
