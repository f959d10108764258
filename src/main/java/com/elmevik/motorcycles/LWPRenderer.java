/*
 * Draws the motorcycle live wallpaper with OpenGL ES 1.0 and keeps most of its state in static
 * fields that other classes read directly. The constructor copies stored preferences into the
 * static Preferences fields through init(), which can be called again whenever settings change,
 * and then builds the bike and helicopter groups. onSurfaceCreated loads the textures for the
 * background, smoke, track, bikes and helicopters. onSurfaceChanged sets a pixel-sized
 * orthographic projection and works out the background sizing. onDrawFrame advances each object by
 * the elapsed milliseconds and then draws the layers from the background up to the bikes.
 */
package com.elmevik.motorcycles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;

import com.elmevik.lwplib.preferences.Prefs;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class LWPRenderer implements GLWallpaperService.Renderer {

	private static Bikes mBikes;
	
	private static Helicopters mHelicopters;

	/**
	 * Horizontal scroll offset smoothed by the service; onDrawFrame multiplies it by maxOffset to
	 * get a pixel shift.
	 */
	public static float mOffset = 0;

	// Zoom In	
	private static boolean zoomIn = false;
	static float xshakeshift = 0;
	static float yshakeshift = 0;
	
	public static int mWidth, mHeight;
	public static boolean isPortrait;

	private GL10 mGL = null;
	
	private static Context mContext;

	private static int lastHeightUsed = -1; // used for resizing what depends on the height

	public static long mLastFrame = 0;

	/**
	 * bgSize is the background's side in pixels (screen height in portrait, width otherwise),
	 * bgScale is that side divided by Background.imgSize, and maxOffset is how many pixels the
	 * background can scroll beyond the screen width.
	 */
	public static float bgSize = 1;
	public static float bgScale = 1;
	public static float maxOffset;

	public static boolean justConnected = false;
	public static boolean connected = false;
	
	/**
	 * Prefs.init must run before init(), because init() reads every setting through Prefs;
	 * lastBGchange starts the background cycle timer at construction.
	 */
	public LWPRenderer(Context context) {
		mContext = context;	
		Prefs.init(mContext);
		init();
		mBikes = new Bikes(mContext);	
		mHelicopters = new Helicopters(mContext);
		lastBGchange = System.currentTimeMillis();
	}
	
	/**
	 * Percent settings are divided by 100, so a stored size of 150 becomes 1.5.
	 * Background.updateBg() runs only after all five background flags are set, and
	 * Bikes.updateObjs() only after all five bike flags, so each sees the complete selection.
	 */
	public void init() {
		setBlur(Prefs.getBoolean(R.string.PREF_BLUR));
		setFlare(Prefs.getBoolean(R.string.PREF_FLARE));
		setZoomInShake(Prefs.getBoolean(R.string.PREF_ZOOMIN_SHAKE));
		setZoomIn(Prefs.getBoolean(R.string.PREF_ZOOMIN));
		setZoomInFreq(Prefs.getInt(R.string.PREF_ZOOMIN_FREQ));
		setBGCycle(Prefs.getInt(R.string.PREF_BG_CYCLE));
		setBGDynamic(Prefs.getBoolean(R.string.PREF_BG_DYNAMIC));
		setBgI(Prefs.getBoolean(R.string.PREF_BG0), 0);
		setBgI(Prefs.getBoolean(R.string.PREF_BG1), 1);
		setBgI(Prefs.getBoolean(R.string.PREF_BG2), 2);
		setBgI(Prefs.getBoolean(R.string.PREF_BG3), 3);
		setBgI(Prefs.getBoolean(R.string.PREF_BG4), 4);
		Background.updateBg();		
		setGroundHeightPortrait(Prefs.getInt(R.string.PREF_GROUND_HEIGHT_PORTRAIT));
		setGroundHeightHorizontal(Prefs.getInt(R.string.PREF_GROUND_HEIGHT_HORIZONTAL));
		setSize(Prefs.getInt(R.string.PREF_SIZE));
		setSpeed(Prefs.getInt(R.string.PREF_SPEED));
		setBikeI(Prefs.getBoolean(R.string.PREF_YAMAHA_R1), 0);
		setBikeI(Prefs.getBoolean(R.string.PREF_DUCATI_1199), 1);
		setBikeI(Prefs.getBoolean(R.string.PREF_SUZUKI_GSX1300R), 2);
		setBikeI(Prefs.getBoolean(R.string.PREF_KAWASAKI_ZZR1400), 3);
		setBikeI(Prefs.getBoolean(R.string.PREF_HONDA_CBR600RR), 4);
		Bikes.updateObjs();		
		setPaceCar(Prefs.getBoolean(R.string.PREF_PACE_CAR));
		setPaceCarFreq(Prefs.getInt(R.string.PREF_PACE_CAR_FREQ));
		setHeli(Prefs.getBoolean(R.string.PREF_HELI));
		setHeliSize(Prefs.getInt(R.string.PREF_HELI_SIZE));
		setHeliSpeed(Prefs.getInt(R.string.PREF_HELI_SPEED));
	}
	
	private void setPaceCar(boolean value) {
		Preferences.mPrefPaceCar = value;
	}
	
	private void setPaceCarFreq(int value) {
		Preferences.mPrefPaceCarFreq = value / 100f;
	}
	
	private void setBlur(boolean value) {
		Preferences.mPrefBlur = value;
	}

	private void setFlare(boolean value) {
		Preferences.mPrefFlare = value;
	}

	private void setZoomIn(boolean value) {
		Preferences.mPrefZoomIn = value;
	}
	
	private void setZoomInShake(boolean value) {
		Preferences.mPrefZoomInShake = value;
	}
	
	private void setZoomInFreq(int value) {
		Preferences.mPrefZoomInFreq = value / 100f;
	}
	
	private void setSize(int value) {
		Preferences.mPrefSize = value / 100f;
		// Runs after mPrefSize is stored so that the size update reads the new value.
		Bike.updateSize();
	}

	private void setSpeed(int value) {
		Preferences.mPrefSpeed = value / 100f;
	}
	
	private void setHeli(boolean value) {
		Preferences.mPrefHeli = value;
	}

	private void setHeliSize(int value) {
		Preferences.mPrefHeliSize = value / 100f;
	}
	
	private void setHeliSpeed(int value) {
		Preferences.mPrefHeliSpeed = value / 100f;
	}

	private void setGroundHeightPortrait(int value) {
		Preferences.mPrefGroundHeightPortrait = value;
	}

	private void setGroundHeightHorizontal(int value) {
		Preferences.mPrefGroundHeightHorizontal = value;
	}

	private void setBikeI(boolean value, int i) {
		Preferences.mPrefBike[i] = value;
	}

	private void setBgI(boolean value, int i) {
		Preferences.mPrefBg[i] = value;
	}

	private void setBGCycle(int value) {
		// The setting is in seconds; for example 20 becomes 20000 ms.
		durationBG = value * 1000;
	}

	private void setBGDynamic(boolean value) {
		Preferences.mPrefBGDynamic = value;
	}

	/**
	 * The stream is closed in finally even if decoding throws; the result is null when
	 * BitmapFactory cannot decode the resource.
	 */
	public static Bitmap loadBitmap(int id) {
		Bitmap bitmap = null;
		InputStream stream = mContext.getResources().openRawResource(id);
		try {
			bitmap = BitmapFactory.decodeStream(stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Picks the name and crop arrays of one Textures entry and delegates to the array overload.
	 */
	public static void loadTexture(GL10 gl, Context context,
			Textures[] mTextures, int textureN, int textureCount, int id) {
		loadTexture(gl, context, mTextures[textureN].mTextureName,
				mTextures[textureN].mCrop, textureCount, id);
	}

	/**
	 * Generates one texture name into slot textureCount, binds it with linear filtering, and
	 * uploads the bitmap as level 0. The crop entry starts at the bitmap's height with a negative
	 * height, so a 256x128 bitmap gives {0, 128, 256, -128}, a rectangle running from the last row
	 * back to the first.
	 */
	public static void loadTexture(GL10 gl, Context context,
			int[] mTextureName, int[][] mCrop, int textureCount, int id) {
		gl.glGenTextures(1, mTextureName, textureCount);
		assert (gl.glGetError() == GL10.GL_NO_ERROR);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName[textureCount]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		Bitmap bitmap = loadBitmap(id);
		if (bitmap == null) {
			Log.e("LWP", "Loading bitmap failed");
			// Throws only in debug mode; otherwise the texture stays bound with no image.
			throwException("loadBitmap");
		} else {
			mCrop[textureCount][0] = 0;
			mCrop[textureCount][1] = bitmap.getHeight();
			mCrop[textureCount][2] = bitmap.getWidth();
			mCrop[textureCount][3] = -bitmap.getHeight();
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			checkGLErr(gl, "loadTexture");
			// GL keeps its own copy after texImage2D, so the bitmap memory can be freed.
			bitmap.recycle();
		}
	}

	public void release() {
	}

	public void setOffset(float offset) {
		mOffset = offset;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
		// -1 matches no real height, so the next onSurfaceChanged always re-adjusts the
		// helicopters for the new surface.
		lastHeightUsed = -1;
		Log.d("LWP", "onSurfacecreated!");

		// Textures are reloaded only when the GL object changes or the background was never
		// initialized; otherwise the existing texture names are kept.
		if (mGL != gl || !Background.initialized) {
			mGL = gl;
			gl.glClearColor(0, 0, 0, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glFrontFace(GL10.GL_CCW);

			Background.init(gl, mContext);
			Smoke.init(gl, mContext);
			Track.init(gl, mContext);
			mBikes.init(gl);
			mHelicopters.init(gl);
			checkGLErr(gl, "onSurfaceCreated");
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Resetting the frame clock keeps the first dT after a resize from including the time the
		// surface was away.
		mLastFrame = System.currentTimeMillis();

		if (height == 0) { //Prevent A Divide By Zero By
			height = 1; //Making Height Equal One
		}

		gl.glViewport(0, 0, width, height);
		mWidth = width;
		mHeight = height;
		// Only a strictly taller-than-wide surface counts as portrait, so a square one uses the
		// width.
		isPortrait = (float) mHeight / mWidth > 1f;
		if (isPortrait) {
			bgSize = mHeight;
		} else {
			bgSize = mWidth;
		}
		// For a 1080x1920 portrait screen, bgSize is 1920 and maxOffset is 840; for 1920x1080
		// landscape, bgSize is 1920 and maxOffset is 0.
		maxOffset = Math.max(0, bgSize - mWidth);

		bgScale = bgSize / Background.imgSize;

		
		gl.glShadeModel(GL10.GL_SMOOTH); //Enable Smooth Shading
		gl.glMatrixMode(GL10.GL_PROJECTION); //Select The Projection Matrix
		gl.glLoadIdentity();
		// One unit equals one pixel, with the origin at the bottom-left and y pointing up.
		gl.glOrthof(0, mWidth, 0, mHeight, 0.0f, 100.0f);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW); //Select The Modelview Matrix
		gl.glLoadIdentity();

		checkGLErr(gl, "onSurfaceChanged");
		
		if (lastHeightUsed != mHeight) {
			mHelicopters.adjustHeight();
			lastHeightUsed = mHeight;
		}
	}

	/**
	 * With shake enabled, each zoom start picks new random phases in [0, π).
	 */
	public static void startZoomIn() {
		zoomIn = true;
		if (Preferences.mPrefZoomInShake) {
			xshakeshift = Bike.rnd.nextFloat() * (float) Math.PI;
			yshakeshift = Bike.rnd.nextFloat() * (float) Math.PI;
		}
	}

	public static void stopZoomIn() {
		zoomIn = false;
	}

	private long dT = 0; // time elapsed since last frame

	String msg = new String();

	private long lastBGchange = 0;

	private long durationBG = 15000;
	
	@Override
	public void onDrawFrame(GL10 gl) {
		long now = System.currentTimeMillis();
		dT = now - mLastFrame;
		mLastFrame = now;

		if (Preferences.mPrefZoomIn && zoomIn) {
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();

			// map the lead bike's progress to a phase for the zoom curve
			float middle = .2f;
			// Maps the lead bike's position, minus 0.2, to a sine phase: below 0 or from π on it
			// is -π/2 (scale 1), it then ramps with slope 4 up to π/2 (scale 2), holds there, and
			// ramps again in the last segment. For example, ix[0] = 0.5 gives timeF 0.3, phase
			// about -0.371, and scale about 1.32.
			float timeF = Bike.ix[0] - middle;
			if (timeF < 0) {
				timeF = -(float) Math.PI / 2f;
			} else if (timeF < (float) Math.PI / 4f) {
				timeF = 4 * timeF - (float) Math.PI / 2f;
			} else if (timeF < 3 * (float) Math.PI / 4f - middle) {
				timeF = (float) Math.PI / 2f;
			} else if (timeF < (float) Math.PI) {
				timeF = (timeF + middle) * 4 - (float) Math.PI / 2f;
			} else {
				timeF = -(float) Math.PI / 2f;
			}

			// scale lies between 1 and 2, and the visible area is the screen size divided by
			// scale, so scale 2 shows half the width and half the height.
			float scale = (float) (1.5 + .5 * Math.sin(timeF));
			float xshake = 0;
			float yshake = 0;
			if (Preferences.mPrefZoomInShake) {
				// The shake amplitude grows with scale - 1: it is 0 at scale 1 and at most 8
				// pixels at scale 2.
				xshake = (float) ((1 + Math.sin(3 * Bike.ix[0] + 1)) * (scale - 1) * 4.0);
				yshake = (float) ((1 + Math.sin(5 * Bike.ix[0])) * (scale - 1) * 4.0);
			}
			// The lead object's y, offset by imgShiftYStart and divided by imgShiftYStart + 700,
			// picks a point within 80% of the extra background width, minus the scrolled pixels.
			// The factor scale - 1 makes the shift 0 when not zoomed.
			float scaleBgSize = Math.max(0, bgSize - mWidth/2f) * .8f;
			float xshift = ((Bikes.mObjs[0].y + Bike.imgShiftYStart) / (Bike.imgShiftYStart + 700f) * scaleBgSize - mOffset * maxOffset)
					* (scale - 1)
					+ xshake;

			gl.glOrthof(xshift, xshift + mWidth / scale, yshake,
					yshake + mHeight / scale, 0.0f, 100.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}

		// Cycles only when more than one background is available. lastBGchange is set to now
		// rather than advanced by the duration, so a long pause triggers just one change.
		if (Background.availBgCount > 1 && (now - lastBGchange > durationBG)) {
			lastBGchange = now;
			Background.change();			
		}

		// Objects are advanced before drawing so the frame shows their updated positions; smoke is
		// computed and drawn only with a dynamic background.
		mBikes.compute(dT);
		if (Preferences.mPrefBGDynamic)
			Smoke.compute(dT);

		Background.draw(gl, dT);
		if (Preferences.mPrefBGDynamic) 
			Smoke.draw(gl, dT);

		if (Preferences.mPrefHeli) {
			mHelicopters.compute(dT);
			mHelicopters.draw(gl, mOffset, dT);
		}

		// The bikes are drawn once with the flag false before the track and once with it true
		// after, so the track lies between the two bike passes.
		mBikes.drawInFront(gl, mOffset, dT, -5, false);
		Track.draw(gl);
		mBikes.drawInFront(gl, mOffset, dT, -5, true);

		checkGLErr(gl, "onDrawFrame");

		// Cleared at the end of every frame, so the flag stays true for at most one drawn frame
		// after being set.
		justConnected = false;
	}

	/**
	 * counter -1 means not started: the first inc() records the start time, and each 50 later
	 * calls log the frame rate; for example, 50 frames in 2000 ms logs 25.
	 */
	class FPS {
		private final static int interval = 50;
		private long mTime;
		private int counter = -1;

		public void inc() {
			if (counter >= 0) {
				counter++;
				if (counter == interval) {
					long duration = SystemClock.elapsedRealtime() - mTime;
					long fps = counter * 1000 / duration;
					Log.d("Timer", "FPS: " + fps);

					counter = 0;
					mTime = SystemClock.elapsedRealtime();
				}
			} else {
				if (counter == -1) {
					counter++;
					mTime = SystemClock.elapsedRealtime();
				}
			}
		}
	}

	/**
	 * Checks errors only in debug mode; glGetError also clears the error it returns.
	 */
	public static void checkGLErr(GL10 gl, String msg) {
		if (Preferences.mPrefDebug) {
			int error = gl.glGetError();
			if (error != GL10.GL_NO_ERROR) {
				String error_str = GLU.gluErrorString(error);
				Log.e("GL", "GL ERR: " + msg + " - " + error_str);
				throw new RuntimeException("Open GL Error (" + msg + ") "
						+ error_str);
			}
		}
	}

	/**
	 * Outside debug mode this does nothing, so callers continue after logging.
	 */
	public static void throwException(String msg) {
		if (Preferences.mPrefDebug) {
			throw new RuntimeException("Error (" + msg + ")");
		}
	}

	public void setTouchPoint(float x, float y) {
		// for now, nothing
	}
}
