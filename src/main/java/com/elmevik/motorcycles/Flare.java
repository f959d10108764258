/*
 * Tracks an on/off state for a blinking light in ON. initBlink picks a schedule: types 0 and 1
 * fill blinkT with breakpoints whose last entry is the cycle length. computeBlink advances
 * startTime by each step, finds the interval the time falls in, and lets that index's parity
 * decide ON. Type 2 has no table and flashes at random against LWPRenderer.mLastFrame instead.
 * initBlink must run before computeBlink, since blinkType starts at 0 and that case reads blinkT.
 */
package com.elmevik.motorcycles;

import com.elmevik.lwplib.util.Util;

public class Flare {
    float x;
    float y;    
    float r = 0f;
    float sx = 1;
    float sy = 1;
    public boolean ON = true;
    //ON/OFF animation
    int[] blinkT;
    int blinkCount;
    boolean initial = true;
    int blinkCur = 0;
    int type;
    long startTime = 0;
    long lastTime;
    boolean rotate;
    boolean always;
    int blinkType;
    
    Flare(boolean rotate, boolean always) {
        this.rotate = rotate;
        this.always = always;
    }

    public void initBlink(int type, long time) {
        startTime = time;
        blinkType = type;
        switch (type) {
        case 0:
            initial = false;
            blinkCount = 12;
            blinkT = new int[blinkCount];
            blinkT[0] = 0;
            blinkT[1] = 50;
            blinkT[2] = 100;
            blinkT[3] = 150;
            blinkT[4] = 200;
            blinkT[5] = 250;
            // Repeating 250 makes interval 5 empty, so the search goes from index 4 to index 6.
            // Both are even and thus off here, which keeps the light off from 200 to 300.
            blinkT[6] = 250;
            blinkT[7] = 300;
            blinkT[8] = 350;
            blinkT[9] = 400;
            blinkT[10] = 450;
            // Cycle length: this schedule repeats every 800.
            blinkT[11] = 800;
            break;
        case 1:
            initial = true;
            blinkCount = 7;
            blinkT = new int[blinkCount];
            blinkT[0] = 0;
            blinkT[1] = 50;
            blinkT[2] = 100;
            blinkT[3] = 150;
            blinkT[4] = 200;
            blinkT[5] = 300;
            blinkT[6] = 1000;
            break;
        default:
            break;
        }
    }

    public void computeBlink(long tStep){
        switch (blinkType) {
        case 0:
        case 1:
            startTime += tStep;
            // Example for type 1: startTime 1120 gives bTime 120, which falls in [100,150); that
            // is index 2, even, so ON.
            long bTime = startTime % blinkT[blinkT.length-1];
            // Find the current blink interval
            while (!((blinkT[blinkCur] <= bTime) && (blinkT[(blinkCur+1) % blinkCount] > bTime)) ) {
                // blinkCur is kept between calls, so the search resumes at the last interval and
                // wraps. The final index never matches, because its upper bound is blinkT[0] = 0.
                blinkCur = (blinkCur+1) % blinkCount;
            }
            if (initial) {
                ON = blinkCur % 2 == 0;
            } else {
                ON = blinkCur % 2 == 1;
            }
            break;
        case 2:
            // Forces a flash if none has started for over 2000 units of mLastFrame.
            if (!ON && (LWPRenderer.mLastFrame - lastTime > 2000)) {
               ON = true;
               lastTime = LWPRenderer.mLastFrame;
            } else
            if (ON && (LWPRenderer.mLastFrame - lastTime < 30)) {
               ON = true;
            } else {
               // Otherwise each call has a 1% chance to start a flash, restamping lastTime.
               ON = Util.rnd.nextFloat() < 0.01f;
               if (ON) {
                    lastTime = LWPRenderer.mLastFrame;
               }
            }
            break;
        default:
            break;
        }
    }
}
