package com.elmevik.motorcycles;

/**
 * The textures of one drawable state: a GL name and a crop rectangle {x, y, width, height} per
 * depth.
 */
public class Textures {
	public int[] mTextureName;
	public int[][] mCrop;

	Textures(int depth) {
		mTextureName = new int[depth];
		mCrop = new int[depth][4];
	}
}
