/*
 * Maps a JSON object string onto a Gift bean through a shared instance that is built eagerly.
 * Blank content returns an empty Gift, and malformed content throws JSONException.
 */
package com.dalredex.parser;

import com.dalredex.bean.Gift;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品信息解析
 * 
 */
public final class GiftParser implements Parser<Gift> {
    private final static GiftParser instance = new GiftParser();

    private GiftParser() {
    }

    public static GiftParser getInstance() {
        return instance;
    }

    @Override
    public Gift parse(String content) throws JSONException {
        Gift gift = new Gift();
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            gift.setId(jsonObject.optLong("id"));
            // The "dateline" key feeds setDataline. id, dateline and open are read as longs and
            // default to 0 when absent.
            gift.setDataline(jsonObject.optLong("dateline"));
            gift.setDelay(jsonObject.optInt("delay"));
            gift.setContent(jsonObject.optString("content"));
            gift.setOpen(jsonObject.optLong("open"));
            gift.setOwner(jsonObject.optString("owner"));
        }
        return gift;
    }

}
