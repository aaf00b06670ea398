/*
 * Stand-in for Google Play services vision's CameraSource (the camera device does not exist here): it starts and
 * stops but delivers no frames; its detector is fed by its caller (Detector.handleDetections).
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.util.Size;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

	public static final int CAMERA_FACING_BACK = 0;
	public static final int CAMERA_FACING_FRONT = 1;

	private final Detector<?> detector;
	private final Size requestedPreviewSize;
	private boolean isStarted;

	private CameraSource(Detector<?> detector, Size requestedPreviewSize) {
		this.detector = detector;
		this.requestedPreviewSize = requestedPreviewSize;
	}

	public CameraSource start() throws IOException {
		isStarted = true;
		return this;
	}

	public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
		return start();
	}

	public void stop() {
		isStarted = false;
	}

	/** Stops, and releases the detector the source was built with. */
	public void release() {
		stop();
		detector.release();
	}

	/** The requested preview size while started, else null. */
	public Size getPreviewSize() {
		return isStarted ? requestedPreviewSize : null;
	}

	public static class Builder {

		private final Detector<?> detector;
		private Size requestedPreviewSize;

		public Builder(Context context, Detector<?> detector) {
			this.detector = detector;
		}

		public Builder setRequestedPreviewSize(int width, int height) {
			requestedPreviewSize = new Size(width, height);
			return this;
		}

		public Builder setFacing(int facing) {
			return this;
		}

		public Builder setRequestedFps(float fps) {
			return this;
		}

		public CameraSource build() {
			return new CameraSource(detector, requestedPreviewSize);
		}
	}
}
