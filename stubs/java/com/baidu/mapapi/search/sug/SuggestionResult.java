// Stand-in for the Baidu search SDK: the place names suggested for a typed text.
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {

    public static class SuggestionInfo {
        // the suggested place name
        public String key;
    }

    List<SuggestionInfo> suggestions;

    SuggestionResult() {
    }

    /**
     * null when nothing matches.
     */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
