/*
 * Builds a RouteCar from a JSON object string through a shared singleton. Blank content returns an
 * empty RouteCar, and malformed text throws JSONException.
 */
package com.dalredex.parser;

import com.dalredex.bean.RouteCar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近车辆解析类
 * 
 */
public final class RouteCarParser implements Parser<RouteCar> {

    private final static RouteCarParser instance = new RouteCarParser();

    private RouteCarParser() {
    }

    public static RouteCarParser getInstance() {
        return instance;
    }

    @Override
    public RouteCar parse(String content) throws JSONException {
        RouteCar car = new RouteCar();
        if (StringUtils.isNotBlank(content)) {
            JSONObject object = new JSONObject(content);
            // "to" is read as a string, and id and uid as longs that default to 0.
            car.setTo(object.optString("to"));
            car.setId(object.optLong("id"));
            car.setUid(object.optLong("uid"));
            // Longitude and latitude use optDouble with no default, so missing values become NaN.
            car.setLongitude(object.optDouble("longitude"));
            car.setLatitude(object.optDouble("latitude"));
            car.setOnline(object.optInt("online"));
        }
        return car;
    }

}
