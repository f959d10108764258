package com.elmevik.motorcycles;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part: the launcher, the wallpaper picker and the system that runs the
 * wallpaper.
 */
class Host {

	/** As the launcher on a fresh install: opens About, which stores the defaults. */
	static About openAbout() {
		return Robolectric.buildActivity(About.class).setup().get();
	}

	/** As the system: starts LWPService and shows its engine on a surface of that size. */
	static LWPService.MyEngine showWallpaper(int width, int height) {
		LWPService service = Robolectric.setupService(LWPService.class);
		LWPService.MyEngine engine = (LWPService.MyEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static void run(Duration duration) {
		ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The model a bike shows, an index into Bikes' models. */
	static int model(Bike bike) throws ReflectiveOperationException {
		Field carType = Bike.class.getDeclaredField("carType");
		carType.setAccessible(true);
		return carType.getInt(bike);
	}
}
