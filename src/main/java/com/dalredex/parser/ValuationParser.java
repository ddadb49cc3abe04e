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
		Valuation order = new Valuation();
		if (StringUtils.isNotBlank(content)) {
			JSONObject json = new JSONObject(content);
			order.setId(json.optInt("id"));
			order.setFrom(json.optString("from"));
			order.setTo(json.optString("to"));
			order.setRole(json.optInt("role"));
		}
		return order;
	}
}
