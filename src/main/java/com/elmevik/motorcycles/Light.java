/*
 * Holds one light's position, scale, brightness and left/right colours; compute pulses a BLINK
 * light and leaves a STILL light unchanged.
 */
package com.elmevik.motorcycles;

public class Light {
	public static enum Type {
		STILL, BLINK
	};

	public float x, y;
	public float scaleX, scaleY;
	public float br; // brightness
	public float minBr;
	public float[] colL = new float[3];
	public float[] colR = new float[3];
	public Type type;

	public boolean ON;
	protected long interval = 1;
	protected long duration;
	public long time;
	public long timeLast;

	Light() {}

	public void setColorToRedGreen() {
		colL[0] = .9f;
		colL[1] = .3f;
		colL[2] = .3f;
		colR[0] = .4f;
		colR[1] = .9f;
		colR[2] = .7f;
	}

	public void setColorToWhite() {
		colL[0] = 1;
		colL[1] = 1;
		colL[2] = 1;
		colR[0] = 1;
		colR[1] = 1;
		colR[2] = 1;
	}

	public void setColorToRed() {
		colL[0] = .9f;
		colL[1] = .3f;
		colL[2] = .3f;
		colR[0] = .9f;
		colR[1] = .3f;
		colR[2] = .3f;
	}

	/**
	 * Once time passes interval, brightness follows half a sine wave from minBr up to 1 and back
	 * over duration ms, then resets to minBr with time set to 0. For example, minBr 0.2, interval
	 * 1000, duration 400 and time 1200 give br 1.0. ON turns false only when minBr is 0.
	 */
	public void compute(long dT) {
		switch (type) {
		case BLINK:
			time += dT;
			if (time > interval) {
				if (time < interval + duration) {
					ON = true;
					br = (1 - minBr)
							* (float) Math.sin((float) (time - interval)
									/ duration * (float) Math.PI)
							+ minBr;
				} else {
					br = minBr;
					ON = br != 0;
					time = 0;
				}
			}
			break;
		case STILL:
			break;
		}
	}

}
