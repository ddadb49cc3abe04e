/*
 * Contract for turning a content string into a value of type T, allowing both JSON and parse
 * exceptions.
 */
package com.dalredex.parser;

import java.text.ParseException;

import org.json.JSONException;

/**
 * 解析接口
 * 
 */
public interface Parser<T> {
    public T parse(String content) throws JSONException, ParseException;
}
