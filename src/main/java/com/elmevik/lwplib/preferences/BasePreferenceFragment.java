package com.elmevik.lwplib.preferences;

import android.preference.PreferenceFragment;

import com.elmevik.lwplib.R;

/**
 * A settings screen whose upgrade items are greyed until the upgrade is bought.
 */
public class BasePreferenceFragment extends PreferenceFragment {

	/**
	 * Without the upgrade, an item above the screen's own ones says that the greyed items come
	 * with it.
	 */
	protected void addUnlockHeader(boolean upgraded) {
		if (!upgraded) {
			addPreferencesFromResource(R.xml.preferences_unlock);
		}
	}

	/**
	 * Enables the preference with that key only when unlocked. A category greys all its items.
	 */
	protected void unlockSkuKey(boolean unlocked, int keyId) {
		findPreference(getString(keyId)).setEnabled(unlocked);
	}

	protected void lockSkuKey(int keyId) {
		unlockSkuKey(false, keyId);
	}
}
