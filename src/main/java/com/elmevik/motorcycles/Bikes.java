/*
 * Holds the fixed set of Bike slots and their textures. The constructor creates the slots, init
 * loads textures and starts each bike, and compute and drawInFront step and draw them each frame.
 * updateCars rebuilds the list of enabled models from preferences and reassigns types. With none
 * enabled, compute and drawing do nothing.
 */
package com.elmevik.motorcycles;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class Bikes extends DrawableObject {

  /**
   * Number of bike models and the size of availBikes. updateCars indexes Preferences.mPrefBike up
   * to this length.
   */
  public static final int texCount = 5;
  public static final int flaresTexCount = 3;
  public static final int paceCarTexCount = 1;
  public static final int TEX_BIKE = 0;
  public static final int TEX_FLARE = 1;
  public static final int TEX_PACE_CAR = 2;
  
  public static final int YAMAHA_R1 = 0;
  public static final int DUCATI_1199 = 1;
  public static final int SUZUKI_GSX1300R = 2;
  public static final int KAWASAKI_ZZR1400 = 3;
  public static final int HONDA_CBR600RR = 4;

  public static int mCount = 5;
  public static Bike mObjs[] = new Bike[mCount];
  
  public static boolean paceCar = false;
  
  public static int[] availBikes = new int[texCount];
  public static int availBikesCount;

  private boolean initialized;
  
  private static final int texTypesCount = 3;
  
  Bikes(Context ctx) {
	    super(ctx, texTypesCount);
	    this.initTex(TEX_BIKE, texCount);
	    this.initTex(TEX_FLARE, flaresTexCount);
	    this.initTex(TEX_PACE_CAR, paceCarTexCount);
	    generate();
	  }

  public void generate() {
    for (int i = 0; i < mCount; i++) {
      mObjs[i] = new Bike(this, i);
    }
  }

  /**
   * Textures are loaded into the slots named by the model constants. Bike.init fills the shared
   * buffers before any bike starts. initData runs in index order because each slot positions
   * itself behind the previous one.
   */
  @Override
  public void init(GL10 gl) {
   	initialized = true;
   	this.loadTex(gl, TEX_BIKE, YAMAHA_R1, R.drawable.yamaha_r1);
   	this.loadTex(gl, TEX_BIKE, DUCATI_1199, R.drawable.ducati_1199);
   	this.loadTex(gl, TEX_BIKE, SUZUKI_GSX1300R, R.drawable.suzuki_gsx1300r);
   	this.loadTex(gl, TEX_BIKE, KAWASAKI_ZZR1400, R.drawable.kawasaki_zzr1400);
   	this.loadTex(gl, TEX_BIKE, HONDA_CBR600RR, R.drawable.honda_cbr600rr);
   	
   	this.loadTex(gl, TEX_PACE_CAR, 0, R.drawable.pace_car);
   	
   	this.loadTex(gl, TEX_FLARE, 0, R.drawable.flare0);
   	this.loadTex(gl, TEX_FLARE, 1, R.drawable.flare1);
   	this.loadTex(gl, TEX_FLARE, 2, R.drawable.flare2);
   	
    Bike.init(gl, mContext);
    for (int i = 0; i < mCount; i++) {
    	mObjs[i].initData();
    }  		
  }
  
  public static void updateObjs() {
	  updateCars();

  }
  
  /**
   * Compacts the enabled models: flags set for 0, 2 and 3 give availBikes {0, 2, 3} and a count of
   * 3. Null slots are skipped so this can run before generate.
   */
  public static void updateCars() {
	  
	  availBikesCount = 0;
	  
	  for (int i = 0; i < availBikes.length; i++) {
		  if (Preferences.mPrefBike[i])
			  availBikes[availBikesCount++] = i;
	  }
	  
	  if (availBikesCount == 0) return;
	  
	  for (int i = 0; i < Bikes.mCount; i++) {
		  if (Bikes.mObjs[i] == null) continue;
		  Bikes.mObjs[i].setCarType();
	  }  
  }
  
  public void compute(long dT) {	 
	  if (availBikesCount == 0) return;
	  for (int i = 0; i < Bikes.mCount; i++) {
	      mObjs[i].compute(dT);
	    }
	}
	
  /**
   * Walks from the last slot to the first, so the leader is drawn on top. Bikes with z below the
   * threshold draw when inFront is false; the rest draw when it is true.
   */
  public void drawInFront(GL10 gl, float offset, long dT, float z, boolean inFront) {
	if (availBikesCount == 0) return;
    for (int i = Bikes.mCount - 1; i >= 0; i--) {
      if (!inFront) {
    	  if (mObjs[i].z < z) 
    		  mObjs[i].draw(gl);
      }
      else {
        if (mObjs[i].z >= z)
     		mObjs[i].draw(gl);
      }
    }
  }

  @Override
  public void draw(GL10 gl, float offset, long dT) {
	  
  }
}
