package com.elmevik.motorcycles;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * The race track, drawn across the background and scrolled with it, between the far bikes and
 * the near ones.
 */
public class Track {
	/**
	 * How far the track and the bikes on it are lifted: the ground-height setting of the current
	 * orientation, in background pixels, scaled to the screen.
	 */
	public static float yshift = 0;

	private static final Textures mTexture = new Textures(1);

	public static void init(GL10 gl, Context context) {
		LWPRenderer.loadTexture(gl, context, mTexture.mTextureName, mTexture.mCrop, 0, R.drawable.track);
	}

	public static void draw(GL10 gl) {
		float groundHeight = LWPRenderer.isPortrait ? Preferences.mPrefGroundHeightPortrait
				: Preferences.mPrefGroundHeightHorizontal;
		yshift = groundHeight * LWPRenderer.bgScale;

		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.mTextureName[0]);
		// Bike's quad is centred on x with its base at y 0, so the track's base sits at yshift.
		gl.glTranslatef(LWPRenderer.bgSize / 2 - LWPRenderer.mOffset * LWPRenderer.maxOffset, yshift, -6);
		gl.glScalef(mTexture.mCrop[0][2] * LWPRenderer.bgScale, mTexture.mCrop[0][1] * LWPRenderer.bgScale, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Bike.vertexBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Bike.texBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPopMatrix();
	}
}
