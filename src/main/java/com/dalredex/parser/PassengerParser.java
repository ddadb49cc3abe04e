/*
 * Converts a JSON object string into a PassengerInfo through a singleton created at class load.
 * JSON failures are logged and answered with an empty PassengerInfo, so parse returns a non-null
 * bean for any JSON error.
 */
package com.dalredex.parser;

import com.dalredex.bean.PassengerInfo;
import com.dalredex.utils.LogUtil;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析乘客信息
 * 
 */
public class PassengerParser implements Parser<PassengerInfo> {
    private static final String TAG = "PassengerParser";

    private static PassengerParser instance = new PassengerParser();

    public static PassengerParser getInstance() {
        return instance;
    }

    @Override
    public PassengerInfo parse(String content) throws JSONException, ParseException {
        PassengerInfo passengerInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            passengerInfo = new PassengerInfo();
            passengerInfo.setFace(jsonObject.optString("face"));
            // Coordinates are read as doubles; a missing one stays 0.
            passengerInfo.setLatitude(jsonObject.optDouble("latitude", 0));
            passengerInfo.setLongitude(jsonObject.optDouble("longitude", 0));
            passengerInfo.setUid(jsonObject.optLong("uid"));
            passengerInfo.setValidate(jsonObject.optInt("validate"));
            passengerInfo.setNickname(jsonObject.optString("nickname"));
        } catch (JSONException e) {
            // On a JSONException, even one caused by blank content, the partly filled bean is
            // dropped and the caller gets a fresh default PassengerInfo.
            LogUtil.e(TAG, e.toString());
            passengerInfo = new PassengerInfo();
        }
        return passengerInfo;
    }

}
