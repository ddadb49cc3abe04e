/*
 * Builds a CarBrand from a JSON object string through a shared singleton. Blank content returns an
 * empty CarBrand, while non-blank text that is not a JSON object makes the JSONObject constructor
 * throw JSONException to the caller.
 */
package com.dalredex.parser;

import com.dalredex.bean.CarBrand;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆品牌解析
 * 
 */
public final class CarBrandParser implements Parser<CarBrand> {
    private final static CarBrandParser instance = new CarBrandParser();

    private CarBrandParser() {
    }

    public static CarBrandParser getInstance() {
        return instance;
    }

    @Override
    public CarBrand parse(String content) throws JSONException {
        CarBrand carBrand = new CarBrand();
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            carBrand.setIndex(jsonObject.optString("i"));
            carBrand.setName(jsonObject.optString("name"));
        }
        return carBrand;
    }

}
