/*
 * Builds a NearlyCar bean from a JSON object string through a shared singleton instance. Blank
 * content returns an empty NearlyCar.
 */
package com.dalredex.parser;

import com.dalredex.bean.NearlyCar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近车辆解析类
 * 
 */
public final class NearlyCarParser implements Parser<NearlyCar> {

    private final static NearlyCarParser instance = new NearlyCarParser();

    private NearlyCarParser() {
    }

    public static NearlyCarParser getInstance() {
        return instance;
    }

    @Override
    public NearlyCar parse(String content) throws JSONException {
        NearlyCar car = new NearlyCar();
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            // The "to" key supplies the end place.
            car.setEndPlace(jsonObject.optString("to"));
            car.setId(jsonObject.optLong("id"));
            car.setUid(jsonObject.optInt("uid"));
            car.setOnline(jsonObject.optInt("online"));
            // optDouble with no default returns NaN, not 0, when latitude or longitude is missing,
            // so a missing coordinate arrives as NaN.
            car.setLatitude(jsonObject.optDouble("latitude"));
            car.setLongitude(jsonObject.optDouble("longitude"));
        }
        return car;
    }

}
