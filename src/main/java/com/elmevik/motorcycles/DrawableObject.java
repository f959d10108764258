/*
 * Base for layered sprites drawn with the OES draw-texture extension. Each subclass owns one
 * Textures entry per state, and each entry holds a texture name and crop rectangle per depth;
 * initTex creates the entries and loadTex or a subclass's init fills them. setScale(int, int)
 * sizes the first texture to the screen and fills the static layerOffset and layerAdj tables and
 * mShift, which every subclass then shares when drawBitmap places a layer. The drawBitmap
 * overloads all funnel into the eight-argument form, which shifts x by the layer's parallax offset
 * and y by mShift.
 */
package com.elmevik.motorcycles;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class DrawableObject {

    /**
     * Size of the per-layer tables; layer_ID must be 0 to 6 or drawBitmap indexes past them.
     */
    static final int layerCount      = 7;
    /**
     * Pixels trimmed from each side of the first texture's width when fitting it to the screen,
     * then added back as a left shift in layerAdj.
     */
    static final int gravityMargin   = 40;

    /**
     * Static, so every subclass and instance sees the values last written by setScale(int, int);
     * they stay zero until it runs.
     */
    static final float[] layerOffset = new float[layerCount];
    static final float[] layerAdj    = new float[layerCount];
    
    protected int        stateCount;
    public Textures[]    textures;
    protected Context    mContext;

    /**
     * Vertical shift subtracted from every drawBitmap y, also shared and set by setScale(int,
     * int).
     */
    protected static float mShift = 0;

    protected static final Random mRnd = new Random();

    DrawableObject(Context context, int stateCount) {
        mContext = context;
        this.stateCount = stateCount;
        // Slots stay null until initTex fills them, and drawBitmap, getW and getH index them
        // directly.
        textures = new Textures[stateCount];
    }

    public void initTex(int state, int depth) {
        textures[state] = new Textures(depth);
    }
    
    public void loadTex(GL10 gl, int state, int depth, int id) {
        LWPRenderer.loadTexture(gl, mContext, textures, state, depth, id);
    }

    public abstract void init(GL10 gl);

    public abstract void draw(GL10 gl, float offsetFactor, long tStep);
    
    // Draw full-screen bitmap at screen offset based on current layer depth.
    public void drawLandscape(GL10 gl, int layerDepth, int layer_ID, float layerOffsetFactor) {
        drawBitmap(gl, layerDepth, layer_ID, layerOffsetFactor, 0, 0);
    }

    /**
     * Draws state 0 at this object's mScale.
     */
    public void drawBitmap(GL10 gl, int layerDepth, int layer_ID, float layerOffsetFactor, float xpos, float yPos) {
        drawBitmap(gl, layerDepth, layer_ID, layerOffsetFactor, xpos, yPos, mScale, 0);
    }

    public void drawBitmap(GL10 gl, int layerDepth, int layer_ID, float layerOffsetFactor, float xpos, float yPos,
            float scale) {
        drawBitmap(gl, layerDepth, layer_ID, layerOffsetFactor, xpos, yPos, scale, 0);
    }

    /**
     * Uses mScale with the given state.
     */
    public void drawBitmap(GL10 gl, int layerDepth, int layer_ID, float layerOffsetFactor, float xpos, float yPos,
            int state) {
        drawBitmap(gl, layerDepth, layer_ID, layerOffsetFactor, xpos, yPos, mScale, state);
    }
    
    public void drawBitmap(GL10 gl, int layerDepth, int layer_ID, float layerOffsetFactor, float xpos, float yPos,
            float scale, int state) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Crop index 2 is read as width and index 1 as height, and the drawn size is that crop
        // times scale, so a 512-wide crop at scale 1.5 covers 768 pixels.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[state].mTextureName[layerDepth]);
        
        // specify the crop rectangle of the texture
        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES,
                textures[state].mCrop[layerDepth], 0);

        ((GL11Ext) gl).glDrawTexfOES(xpos - layerOffset[layer_ID] * layerOffsetFactor - layerAdj[layer_ID],
                yPos - mShift, 0,
                textures[state].mCrop[layerDepth][2] * scale, textures[state].mCrop[layerDepth][1] * scale);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        
    }

    /**
     * Set by either setScale; at its default of 1, textures draw at their crop size.
     */
    protected float mScale = 1f;
    
    public void setScale(float scale) {
        mScale = scale;
    }
    
    /**
     * Width and height come from state 0, depth 0, unscaled.
     */
    public int getW() {
        return textures[0].mCrop[0][2];
    }

    public int getH() {
        return textures[0].mCrop[0][1];
    }

    /**
     * Scales so the image covers the screen: a bitmap proportionally wider than the screen is
     * fitted by height, otherwise by width. Example: a 1360x960 crop on a 720x1280 screen gives
     * bitmapWidth 1280 and qBitmap 1.33 over qScreen 0.56, so mScale = 1280/960 = 1.33. The height
     * 1280 is not under 960, so mShift is 0, and layerOffset[0] = 1280*1.33 - 720 ≈ 987.
     */
    public float setScale(int screenWidth, int screenHeight) {
        int bitmapWidth = textures[0].mCrop[0][2] - gravityMargin*2;
        int bitmapHeight = textures[0].mCrop[0][1];
        float qBitmap = (float) bitmapWidth / bitmapHeight;
        float qScreen = (float) screenWidth / screenHeight;

        if (qBitmap >= qScreen) {
            mScale = (float) screenHeight / bitmapHeight;
        } else {
            mScale = (float) screenWidth / bitmapWidth;
        }
        // Bitmap is small
        if (mScale < 1) {
            mScale = 1;
        }

        // mShift uses the clamped mScale and applies only when the screen is shorter than the
        // unscaled bitmap.
        if (screenHeight < bitmapHeight) {
            mShift = 125.0f * mScale;
        } else {
            mShift = 0;
        }

        // How far the scaled background overhangs the screen width; it goes negative when the
        // scaled width is under screenWidth. Layers 1 to 6 move by shrinking fixed fractions of
        // it.
        layerOffset[0] = bitmapWidth * mScale - screenWidth;
        layerOffset[1] = layerOffset[0] * 0.60f;
        layerOffset[2] = layerOffset[0] * 0.40f;
        layerOffset[3] = layerOffset[0] * 0.30f;
        layerOffset[4] = layerOffset[0] * 0.20f;
        layerOffset[5] = layerOffset[0] * 0.10f;
        layerOffset[6] = layerOffset[0] * 0.05f;
        // Layers are centered horizontally to background width
        for (int i = 0; i < layerCount; i++) {
            // Subtracting half the difference lines every layer up when layerOffsetFactor is 0.5:
            // x = -off_i*0.5 - (off0 - off_i)*0.5 - margin = -off0*0.5 - margin for all i. With
            // off0 987, layer 1 (592) gets about 237.
            layerAdj[i] = (layerOffset[0] - layerOffset[i]) * 0.5f + gravityMargin;
        }

        return mShift;
    }

}
