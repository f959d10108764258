/*
 * One sprite flying across the background on a textured quad. init builds the static vertex and
 * texture-coordinate buffers, initData rolls a new flight, and compute advances the phase ix and
 * derives position, size, tilt, swing and the light blink, which draw then applies. ix runs from a
 * negative start, during which compute and draw do nothing, up to PI, where compute rolls a fresh
 * flight. ix is static, so every instance shares one phase. Textures come from the owning
 * DrawableObject: state 0 holds the body frames and state 1 the light.
 */
package com.elmevik.motorcycles;

import android.content.Context;

import com.elmevik.lwplib.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Helicopter {

    /**
     * Base height of the flight, set by adjustHeight.
     */
    public float           y;

    /**
     * 0 keeps size constant, 1 grows with rising yshift, 2 shrinks with falling yshift; chosen by
     * initData.
     */
    int                    gettingCloser  = 0;
    boolean                lightON        = false;
    long                   lightTime      = 0;
    /**
     * The light is on while lightTime is past lightInterval but under lightInterval +
     * lightDuration, then lightTime resets: 100 on in every 1100.
     */
    long                   lightInterval  = 1000;
    long                   lightDuration  = 100;

    public final static Random  rnd       = new Random();
    private float          speed;
    private float          xf, yf;
    int                    frame          = 0;
    /**
     * frame counts compute calls mod 7; texFrame is 0 for frames 0-2 and 1 for 3-6, so frames swap
     * per call, not per elapsed time.
     */
    int                    frameChange    = 7;
    int                    texFrame       = 0;
    public static float    ix;
    boolean                goingRight     = false;
    boolean                stopping       = false;
    public static final float    PI             = 3.1415926535897932384626433832795f;
    public static final float    PI2            = 1.5707963267948966192313216916398f;

    static final float     blindBegin     = 0.7f;
    static final float     blindEnd       = 1.9f;

    public static FloatBuffer    vertexBuffer;
    public static FloatBuffer    vertex2Buffer;
    /**
     * Four vertices in strip order (bottom-left, bottom-right, top-left, top-right), one unit
     * square, with the origin 0.7 from the left edge, so rotation, mirroring and scaling pivot
     * there.
     */
    private static float         vertices[]     = 
    { -0.7f, -0.5f, 0, 0.3f, -0.5f, 0, -0.7f, 0.5f, 0, 0.3f, 0.5f, 0 };

    public static FloatBuffer    texBuffer;
    /**
     * t is 1 on the lower edge and 0 on the upper one.
     */
    private static float         tex[]          = { 0, 1f, //
            1f, 1f, //
            0, 0, //
            1f, 0, //
    };

    /**
     * speed lands in [0.00015, 0.0002) of ix per unit of dT, then drops 10% for non-stopping
     * flights.
     */
    private static final float   defSpeed       = 0.00015f;
    private static final float   defSpeedVar    = 0.00005f;

    /**
     * Makes xf = bgScale * 512 * 0.5 * 0.5 = bgScale * 128.
     */
    static float                 prefScale      = 0.5f;

    float                        yshift;
    float                        xshift;

    float                        swingShift;

    private static int           imgSizeW;
    private DrawableObject mDrawable;

    float tilt;

    public static final float    minY           = 400;
    public static final float    maxY           = 400;

    public Helicopter(DrawableObject obj, int i) {
        mDrawable = obj;
    }
    
    /**
     * Direct native-order buffers are what GL reads vertex data from; draw needs both built here
     * first.
     */
    public static void init(GL10 gl, Context ctx) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        vbb = ByteBuffer.allocateDirect(tex.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        texBuffer = vbb.asFloatBuffer();
        texBuffer.put(tex);
        texBuffer.position(0);

        imgSizeW = 512;
        lightTimeLast  = LWPRenderer.mLastFrame;
    }

    /**
     * Picks y uniformly in [0.6h, 0.9h - 30) of LWPRenderer.mHeight; for h = 1000 that is 600 to
     * 869. nextInt needs a positive bound, so this fails when h is about 100 or less.
     */
    public void adjustHeight() {
        int bottom  = (int)(LWPRenderer.mHeight * 0.6f);
        int top     = (int)((LWPRenderer.mHeight * 0.9f) - 30) ;
        y = bottom + Util.rnd.nextInt(top - bottom);
    }
    
    public float z;
    
    /**
     * ix starts in (-2, 0], so a flight waits up to 2/speed units of dT before appearing, about
     * 13,300 at speed 0.00015 with mPrefHeliSpeed 1.
     */
    public void initData() {
        z      =  -8.0f;
        gettingCloser = rnd.nextInt(3);
        goingRight    = rnd.nextInt(2) == 1;
        stopping      = rnd.nextInt(2) == 1;
        ix       = -rnd.nextFloat() * 2.0f;
        speed    = defSpeed + rnd.nextFloat() * defSpeedVar;
        if (!stopping) {
            speed *= 0.9f;
        }
        lightTime      = 0;
        swingShift     = rnd.nextFloat()*PI; 
    }

    public void compute(long dT) {
        // At speed 0.00015 and mPrefHeliSpeed 1, a 16-unit step adds 0.0024, so crossing 0 to PI
        // takes about 21,000 units.
        ix += dT * speed * Preferences.mPrefHeliSpeed;
        if (ix >= Math.PI) {
            initData();
            return;
        }
        if (ix < 0)
            return;

        lightTime += dT;
        if (lightTime > lightInterval) {
            if (lightTime < lightInterval + lightDuration) {
                lightON = true;
            } else {
                lightON = false;
                lightTime = 0;
            }
        }

        frame++;
        frame %= frameChange;
        texFrame = frame < frameChange / 2 ? 0 : 1;

        xf = LWPRenderer.bgScale * imgSizeW * 0.5f * prefScale;
        yf = LWPRenderer.bgScale * imgSizeW * 0.5f * prefScale;

        float xpos;
        if (stopping) {
            // Eases to a halt at ix = PI/2 (sin = 1), then speeds up again to 2 at ix = PI. After
            // halving, xpos runs from 0 to 1. A non-stopping flight runs xpos from 0 to 1 evenly.
            if (ix < PI2) {
                xpos = (float) Math.sin(ix);
            } else {
                xpos = (float) Math.sin(ix - PI) + 2;
            }
            // tilt stays in [0,1]. Before PI/2 - 0.2 it is cos²(ix+0.2), falling from about 0.96
            // to 0; after that cos(ix - PI + 0.2) rises from 0 through 1 to about 0.98 at PI, so
            // the craft levels out around the stop.
            float t = 0.2f;
            if (ix + t < PI2) {
                tilt = (float) Math.cos(ix + t);
                tilt *= tilt;
            } else {
                tilt = (float) Math.cos(ix - PI + t);
            }
            xpos /= 2.0f;
        } else {
            // Non-stopping flights move linearly and keep the full tilt.
            xpos = ix / PI;
            tilt = 1.0f;
        }

        yshift = 0;
        // sb moves size between 0.8 and 1.2 over the flight; yshift uses ix, so at PI it reaches
        // about 157 times mPrefHeliSize.
        if (gettingCloser != 0) {
            float sb;
            if (gettingCloser == 1) {// Toward viewer
                sb = 0.8f + 0.4f * xpos;
                yshift = ix * 50f * Preferences.mPrefHeliSize;
            } else {// Away from viewer
                sb = 1.2f - 0.4f * xpos;
                yshift = -ix * 50f * Preferences.mPrefHeliSize;
            }
            xf *= sb;
            yf *= sb;
        }
        // Maps xpos 0 to -512 and 1 to bgSize + 512, one imgSizeW beyond each edge; with bgSize
        // 2000, xpos 0.5 gives 1000, the middle.
        xshift = -imgSizeW + (imgSizeW*2 + LWPRenderer.bgSize)*xpos;
        // Swing
        float swing = (float) Math.sin((ix + swingShift)*10) * 6;
        yshift += swing;
    }

    public void draw(GL10 gl) {
        if (ix < 0)
            return;
        drawHelicopter(gl, 0f, 0f);
    }

    /**
     * Loading identity after the push drops the caller's transform until the pop. The Z rotation
     * follows the translate, so the tilt turns about the sprite's own pivot.
     */
    private void drawHelicopter(GL10 gl, float xpos, float ypos) {
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glEnable(GL10.GL_BLEND);
        // Adds source color unscaled and weights the background by 1 - alpha, the
        // premultiplied-alpha blend.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

        if (goingRight) {
            // mOffset * maxOffset is the scroll position, subtracted so the craft moves with the
            // background.
            gl.glTranslatef(xshift + xpos - LWPRenderer.mOffset * LWPRenderer.maxOffset, y + ypos + yshift, z);
            gl.glRotatef(tilt * -10.0f, 0.0f, 0.0f, 1.0f);
        } else {
            // Mirrors the path across bgSize, reverses the tilt sign and flips about Y, so
            // left-going flights are the mirror image of right-going ones.
            float newxpos = LWPRenderer.bgSize - (xshift + xpos) - LWPRenderer.mOffset * LWPRenderer.maxOffset;
            float newypos = y + ypos + yshift;
            gl.glTranslatef(newxpos, newypos, z);
            gl.glRotatef(tilt * 10.0f, 0.0f, 0.0f, 1.0f);
            gl.glRotatef(180f, 0.0f, 1.0f, 0.0f);
        }
        
        gl.glScalef(xf * Preferences.mPrefHeliSize, yf * Preferences.mPrefHeliSize, 1.0f);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[0].mTextureName[texFrame]);
        // vertices.length / 3 gives the 4 strip vertices.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

        if (lightON) {
            // The light is drawn over the body with the same quad and transform.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[1].mTextureName[0]);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        }

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        // Restores the non-blending blend function before blend is disabled.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

        gl.glPopMatrix();

    }

    static long lightTimeLast = 0;

}
