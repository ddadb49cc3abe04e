/*
 * Converts a JSON array string into a list of User beans, one per array element, through a shared
 * instance. A JSONException never reaches the caller: it is logged and an empty list is returned
 * instead.
 */
package com.dalredex.parser;

import com.dalredex.bean.User;
import com.dalredex.utils.LogUtil;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表解析
 * 
 */
public class FriendParser implements Parser<ArrayList<User>> {
    private static final String TAG = "FriendParser";
    private static FriendParser instance = new FriendParser();

    public static FriendParser getInstance() {
        return instance;
    }

    @Override
    public ArrayList<User> parse(String content) throws JSONException, ParseException {
        ArrayList<User> users;
        try {
            JSONArray jsonarray = new JSONArray(content);
            User user;
            users = new ArrayList<User>();
            // Elements are read in array order, so the list keeps the array's order, and an empty
            // array gives an empty list.
            for (int i = 0; i < jsonarray.length(); i++) {
                user = new User();
                // getJSONObject throws if an element is not an object. That aborts the loop, and
                // the catch drops every user already collected, not just the bad one.
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                user.setUid(jsonObject.optInt("uid"));
                user.setUsername(jsonObject.optString("username"));
                user.setNickname(jsonObject.optString("nickname"));
                user.setValidate(jsonObject.optInt("validate"));
                user.setGender(jsonObject.optInt("gender"));
                user.setFace(jsonObject.optString("face"));
                user.setSignature(jsonObject.optString("signature"));
                users.add(user);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            users = new ArrayList<User>();
        }
        return users;
    }

}
