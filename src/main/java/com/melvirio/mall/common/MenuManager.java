/*
 * Keeps a list of listeners and, on backHome, calls onReturnHome on each in the order they were
 * added. The list is created on the first add, so every method checks it for null; before any add,
 * backHome and both removals do nothing. Adding the same listener twice makes backHome call it
 * twice.
 */
package com.melvirio.mall.common;

import java.util.ArrayList;
import java.util.List;

public class MenuManager {
	private List<OnMenuChangedListener> mOnMenuChangedListener = null;

	public interface OnMenuChangedListener {
		public void onReturnHome();
	}

	public void backHome() {
		if (mOnMenuChangedListener != null) {
			for (OnMenuChangedListener item : mOnMenuChangedListener) {
				item.onReturnHome();
			}
		}
	}

	public void addOnMenuChangedListener(
			OnMenuChangedListener onMenuChangedListener) {
		if (mOnMenuChangedListener == null) {
			mOnMenuChangedListener = new ArrayList<MenuManager.OnMenuChangedListener>();
		}
		mOnMenuChangedListener.add(onMenuChangedListener);
	}

	public void removeOnMenuChangedListenerAll() {
		if (mOnMenuChangedListener != null) {
			mOnMenuChangedListener.clear();
		}
	}

	public void removeOnMenuChangedListener(
			OnMenuChangedListener onMenuChangedListener) {
		if (mOnMenuChangedListener != null) {
			OnMenuChangedListener removeItem = null;
			for (int i = 0; i < mOnMenuChangedListener.size(); i++) {
				OnMenuChangedListener item = mOnMenuChangedListener.get(i);
				// Matching uses equals and the loop stops at the first hit, so one call removes
				// only one entry of a listener that was added twice.
				if (item.equals(onMenuChangedListener)) {
					removeItem = item;
					break;
				}
			}

			if (removeItem != null) {
				mOnMenuChangedListener.remove(removeItem);
			}
		}
	}
}
