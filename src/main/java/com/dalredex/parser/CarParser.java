/*
 * Builds a Car from a JSON object string using the shared instance from getInstance. Blank input
 * gives an untouched Car.
 */
package com.dalredex.parser;

import com.dalredex.bean.Car;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆信息解析
 * 
 */
public final class CarParser implements Parser<Car> {
    private final static CarParser instance = new CarParser();

    private CarParser() {
    }

    public static CarParser getInstance() {
        return instance;
    }

    @Override
    public Car parse(String content) throws JSONException {
        Car car = new Car();
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            // The JSON key "class" maps to clazz, and any missing key gives an empty string from
            // optString.
            car.setClazz(jsonObject.optString("class"));
            car.setNum(jsonObject.optString("num"));
            car.setColor(jsonObject.optString("color"));
        }
        return car;
    }

}
