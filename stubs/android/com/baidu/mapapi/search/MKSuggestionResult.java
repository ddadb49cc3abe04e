// Stand-in for the Baidu map SDK's MKSuggestionResult: the suggestion search result (no suggestion search is made here).
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKSuggestionResult {

	private final List<String> suggestions = new ArrayList<String>();

	public List<String> getAllSuggestions() {
		return suggestions;
	}
}
