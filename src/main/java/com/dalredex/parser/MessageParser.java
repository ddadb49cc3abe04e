/*
 * Fills a Message bean from a JSON object that describes one chat message, using a shared
 * singleton. Blank content returns an empty Message, and malformed text throws JSONException.
 */
package com.dalredex.parser;

import com.dalredex.bean.Message;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天信息解析类
 * 
 */
public final class MessageParser implements Parser<Message> {
    private final static MessageParser instance = new MessageParser();

    private MessageParser() {
    }

    public static MessageParser getInstance() {
        return instance;
    }

    @Override
    public Message parse(String content) throws JSONException {
        Message message = new Message();
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            // Sender, receiver and message ids are ints that default to 0 when absent. The
            // "sender" key feeds setSenderId and "receiver" feeds setRecieverId.
            message.setSenderId(jsonObject.optInt("sender"));
            message.setSendervalidate(jsonObject.optInt("sendervalidate"));
            message.setSendername(jsonObject.optString("sendername"));
            message.setSenderface(jsonObject.optString("senderface"));
            message.setContent(jsonObject.optString("content"));
            message.setSrc(jsonObject.optString("src"));
            // sendtime is kept as the raw string, and no date parsing happens here.
            message.setSendTime(jsonObject.optString("sendtime"));
            message.setMessageId(jsonObject.optInt("msgid"));
            message.setType(jsonObject.optInt("type"));
            message.setRecieverId(jsonObject.optInt("receiver"));
        }
        return message;
    }

}
