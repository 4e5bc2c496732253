// Stand-in for the Baidu Map SDK's input suggestion search
// (com.baidu.mapapi.search.sug.SuggestionSearch). The app creates one, sets its listener and
// destroys it without asking for suggestions, so it only holds the listener until destroy().
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
