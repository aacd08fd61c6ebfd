// Stand-in for the AMap POI search (an outside server): searches the POI data file <mall.stubs>/data/poi.json
// (system property mall.stubs, default "stubs", relative to the working dir) by keyword (name or address) and
// category in the query's city, or within the bound's radius (sorted by distance); answers on the main thread,
// rCode 1000 = success.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		default void onPoiItemSearched(PoiItem item, int rCode) {
		}

		default void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
		}
	}

	public static class Query {
		private final String query, category, city;
		private int pageNum, pageSize = 20;

		/** category: "|"-separated types, empty for any; city: name or city code, empty for any. */
		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		/** Pages count from 0. */
		public int getPageNum() {
			return pageNum;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageSize() {
			return pageSize;
		}

		public String getQueryString() {
			return query;
		}

		public String getCategory() {
			return category;
		}

		public String getCity() {
			return city;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int range;
		private final boolean distanceSort;

		/** range in metres. */
		public SearchBound(LatLonPoint center, int range, boolean isDistanceSort) {
			this.center = center;
			this.range = range;
			this.distanceSort = isDistanceSort;
		}

		public LatLonPoint getCenter() {
			return center;
		}

		public int getRange() {
			return range;
		}

		public boolean isDistanceSort() {
			return distanceSort;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/**
	 * Unlike the SDK, which asks the AMap server off the main thread, this reads and filters the
	 * file on the calling thread and posts only the callback; an unreadable file or bad JSON gives
	 * a null result with rCode 1900.
	 */
	public void searchPOIAsyn() {
		PoiResult result = null;
		int code = 1000;
		try {
			result = search();
		} catch (IOException | JSONException e) {
			code = 1900;
		}
		final PoiResult r = result;
		final int rCode = code;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onPoiSearched(r, rCode);
			}
		});
	}

	private PoiResult search() throws IOException, JSONException {
		String key = query.getQueryString(), city = query.getCity();
		List<String> types = TextUtils.isEmpty(query.getCategory()) ? null : Arrays.asList(query.getCategory().split("\\|"));
		List<PoiItem> found = new ArrayList<PoiItem>();
		float[] d = new float[1];
		for (PoiItem p : loadPois()) {
			if (!TextUtils.isEmpty(key) && !p.getTitle().contains(key) && !p.getSnippet().contains(key)
					|| types != null && !types.contains(p.getTypeDes())) {
				continue;
			}
			if (bound != null) {
				Location.distanceBetween(bound.getCenter().getLatitude(), bound.getCenter().getLongitude(),
						p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude(), d);
				if (d[0] > bound.getRange()) {
					continue;
				}
				p.setDistance(Math.round(d[0]));
			} else if (!TextUtils.isEmpty(city) && !p.getCityName().contains(city) && !city.equals(p.getCityCode())) {
				continue;
			}
			found.add(p);
		}
		if (bound != null && bound.isDistanceSort()) {
			Collections.sort(found, (a, b) -> a.getDistance() - b.getDistance());
		}
		int size = Math.max(1, query.getPageSize()), from = Math.max(0, query.getPageNum()) * size;
		ArrayList<PoiItem> page = new ArrayList<PoiItem>(found.subList(Math.min(from, found.size()),
				Math.min(from + size, found.size())));
		return new PoiResult(query, bound, page, (found.size() + size - 1) / size);
	}

	/** All POIs of the data file, in file order. */
	public static List<PoiItem> loadPois() throws IOException, JSONException {
		// loadPois exists only in this stub, not in the SDK's PoiSearch; the location client stub
		// also uses it to fill address fields.
		File file = new File(System.getProperty("mall.stubs", "stubs"), "data/poi.json");
		JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (int i = 0; i < array.length(); i++) {
			pois.add(new PoiItem(array.getJSONObject(i)));
		}
		return pois;
	}
}
