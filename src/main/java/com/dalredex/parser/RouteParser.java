/*
 * Fills a Route bean for a personal trip from a JSON object string and stamps it with the current
 * login user's uid from UserDao. Blank content returns an empty Route.
 */
package com.dalredex.parser;

import com.dalredex.bean.Route;
import com.dalredex.dao.UserDao;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人行程解析
 * 
 */
public final class RouteParser implements Parser<Route> {
    private final static RouteParser instance = new RouteParser();

    private RouteParser() {
    }

    public static RouteParser getInstance() {
        return instance;
    }

    @Override
    public Route parse(String content) throws JSONException {
        Route route = new Route();
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            // Dates, times and cycle stay as the raw strings from the JSON, and no date parsing
            // happens here.
            route.setBackDate(jsonObject.optString("backdate"));
            route.setBackTime(jsonObject.optString("backtime"));
            route.setCycle(jsonObject.optString("cycle"));
            route.setStartPlace(jsonObject.optString("from"));
            route.setEndPlace(jsonObject.optString("to"));
            // The new-message count and the status are ints that default to 0 when absent.
            route.setNewMessage(jsonObject.optInt("new"));
            route.setStatus(jsonObject.optInt("status"));
            route.setGoDate(jsonObject.optString("godate"));
            route.setId(jsonObject.optInt("id"));
            // wuid does not come from the JSON, and reading it requires UserDao to hold a login
            // user when parse runs.
            route.setWuid(UserDao.getInstance().getLoginUser().getUid());
            route.setGoTime(jsonObject.optString("gotime"));
        }
        return route;
    }

}
