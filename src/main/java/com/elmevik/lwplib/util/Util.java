package com.elmevik.lwplib.util;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Util {
	public static final Random rnd = new Random();

	/**
	 * Puts back the texture state that later drawing expects after a multi-texture pass: both
	 * units modulate, and unit 0 is left active.
	 */
	public static void setDefaultGLValues(GL10 gl) {
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	}
}
