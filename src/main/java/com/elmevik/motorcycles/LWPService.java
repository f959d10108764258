/*
 * Hosts the wallpaper engine that owns an LWPRenderer, which draws continuously. The engine
 * smooths the launcher's horizontal scroll offset before passing it to the renderer, reloads
 * settings into the renderer when shared preferences change, and forwards short taps to it. It
 * registers as the preference listener in its constructor and unregisters in onDestroy.
 */
package com.elmevik.motorcycles;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elmevik.lwplib.preferences.Prefs;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class LWPService extends GLWallpaperService {

	public static boolean rnd = false;
	public Context mContext = this;
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new MyEngine(this);
	}

	
	
	
	class MyEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {

		private Context mContext;
		LWPRenderer renderer;
		private SharedPreferences mPrefs;
		/**
		 * Ring of the last seven raw offsets, averaged by computeOffset.
		 */
		private final float[] mOffsetTab = new float[7];
		private int mOffsetI = 0;
		private float mOffset = 0;
		private float mOffsetNew = 0;
		private final static float touchTolerance = 10;
		private float mLastX = -100;
		private float mLastY = -100;
		private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

		public MyEngine(Context context) {
			super();
			mContext = context;
			Preferences.init(context);
			mPrefs = Prefs.get();
			mPrefs.registerOnSharedPreferenceChangeListener(this);

			renderer = new LWPRenderer(mContext);
			setRenderer(renderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
				super.onCreate(surfaceHolder);
				setTouchEventsEnabled(true);
		}
		
		@Override
		public void onDestroy() {
			// With the renderer cleared, a late preference change logs an error instead of
			// re-initializing.
			renderer = null;
			if (mPrefs != null) {
				mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			}
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep,	float yStep, int xPixels, int yPixels) {
			mOffsetNew = xOffset;
			computeOffset();
		}

		// smooth the offset change
		private void computeOffset() {
			// The index is incremented and then wrapped, so the first sample lands in slot 1. If
			// the offset jumps from 0 to 1, the average is 1/7 after one event and reaches 1 only
			// after seven events. It is recomputed only when the new sample differs from the
			// current average by more than 0.001.
			mOffsetI = ++mOffsetI % mOffsetTab.length;
			mOffsetTab[mOffsetI] = mOffsetNew;
			// if the new offset significantly changed from the aggregated
			// one
			if (Math.abs(mOffsetTab[mOffsetI] - mOffset) > 0.001f) {
				float sum = 0;
				for (int i = 0; i < mOffsetTab.length; i++) {
					sum += mOffsetTab[i];
				}
				mOffset = sum / mOffsetTab.length;
				renderer.setOffset(mOffset);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			super.onSurfaceChanged(holder, format, width, height);
	
			// Here a square surface counts as portrait.
			if (width <= height) { // Portrait!
				mOrientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				mOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		    
		}

 		 
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			Preferences.mPrefMoveSensitive = false;
			
			if (renderer != null) {
				// Preferences is reloaded before renderer.init() so that the renderer reads the
				// updated values.
				Preferences.init(mContext);
				renderer.init();
			} else {
				Log.e("LWP", "LWPService: onSharedPreferenceChanged: null renderer");
			}
		}


		@Override
	    public void onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mLastX = x;
				mLastY = y;
			}
			
	        // A touch counts as a tap only if it moved less than 10 pixels on both axes between
	        // down and up.
	        if (event.getAction() == MotionEvent.ACTION_UP) {
		        float dx = Math.abs(mLastX - x);
		        float dy = Math.abs(mLastY - y);
	            if (dx < touchTolerance && dy < touchTolerance) {
	            	renderer.setTouchPoint(x, y);
	            }
	    	}
			super.onTouchEvent(event);
	    }
		
	}

}
