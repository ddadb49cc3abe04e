/*
 * Reads a user's profile from a JSON object string into a PersonalInformation bean, including
 * location, contact, score and balance fields. The shared instance comes from getInstance. Any
 * JSONException is logged and turned into an empty bean, so parse returns non-null for every JSON
 * error.
 */
package com.dalredex.parser;

import com.dalredex.bean.PersonalInformation;
import com.dalredex.utils.LogUtil;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析个人信息
 * 
 */
public class PersonalInformationParser implements Parser<PersonalInformation> {
    private static final String TAG = "PersonalInformationParser";

    private static PersonalInformationParser instance = new PersonalInformationParser();

    public static PersonalInformationParser getInstance() {
        return instance;
    }

    @Override
    public PersonalInformation parse(String content) throws JSONException, ParseException {
        PersonalInformation personalInformation = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            personalInformation = new PersonalInformation();
            personalInformation.setUid(jsonObject.optInt("uid"));
            personalInformation.setNickname(jsonObject.optString("nickname"));
            personalInformation.setCompany(jsonObject.optString("company"));
            personalInformation.setSignature(jsonObject.optString("signature"));
            // isfollow is a numeric flag that becomes a boolean. Only 1 means followed; 0, a
            // missing key (read as 0) or any other number such as 2 means not followed.
            int isFollow = jsonObject.optInt("isfollow");
            if (isFollow == 1) {
                personalInformation.setFollow(true);
            } else {
                personalInformation.setFollow(false);
            }
            personalInformation.setGender(jsonObject.optInt("gender"));
            // medal_id, mileage, cash and voucher are kept as strings, so no numeric conversion
            // happens here and an absent key gives an empty string.
            personalInformation.setMedal_id(jsonObject.optString("medal_id"));
            personalInformation.setFace(jsonObject.optString("face"));
            personalInformation.setValidate(jsonObject.optInt("validate"));
            personalInformation.setProvince(jsonObject.optString("province"));
            personalInformation.setCity(jsonObject.optString("city"));
            personalInformation.setArea(jsonObject.optString("area"));
            personalInformation.setPhone(jsonObject.optString("phone"));
            // score is an int that defaults to 0 when absent.
            personalInformation.setScore(jsonObject.optInt("score"));
            personalInformation.setMileage(jsonObject.optString("mileage"));
            personalInformation.setCash(jsonObject.optString("cash"));
            personalInformation.setVoucher(jsonObject.optString("voucher"));
        } catch (JSONException e) {
            // A failure discards the partly filled bean and returns a default-constructed one.
            LogUtil.e(TAG, e.toString());
            personalInformation = new PersonalInformation();
        }
        return personalInformation;
    }

}
