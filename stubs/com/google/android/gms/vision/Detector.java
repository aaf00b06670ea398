/*
 * Stand-in for Google Play services vision's Detector (the on-device model does not exist here): a detector fed by
 * its caller. handleDetections(items) hands what a caller gives it to the processor, the way camera frames would.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public class Detector<T> {

	private Processor<T> processor;

	public void setProcessor(Processor<T> processor) {
		this.processor = processor;
	}

	public boolean isOperational() {
		return true;
	}

	/** Hands one frame's detected items, keyed by id, to the processor set by setProcessor. */
	public void handleDetections(SparseArray<T> items) {
		if (processor != null) {
			processor.receiveDetections(new Detections<>(items));
		}
	}

	public void release() {
		if (processor != null) {
			processor.release();
			processor = null;
		}
	}

	public static class Detections<T> {

		private final SparseArray<T> detectedItems;

		public Detections(SparseArray<T> detectedItems) {
			this.detectedItems = detectedItems;
		}

		public SparseArray<T> getDetectedItems() {
			return detectedItems;
		}
	}

	public interface Processor<T> {

		void receiveDetections(Detections<T> detections);

		void release();
	}
}
