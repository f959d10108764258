/*
 * Runs the wallpaper as a user session and prints its state instead of asserting anything. The
 * session installs through About, shows the wallpaper on a phone-sized surface, lets five seconds
 * of frames pass, scrolls to the last page, taps, and then turns the helicopter off. print reads
 * the frame count, each bike's model and lap position, the current sky, the scroll offset and the
 * helicopter's place from static fields of the renderer classes.
 */
package com.elmevik.motorcycles;

import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.elmevik.lwplib.preferences.Prefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users would: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Display names indexed by the value that Host.model returns.
	 */
	private static final String[] MODELS = {"Yamaha R1", "Ducati 1199", "Suzuki GSX1300R",
			"Kawasaki ZZR1400", "Honda CBR600RR"};
	/**
	 * File names indexed by the values held in Background.availBg.
	 */
	private static final String[] SKIES = {"background_small", "background2_small",
			"background5_small", "background6_small", "background_blue"};

	private LWPService.MyEngine engine;

	@Test
	public void start() throws Exception {
		About about = Host.openAbout();
		// The count shows how many defaults About stored.
		System.out.println("About opened; settings stored: "
				+ PreferenceManager.getDefaultSharedPreferences(about).getAll().size());

		engine = Host.showWallpaper(1080, 1920);
		print("wallpaper shown on 1080x1920");

		for (int second = 1; second <= 5; second++) {
			Host.run(Duration.ofSeconds(1));
			print("after " + second + " s");
		}

		// Seven identical offsets fill every slot of the seven-slot smoothing, so mOffset reaches
		// 1.
		for (int i = 0; i < 7; i++) {
			engine.onOffsetsChanged(1f, 0, 0.25f, 0, -1080, 0);
		}
		print("home screen scrolled to its last page");

		// The down and the up are 50 ms and about 4 pixels apart near the middle of the screen, so
		// together they read as a tap rather than a drag.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 900, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 504, 896, 0));
		Host.run(Duration.ofSeconds(12));
		print("tapped, then 12 s more");

		// Prefs.get returns the app's default SharedPreferences, the same store the settings
		// screens write.
		Prefs.get().edit().putBoolean(about.getString(R.string.PREF_HELI), false).commit();
		Host.run(Duration.ofSeconds(5));
		print("helicopter turned off in the settings, then 5 s more");
	}

	private void print(String step) throws ReflectiveOperationException {
		StringBuilder s = new StringBuilder("== " + step + ": " + engine.mFrames + " frames drawn\n");
		for (int i = 0; i < Bikes.mCount; i++) {
			// The lap position is printed against pi, so a value of 1.57 is about halfway, and a
			// negative value is flagged as behind the start.
			s.append(String.format("  bike %d: %-16s lap position %5.2f of %.2f%s%n", i,
					MODELS[Host.model(Bikes.mObjs[i])], Bike.ix[i], Math.PI,
					Bike.ix[i] < 0 ? " (behind the start)" : ""));
		}
		s.append(String.format("  sky: %s%n  scroll offset: %.3f%n", SKIES[Background.availBg[Background.curTex]],
				LWPRenderer.mOffset));
		Helicopter heli = Helicopters.mObjs[0];
		// The height printed is heli.y plus heli.yshift, and it is read only while the helicopter
		// setting is on.
		s.append(Preferences.mPrefHeli
				? String.format("  helicopter: at x %.0f, y %.0f (flight position %.2f)", heli.xshift, heli.y + heli.yshift, Helicopter.ix)
				: "  helicopter: off");
		System.out.println(s);
	}
}
