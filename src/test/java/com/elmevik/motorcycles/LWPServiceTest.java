/*
 * Drives the running wallpaper through Host. Each test first opens About so that the defaults are
 * stored, then shows the engine on a 1080x1920 surface and advances the main looper, on which the
 * engine draws a frame about every 16 ms. The tests check bike motion, rereading the settings on a
 * change, sky cycling, scroll smoothing, ground height per orientation, smoke and the helicopter's
 * path, mostly by reading static fields of the renderer classes.
 */
package com.elmevik.motorcycles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LWPServiceTest {
	private About about;

	@Before
	public void installed() {
		// The check that blur starts on depends on these stored defaults.
		about = Host.openAbout();
	}

	private SharedPreferences.Editor edit() {
		return PreferenceManager.getDefaultSharedPreferences(about).edit();
	}

	private String key(int keyId) {
		return about.getString(keyId);
	}

	@Test
	public void framesDrawnMoveTheBikes() {
		LWPService.MyEngine engine = Host.showWallpaper(1080, 1920);
		// The positions are cloned because Bike.ix is a static array that the frames update in
		// place.
		float[] start = Bike.ix.clone();

		Host.run(Duration.ofSeconds(1));

		// One second at one frame about every 16 ms is about 62 frames, and 50 leaves slack.
		assertTrue(engine.mFrames > 50);
		for (int i = 0; i < Bikes.mCount; i++) {
			assertTrue("bike " + i, Bike.ix[i] > start[i] + 0.5f);
		}
	}

	@Test
	public void rendererRereadsSettingsOnAChange() throws Exception {
		Host.showWallpaper(1080, 1920);
		assertTrue(Preferences.mPrefBlur);

		// No looper time passes after this commit, so the asserts below hold only if the change
		// takes effect as the commit happens.
		edit().putBoolean(key(R.string.PREF_BLUR), false)
				.putBoolean(key(R.string.PREF_YAMAHA_R1), false)
				.putBoolean(key(R.string.PREF_HONDA_CBR600RR), true).commit();

		assertFalse(Preferences.mPrefBlur);
		for (Bike bike : Bikes.mObjs) {
			// With only the Honda chosen, every bike must show that model.
			assertEquals(Bikes.HONDA_CBR600RR, Host.model(bike));
		}
	}

	@Test
	public void skyChangesAfterTheCycleSettingsSeconds_andFallsBackToOneSky() {
		// This is saved before the wallpaper starts, so the first cycle already uses 10 seconds.
		edit().putString(key(R.string.PREF_BG_CYCLE), "10").commit();
		Host.showWallpaper(1080, 1920);
		Host.run(Duration.ofSeconds(9));
		assertEquals(0, Background.curTex);
		// the change starts after 10 s and cross-fades over 5 s
		Host.run(Duration.ofSeconds(7));
		// 9 s plus 7 s is 16 s, past the end of the fade at 15 s.
		assertEquals(1, Background.curTex);

		SharedPreferences.Editor editor = edit();
		for (int id : new int[] {R.string.PREF_BG0, R.string.PREF_BG1, R.string.PREF_BG2, R.string.PREF_BG3,
				R.string.PREF_BG4}) {
			editor.putBoolean(key(id), false);
		}
		editor.commit();
		assertEquals(1, Background.availBgCount);
		// With all five sky switches off, exactly one sky stays available, and it is entry 1.
		assertEquals(1, Background.availBg[0]);
	}

	@Test
	public void scrollingIsSmoothedOverTheLastSevenOffsets() {
		LWPService.MyEngine engine = Host.showWallpaper(1080, 1920);

		// The arguments are xOffset 1 for the last page, yOffset 0, a step of 0.25 for five pages,
		// a yStep of 0 and an xPixels of -1080.
		engine.onOffsetsChanged(1f, 0, 0.25f, 0, -1080, 0);
		// The smoothing averages seven slots that start at 0, so one reading of 1 gives 1/7, and
		// seven equal readings give 1.
		assertEquals(1f / 7, LWPRenderer.mOffset, 1e-6f);
		for (int i = 0; i < 6; i++) {
			engine.onOffsetsChanged(1f, 0, 0.25f, 0, -1080, 0);
		}
		assertEquals(1f, LWPRenderer.mOffset, 1e-6f);
	}

	@Test
	public void trackFollowsTheGroundHeightOfTheOrientation() {
		edit().putString(key(R.string.PREF_GROUND_HEIGHT_PORTRAIT), "100")
				.putString(key(R.string.PREF_GROUND_HEIGHT_HORIZONTAL), "50").commit();
		LWPService.MyEngine engine = Host.showWallpaper(1080, 1920);
		// Track.draw recomputes yshift on every frame, and 100 ms allows several frames.
		Host.run(Duration.ofMillis(100));
		// background pixels scaled to the screen: 1920 / 1024
		assertEquals(100 * 1.875f, Track.yshift, 1e-3f);

		// Swapping the width and height makes the surface landscape, so the horizontal ground
		// height applies.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1920, 1080);
		Host.run(Duration.ofMillis(100));
		assertEquals(50 * 1.875f, Track.yshift, 1e-3f);
	}

	@Test
	public void smokeDriftsOnlyWithTheDynamicBackground() {
		Host.showWallpaper(1080, 1920);
		float[] start = Smoke.x.clone();
		Host.run(Duration.ofSeconds(1));
		// A tolerance of 0 means no puff may move at all while the dynamic background is off.
		assertArrayEquals(start, Smoke.x, 0f);

		edit().putBoolean(key(R.string.PREF_BG_DYNAMIC), true).commit();
		Host.run(Duration.ofSeconds(1));
		for (int i = 0; i < Smoke.count; i++) {
			// The slowest speed, 1/60000 per ms, still moves a puff about 0.017 in one second, and
			// a respawn also changes x.
			assertTrue(Smoke.x[i] != start[i]);
		}
	}

	@Test
	public void helicopterThatDoesNotStopIsHalfwayAcrossAtMidFlight() {
		Host.showWallpaper(1080, 1920);
		Helicopter heli = Helicopters.mObjs[0];
		heli.stopping = false;
		// Jumping straight to PI2 with stopping off skips the flight up to that point, and 20 ms
		// lets a frame or two set xshift.
		Helicopter.ix = Helicopter.PI2;
		Host.run(Duration.ofMillis(20));
		assertEquals(LWPRenderer.bgSize / 2, heli.xshift, LWPRenderer.bgSize * 0.05f);
	}
}
