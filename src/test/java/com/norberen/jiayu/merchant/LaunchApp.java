package com.norberen.jiayu.merchant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norberen.jiayu.merchant.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the stand-in server, then the launcher (LoginActivity) under Robolectric, and saves a picture of
 * its screen to target/screen.png (or the path in -Dscreen=...). Not part of the normal test run (its name matches
 * none of surefire's patterns); the README's start command runs it with -Dtest=LaunchApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends ServerTestCase {

	@Test
	public void start() throws Exception {
		LoginActivity activity = open(LoginActivity.class);
		View screen = activity.getWindow().getDecorView();
		// open() runs setup() through to a visible screen, so the decor view is already measured
		// and laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
		// Creates the output folder if needed. When it already exists mkdirs just returns false.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Reports where the screen went and which account the server was seeded with.
		System.out.println("[launch] stand-in server at " + System.getProperty("jiayu.server") + "; " + activity.getClass().getSimpleName()
				+ " shown; screen saved to " + png + "; seeded account " + PHONE + " / " + PASSWORD);
	}
}
