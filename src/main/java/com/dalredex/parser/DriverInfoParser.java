/*
 * Turns a JSON object string into a DriverInfo and logs and swallows JSON failures, so callers
 * receive a non-null bean for any JSONException. The single instance is created when the class
 * loads and is returned by getInstance.
 */
package com.dalredex.parser;

import com.dalredex.bean.DriverInfo;
import com.dalredex.utils.LogUtil;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析司机信息
 * 
 */
public class DriverInfoParser implements Parser<DriverInfo> {
    private static final String TAG = "DriverInfoParser";

    private static DriverInfoParser instance = new DriverInfoParser();

    public static DriverInfoParser getInstance() {
        return instance;
    }

    @Override
    public DriverInfo parse(String content) throws JSONException, ParseException {
        DriverInfo driverInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            driverInfo = new DriverInfo();
            driverInfo.setFace(jsonObject.optString("face"));
            // uid is read as a long and validate as an int, and an absent number becomes 0.
            driverInfo.setUid(jsonObject.optLong("uid"));
            driverInfo.setNickname(jsonObject.optString("nickname"));
            driverInfo.setClazz(jsonObject.optString("class"));
            driverInfo.setNum(jsonObject.optString("num"));
            driverInfo.setValidate(jsonObject.optInt("validate"));
            // Coordinates are read as doubles; a missing one stays 0.
            driverInfo.setLatitude(jsonObject.optDouble("latitude", 0));
            driverInfo.setLongitude(jsonObject.optDouble("longitude", 0));
        } catch (JSONException e) {
            // Any JSONException, including one from blank or non-object content, is logged under
            // TAG. The partly filled bean is then replaced by a fresh empty DriverInfo.
            LogUtil.e(TAG, e.toString());
            driverInfo = new DriverInfo();
        }
        return driverInfo;
    }

}
