/*
 * Parses a JSON array string into a list of Ranking entries through a shared instance. JSON errors
 * are logged and produce an empty list, so callers receive a list for any JSON failure.
 */
package com.dalredex.parser;

import com.dalredex.bean.Ranking;
import com.dalredex.utils.LogUtil;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排名解析
 * 
 */
public class RankingParser implements Parser<ArrayList<Ranking>> {
    private static final String TAG = "RankingParser";
    private static RankingParser instance = new RankingParser();

    public static RankingParser getInstance() {
        return instance;
    }

    @Override
    public ArrayList<Ranking> parse(String content) throws JSONException, ParseException {
        ArrayList<Ranking> rankings;
        try {
            JSONArray jsonarray = new JSONArray(content);
            Ranking ranking;
            rankings = new ArrayList<Ranking>();
            // Rankings are appended in array order, which keeps the ordering the array carries.
            for (int i = 0; i < jsonarray.length(); i++) {
                ranking = new Ranking();
                // A non-object element throws, and the catch then replaces everything parsed so
                // far with an empty list.
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                ranking.setUid(jsonObject.optInt("uid"));
                ranking.setNickname(jsonObject.optString("nickname"));
                ranking.setFace(jsonObject.optString("face"));
                // value is read as a string, so a numeric score stays as text.
                ranking.setValue(jsonObject.optString("value"));
                rankings.add(ranking);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            rankings = new ArrayList<Ranking>();
        }
        return rankings;
    }

}
