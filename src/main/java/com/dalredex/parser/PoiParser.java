/*
 * Builds a Poi from a JSON object string that holds a name, an address and a nested location
 * object with lat and lng.
 */
package com.dalredex.parser;

import com.dalredex.bean.Poi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址坐标解析
 * 
 */
public final class PoiParser implements Parser<Poi> {
    private final static PoiParser instance = new PoiParser();

    private PoiParser() {
    };

    public static PoiParser getInstance() {
        return instance;
    }

    @Override
    public Poi parse(String content) throws JSONException {
            // There is no blank check, so empty or malformed content throws JSONException to the
            // caller.
            JSONObject jsonObject = new JSONObject(content);
            Poi poi = new Poi();
            poi.setName(jsonObject.optString("name"));
            // The location is fetched as text and parsed a second time. If it is absent, the empty
            // string makes the second parse throw, and missing lat or lng becomes NaN.
            String location = jsonObject.optString("location");
            JSONObject locaObject = new JSONObject(location);
            poi.setLat(locaObject.optDouble("lat"));
            poi.setLng(locaObject.optDouble("lng"));
            poi.setAddress(jsonObject.optString("address"));
            return poi;
    }

}
