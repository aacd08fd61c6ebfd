// Stand-in for the AMap search PoiItemDetail (older listener form): a PoiItem.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import org.json.JSONObject;

public class PoiItemDetail extends PoiItem {
	public PoiItemDetail(JSONObject o) {
		super(o);
	}
}
