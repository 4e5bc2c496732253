// Stand-in for the Baidu Map SDK's place search answer (com.baidu.mapapi.search.poi.PoiResult):
// one page of matching places, or null with error RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> pois;

    PoiResult(ERRORNO error, List<PoiInfo> pois) {
        this.error = error;
        this.pois = pois;
    }

    /**
     * Only this page's places are kept here; the SDK's PoiResult also gives the current page and
     * total counts.
     */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
