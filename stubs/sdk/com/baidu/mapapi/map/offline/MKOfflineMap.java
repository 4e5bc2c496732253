// Stand-in for the Baidu Map SDK's offline map manager
// (com.baidu.mapapi.map.offline.MKOfflineMap). It knows a small list of cities (id, name, map
// size). start(cityID) "downloads" a city: the progress moves on in STEP_PERCENT steps, one every
// STEP_MS on the main looper, each reported to the listener as TYPE_DOWNLOAD_UPDATE, until 100 %.
// The cities on the device (finished or part-downloaded) are kept in the app's
// SharedPreferences (through SDKInitializer's context), so they outlive this object as a real
// download would; without that context they live only as long as this object.
package com.baidu.mapapi.map.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    /**
     * This class never sends this type, though the real SDK reports new offline maps with it.
     */
    public static final int TYPE_NEW_OFFLINE = 6;

    static final int STEP_MS = 500;
    static final int STEP_PERCENT = 25;

    private static final int SUSPENDED = 3;
    private static final int FINISHED = 4;

    private static final String PREFS = "baidu_offline_maps";
    private static final String KEY = "cities";

    /** The cities offered for download: id, name, map size in bytes. */
    private static final Object[][] CITIES = {
            {131, "北京市", 68_157_440},
            {289, "上海市", 55_574_528},
            {257, "广州市", 41_943_040},
            {340, "深圳市", 36_700_160},
            {138, "佛山市", 22_020_096},
            {187, "东莞市", 18_874_368},
            {179, "杭州市", 33_554_432},
            {315, "南京市", 30_408_704},
            {75, "成都市", 39_845_888},
            {218, "武汉市", 35_651_584},
            {132, "重庆市", 47_185_920},
            {233, "西安市", 28_311_552},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** City id → its entry on the device, in the order the downloads began. */
    private final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private final Map<Integer, Runnable> running = new LinkedHashMap<Integer, Runnable>();
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        load();
        return true;
    }

    /** The cities whose name contains the given text; null when none does. */
    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
        for (Object[] city : CITIES) {
            if (name != null && ((String) city[1]).contains(name)) {
                MKOLSearchRecord record = new MKOLSearchRecord();
                record.cityID = (Integer) city[0];
                record.cityName = (String) city[1];
                records.add(record);
            }
        }
        return records.isEmpty() ? null : records;
    }

    /**
     * Starts or resumes the download of a city. False for an unknown city or one already
     * downloaded; a download already running goes on as it was.
     */
    public boolean start(int cityID) {
        Object[] city = city(cityID);
        if (city == null) {
            return false;
        }
        MKOLUpdateElement element = local.get(cityID);
        if (element == null) {
            element = new MKOLUpdateElement();
            element.cityID = cityID;
            element.cityName = (String) city[1];
            element.serversize = (Integer) city[2];
            local.put(cityID, element);
        } else if (element.status == FINISHED) {
            return false;
        }
        if (!running.containsKey(cityID)) {
            element.status = MKOLUpdateElement.DOWNLOADING;
            save();
            scheduleStep(element);
        }
        return true;
    }

    private void scheduleStep(final MKOLUpdateElement element) {
        Runnable step = new Runnable() {
            @Override
            public void run() {
                running.remove(element.cityID);
                element.ratio = Math.min(100, element.ratio + STEP_PERCENT);
                element.size = (int) ((long) element.serversize * element.ratio / 100);
                if (element.ratio == 100) {
                    element.status = FINISHED;
                } else {
                    scheduleStep(element);
                }
                save();
                if (listener != null) {
                    listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, element.cityID);
                }
            }
        };
        running.put(element.cityID, step);
        handler.postDelayed(step, STEP_MS);
    }

    /** Pauses a running download; false when the city is not downloading. */
    public boolean pause(int cityID) {
        Runnable step = running.remove(cityID);
        if (step == null) {
            return false;
        }
        handler.removeCallbacks(step);
        local.get(cityID).status = SUSPENDED;
        save();
        return true;
    }

    /** Deletes a city's map from the device; false when it is not there. */
    public boolean remove(int cityID) {
        if (!local.containsKey(cityID)) {
            return false;
        }
        Runnable step = running.remove(cityID);
        if (step != null) {
            handler.removeCallbacks(step);
        }
        local.remove(cityID);
        save();
        return true;
    }

    /** A copy of the city's entry on the device, or null when it has none. */
    public MKOLUpdateElement getUpdateInfo(int cityID) {
        MKOLUpdateElement element = local.get(cityID);
        return element == null ? null : copy(element);
    }

    /** Copies of every city on the device, finished or not; null when there is none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        if (local.isEmpty()) {
            return null;
        }
        ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
        for (MKOLUpdateElement element : local.values()) {
            list.add(copy(element));
        }
        return list;
    }

    /** Stops every running download (they stay on the device, paused) and drops the listener. */
    public void destroy() {
        for (Map.Entry<Integer, Runnable> entry : running.entrySet()) {
            handler.removeCallbacks(entry.getValue());
            local.get(entry.getKey()).status = SUSPENDED;
        }
        running.clear();
        save();
        listener = null;
    }

    private static Object[] city(int cityID) {
        for (Object[] city : CITIES) {
            if ((Integer) city[0] == cityID) {
                return city;
            }
        }
        return null;
    }

    private static MKOLUpdateElement copy(MKOLUpdateElement e) {
        MKOLUpdateElement c = new MKOLUpdateElement();
        c.cityID = e.cityID;
        c.cityName = e.cityName;
        c.size = e.size;
        c.serversize = e.serversize;
        c.ratio = e.ratio;
        c.status = e.status;
        return c;
    }

    private SharedPreferences prefs() {
        Context context = SDKInitializer.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stored as "id:ratio:status;" per city, in download order. */
    private void save() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (MKOLUpdateElement e : local.values()) {
            sb.append(e.cityID).append(':').append(e.ratio).append(':').append(e.status).append(';');
        }
        prefs.edit().putString(KEY, sb.toString()).commit();
    }

    private void load() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        for (String item : prefs.getString(KEY, "").split(";")) {
            String[] parts = item.split(":");
            if (parts.length != 3) {
                continue;
            }
            Object[] city = city(Integer.parseInt(parts[0]));
            if (city == null) {
                continue;
            }
            MKOLUpdateElement e = new MKOLUpdateElement();
            e.cityID = (Integer) city[0];
            e.cityName = (String) city[1];
            e.serversize = (Integer) city[2];
            e.ratio = Integer.parseInt(parts[1]);
            e.size = (int) ((long) e.serversize * e.ratio / 100);
            // A download that was running when the app went away resumes only when started again.
            int status = Integer.parseInt(parts[2]);
            e.status = status == MKOLUpdateElement.DOWNLOADING ? SUSPENDED : status;
            local.put(e.cityID, e);
        }
    }
}
