/*
 * Checks the Preferences activity under Robolectric. With no upgrade bought, each of the five
 * headers must open a screen whose locked items are greyed and whose unlock item appears only
 * where expected. Values set on the items must be read back through Prefs, the upgrade flags must
 * unlock their items, and a fragment name that was never registered must be refused. open builds
 * the activity with EXTRA_SHOW_FRAGMENT so that it shows one fragment directly, and shownScreen
 * flushes the fragment manager before taking the first fragment.
 */
package com.elmevik.motorcycles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.elmevik.lwplib.preferences.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	// Per header: its screen's keys, and whether each is enabled while unpaid.
	private static final int[][] KEYS = {
			{R.string.PREF_YAMAHA_R1, R.string.PREF_DUCATI_1199, R.string.PREF_SUZUKI_GSX1300R,
					R.string.PREF_KAWASAKI_ZZR1400, R.string.PREF_HONDA_CBR600RR},
			{R.string.PREF_PACE_CAR, R.string.PREF_PACE_CAR_FREQ},
			{R.string.PREF_HELI, R.string.PREF_HELI_SIZE, R.string.PREF_HELI_SPEED},
			{R.string.PREF_BG_CYCLE, R.string.PREF_BG_DYNAMIC, R.string.PREF_BG0, R.string.PREF_BG1,
					R.string.PREF_BG2, R.string.PREF_BG3, R.string.PREF_BG4, R.string.PREF_BG_HINT,
					R.string.PREF_GROUND_HEIGHT_PORTRAIT, R.string.PREF_GROUND_HEIGHT_HORIZONTAL},
			{R.string.PREF_SIZE, R.string.PREF_SPEED, R.string.PREF_BLUR, R.string.PREF_FLARE,
					R.string.PREF_ZOOMIN, R.string.PREF_ZOOMIN_FREQ, R.string.PREF_ZOOMIN_SHAKE}};
	/**
	 * Entry [i][k] matches KEYS[i][k]. The false for PREF_BG_HINT holds even after the upgrade, as
	 * the second test checks.
	 */
	private static final boolean[][] ENABLED_UNPAID = {
			{true, false, false, false, false},
			{false, false},
			{true, true, true},
			{false, false, false, false, false, false, false, false, true, true},
			{true, true, true, true, true, true, true}};
	/**
	 * Says whether each screen starts with the unlock item. The helicopter screen and the general
	 * screen, which have nothing greyed, get none.
	 */
	private static final boolean[] UNLOCK_ITEM = {true, true, false, true, false};

	@After
	public void unpaid() {
		// The upgrade flags are static, so they are reset after each test, or else a flag left set
		// would unlock items in the next test.
		About.mIsUpgrade = false;
		About.mIsUpgradeViaShare = false;
	}

	@Test
	public void headersOpenTheirScreensGreyedWhileUnpaid_andPrefsReadsWhatIsChosen() {
		Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
		// Prefs is static and must be given a context by init before any read.
		Prefs.init(activity);
		assertEquals("PREF_SIZE", activity.getResources().getResourceEntryName(R.string.PREF_SIZE));
		// Nothing is stored yet, since About never opened here, so getInt falls back to "0" and
		// returns 0.
		assertEquals(0, Prefs.getInt(R.string.PREF_SIZE));

		ListAdapter headers = activity.getListAdapter();
		assertEquals(5, headers.getCount());
		PreferenceFragment screen = null;
		for (int i = 0; i < 5; i++) {
			// This acts as a tap on header i. Each screen replaces the previous one, so screen
			// ends as the fifth, general one.
			activity.onHeaderClick((PreferenceActivity.Header) headers.getItem(i), i);
			screen = shownScreen(activity);
			PreferenceScreen items = screen.getPreferenceScreen();
			// The unlock item is recognised by its title matching upgrade_title.
			assertEquals(UNLOCK_ITEM[i],
					activity.getString(R.string.upgrade_title).equals(items.getPreference(0).getTitle()));
			for (int k = 0; k < KEYS[i].length; k++) {
				String key = activity.getString(KEYS[i][k]);
				assertEquals(key, ENABLED_UNPAID[i][k], screen.findPreference(key).isEnabled());
			}
		}

		// the last screen is the general one
		((ListPreference) screen.findPreference(activity.getString(R.string.PREF_SIZE))).setValue("150");
		((CheckBoxPreference) screen.findPreference(activity.getString(R.string.PREF_BLUR))).setChecked(false);
		// ListPreference and CheckBoxPreference save to the default SharedPreferences that Prefs
		// reads, so "150" parses to 150.
		assertEquals(150, Prefs.getInt(R.string.PREF_SIZE));
		assertFalse(Prefs.getBoolean(R.string.PREF_BLUR));
	}

	@Test
	public void upgradeUnlocksItsItems_sharingUnlocksOneBike_hintStaysGreyed() {
		// The flag is set before open builds the activity, so it is already in place when the
		// screen creates its items.
		About.mIsUpgradeViaShare = true;
		PreferenceFragment bikes = open(Preferences.PreferencesBikes.class.getName());
		assertTrue(bikes.findPreference(bikes.getString(R.string.PREF_SUZUKI_GSX1300R)).isEnabled());
		assertFalse(bikes.findPreference(bikes.getString(R.string.PREF_DUCATI_1199)).isEnabled());

		About.mIsUpgrade = true;
		PreferenceFragment bg = open(Preferences.PreferencesBG.class.getName());
		// With the full upgrade, addUnlockHeader adds nothing, so the first entry is the sky
		// category.
		assertEquals(bg.getString(R.string.PREF_CATEGORY_SKY), bg.getPreferenceScreen().getPreference(0).getKey());
		assertTrue(bg.findPreference(bg.getString(R.string.PREF_BG2)).isEnabled());
		assertFalse(bg.findPreference(bg.getString(R.string.PREF_BG_HINT)).isEnabled());
	}

	@Test
	public void unregisteredFragmentIsRefused() {
		// PreferenceFragment was never passed to addToValidFragmentNames, so isValidFragment
		// returns false and building the activity throws.
		assertThrows(IllegalArgumentException.class, () -> open(PreferenceFragment.class.getName()));
	}

	private static PreferenceFragment open(String fragment) {
		// EXTRA_SHOW_FRAGMENT makes the activity open that fragment directly instead of the header
		// list.
		Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment);
		return shownScreen(Robolectric.buildActivity(Preferences.class, intent).setup().get());
	}

	private static PreferenceFragment shownScreen(Preferences activity) {
		// Fragment transactions from a header click or the intent run later, and executing them
		// now makes the new screen the one returned.
		activity.getFragmentManager().executePendingTransactions();
		// Index 0 is correct only while a single fragment is attached.
		return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
	}
}
