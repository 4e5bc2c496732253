// Stand-in for the Baidu Map SDK's input suggestion answer
// (com.baidu.mapapi.search.sug.SuggestionResult). The app never asks for suggestions, so none is
// ever sent; the type exists for OnGetSuggestionResultListener.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {

    private SuggestionResult() {
    }
}
