/*
 * Turns a JSON object string into an Auth bean using one shared instance that is created eagerly
 * and returned by getInstance. Blank content gives an Auth with no fields set. Text that is not a
 * JSON object throws JSONException to the caller.
 */
package com.dalredex.parser;

import com.dalredex.bean.Auth;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证信息解析
 * 
 */
public final class AuthParser implements Parser<Auth> {
    private final static AuthParser instance = new AuthParser();

    private AuthParser() {
    }

    public static AuthParser getInstance() {
        return instance;
    }

    @Override
    public Auth parse(String content) throws JSONException {
        Auth auth = new Auth();
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            // Each field is read with optString from a numeric-string key, so an absent key leaves
            // that field as an empty string instead of failing.
            auth.setCar(jsonObject.optString("6"));
            auth.setCompany(jsonObject.optString("5"));
            auth.setIc(jsonObject.optString("3"));
            auth.setInstance(jsonObject.optString("7"));
            auth.setDrive(jsonObject.optString("8"));
            auth.setPhone(jsonObject.optString("-2"));
        }
        return auth;
    }

}
