// Stand-in for the kankan WheelView: a vertical list of the adapter's items around the current one (highlighted);
// tapping an item makes it current and reports the change.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
	private WheelViewAdapter adapter;
	private int currentItem, visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}

		@Override
		public void onInvalidated() {
			refresh();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** A new adapter starts at its first item. */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = viewAdapter;
		currentItem = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		refresh();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		refresh();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		refresh();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void refresh() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int start = Math.max(0, Math.min(currentItem - visibleItems / 2, count - visibleItems));
		for (int i = start; i < Math.min(count, start + visibleItems); i++) {
			final int index = i;
			View item = adapter.getItem(i, null, this);
			item.setBackgroundColor(i == currentItem ? 0xFFDDDDDD : Color.TRANSPARENT);
			// Here the current item changes only by a tap; the kankan wheel changes it by
			// scrolling or flinging the items.
			item.setOnClickListener(v -> setCurrentItem(index));
			addView(item);
		}
	}
}
