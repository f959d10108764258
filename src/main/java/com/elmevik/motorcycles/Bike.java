/*
 * Animates a small pack of bikes, with a pace car optionally in slot 0, along a curved path, and
 * draws each one as a textured quad through OpenGL ES 1.0. Each Bike advances its own path
 * parameter ix in compute and restarts itself through initData once ix reaches PI. draw renders
 * optional faint blur copies, the sharp quad, and then its light flares. The vertex, texture and
 * colour buffers, ix, started, leaderV and the pace flares are static and shared by every
 * instance. init must run before any drawing, and initData must run in slot order, because each
 * slot positions itself behind the slot before it.
 */
package com.elmevik.motorcycles;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Bike {
  /**
   * This is pi/2 as a float. compute switches from the far path segment to the near, larger one
   * once ix reaches this value.
   */
  public static final float PI2 = 1.5707964f;
  private DrawableObject mDrawable;
  private int startNO;
  /**
   * Lane values y are drawn from 0..699. They control the bike's size, its horizontal swing and
   * its base image offset.
   */
  public static final float maxY = 700;
  public static final Random rnd = new Random();
  public static FloatBuffer vertexBuffer;
  public static FloatBuffer texBuffer;
  public static FloatBuffer texBuffer2;
  private static FloatBuffer colorBuffer1;
  private static FloatBuffer colorBuffer2;
  private static FloatBuffer colorBuffer;

  public static FloatBuffer vertex2Buffer;

  /**
   * Unit quad whose origin is at its bottom centre, so glScalef and glRotatef in drawCar act about
   * the bike's base. The vertex order suits a triangle strip.
   */
  private static float vertices[] = {
    -0.5f, 0.0f, 0.0f,
	 0.5f, 0.0f, 0.0f,
    -0.5f, 1.0f, 0.0f,
     0.5f, 1.0f, 0.0f 
 };
	
  /**
   * Centred unit quad used for flares, so each flare scales about its own position.
   */
  private static float vertices2[] = {
		-0.5f, -0.5f, 0.0f,
		 0.5f, -0.5f, 0.0f,
		-0.5f, 0.5f, 0.0f,
		 0.5f, 0.5f, 0.0f 
  };

  /**
   * Texture v runs from 1 at the bottom vertices to 0 at the top, which flips the image vertically
   * against the vertex order.
   */
  private static float tex[] = {				
	  0.0f, 	1.0f,
	  1.0f,   1.0f,
	  0.0f,   0.0f,
	  1.0f, 0.0f 
	  };
  
  private static float tex2[] = {
	  0.0f, 	1.0f,
	  1.0f,   1.0f,
	  0.0f,   0.0f,
	  1.0f, 0.0f
	  };
 
  private static final float colorAlpha1 = 0.06f;
  private static final float colorAlpha2 = 0.12f;
  private static final float whiteR = 1.0f;
  private static final float whiteG = 1.0f;
  private static final float whiteB = 1.0f;
  /**
   * Per-vertex white with a low alpha, used when blur copies are drawn. Pass j = 0 uses mColors2
   * at alpha 0.12.
   */
  private static float mColors1[] = {
			whiteR, whiteG, whiteB, colorAlpha1,
			whiteR, whiteG, whiteB, colorAlpha1,
			whiteR, whiteG, whiteB, colorAlpha1,
			whiteR, whiteG, whiteB, colorAlpha1};
  private static float mColors2[] = {
		whiteR, whiteG, whiteB, colorAlpha2,
		whiteR, whiteG, whiteB, colorAlpha2,
		whiteR, whiteG, whiteB, colorAlpha2,
		whiteR, whiteG, whiteB, colorAlpha2};
  
  private int carType;
  private int mTexType = Bikes.TEX_BIKE;
    
  private static final int flaresCount = 2;
  private static final int flaresPaceCount = 4;
  private Flare mFlare[];
  /**
   * There is one static set shared by all bikes, and it is drawn only for slot 0 while a pace car
   * runs.
   */
  private static Flare mFlarePace[];
  
  /**
   * Per-slot flag set on the first compute after initData. compute uses it to hold bikes back.
   */
  private static boolean started[];
       
  private boolean visible;
  
  float angleShift;
  public float z;
  public float y;
  
  private float speed; //road speed
  private float angle;
  private static float leaderV;
  private float xf;
  private float yf;
  float xshift;
  /**
   * This holds each slot's path position. A negative value means the bike is not drawn yet, and
   * reaching PI triggers initData.
   */
  public static float ix[];
  private float cosix;
  
  private static final float defSpeed = 0.0007f;
  private static final float defSpeedVar = 0.0001f;
  
  private static int imgSizeW, imgSizeH;

  static final float blindBegin = 0.7f;
  static final float blindEnd = 1.9f;
  
  float yshift;
  float imgShiftX;
  float imgShiftY;
  static float imgShiftXStart = 50f;
  static float imgShiftYStart = 99f;
  static float prefScale = 1.0f;
  
  /**
   * The first constructed bike sizes the shared ix and started arrays from Bikes.mCount, so mCount
   * must not grow after that point. Every bike gets two headlight flares of type 0 at scale 2.
   */
  public Bike(DrawableObject obj, int i) {
    this.mDrawable = obj;
    this.startNO = i;
    if (ix == null) {
    	ix = new float[Bikes.mCount];
    	started = new boolean[Bikes.mCount];
    }
    mFlare = new Flare[flaresCount];
    for (int k = 0; k < flaresCount; k++) {
    	mFlare[k] = new Flare(true, false);
    }
    mFlare[0].type = 0;
    mFlare[0].sx = 2.0f;
    mFlare[0].sy = 2.0f;
    mFlare[1].type = 0;
    mFlare[1].sx = 2.0f;
    mFlare[1].sy = 2.0f;
    
    // The pace flares are created only once and shared across instances. The last two blink with
    // differing second arguments to initBlink.
    if (mFlarePace == null) {
    	mFlarePace = new Flare[flaresPaceCount];
        for (int k = 0; k < flaresPaceCount; k++) {
        	mFlarePace[k] = new Flare(false, true);
        }
        mFlarePace[0].type = 1;
        mFlarePace[0].sx = 0.15f;
        mFlarePace[0].sy = 0.075f;
        mFlarePace[0].initBlink(1, 0);
        mFlarePace[1].type = 1;
        mFlarePace[1].sx = 0.15f;
        mFlarePace[1].sy = 0.075f;
        mFlarePace[1].initBlink(1, 0);
        mFlarePace[2].type = 2;
        mFlarePace[2].sx = 0.3f;
        mFlarePace[2].sy = 0.15f;
        mFlarePace[2].initBlink(0, 0);
        mFlarePace[3].type = 2;
        mFlarePace[3].sx = 0.3f;
        mFlarePace[3].sy = 0.15f;
        mFlarePace[3].initBlink(0, 450);
    }
  }
  
  /**
   * Each array is copied into a direct, native-order buffer, because the GL10 pointer calls need
   * that layout. Each buffer's position is reset to 0 so GL reads from the first float.
   */
  public static void init(GL10 gl, Context context) {
	    ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    vertexBuffer = byteBuf.asFloatBuffer();
	    vertexBuffer.put(vertices);
	    vertexBuffer.position(0);
	    	    
	    byteBuf = ByteBuffer.allocateDirect(vertices2.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    vertex2Buffer = byteBuf.asFloatBuffer();
	    vertex2Buffer.put(vertices2);
	    vertex2Buffer.position(0);
	    
	    byteBuf = ByteBuffer.allocateDirect(tex.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    texBuffer = byteBuf.asFloatBuffer();
	    texBuffer.put(tex);
	    texBuffer.position(0);
	    
	    byteBuf = ByteBuffer.allocateDirect(tex2.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    texBuffer2 = byteBuf.asFloatBuffer();
	    texBuffer2.put(tex2);
	    texBuffer2.position(0);
	    
	    byteBuf = ByteBuffer.allocateDirect(mColors1.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    colorBuffer1 = byteBuf.asFloatBuffer();
	    colorBuffer1.put(mColors1);
	    colorBuffer1.position(0); 

	    byteBuf = ByteBuffer.allocateDirect(mColors2.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    colorBuffer2 = byteBuf.asFloatBuffer();
	    colorBuffer2.put(mColors2);
	    colorBuffer2.position(0);
	    
	    imgSizeW = 256;
		imgSizeH = 256;
		
  }
  
  /**
   * Returns early when no bike is enabled, which keeps the previous type and flares. Flare
   * positions are texture pixels divided by 256, relative to the quad; for example, -94/256 ≈
   * -0.367 puts a light left of centre.
   */
  public void setCarType() {

	if (Bikes.availBikesCount == 0) return;
	  
	if (Bikes.paceCar && startNO == 0) {
		carType = 0;
		mTexType = Bikes.TEX_PACE_CAR;
		mFlare[0].x = -94f/256f;
		mFlare[0].y = 90f/256f;
		mFlare[1].x = 94f/256f;
		mFlare[1].y = 90f/256f;
		mFlare[1].ON = true;
		mFlarePace[0].x = -64f/256f;
		mFlarePace[0].y = 21f/256f;
		mFlarePace[1].x = 64f/256f;
		mFlarePace[1].y = 21f/256f;
		mFlarePace[2].x = -30f/256f;
		mFlarePace[2].y = 175f/256f;
		mFlarePace[3].x = 34f/256f;
		mFlarePace[3].y = 175f/256f;
	} else {
		 	// Picks a random model among the enabled ones. Case 2 has a single light, so the
		 	// second flare is switched off.
		 	carType = Bikes.availBikes[rnd.nextInt(Bikes.availBikesCount)];
	  	mTexType = Bikes.TEX_BIKE;
	  	switch (carType) {
	  		case 0:
		    	mFlare[0].x = -18f/256f;
				mFlare[0].y = 148f/256f;
				mFlare[1].x = 22f/256f;
				mFlare[1].y = 147f/256f;	
				mFlare[1].ON = true;			    
			    break;
	  		case 1:
		    	mFlare[0].x = -26f/256f;
				mFlare[0].y = 155f/256f;
				mFlare[1].x = 31f/256f;
				mFlare[1].y = 154f/256f;		
				mFlare[1].ON = true;		    
			    break;

	  		case 2:
		    	mFlare[0].x = 7f/256f;
				mFlare[0].y = 157f/256f;
				mFlare[1].ON = false;			    
			    break;
	  		case 3:
		    	mFlare[0].x = -17f/256f;
				mFlare[0].y = 135f/256f;
				mFlare[1].x = 17f/256f;
				mFlare[1].y = 135f/256f;
				mFlare[1].ON = true;			    
			    break;	
	  		case 4:
		    	mFlare[0].x = -22f/256f;
				mFlare[0].y = 161f/256f;
				mFlare[1].x = 22f/256f;
				mFlare[1].y = 161f/256f;
				mFlare[1].ON = true;			    
			    break;	
	  				    
	  	}
	} 	
	  
  }
  
  public static void updateSize() {
	   prefScale = Preferences.mPrefSize;
  }
  
 /**
  * z = -8 holds only until the next compute sets -7 or -2. Slot 0 decides the pace car for the
  * whole pack: a lap that had one is always followed by a lap without one.
  */
 public void initData() {

    z = -8;
    
    if (Preferences.mPrefZoomIn && (Preferences.mPrefZoomInFreq) > rnd.nextFloat())
    	LWPRenderer.startZoomIn();
    else 
    	LWPRenderer.stopZoomIn();
    
    if (startNO == 0) {
    	if (Bikes.paceCar) Bikes.paceCar = false;
    	else {
    		if (Preferences.mPrefPaceCar)
    			Bikes.paceCar = ((Preferences.mPrefPaceCarFreq) > rnd.nextFloat());
    	}
    }
    
    setCarType();
    
    y = rnd.nextInt((int) maxY);
      	    
    if (startNO == 0) {
    	// The leader starts between -pi and 0, so it stays undrawn until ix becomes positive.
    	ix[startNO] = -(float) (rnd.nextFloat() * Math.PI);
    	speed = (defSpeed + rnd.nextFloat()*defSpeedVar);
    	if (Bikes.paceCar) speed *= 0.6f;
    	leaderV = speed;
    	visible = true;
    } else {
    	if (!Bikes.paceCar) {
    		if (startNO == (Bikes.mCount - 1)) {
    			// The last slot trails its predecessor by only 0.01 and is made invisible below.
    			ix[startNO] = ix[startNO - 1] - 0.01f;
    		} else {
    			// Other slots trail the previous one by a gap of 0.2 to 1.2.
    			ix[startNO] = ix[startNO - 1] - rnd.nextFloat() - 0.2f;
    		}
    	} else {
    		// Behind a pace car the gaps shrink to 0.3–0.5. y stays within ±100 of the leader's y,
    		// clamped to [0, maxY-1], so slot 0 must already have run initData this lap.
    		ix[startNO] = ix[startNO - 1] - rnd.nextFloat()*0.2f - 0.3f;
    		y = Bikes.mObjs[0].y + rnd.nextInt(200) - 100;
    		if (y < 0) y = 0;
    		else
    			if (y >= maxY) y = maxY - 1;
    	}
    	// Every slot copies the leader's speed, which keeps the gaps constant while the bikes are
    	// moving.
    	speed = leaderV;
    	if (!Bikes.paceCar) {
    		if (startNO == (Bikes.mCount - 1)) {
    			visible = false;
    		} else {
    			visible = rnd.nextFloat() < 0.5f;
    		}
    	} else visible = true;	
    }
    
    // For example, y = 350 gives imgShiftY = 99 + 0.5*46 = 122 and imgShiftX = 50 + 350 = 400.
    imgShiftY = imgShiftYStart + (y / maxY) * 46f;
    imgShiftX = imgShiftXStart + y;
    
    started[startNO] = false;
    
    if (Bikes.paceCar) {
    	if (startNO == 0) imgShiftY -= 5;	    	
    	// The pace lap halves the lean that compute applies.
    	angleShift = 0.5f;
    } else angleShift = 1.0f;
      
  }
  
  public void compute(long dT) {
	// a bike that has not started yet waits while the last bike is on the track
	if (Bikes.mCount > 1) {
		if (!(startNO == (Bikes.mCount - 1))) {
			if (started[startNO] == false) {
				if (started[Bikes.mCount - 1] == true) {
					return;
				}			
			}
		}
	}
	if (!started[startNO]) started[startNO] = true;
    // Progress scales with the frame time, the leader speed and the speed preference; dT = 16 at
    // speed 0.0007 adds about 0.0168.
    ix[startNO] += dT * speed * Preferences.mPrefSpeed * 1.5f;
    // On reaching PI the bike is re-seeded and returns, leaving this frame's draw values
    // unchanged.
    if (ix[startNO] >= Math.PI) {
      initData();
      return;
    }
    // pr scales the quad. It is 0.5 at ix = 0 and 1.0 at PI2; in the near segment pr*pr*0.6+0.4
    // still gives 1.0 at PI2 and 1.75 at PI.
    float pr = (float) ((ix[startNO] / Math.PI) + 0.5);
    float b;
    float shiftX;
    float ampliXY;
    float shiftY;
    // z jumps from -7 to -2 here, and Bikes.drawInFront compares against z to choose the draw
    // pass.
    if (ix[startNO] >= PI2) {
      z = -2f;
      b = 200;
      shiftX = b;
      ampliXY = 550;
      shiftY = ampliXY;
      pr = pr*pr*0.6f + 0.4f;
    }  else {
      z = -7f;
      b = 400;
      shiftX = b;
      ampliXY = 150;
      shiftY = ampliXY;
    }
    // Far lanes swing less: y = 0 gives y2 = 1.1, while y = 699 gives about 0.60.
    float y2 = (maxY - y / 2f) / maxY + 0.1f;
    b *= y2;
    shiftX *= y2;
    
    float six = (float) Math.sin(ix[startNO]);
    cosix = (float) Math.cos(ix[startNO]);
	 
    xf = LWPRenderer.bgScale * imgSizeW * 0.5f * prefScale;
    yf = LWPRenderer.bgScale * imgSizeH * 0.5f * prefScale;
    
    // Because shiftX equals b and shiftY equals ampliXY, both offsets vanish at ix = PI2 (sin = 1)
    // in either branch. This keeps the position continuous across the switch.
    xshift=-six*b + imgShiftX + shiftX;
    yshift=six * ampliXY + imgShiftY - shiftY;

    xshift *= LWPRenderer.bgScale * 0.5f;
    yshift *= LWPRenderer.bgScale * 0.5f;

    xf *= pr;
    yf *= pr;   
    
    // The lean peaks where sin(1.5*ix) = 1, i.e. ix = pi/3. For y = 0 it reaches -60*0.6 = -36
    // degrees, halved on pace laps.
    angle = (float)((Math.sin(ix[startNO]*1.5f)+1)/2*(-60f)*(y2-0.5f));
    angle *= angleShift;
    
    // pace car
    if (Bikes.paceCar && startNO == 0) {
    	angle = 3.6f;
    	mFlarePace[0].computeBlink(dT);
    	mFlarePace[1].computeBlink(dT);
    	mFlarePace[2].computeBlink(dT);
    	mFlarePace[3].computeBlink(dT);
    }
    
  }
  
  /**
   * The quad texture comes from the group and slot chosen in setCarType.
   */
  public void draw(GL10 gl) {
	 if (ix[startNO] < 0) return;
	 if (!visible) return;
	 
	 gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[mTexType].mTextureName[carType]);
	 
	  // With nIter 1 and nShf 4, four copies are offset diagonally by ±5*bgScale. They are drawn
	  // with the alpha-0.12 colours and scaled by cos(ix), so the spread shrinks to zero at PI2.
	  if (Preferences.mPrefBlur) {
	  	  int nShf = 4;
		  final int nIter = 1;
		  for (int j = 0; j < nIter; j++) {
				float coef = 0;
				switch (j) {
				case 0: coef = 5f; colorBuffer = colorBuffer2; break;
				case 1: coef = 18f; colorBuffer = colorBuffer1; break;
				}			
				coef *= LWPRenderer.bgScale;
				
				float coef2 = coef * 1.4f;

				colorBuffer.position(0);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
				
				  for (int i = 0; i < nShf; i++) {			  
					float xs = 0, ys = 0;
					switch (i) {
					  case 0:
						  xs = -coef;
						  ys = -coef;
						  break;
					  case 1:
						  xs = -coef;
						  ys = coef;
						  break;
					  case 2:
						  xs = coef;
						  ys = -coef;
						  break;
					  case 3:
						  xs = coef;
						  ys = coef;
						  break;
					  case 4:
						  xs = coef2;
						  break;
					  case 5:
						  xs = -coef2;
						  break;
					  case 6:
						  ys = coef2;
						  break;
					  case 7:
						  ys = -coef2;
						  break;	 
					}
					xs *= cosix;
					ys *= cosix;
					drawCar(gl, xs, ys, false);
			  	
				}
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		  }	
	  }
	  
	 // The sharp copy is drawn last, over the blur copies, and only this copy draws lights.
	 drawCar(gl, 0, 0, true);
  }
  
  /**
   * Loading identity makes the placement independent of the caller's matrix. The translation adds
   * the scroll offset and Track.yshift.
   */
  private void drawCar(GL10 gl, float x, float y, boolean lights) {
	  gl.glPushMatrix();
	  gl.glLoadIdentity();
	  gl.glEnable(GL10.GL_TEXTURE_2D);
	  gl.glEnable(GL10.GL_BLEND);
	  gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	  gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	  vertexBuffer.position(0);
	  gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	  gl.glColor4f(1, 1, 1, 1);
	  gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	  texBuffer.position(0);
	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
	  gl.glTranslatef(xshift + x - LWPRenderer.mOffset*LWPRenderer.maxOffset, yshift + y + Track.yshift, z);
	  if (Bikes.paceCar && startNO == 0) {
		  gl.glScalef(xf*1.3f, yf*1.3f, 1);
	  } else {
		  gl.glScalef(xf, yf, 1);
	  }
	  gl.glRotatef(angle, 0, 0, 1);
	  gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
	  // drawFlare pops once per flare, including switched-off flares, so exactly two pushes for
	  // mFlare and four for mFlarePace keep the stack balanced. Each pop restores the car's
	  // transform, so flare translations do not accumulate.
	  if (lights && Preferences.mPrefFlare &&
			  ix[startNO] > blindBegin && ix[startNO] < blindEnd) {
		  gl.glPushMatrix();
		  gl.glPushMatrix();
	  }
	  if (Bikes.paceCar && startNO == 0 && lights &&  Preferences.mPrefFlare) {
		  gl.glPushMatrix();
		  gl.glPushMatrix();
		  gl.glPushMatrix();
		  gl.glPushMatrix();	
	  }
	  if (lights && Preferences.mPrefFlare) if (ix[startNO] > blindBegin && ix[startNO] < blindEnd) {
		  drawFlare(gl, mFlare);
	  }
	  if (Bikes.paceCar && startNO == 0 && lights && Preferences.mPrefFlare) {
		  drawFlare(gl, mFlarePace); 
	  }
	  
	  gl.glColor4f(1, 1, 1, 1);
	  gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	  gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	  // This restores non-additive blending after drawFlare set GL_ONE, GL_ONE.
	  gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
	  gl.glDisable(GL10.GL_TEXTURE_2D);
	  gl.glDisable(GL10.GL_BLEND);
	  // Matches the push at the start of drawCar.
	  gl.glPopMatrix();  
  }
  
  /**
   * Additive blending brightens rather than covers. br follows a sine across the blind range: 0 at
   * ix 0.7 and 1.9, and 1 at 1.3.
   */
  private void drawFlare(GL10 gl, Flare flares[]) {
	  gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
	  
	  float br = (float)Math.sin((float)((ix[startNO] - blindBegin)/1.2f * Math.PI));
	  for (int i = 0; i < flares.length; i++) {
		  gl.glPopMatrix();
		  if (!flares[i].ON) continue;
		  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer2);
		  gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertex2Buffer);
		  gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[Bikes.TEX_FLARE].mTextureName[flares[i].type]);
		  // Flares with always set ignore br and draw at full white.
		  if (!flares[i].always) {
			  gl.glColor4f(br, br, br, 1);
		  } else {
			  gl.glColor4f(1, 1, 1, 1);
		  }
		  gl.glTranslatef(flares[i].x, flares[i].y, 0);
		  gl.glScalef(flares[i].sx, flares[i].sy, 1);
		  gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices2.length / 3);
	  }
  }
 
  /**
   * Logs every slot's ix on one debug line.
   */
  public static void print() {
	  String s = "";
	  for (int i = 0; i < Bikes.mCount; i++) {
		  s += "ix[" + i + "] " + ix[i] + " ";
	  }
	  Log.d("LWP", s);
  }

}
