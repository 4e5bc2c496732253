// Stand-in for the Baidu Map SDK's place detail answer
// (com.baidu.mapapi.search.poi.PoiDetailResult). The app asks for no place details, so none is
// ever sent; the type exists for OnGetPoiSearchResultListener.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    private PoiDetailResult() {
    }
}
