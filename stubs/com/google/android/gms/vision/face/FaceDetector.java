/* Stand-in for Google Play services vision's FaceDetector (the on-device face model does not exist here): a Detector of faces fed by its caller. */
package com.google.android.gms.vision.face;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class FaceDetector extends Detector<Face> {

	public static final int ALL_CLASSIFICATIONS = 1;

	private FaceDetector() {
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public Builder setClassificationType(int classificationType) {
			return this;
		}

		public FaceDetector build() {
			return new FaceDetector();
		}
	}
}
