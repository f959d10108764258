/*
 * Keeps four puffs in parallel static arrays indexed by puff. init loads the smoke texture and
 * seeds every puff, compute moves each one by the elapsed milliseconds and respawns those past the
 * right edge, and draw renders each as a scaled copy of Bike's second quad. init must run before
 * draw so that the texture name is set.
 */
package com.elmevik.motorcycles;

import android.content.Context;

import com.elmevik.lwplib.util.Util;

import javax.microedition.khronos.opengles.GL10;

/**
 * The dynamic background: a few smoke puffs drifting across the sky. Positions and sizes are
 * fractions of the background's size.
 */
public class Smoke {
	static final int count = 4;
	static final float[] x = new float[count];
	static final float[] y = new float[count];
	static final float[] size = new float[count];
	static final float[] speed = new float[count];

	private static final Textures mTexture = new Textures(1);

	public static void init(GL10 gl, Context context) {
		LWPRenderer.loadTexture(gl, context, mTexture.mTextureName, mTexture.mCrop, 0, R.drawable.smoke);
		for (int i = 0; i < count; i++) {
			newPuff(i);
			// newPuff puts every puff at the left edge, so this overwrite scatters them across 0
			// to 1 and they don't all arrive together.
			x[i] = Util.rnd.nextFloat();
		}
	}

	/**
	 * A new puff starts just off the left edge.
	 */
	private static void newPuff(int i) {
		size[i] = 0.2f + Util.rnd.nextFloat() * 0.2f;
		// For example, size 0.3 gives x -0.15.
		x[i] = -size[i] / 2;
		y[i] = 0.5f + Util.rnd.nextFloat() * 0.4f;
		// Crosses the background in 30 to 60 seconds.
		speed[i] = (1 + Util.rnd.nextFloat()) / 60000f;
	}

	public static void compute(long dT) {
		for (int i = 0; i < count; i++) {
			// speed is a fraction of the background per millisecond, so dT is in milliseconds:
			// speed 1/40000 and dT 16 move a puff 0.0004.
			x[i] += speed[i] * dT;
			// The puff respawns once x minus half its size passes 1, so a puff of size 0.3 is
			// replaced when x exceeds 1.15.
			if (x[i] - size[i] / 2 > 1) {
				newPuff(i);
			}
		}
	}

	public static void draw(GL10 gl, long dT) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Adds the texture colour unweighted over the background dimmed by the source alpha, the
		// blend for colours already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.mTextureName[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Bike.vertex2Buffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Bike.texBuffer2);
		for (int i = 0; i < count; i++) {
			gl.glPushMatrix();
			// Each puff is placed from identity in absolute coordinates, and the push and pop keep
			// the caller's matrix.
			gl.glLoadIdentity();
			// Subtracting mOffset times maxOffset scrolls the puffs with the background as the
			// home screen pans.
			gl.glTranslatef(x[i] * LWPRenderer.bgSize - LWPRenderer.mOffset * LWPRenderer.maxOffset,
					y[i] * LWPRenderer.bgSize, -9);
			gl.glScalef(size[i] * LWPRenderer.bgSize, size[i] * LWPRenderer.bgSize, 1);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// The blend function goes back to plain replace before blending is disabled, as in Track.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
