/*
 * Stand-in for the outside GLWallpaperService library, which no registry serves, and for the
 * device's OpenGL ES, which no machine here has. It does the library's part for LWPService and
 * LWPRenderer: the engine hands its renderer the surface's creation and size, and in render mode 1
 * draws a frame on the main looper about every 16 ms while visible. The GL10 it hands over draws
 * nothing: every call answers 0 (GL_NO_ERROR), and glGenTextures fills in fresh names.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		private static final int RENDERMODE_CONTINUOUSLY = 1;
		private static final long FRAME_MS = 16;

		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private final GL10 mGL = newGL();
		private Renderer mRenderer;
		private int mRenderMode;
		/** Frames drawn so far. */
		public int mFrames = 0;

		private final Runnable mDrawFrame = new Runnable() {
			@Override
			public void run() {
				mRenderer.onDrawFrame(mGL);
				mFrames++;
				mHandler.postDelayed(this, FRAME_MS);
			}
		};

		public void setRenderer(Renderer renderer) {
			mRenderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			mRenderMode = renderMode;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mRenderer.onSurfaceCreated(mGL, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mRenderer.onSurfaceChanged(mGL, width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			mHandler.removeCallbacks(mDrawFrame);
			if (visible && mRenderMode == RENDERMODE_CONTINUOUSLY) {
				mHandler.post(mDrawFrame);
			}
		}

		@Override
		public void onDestroy() {
			mHandler.removeCallbacks(mDrawFrame);
			super.onDestroy();
		}
	}

	private static GL10 newGL() {
		final int[] lastName = {0};
		return (GL10) Proxy.newProxyInstance(GLWallpaperService.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (int) args[0]; i++) {
							names[(int) args[2] + i] = ++lastName[0];
						}
					}
					Class<?> type = method.getReturnType();
					return type == int.class ? 0 : type == boolean.class ? Boolean.FALSE : null;
				});
	}
}
