// Stand-in for the Baidu Map SDK's search answer base (com.baidu.mapapi.search.core.SearchResult):
// error tells whether the search found anything.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public ERRORNO error = ERRORNO.NO_ERROR;

    /**
     * Only three of the SDK's error values exist here; the SDK's enum has more, such as
     * NETWORK_ERROR.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_KEYWORD
    }
}
