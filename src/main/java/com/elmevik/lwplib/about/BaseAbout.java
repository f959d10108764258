package com.elmevik.lwplib.about;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.lwplib.R;

/**
 * The About screen: opens the live wallpaper picker and the settings, and shows the app's promo.
 * Subclasses set the fields below before calling onCreate.
 */
public class BaseAbout extends Activity {
	protected Class<?> prefsClass;
	protected int currentAppPromoId;
	protected int currentAppDrawable;
	protected ComponentName mLWPServiceComponentName;

	// Set only by a bought upgrade, which this code never makes.
	public static boolean mIsUpgrade = false;
	public static boolean mIsUpgradeViaShare = false;

	protected boolean showPicker() {
		return true;
	}

	/**
	 * Stores the defaults of every preference XML.
	 */
	protected void setDefaultPreferences() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setDefaultPreferences();

		View picker = findViewById(R.id.buttonPicker);
		if (showPicker()) {
			picker.setOnClickListener(v -> startActivity(
					new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
							WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, mLWPServiceComponentName)));
		} else {
			picker.setVisibility(View.GONE);
		}
		findViewById(R.id.buttonSettings).setOnClickListener(
				v -> startActivity(new Intent(this, prefsClass)));

		((TextView) findViewById(R.id.text_promo)).setText(currentAppPromoId);
		((ImageView) findViewById(R.id.image_promo)).setImageResource(currentAppDrawable);
	}
}
