/* Stand-in for Google Play services vision's Face (the on-device face model does not exist here): a face's eye-open probabilities. */
package com.google.android.gms.vision.face;

public class Face {

	private final float isLeftEyeOpenProbability;
	private final float isRightEyeOpenProbability;

	public Face(float isLeftEyeOpenProbability, float isRightEyeOpenProbability) {
		this.isLeftEyeOpenProbability = isLeftEyeOpenProbability;
		this.isRightEyeOpenProbability = isRightEyeOpenProbability;
	}

	public float getIsLeftEyeOpenProbability() {
		return isLeftEyeOpenProbability;
	}

	public float getIsRightEyeOpenProbability() {
		return isRightEyeOpenProbability;
	}
}
