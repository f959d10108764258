/*
 * Draws the wallpaper's full-screen background with OpenGL ES 1.x, using static state shared by
 * every caller. init uploads five textures, and updateBg turns the per-texture flags in
 * Preferences.mPrefBg into a list of enabled backgrounds. Each frame, draw either renders the
 * current background or, after change() has been called, cross-fades to the next enabled one over
 * several frames and then advances. Placement follows the renderer's scroll offset and background
 * size.
 */
package com.elmevik.motorcycles;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.elmevik.lwplib.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class  Background {

	/**
	 * init loads exactly this many bitmaps, so adding a background means changing both.
	 */
	public static final int texCount = 5;
	
	private static FloatBuffer vertexBuffer;
	private static FloatBuffer texBuffer;
	/**
	 * A unit square in the xy plane, with corners ordered for a triangle strip. It is scaled up to
	 * bgSize when drawn.
	 */
	private static float vertices[] = new float[] {
			0.0f, 0.0f, 0.0f,
			1.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f,
			1.0f, 1.0f, 0.0f
	};
	/**
	 * t runs opposite to y, so the bitmap's first row, stored at t=0, ends up on the top edge of
	 * the quad.
	 */
	private static float tex[] = new float[] {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f
	};
	
	/**
	 * A texture's index here matches its index in Preferences.mPrefBg.
	 */
	private static int[] textures = new int[texCount];
	public static boolean initialized = false;
	public static int imgSize;
	/**
	 * Stays true while a cross-fade is in progress.
	 */
	private static boolean change = false;
	/**
	 * The weight of the incoming texture during a fade, from 0 to 1.
	 */
	private static float alpha = 0.0f;
	/**
	 * Fade speed per unit of dT. With dT = 16, alpha rises by 0.0032 per frame, so a fade takes
	 * about 313 frames.
	 */
	private static float alphaV = 0.0002f;
	public static int availBgCount;
	/**
	 * curTex and newTex are positions in availBg, not texture indices.
	 */
	public static int curTex = 0;
	private static int newTex = 1;
	/**
	 * Holds the texture indices of the enabled backgrounds; only the first availBgCount entries
	 * are valid.
	 */
	public static int[] availBg = new int[texCount];
	
	/**
	 * Only the alpha channel is used; it becomes the interpolation weight for texture unit 1.
	 */
	static float[] tintColor = {0,0,0, 0};

	/**
	 * Needs the GL context to be current. Each bitmap is recycled right after texImage2D, since
	 * the upload has already copied its pixels into the texture.
	 */
	public static void init(GL10 gl, Context context) {
		initialized = true;
		
		// GL pointer calls need a direct buffer in native byte order, with 4 bytes per float.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		// Rewinds to the start so GL reads from the first vertex.
		vertexBuffer.position(0);

		byteBuf = ByteBuffer.allocateDirect(tex.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texBuffer = byteBuf.asFloatBuffer();
		texBuffer.put(tex);
		texBuffer.position(0);

		Bitmap bmp;
		// The load order below sets each background's texture index.
		int texI = 0;
		gl.glGenTextures(texCount, textures, 0);

		bmp = LWPRenderer.loadBitmap(R.drawable.background_small);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texI++]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		bmp.recycle();			
		
		bmp = LWPRenderer.loadBitmap(R.drawable.background2_small);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texI++]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		bmp.recycle();
		
		bmp = LWPRenderer.loadBitmap(R.drawable.background5_small);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texI++]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		bmp.recycle();
		
		bmp = LWPRenderer.loadBitmap(R.drawable.background6_small);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texI++]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		bmp.recycle();

		bmp = LWPRenderer.loadBitmap(R.drawable.background_blue);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texI++]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		// imgSize is taken from the last bitmap only.
		imgSize = bmp.getWidth();
		assert imgSize == bmp.getHeight();
		bmp.recycle();		
	}

	/**
	 * Rebuilds the list of enabled backgrounds. For example, flags {true,false,true,false,false}
	 * give availBg {0,2}, a count of 2, curTex 0 and newTex 1. This must run before any fade
	 * finishes, because draw takes the modulo of availBgCount.
	 */
	public static void updateBg() {
		availBgCount = 0;
		for(int i=0; i < texCount; i++) {
			if(Preferences.mPrefBg[i]) {
				availBg[availBgCount++] = i;
			}
		}
		// With nothing selected, texture 1 is used alone.
		if(availBgCount == 0) {
			// At least one background must be selected...
			availBgCount = 1;
			availBg[0] = 1;
		}
		curTex = 0;
		// With a single background, newTex is 0, so a fade blends the texture with itself.
		newTex = 1%availBgCount;
	}
	
	/**
	 * dT is the time since the previous frame, in the same units that alphaV assumes.
	 */
	public static void draw(GL10 gl, long dT) {
		if (change) {
			alpha += alphaV * dT;
			// The clamp makes the last fade frame show only the new texture.
			if (alpha > 1.0f) {
				alpha = 1.0f;
			}
			drawChange(gl);
			// Once the fade completes, the new texture becomes current and the next one is chosen
			// cyclically. For example, with 3 backgrounds and newTex 2, curTex becomes 2 and
			// newTex becomes 0.
			if (alpha >= 1.0f) {
				alpha = 0.0f;
				change = false;
				curTex = newTex;
				newTex = (newTex + 1) % availBgCount;
			}
		} else {
			drawBG(gl);
		}
	}
	
	public static void change() {
		// Calls made while a fade is running do not restart it.
		if (!change) {
			change = true;
		}
	}
	
	// Cross-fades from the current to the next background using two texture units
	private static void drawChange(GL10 gl) {
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// Uses the same horizontal scroll shift and depth as drawBG so the fade lines up with the
		// static background.
		gl.glTranslatef(-LWPRenderer.mOffset*LWPRenderer.maxOffset,0,-10.0f);
		gl.glScalef(LWPRenderer.bgSize, LWPRenderer.bgSize, 1.0f);
		// Unit 0 passes the current background's color and alpha through unchanged.
		gl.glActiveTexture(GL11.GL_TEXTURE0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL10.GL_REPLACE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL11.GL_TEXTURE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL10.GL_SRC_COLOR);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL10.GL_REPLACE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_ALPHA, GL11.GL_TEXTURE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_ALPHA, GL10.GL_SRC_ALPHA);
		
		gl.glClientActiveTexture(GL11.GL_TEXTURE0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[availBg[curTex]]);

		// Unit 1 computes new × a + previous × (1 − a), where a is the constant color's alpha. At
		// alpha 0.25 the result is 25% new and 75% old.
		gl.glActiveTexture(GL11.GL_TEXTURE1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL11.GL_INTERPOLATE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL11.GL_TEXTURE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PREVIOUS);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC2_RGB, GL11.GL_CONSTANT);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL10.GL_SRC_COLOR);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_RGB, GL10.GL_SRC_COLOR);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND2_RGB, GL10.GL_SRC_ALPHA);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL11.GL_INTERPOLATE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_ALPHA, GL11.GL_TEXTURE);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_ALPHA, GL11.GL_PREVIOUS);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC2_ALPHA, GL11.GL_CONSTANT);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_ALPHA, GL10.GL_SRC_ALPHA);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_ALPHA, GL10.GL_SRC_ALPHA);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND2_ALPHA, GL10.GL_SRC_ALPHA);

		// Each texture unit has its own coordinate array, chosen through the client active
		// texture, and both units read the same buffers.
		gl.glClientActiveTexture(GL11.GL_TEXTURE1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[availBg[newTex]]);
		tintColor[3] = alpha;
		gl.glTexEnvfv(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_COLOR, tintColor, 0);
	
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

		// Unit 1 is torn down first, then unit 0, which leaves unit 0 active for later draws.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glActiveTexture(GL11.GL_TEXTURE0);
		gl.glClientActiveTexture(GL11.GL_TEXTURE0);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		Util.setDefaultGLValues(gl);
		
		gl.glPopMatrix();
	}
	
	/**
	 * Draws only the current background, using a single texture unit and its existing texture
	 * environment.
	 */
	private static void drawBG(GL10 gl) {
		gl.glPushMatrix();
		gl.glLoadIdentity();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glTranslatef(-LWPRenderer.mOffset*LWPRenderer.maxOffset,0,-10.0f);
			
		gl.glScalef(LWPRenderer.bgSize, LWPRenderer.bgSize, 1.0f);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[availBg[curTex]]);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		
		gl.glDisable(GL10.GL_TEXTURE_2D);	
		
		gl.glPopMatrix();
	}

}
