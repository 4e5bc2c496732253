// Stand-in for the Baidu Map SDK's place search (com.baidu.mapapi.search.poi.PoiSearch), which
// asks Baidu's servers. This replacement searches a small list of named places in Foshan (the city
// of the backend replacement's parks): a place matches when its name or address contains the
// keyword. The answer comes through the listener, posted to the main thread, PAGE_SIZE places a
// page; a blank keyword, another city, or no match answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    static final int PAGE_SIZE = 10;
    private static final String CITY = "佛山市";

    /** name, address, latitude, longitude (bd09ll). */
    private static final Object[][] PLACES = {
            {"佛山祖庙", "禅城区祖庙路21号", 23.0349, 113.1120},
            {"岭南天地", "禅城区福贤路", 23.0318, 113.1185},
            {"佛山火车站", "禅城区文昌路", 23.0452, 113.1112},
            {"佛山市第一人民医院", "禅城区岭南大道北81号", 23.0330, 113.1075},
            {"季华公园", "禅城区季华五路", 23.0190, 113.1290},
            {"中山公园", "禅城区中山路", 23.0420, 113.1230},
            {"佛山市图书馆", "禅城区季华五路", 23.0172, 113.1270},
            {"佛山新闻中心", "禅城区季华五路", 23.0175, 113.1160},
            {"东方广场", "禅城区汾江中路", 23.0290, 113.1170},
            {"佛山科学技术学院", "禅城区江湾一路18号", 23.0330, 113.1060},
            {"佛山体育中心", "禅城区季华路", 23.0150, 113.1090},
            {"文华公园", "禅城区文华北路", 23.0235, 113.1350},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (listener == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        boolean inCity = option.city == null || option.city.isEmpty() || CITY.contains(option.city);
        if (inCity && !keyword.isEmpty()) {
            for (Object[] place : PLACES) {
                if (((String) place[0]).contains(keyword) || ((String) place[1]).contains(keyword)) {
                    PoiInfo info = new PoiInfo();
                    info.name = (String) place[0];
                    info.address = (String) place[1];
                    info.location = new LatLng((Double) place[2], (Double) place[3]);
                    found.add(info);
                }
            }
        }
        int from = Math.max(0, option.pageNum) * PAGE_SIZE;
        final PoiResult result = from < found.size()
                ? new PoiResult(SearchResult.ERRORNO.NO_ERROR,
                        new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))))
                : new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Releases the search: a pending answer is dropped. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
