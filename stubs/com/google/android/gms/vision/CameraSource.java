/*
 * Stand-in for Google Play services vision's CameraSource (the camera device does not exist here): it starts and
 * stops but delivers no frames; its detector is fed by its caller (Detector.handleDetections).
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

	public static final int CAMERA_FACING_FRONT = 1;

	private final Detector<?> detector;

	private CameraSource(Detector<?> detector) {
		this.detector = detector;
	}

	public CameraSource start() throws IOException {
		return this;
	}

	public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
		return start();
	}

	public void stop() {
	}

	/** Releases the detector the source was built with. */
	public void release() {
		detector.release();
	}

	public static class Builder {

		private final Detector<?> detector;

		public Builder(Context context, Detector<?> detector) {
			this.detector = detector;
		}

		public Builder setRequestedPreviewSize(int width, int height) {
			return this;
		}

		public Builder setFacing(int facing) {
			return this;
		}

		public Builder setRequestedFps(float fps) {
			return this;
		}

		public CameraSource build() {
			return new CameraSource(detector);
		}
	}
}
