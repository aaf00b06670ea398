/* Stand-in for Google Play services vision's Face (the on-device face model does not exist here): a face's id and eye-open probabilities. */
package com.google.android.gms.vision.face;

public class Face {

	private final int id;
	private final float isLeftEyeOpenProbability;
	private final float isRightEyeOpenProbability;

	public Face(int id, float isLeftEyeOpenProbability, float isRightEyeOpenProbability) {
		this.id = id;
		this.isLeftEyeOpenProbability = isLeftEyeOpenProbability;
		this.isRightEyeOpenProbability = isRightEyeOpenProbability;
	}

	public int getId() {
		return id;
	}

	public float getIsLeftEyeOpenProbability() {
		return isLeftEyeOpenProbability;
	}

	public float getIsRightEyeOpenProbability() {
		return isRightEyeOpenProbability;
	}
}
