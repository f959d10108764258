/*
 * The set starts empty, so every fragment name is refused until a subclass passes it to
 * addToValidFragmentNames, which the activity checks through isValidFragment before showing a
 * fragment.
 */
package com.elmevik.lwplib.preferences;

import android.preference.PreferenceActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens only the fragments registered through addToValidFragmentNames.
 */
public class BasePreferences extends PreferenceActivity {
	private final Set<String> mValidFragmentNames = new HashSet<String>();

	protected void addToValidFragmentNames(String fragmentName) {
		mValidFragmentNames.add(fragmentName);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return mValidFragmentNames.contains(fragmentName);
	}
}
