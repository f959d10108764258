/*
 * Sets up the wallpaper's about screen by filling in the preferences class, promo resources,
 * share-upgrade flag and service component. It then hands off to the base activity.
 */
package com.elmevik.motorcycles;

import android.content.ComponentName;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elmevik.lwplib.about.BaseAbout;

public class About extends BaseAbout {
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {		 
		 prefsClass = Preferences.class;
		 
		//promo
		currentAppPromoId = R.string.promo_motorcycles;
		currentAppDrawable = R.drawable.promo_motorcycles; 	 
		
		mIsUpgradeViaShare = false;
		mLWPServiceComponentName = new ComponentName(this, LWPService.class);
		
		// These fields are assigned before this call so they already hold their values while the
		// base onCreate runs.
		super.onCreate(savedInstanceState);
	 }
	 
	 @Override
	 protected void setDefaultPreferences() {
		 for( Integer id : Preferences.preferencesClasses.values()) {
		 	PreferenceManager.setDefaultValues(this,id, true);
		 }
	 }
}
