/*
 * Stand-in for Google Play services vision's MultiProcessor (the on-device model does not exist here). It does the
 * real work: one tracker per item id from the factory. A new id gets create, onNewItem, then onUpdate; a known id
 * onUpdate; an id gone from the detections onMissing then onDone; release ends the remaining ones with onDone.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public class MultiProcessor<T> implements Detector.Processor<T> {

	private final Factory<T> factory;
	private final SparseArray<Tracker<T>> trackers = new SparseArray<>();

	private MultiProcessor(Factory<T> factory) {
		this.factory = factory;
	}

	@Override
	public void receiveDetections(Detector.Detections<T> detections) {
		SparseArray<T> items = detections.getDetectedItems();

		for (int i = trackers.size() - 1; i >= 0; i--) {
			if (items.indexOfKey(trackers.keyAt(i)) < 0) {
				Tracker<T> tracker = trackers.valueAt(i);
				trackers.removeAt(i);
				tracker.onMissing(detections);
				tracker.onDone();
			}
		}

		for (int i = 0; i < items.size(); i++) {
			int id = items.keyAt(i);
			T item = items.valueAt(i);
			Tracker<T> tracker = trackers.get(id);
			if (tracker == null) {
				tracker = factory.create(item);
				trackers.put(id, tracker);
				tracker.onNewItem(id, item);
			}
			tracker.onUpdate(detections, item);
		}
	}

	@Override
	public void release() {
		for (int i = 0; i < trackers.size(); i++) {
			trackers.valueAt(i).onDone();
		}
		trackers.clear();
	}

	public interface Factory<T> {

		Tracker<T> create(T item);
	}

	public static class Builder<T> {

		private final Factory<T> factory;

		public Builder(Factory<T> factory) {
			this.factory = factory;
		}

		public MultiProcessor<T> build() {
			return new MultiProcessor<>(factory);
		}
	}
}
