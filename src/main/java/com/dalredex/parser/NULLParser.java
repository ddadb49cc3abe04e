/*
 * Parser for requests whose reply body is not needed. One shared instance always returns null,
 * whatever the content.
 */
package com.dalredex.parser;

/**
 * 不需要结果的请求
 */
public final class NULLParser implements Parser<Void> {

	private final static NULLParser instance = new NULLParser();

	private NULLParser() {
	}

	public static NULLParser getInstance() {
		return instance;
	}

	@Override
	public Void parse(String content) {
		return null;
	}
}
