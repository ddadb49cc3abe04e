/*
 * Turns a ride JSON object into a RideInfo with a nested passenger, an optional driver and the
 * current login user's uid taken from UserDao. Passenger data comes from a nested "passenger"
 * object when one is present, and from top-level fields otherwise. The driver is either parsed in
 * full or stored only as an id, depending on the length of its text. Blank content yields an empty
 * RideInfo, and malformed JSON throws JSONException.
 */
package com.dalredex.parser;

import com.dalredex.bean.DriverInfo;
import com.dalredex.bean.PassengerInfo;
import com.dalredex.bean.RideInfo;
import com.dalredex.dao.UserDao;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程信息解析
 * 
 */
public final class RideInfoParser implements Parser<RideInfo> {

    private final static RideInfoParser instance = new RideInfoParser();

    private RideInfoParser() {
    }

    public static RideInfoParser getInstance() {
        return instance;
    }

    @Override
    public RideInfo parse(String content) throws JSONException {
        RideInfo rideInfo = new RideInfo();
        if (StringUtils.isNotBlank(content)) {
            JSONObject object = new JSONObject(content);
            rideInfo.setEndPlace(object.optString("to"));
            rideInfo.setRid(object.optLong("id"));
            rideInfo.setStartPlace(object.optString("from"));
            rideInfo.setGodate(object.optString("godate"));
            rideInfo.setGotime(object.optString("gotime"));
            rideInfo.setDescription(object.optString("description"));
            rideInfo.setPersons(object.optInt("persons"));
            // The new-message count prefers "new2". A non-blank new2 such as "3" is parsed with
            // Integer.parseInt, which throws NumberFormatException for non-numeric text. Otherwise
            // the int "new" is used, which defaults to 0.
            String newMsgString = object.optString("new2");
            if (StringUtils.isNotBlank(newMsgString)) {
                rideInfo.setNewMsg(Integer.parseInt(newMsgString));
            } else {
                rideInfo.setNewMsg(object.optInt("new"));
            }
            rideInfo.setMedalId(object.optString("medal_id"));

            PassengerInfo passengerInfo = new PassengerInfo();
            String passengerString = object.optString("passenger");
            // With a nested passenger, coordinates default to 0, and score, medal_id and phone are
            // also read. Without one, only face, nickname and validate are taken from the ride
            // object itself.
            if (StringUtils.isNotBlank(passengerString)) {
                JSONObject passengerObject = new JSONObject(passengerString);
                passengerInfo.setFace(passengerObject.optString("face"));
                passengerInfo.setNickname(passengerObject.optString("nickname"));
                passengerInfo.setUid(passengerObject.optLong("uid"));
                passengerInfo.setLatitude(passengerObject.optDouble("latitude", 0));
                passengerInfo.setLongitude(passengerObject.optDouble("longitude", 0));
                passengerInfo.setValidate(passengerObject.optInt("validate"));
                passengerInfo.setScore(passengerObject.optInt("score"));
                passengerInfo.setMedalId(passengerObject.optString("medal_id"));
                passengerInfo.setPhone(passengerObject.optString("phone"));
            } else {
                passengerInfo.setFace(object.optString("face"));
                passengerInfo.setNickname(object.optString("nickname"));
                passengerInfo.setValidate(object.optInt("validate"));
            }
            rideInfo.setPassengerInfo(passengerInfo);

            DriverInfo driverInfo = new DriverInfo();
            String driverString = object.optString("driver");
            // A blank or missing driver leaves both the driver info and the driver id unset.
            if (StringUtils.isNotBlank(driverString)) {
                // a long value is a JSON object with driver details, a short one is just the driver id
                if (driverString.length() > 12) {
                    JSONObject driverObject = new JSONObject(driverString);
                    driverInfo.setUid(driverObject.optLong("uid"));
                    driverInfo.setClazz(driverObject.optString("class"));
                    driverInfo.setNum(driverObject.optString("num"));
                    driverInfo.setPhone(driverObject.optString("phone"));
                    driverInfo.setFace(driverObject.optString("face"));
                    // These coordinates use optDouble with no default, so a missing one becomes
                    // NaN, unlike the passenger's default of 0.
                    driverInfo.setLatitude(driverObject.optDouble("latitude"));
                    driverInfo.setLongitude(driverObject.optDouble("longitude"));
                    driverInfo.setNickname(driverObject.optString("nickname"));
                    driverInfo.setValidate(driverObject.optInt("validate"));
                    rideInfo.setDriverInfo(driverInfo);
                } else {
                    // Example: "driver": 10086 reads as the text "10086", which is five characters
                    // long. Only setDriverId(10086) runs and no DriverInfo is attached. Text
                    // longer than 12 characters is parsed as an object and attached instead.
                    rideInfo.setDriverId(object.optLong("driver"));
                }
            }

            rideInfo.setMoney(object.optInt("money"));
            // offlinepay is true only when the field equals 1.
            rideInfo.setOfflinepay(object.optInt("offlinepay") == 1 ? true : false);
            rideInfo.setNodes(object.optString("nodes"));
            rideInfo.setRoutes(object.optString("routes"));
            // wuid comes from UserDao's login user rather than from the JSON, so parse needs a
            // login user to be available when it runs.
            rideInfo.setWuid(UserDao.getInstance().getLoginUser().getUid());
            rideInfo.setStatus(object.optInt("status"));
        }
        return rideInfo;
    }

}
