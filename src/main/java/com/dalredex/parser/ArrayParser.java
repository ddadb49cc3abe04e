/*
 * Parses JSON array text into a list. Each element's text is handed to an element parser and the
 * results are collected in array order.
 */
package com.dalredex.parser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON 数组解析：每个元素交给元素解析类
 */
public final class ArrayParser<T> implements Parser<List<T>> {

	private final Parser<T> elementParser;

	private ArrayParser(Parser<T> elementParser) {
		this.elementParser = elementParser;
	}

	/**
	 * Each call wraps elementParser in a new instance, so one ArrayParser can wrap another for
	 * nested arrays.
	 */
	public static <T> ArrayParser<T> getInstance(Parser<T> elementParser) {
		return new ArrayParser<T>(elementParser);
	}

	/**
	 * Never returns null: blank input gives an empty list.
	 */
	@Override
	public ArrayList<T> parse(String content) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		if (StringUtils.isNotBlank(content)) {
			// Non-blank text that is not an array throws JSONException here.
			JSONArray array = new JSONArray(content);
			try {
				for (int i = 0; i < array.length(); i++) {
					// getString gives each element as text, so an object element reaches the
					// element parser as its JSON text; [{"a":1}] hands {"a":1} over.
					list.add(elementParser.parse(array.getString(i)));
				}
			} catch (ParseException e) {
				// An element's ParseException is rethrown as JSONException, so callers handle a
				// single type. The partly built list is discarded.
				throw new JSONException(e.toString());
			}
		}
		return list;
	}
}
