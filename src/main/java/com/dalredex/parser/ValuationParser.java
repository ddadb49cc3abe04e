/*
 * Maps a booking-evaluation JSON object to a Valuation holding id, from, to and role; blank
 * content yields an empty Valuation.
 */
package com.dalredex.parser;

import com.dalredex.bean.Valuation;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单预约评价的解析类.
 */
public final class ValuationParser implements Parser<Valuation> {

	private final static ValuationParser instance = new ValuationParser();

	public static ValuationParser getInstance() {
		return instance;
	}

	private ValuationParser() {
	}

	@Override
	public Valuation parse(String content) throws JSONException {
		Valuation valuation = new Valuation();
		if (StringUtils.isNotBlank(content)) {
			// Non-blank text that is not a JSON object throws from here to the caller, unlike
			// SameWayRouteParser and UserParser, which log and return a blank bean.
			JSONObject json = new JSONObject(content);
			valuation.setId(json.optInt("id"));
			valuation.setFrom(json.optString("from"));
			valuation.setTo(json.optString("to"));
			valuation.setRole(json.optInt("role"));
		}
		return valuation;
	}
}
