// Stand-in for the Baidu Place API v2 search on the stand-in server's HTTP side, answered from the place list of the map stand-ins.
package com.dalredex.server;

import com.baidu.mapapi.search.Place;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceApi {

	/**
	 * /place/v2/search?query=&region=&page_size=: the places of the region ("全国" for all) whose
	 * name or address holds the query, at most page_size (10, up to 20), as
	 * {"status":0,"message":"ok","total","results":[{name, location {lat, lng}, address}]}.
	 */
	public PlaceApi(BackendServer server) {
		server.http("/place/v2/search", request -> {
			String query = request.json.optString("query").trim();
			String region = request.json.optString("region", "全国");
			// Always the first page, with page_num ignored and no ak checked; Baidu's Place API
			// pages by page_num and refuses a missing ak.
			int size = Math.min(Math.max(request.json.optInt("page_size", 10), 1), 20);
			JSONArray results = new JSONArray();
			int total = 0;
			for (Place place : Place.all()) {
				if ((region.equals("全国") || place.city.contains(region)) && !query.isEmpty()
						&& (place.name.contains(query) || place.address.contains(query)) && total++ < size) {
					results.put(new JSONObject().put("name", place.name).put("address", place.address)
							.put("location", new JSONObject().put("lat", place.latitude).put("lng", place.longitude)));
				}
			}
			return new JSONObject().put("status", 0).put("message", "ok").put("total", total).put("results", results);
		});
	}
}
