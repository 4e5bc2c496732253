// Stand-in for the Baidu Map SDK's input suggestion search
// (com.baidu.mapapi.search.sug.SuggestionSearch). The app creates one, sets its listener and
// destroys it without asking for suggestions, so it never answers and keeps nothing.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
    }

    public void destroy() {
    }
}
