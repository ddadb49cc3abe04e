/*
 * Builds a NearlyFriend for one nearby-person entry from a JSON object string. It returns null,
 * not an empty bean, when the content is blank.
 */
package com.dalredex.parser;

import com.dalredex.bean.NearlyFriend;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近人解析
 * 
 */
public class NearlyFriendParser implements Parser<NearlyFriend> {
    private static final String TAG = "NearlyFriendParser";
    private static NearlyFriendParser instance = new NearlyFriendParser();

    public static NearlyFriendParser getInstance() {
        return instance;
    }

    @Override
    public NearlyFriend parse(String content) throws JSONException, ParseException {
        NearlyFriend nearlyFriend = null;
        // Unlike the other parsers here, blank content skips creating the bean, so the result is
        // null and callers must check for it. Non-blank malformed text throws JSONException
        // uncaught.
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            nearlyFriend = new NearlyFriend();
            nearlyFriend.setUid(jsonObject.optInt("uid"));
            nearlyFriend.setNickname(jsonObject.optString("nickname"));
            nearlyFriend.setValidate(jsonObject.optInt("validate"));
            nearlyFriend.setOnline(jsonObject.optInt("online"));
            // distance and gender are ints and logintime is a long, and each becomes 0 when
            // absent.
            nearlyFriend.setDistance(jsonObject.optInt("distance"));
            nearlyFriend.setGender(jsonObject.optInt("gender"));
            nearlyFriend.setFace(jsonObject.optString("face"));
            nearlyFriend.setLogintime(jsonObject.optLong("logintime"));
            nearlyFriend.setSignature(jsonObject.optString("signature"));
        }
        return nearlyFriend;
    }

}
