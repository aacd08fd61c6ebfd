// Stand-in for the AMap search PoiItem: one entry of the stub POI data file (stubs/data/poi.json), parcelled as its JSON.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiItem implements Parcelable {
	private final JSONObject o;
	private int distance = -1;

	/**
	 * Wraps one JSON object of the data file, unlike the SDK's PoiItem, whose constructor takes an
	 * id, point, title and snippet.
	 */
	public PoiItem(JSONObject o) {
		this.o = o;
	}

	public String getTitle() {
		return o.optString("name");
	}

	public String getSnippet() {
		return o.optString("address");
	}

	public String getTypeDes() {
		return o.optString("type");
	}

	public LatLonPoint getLatLonPoint() {
		return new LatLonPoint(o.optDouble("lat"), o.optDouble("lng"));
	}

	public String getProvinceCode() {
		return o.optString("provinceCode");
	}

	public String getCityName() {
		return o.optString("city");
	}

	public String getCityCode() {
		return o.optString("cityCode");
	}

	public String getAdName() {
		return o.optString("adName");
	}

	public String getAdCode() {
		return o.optString("adCode");
	}

	/** Metres from the search centre, -1 when the search had none. */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public String toString() {
		return getTitle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(o.toString());
		dest.writeInt(distance);
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			try {
				PoiItem item = new PoiItem(new JSONObject(in.readString()));
				item.distance = in.readInt();
				return item;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
