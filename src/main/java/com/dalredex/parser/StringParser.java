/*
 * Parser that returns the reply text unchanged through one shared instance, so null in gives null
 * out.
 */
package com.dalredex.parser;

/**
 * 原样返回结果文本
 */
public final class StringParser implements Parser<String> {

	private final static StringParser instance = new StringParser();

	private StringParser() {
	}

	public static StringParser getInstance() {
		return instance;
	}

	@Override
	public String parse(String content) {
		return content;
	}
}
