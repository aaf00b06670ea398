/* Stand-in for Google Play services vision's Tracker (the on-device model does not exist here): the calls one tracked item gets. */
package com.google.android.gms.vision;

public class Tracker<T> {

	public void onNewItem(int id, T item) {
	}

	public void onUpdate(Detector.Detections<T> detections, T item) {
	}

	public void onMissing(Detector.Detections<T> detections) {
	}

	public void onDone() {
	}
}
