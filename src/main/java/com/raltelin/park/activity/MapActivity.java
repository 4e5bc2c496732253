/*
 * Hosts the map screen: a map fragment and a park-list fragment take turns in content_frame, while
 * a search overlay above them runs city POI searches and keeps a local search history. onCreate
 * must run initSearch, initViews, initData and initEvents in that order, because initData and the
 * listeners use views bound in initViews, and the POI search instance must exist before text
 * changes start searches. Every edit of the search field filters the saved history (lstAllHistory
 * into the displayed lstHistory) and also starts a POI search, whose results arrive asynchronously
 * in onGetPoiResult and fill the result list. Picking a POI result or a history entry writes it
 * into the field and saves it to history through the search button's click path; a POI result also
 * moves the map overlay to it. The back key always opens MainActivity instead of popping
 * fragments.
 */
package com.raltelin.park.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.raltelin.park.R;
import com.raltelin.park.adapter.SearchHistoryAdapter;
import com.raltelin.park.adapter.SearchListAdapter;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.SearchData;
import com.raltelin.park.fragment.HomeFragment;
import com.raltelin.park.fragment.MainFragment;
import com.raltelin.park.fragment.ParkListFragment;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.CustomerListView;
import com.raltelin.park.widget.CustomerScrollView;
import com.raltelin.park.widget.MaterialEditText;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *地图首页
 */

public class MapActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener,View.OnClickListener,ParkListFragment.FragmentTransInterface{
    private long exitTime = 0;
    /**
     * Reassigned on every selectMenu call rather than once in onCreate.
     */
    private FragmentManager mFragmentManager;
    private HomeFragment mapFragment;
    private ImageView returnBack;
    private ParkListFragment parklistFragment;
    private ImageView scanImg;
    private ImageView leftMenuImg;
    private RelativeLayout historylayout;
    private TextView mapback;
    private ImageView clearSearch;
    private ImageView tvSearch;
    private MaterialEditText searchParkText;
    /**
     * Search name passed in by the launching intent; it reaches HomeFragment only when that
     * fragment is first created.
     */
    private String title;
    private InputMethodManager inputMethodManager;
    private ListView searchResultList;
    private ProgressBar loading;
    private SearchListAdapter listAdapter;
    private List<PoiInfo> searchInfos;
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    /**
     * City for every POI search; initSearch fills in a fixed default because nothing else assigns
     * it.
     */
    private String city;
    /**
     * Sent as the page number of every POI search; nothing in this class changes it from 0.
     */
    private int page_index = 0;
    private Intent searchIntent;
    private TextView car_license;
    private TextView user_id;
    private TextView balance_text;
    private TextView rechargeText;
    /**
     * User-info preferences; isLogin treats a stored "id" of 0 or no "id" at all as not logged in.
     */
    private SharedPreferences preferences;
    private RelativeLayout accountLayout;
    private long mobile;
    private MainFragment mainFragment;
    private SearchHistoryAdapter mAdapter;
    /**
     * lstAllHistory is the full parsed history, and lstHistory is the list handed to the history
     * adapter. lstHistory is only ever cleared and refilled in place, so each refill must be
     * followed by notifyDataSetChanged.
     */
    private List<SearchData> lstHistory, lstAllHistory;
    private CustomerListView lvHistory;
    private SharedPreferences sp;
    /**
     * Used as both the preferences file name and the single key inside it, which holds every entry
     * joined with commas.
     */
    private static final String SEARCH_HISTORY = "search_history";
    private CustomerScrollView mapscrollview;
    private ImageView ivDeleteSearch;
    private TextView tvHistory;
    private Button btnClearHistory;
    private ImageView scanCodeImg;

    /**
     * Callback fired by onSelectFragment just before the activity switches back to the map
     * fragment.
     */
    public interface EntercarClickedListenner{
        void onclicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initSearch();
        initViews();
        initData();
        initEvents();
    }

    /**
     * Opens mclass directly when logged in; otherwise opens LoginActivity with the target's class
     * name under "className". In that case isLogin has already shown its error toast.
     */
    private void validateLogin(Class<?> mclass) {
        Bundle bundle = new Bundle();
        if (isLogin()) {//已经登录
            startActivity(mclass);
        } else {//没有登录，先登录
            bundle.putString("className",mclass.getName());
            startActivity(LoginActivity.class,bundle);
        }
    }

    /**
     * Has a side effect: a missing user id shows a toast before false is returned. Example: a
     * fresh install with no "id" key reads the default 0, shows the toast and returns false.
     */
    public boolean isLogin() {
        long userId = preferences.getLong("id", 0);
        //查询用户信息
        if (userId == 0) {
            ToastBuilder.showCustomToast(R.string.getuserid_error, MapActivity.this);
            return false;
        }
        return true;
    }

    /**
     * Tracks which fragment the scan_img toggle last opened; onSelectFragment resets it to false.
     */
    private boolean isparklist;

    /**
     * num 0 shows the map and num 1 shows the park list; any other value commits an empty
     * transaction. Case 1 reads mapFragment, so case 0 must already have run, which initViews
     * ensures. commitAllowingStateLoss lets this run even after the activity state has been saved.
     */
    public void selectMenu(int num) {
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Bundle bundle;
        switch (num) {
            case 0:
                if (mapFragment == null) {
                    bundle = new Bundle();
                    bundle.putString("searchtitle",title);
                    mapFragment = HomeFragment.newInstance(bundle);
                    transaction.add(R.id.content_frame, mapFragment);
                    transaction.addToBackStack(null);
                } else {
                    // With the flag set, the existing map fragment is put back through replace and
                    // a new back-stack entry. Otherwise popBackStack undoes the last transaction,
                    // which removes the park list added on top.
                    if (PreferencesManager.getFromFragment(MapActivity.this)) {
                        transaction.replace(R.id.content_frame, mapFragment);
                        transaction.addToBackStack(null);
                    }else {
                        mFragmentManager.popBackStack();
                    }

                }
                break;
            case 1:
                // Both branches build a new ParkListFragment rather than reusing the field's
                // previous instance. Each one is seeded with the map's centre, current location
                // and zoom, and is added on top of the map with its own back-stack entry.
                if (parklistFragment == null) {
                    bundle = new Bundle();
                    bundle.putDouble("latitude", mapFragment.getLatitude());
                    bundle.putDouble("longtitude", mapFragment.getLongtitude());
                    bundle.putDouble("homecurrentlatitude", mapFragment.getCurrentLatitude());
                    bundle.putDouble("homecurrentlongtitude", mapFragment.getCurrentLongtitude());
                    bundle.putFloat("currentzoom", mapFragment.getCurrentZoom());
                    parklistFragment = ParkListFragment.newInstance(bundle);
                    transaction.add(R.id.content_frame, parklistFragment);
                    transaction.addToBackStack(null);
                } else {
                    bundle = new Bundle();
                    bundle.putDouble("latitude", mapFragment.getLatitude());
                    bundle.putDouble("longtitude", mapFragment.getLongtitude());
                    bundle.putFloat("currentzoom", mapFragment.getCurrentZoom());
                    bundle.putDouble("homecurrentlatitude", mapFragment.getCurrentLatitude());
                    bundle.putDouble("homecurrentlongtitude", mapFragment.getCurrentLongtitude());
                    parklistFragment = ParkListFragment.newInstance(bundle);
                    transaction.add(R.id.content_frame, parklistFragment);
                    transaction.addToBackStack(null);
                }
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mapFragment != null) {
            transaction.hide(mapFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. Code 201 must carry "searchresult" as a
        // latitude/longitude pair and "searchname" as its label; the map overlay is moved there
        // and the icon_back view is shown.
        switch (resultCode) {
            case 201:
                double[] location = data.getDoubleArrayExtra("searchresult");
                String title = data.getStringExtra("searchname");
                clearSearch.setVisibility(View.VISIBLE);
                mapFragment.updateOverlay(location, title);
                break;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void clearSearch() {
        mapFragment.clearSearch();
        leftMenuImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by ParkListFragment to return to the map. Resetting isparklist makes the next
     * scan_img tap open the list again.
     */
    @Override
    public void onSelectFragment() {
        if (mEntercarClickedListenner != null) {
            mEntercarClickedListenner.onclicked();
        }
        isparklist = false;
        selectMenu(0);
    }

    private EntercarClickedListenner mEntercarClickedListenner;

    public void setEntercarClickedListenner(EntercarClickedListenner entercarClickedListenner) {
        this.mEntercarClickedListenner = entercarClickedListenner;
    }

    @Override
    public void onClick(View v) {
        // Cases are matched by view id; icon_back is the view held in the clearSearch field.
        switch (v.getId()) {
            case R.id.icon_back:
                startActivity(MainActivity.class);
                break;
            case R.id.tv_search:
                // The text is trimmed, so input made only of spaces is neither saved nor shown.
                String searchContent = searchParkText.getText().toString().trim();
                if (!TextUtils.isEmpty(searchContent)) {
                    // Saves first and then re-reads the stored string, so the list shows the entry
                    // just moved to the front, followed by the full unfiltered history.
                    saveSearchHistory(searchContent);
                    readSearchHistory();
                    if (lstHistory.size() > 0) {
                        lstHistory.clear();
                    }
                    lstHistory.addAll(lstAllHistory);
                    mAdapter.notifyDataSetChanged();
                    lvHistory.setVisibility(View.VISIBLE);
                    btnClearHistory.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.search_edit:
                historylayout.setVisibility(View.VISIBLE);
                mapscrollview.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_delete_search:
                // setText fires both text watchers, and the first one sets loading to VISIBLE.
                // Hiding loading afterwards, on the next line, is what keeps the spinner off.
                searchParkText.setText("");
                loading.setVisibility(View.INVISIBLE);
                ivDeleteSearch.setVisibility(View.INVISIBLE);
                historylayout.setVisibility(View.VISIBLE);
                mapscrollview.setVisibility(View.VISIBLE);
                break;
            case R.id.scan_img:
                // Toggles between park list and map on each tap, keeping isparklist in step with
                // what selectMenu just showed.
                if (!isparklist){
                    selectMenu(1);
                    isparklist=true;
                }else {
                    selectMenu(0);
                    isparklist=false;
                }
                break;
            case R.id.tv_back:
                searchParkText.setText("");
                loading.setVisibility(View.INVISIBLE);
                ivDeleteSearch.setVisibility(View.INVISIBLE);
                historylayout.setVisibility(View.INVISIBLE);
                mapscrollview.setVisibility(View.INVISIBLE);
                // Closes the overlay and hides the soft keyboard bound to the search field's
                // window.
                inputMethodManager.hideSoftInputFromWindow(searchParkText.getWindowToken(), 0);
                break;
            case R.id.btn_clear_history:
                CommDialog.showSelectDialog(MapActivity.this, "警告", "此操作将会清除当前页面全部历史记录，确认删除？", new CommDialog.DialogRLClickListener() {
                    @Override
                    public void confirm(String content) {
                        // This wipes every key in the history preferences file. The re-read then
                        // yields an empty list, so the display list ends up empty and is hidden.
                        clearAllSearchHistory();
                        readSearchHistory();
                        if (lstHistory.size() > 0) {
                            lstHistory.clear();
                        }
                        lstHistory.addAll(lstAllHistory);
                        mAdapter.notifyDataSetChanged();
                        lvHistory.setVisibility(View.GONE);
                        btnClearHistory.setVisibility(View.GONE);
                        Toast.makeText(MapActivity.this, "清空历史记录成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void cancel(String content) {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Registers this activity as the listener for both search clients. It runs first in onCreate
     * so mPoiSearch exists before any text watcher can call it.
     */
    private void initSearch() {
        //创建POI检索实例
        mPoiSearch = PoiSearch.newInstance();
        //设置POI检索监听者
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        //创建在线建议查询实例。
        mSuggestionSearch = SuggestionSearch.newInstance();
        //设置在线建议查询监听者
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        if (city == null) {
            city = "佛山";
        }
    }


    /**
     * Must run after initViews, because lvHistory and btnClearHistory are bound there. With no
     * saved history, the history list and clear button start hidden.
     */
    private void initData() {
        //初始化状态
        sp = getSharedPreferences(SEARCH_HISTORY, MODE_PRIVATE);
        lstAllHistory = new ArrayList<>();
        lstHistory = new ArrayList<>();
        readSearchHistory();
        // 在这里模仿备份数据的存储，暂存数据
        lstHistory.addAll(lstAllHistory);
        mAdapter = new SearchHistoryAdapter(this, lstHistory);
        lvHistory.setAdapter(mAdapter);
        Log.i("TEST", "长度---" + lstHistory.size());
        if (lstHistory.size() < 1) {
            lvHistory.setVisibility(View.GONE);
            btnClearHistory.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        // Read before selectMenu(0) below, because HomeFragment receives it only at creation.
        title=getIntent().getStringExtra("searchname");
        //输入法
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //获取SharedPreferences对象
        preferences = PreferencesManager.getUserInfoInstance(this);
        scanCodeImg = (ImageView) findViewById(R.id.scan_img);
        clearSearch = (ImageView) findViewById(R.id.icon_back);
        historylayout = (RelativeLayout) findViewById(R.id.ly_history);
        mapscrollview = (CustomerScrollView) findViewById(R.id.map_scrollview);
        // 初始化地图fragment
        selectMenu(0);
        mapback = (TextView) findViewById(R.id.tv_back);
        searchParkText = (MaterialEditText) findViewById(R.id.search_edit);
        searchResultList = (ListView) findViewById(R.id.search_result_list);
        loading = (ProgressBar) findViewById(R.id.loading);
        tvSearch = (ImageView) findViewById(R.id.tv_search);
        initSearchList();
        ivDeleteSearch = (ImageView) findViewById(R.id.iv_delete_search);
        tvHistory = (TextView) findViewById(R.id.tv_history);
        lvHistory = (CustomerListView) findViewById(R.id.lv_history);
        btnClearHistory = (Button) findViewById(R.id.btn_clear_history);
        // The preference flag decides whether the search overlay starts open or hidden.
        if(PreferencesManager.getFromMain(MapActivity.this)){
            historylayout.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.VISIBLE);
            mapscrollview.setVisibility(View.VISIBLE);
        }else {
            historylayout.setVisibility(View.GONE);
            searchResultList.setVisibility(View.GONE);
            mapscrollview.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the POI result list and its adapter; searchInfos must be non-null before any item
     * click indexes it.
     */
    private void initSearchList() {
        searchInfos = new ArrayList<>();
        listAdapter = new SearchListAdapter(this, searchInfos);
        searchResultList.setAdapter(listAdapter);
    }

    /**
     * Registers two text watchers on the search field. Android calls every onTextChanged before
     * every afterTextChanged, so history filtering runs before the POI search starts.
     */
    @Override
    protected void initEvents() {
        scanCodeImg.setOnClickListener(this);
        mapback.setOnClickListener(this);
        clearSearch.setOnClickListener(this);
        searchParkText.setOnClickListener(this);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchInfos as last replaced by onGetPoiResult.
                PoiInfo poiInfo = searchInfos.get(position);
                double[] location = {poiInfo.location.latitude, poiInfo.location.longitude};
                // setText starts another POI search and a history filter for the chosen name, and
                // performClick then saves that name to history. The overlay is hidden after both,
                // so their visibility changes are overridden.
                searchParkText.setText(poiInfo.name);
                tvSearch.performClick();
                mapFragment.updateOverlay(location, poiInfo.name);
                historylayout.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
                ivDeleteSearch.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.GONE);
                mapscrollview.setVisibility(View.GONE);
                inputMethodManager.hideSoftInputFromWindow(searchParkText.getWindowToken(), 0);
            }
        });


        searchParkText.addTextChangedListener(new AutoSearchEditText());
        ivDeleteSearch.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        btnClearHistory.setOnClickListener(this);
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // performClick runs the search-button branch, which saves the entry and makes
                // lvHistory visible. The next step hides the list again, so this order matters.
                SearchData content = (SearchData) mAdapter.getItem(position);
                searchParkText.setText(content.getContent());
                tvSearch.performClick();
                lvHistory.setVisibility(View.GONE);
            }
        });
        // Keeps the delete icon, result list and history label in step with whether the field is
        // empty. The label reads "猜你想搜" while text is present and "历史记录" when it is empty.
        searchParkText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                performFiltering(s);
                if (s.length() > 0) {
                    ivDeleteSearch.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.VISIBLE);
                    tvHistory.setText("猜你想搜");
                } else {
                    ivDeleteSearch.setVisibility(View.INVISIBLE);
                    searchResultList.setVisibility(View.INVISIBLE);
                    loading.setVisibility(View.INVISIBLE);
                    tvHistory.setText("历史记录");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Releases both search clients once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    /**
     * Every error (not found, ambiguous, network...) produces the toast. The field is replaced by
     * this result's list, which the item-click handler indexes by position, while the adapter
     * receives the rows through addData.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // The spinner is hidden before the error check, so it also stops on failed or empty
        // searches.
        loading.setVisibility(View.GONE);
        if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastBuilder.showCustomToast("未找到结果", this);
        } else {
            searchInfos = poiResult.getAllPoi();
            if (searchInfos.size() > 0) {
                listAdapter.addData(searchInfos);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts a city POI search with the full field text after every change, including the empty
     * text left by clearing. Searches are asynchronous, so several can be pending at once.
     */
    class AutoSearchEditText implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stays visible until onGetPoiResult hides it.
            loading.setVisibility(View.VISIBLE);
            String result = s.toString();
            //根据关键字搜索
            mPoiSearch.searchInCity((new PoiCitySearchOption())
                    .city(city)
                    .keyword(result).pageNum(page_index));
        }
    }

    /**
     * Matches case-insensitively on a prefix of the whole entry or of any space-separated word.
     * Example: with "pa", "Park One" matches as a whole and "city park" matches by word; both
     * keep their original case. Empty input restores the full history.
     */
    public void performFiltering(CharSequence constraint) {
        if (TextUtils.isEmpty(constraint)) {
            if (lstHistory.size() > 0) {
                lstHistory.clear();
            }
            lstHistory.addAll(lstAllHistory);
        } else {
            String filterString = constraint.toString().toLowerCase();
            int count = lstAllHistory.size();
            // The filtered copy is sized for the case where every entry matches.
            List<SearchData> nlist = new ArrayList<SearchData>(count);
            String filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = lstAllHistory.get(i).getContent();
                String filterableStringtoLowerCase = filterableString.toLowerCase();
                if (filterableStringtoLowerCase.startsWith(filterString)) {
                    // The match keeps the stored text and its case, not the lower-cased copy used
                    // for comparison.
                    nlist.add(new SearchData().setContent(filterableString));
                } else {
                    // Splits on single spaces, so each word after a space is tested as a prefix on
                    // its own.
                    String[] words = filterableStringtoLowerCase.split(" ");
                    for (String word : words) {
                        if (word.startsWith(filterString)) {
                            nlist.add(new SearchData().setContent(filterableString));
                            // Stops at the first matching word, so an entry is added at most once
                            // however many of its words match.
                            break;
                        }
                    }
                }
            }
            if (lstHistory.size() > 0) {
                lstHistory.clear();
            }
            lstHistory.addAll(nlist);
        }
        mAdapter.notifyDataSetChanged();
        // The clear button is shown only while there are rows to show.
        if (lstHistory.size() < 1) {
            lvHistory.setVisibility(View.GONE);
            btnClearHistory.setVisibility(View.GONE);
        } else {
            lvHistory.setVisibility(View.VISIBLE);
            btnClearHistory.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Stored form is entries joined by commas with a trailing comma. Example: stored "a,b," and
     * search "b" splits to [a, b], drops b, inserts it first and writes "b,a,". An empty store
     * splits to one empty entry, so the first save writes "x,,", and the trailing empties vanish
     * on the next split.
     */
    private void saveSearchHistory(String search) {
        String longhistory = sp.getString("search_history", "");
        String[] tmpHistory = longhistory.split(",");
        List<String> lstHistory = new ArrayList<String>(
                Arrays.asList(tmpHistory));
        // 去掉重复项，并把本次内容放到最前面
        if (lstHistory.size() > 0) {
            // Only the first equal entry is removed, which is enough because each save keeps the
            // list free of duplicates.
            for (int i = 0; i < lstHistory.size(); i++) {
                if (search.equals(lstHistory.get(i))) {
                    lstHistory.remove(i);
                    break;
                }
            }
            lstHistory.add(0, search);
        }
        if (lstHistory.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lstHistory.size(); i++) {
                sb.append(lstHistory.get(i) + ",");
            }

            sp.edit().putString("search_history", sb.toString()).commit();
        } else {
            sp.edit().putString("search_history", search + ",").commit();
        }
    }

    /**
     * Rebuilds only lstAllHistory from the stored string; callers copy it into lstHistory
     * themselves.
     */
    public void readSearchHistory() {
        if (lstAllHistory.size() > 0)
            lstAllHistory.clear();
        String longhistory = sp.getString("search_history", "");
        if (!TextUtils.isEmpty(longhistory)) {
            // String.split drops trailing empty strings, so the trailing comma adds no blank
            // entry.
            String[] hisArrays = longhistory.split(",");
            for (int i = 0; i < hisArrays.length; i++) {
                lstAllHistory.add(new SearchData().setContent(hisArrays[i]));
            }

        }
    }

    /**
     * Clears the whole history preferences file, not just the history key; commit writes
     * synchronously.
     */
    public void clearAllSearchHistory() {
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on key-down to open MainActivity. It therefore never pops the
        // fragment back stack or finishes this activity here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
           startActivity(MainActivity.class);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
