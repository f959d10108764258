/*
 * Checks the About screen under Robolectric. Opening it stores the defaults of all five preference
 * screens without overwriting a value already saved, the picker button starts the live-wallpaper
 * chooser aimed at LWPService, and the settings button opens Preferences. A second test checks
 * that AboutSettings hides the picker but keeps the settings button.
 */
package com.elmevik.motorcycles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutStoresEveryScreensDefaultsKeepingChosenOnes_andOpensPickerAndSettings() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// This value is saved before About opens, so the later check on PREF_SPEED proves that
		// storing the defaults keeps an existing value rather than resetting it.
		prefs.edit().putString(context.getString(R.string.PREF_SPEED), "150").commit();

		// setup runs onCreate, which calls setDefaultPreferences before the buttons are wired.
		About about = Host.openAbout();

		// one default from each of the five screens, and the value the user chose
		assertTrue(prefs.getBoolean(context.getString(R.string.PREF_YAMAHA_R1), false));
		assertEquals("25", prefs.getString(context.getString(R.string.PREF_PACE_CAR_FREQ), null));
		assertTrue(prefs.getBoolean(context.getString(R.string.PREF_HELI), false));
		assertEquals("15", prefs.getString(context.getString(R.string.PREF_BG_CYCLE), null));
		assertEquals("100", prefs.getString(context.getString(R.string.PREF_SIZE), null));
		assertEquals("150", prefs.getString(context.getString(R.string.PREF_SPEED), null));

		about.findViewById(R.id.buttonPicker).performClick();
		// getNextStartedActivity hands back the recorded intents in order, so the picker's intent
		// must be taken before the settings button is clicked.
		Intent picker = shadowOf(about).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		// The extra must name LWPService, so the chooser opens on this wallpaper.
		assertEquals(new ComponentName(about, LWPService.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		about.findViewById(R.id.buttonSettings).performClick();
		assertEquals(Preferences.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutSettingsShowsNoPickerButton() {
		AboutSettings about = Robolectric.buildActivity(AboutSettings.class).setup().get();

		// GONE can only come from the branch of BaseAbout.onCreate where showPicker returns false.
		assertEquals(View.GONE, about.findViewById(R.id.buttonPicker).getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.buttonSettings).getVisibility());
	}
}
