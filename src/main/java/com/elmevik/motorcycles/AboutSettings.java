package com.elmevik.motorcycles;

// About screen without the wallpaper picker button
public class AboutSettings extends About {
	
	@Override
	protected boolean showPicker() {
		// Returning false is the only change from About.
		return false;
	}
	
}
