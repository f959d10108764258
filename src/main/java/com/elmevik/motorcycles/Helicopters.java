/*
 * Owns the shared mObjs array of Helicopter instances and the textures they draw from: state 0
 * with two depths for the body frames, and state 1 with one depth for the light. The constructor
 * sizes the textures and creates the instances. init loads the bitmaps, builds Helicopter's shared
 * buffers and rolls each flight. compute and draw then forward to every instance, and draw uses
 * whatever the last compute produced.
 */
package com.elmevik.motorcycles;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class Helicopters extends DrawableObject {

    public static int mCount = 1;
    /**
     * Static, so constructing another Helicopters replaces the instances for all users.
     */
    public static Helicopter[] mObjs = new Helicopter[mCount];

    public static final int flaresTexCount = 1;
    public static final int texCount = 2;
    
    Helicopters(Context context) {
        super(context, texCount);
        initTex(0, 2);
        initTex(1, flaresTexCount);
        generate();
    }
    
    private boolean initialized;
    
    public void generate() {
        for (int j = 0; j < mCount; j++) {
            mObjs[j] = new Helicopter(this, j);
        }
    }
    
    
    public void adjustHeight() {
        for (int i = 0; i < mCount; i++) {
            mObjs[i].adjustHeight();
        }
    }
    
    @Override
    public void init(GL10 gl) {
        initialized = true;
        
        // Depths 0 and 1 of state 0 are the frames Helicopter picks with texFrame.
        LWPRenderer.loadTexture(gl, mContext, textures[0].mTextureName, textures[0].mCrop, 0, R.drawable.heli);
        LWPRenderer.loadTexture(gl, mContext, textures[0].mTextureName, textures[0].mCrop, 1, R.drawable.heli_a);
        LWPRenderer.loadTexture(gl, mContext, textures[1].mTextureName, textures[1].mCrop, 0, R.drawable.heli_light_red);
        // Helicopter.draw reads the buffers built here.
        Helicopter.init(gl, mContext);
        
        for (int i = 0; i < mCount; i++) {
          mObjs[i].initData();
        }
    }

    public void compute(long tStep) {
        for (int i = 0; i < mCount; i++) {
            mObjs[i].compute(tStep);
        }
    }
    
    @Override
    public void draw(GL10 gl, float offsetFactor, long tStep) {
        // Reverse order draws index 0 last.
        for (int i = mCount-1; i >= 0; i--) {
            mObjs[i].draw(gl);
        }
    }

}
