/*
 * Drives the home screen of a parking app: a banner carousel of activities on top, and below it
 * one of three panels for the user's default car (no car added, car not found in any lot, or car
 * parked with live time and fee). onViewCreated binds views, wires clicks, requests the banners
 * and starts a timer that calls getEnterCar every two minutes. onResume loads the car list, either
 * from the server (getCarList) or from the "carList" JSON cached in user preferences (setRefresh),
 * and both pick the car whose defaultCar is 1. getEnterCar then queries pending charges and
 * switches panels, and for a parked car it opens a WebSocket whose messages update the fee through
 * mHandler. The state shared across these callbacks is licenses, choicecarnum, str_CarList,
 * isonline, ispaid and defaultparkcharge, and the hosting activity must implement
 * CarnumSelectInterface.
 */
package com.raltelin.park.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltelin.park.R;
import com.raltelin.park.activity.ActionMainActivity;
import com.raltelin.park.activity.LoginActivity;
import com.raltelin.park.activity.MapActivity;
import com.raltelin.park.activity.MobilePayActivity;
import com.raltelin.park.activity.MobilePayNowActivity;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.activity.MyCarLicenseActivity;
import com.raltelin.park.adapter.CarnumlistAdapter;
import com.raltelin.park.adapter.MainAdapter;
import com.raltelin.park.base.BaseFragment;
import com.raltelin.park.entity.CarLicense;
import com.raltelin.park.entity.ParkCharge;
import com.raltelin.park.entity.PicUrl;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.WebSocketConnect;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.network.callback.WebSocketCallBack;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.DisplayUtil;
import com.raltelin.park.utils.EventClick;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CarnumSelectorPopWindow;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.MonitorPicPopWindow;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Serves as the single click listener for the screen's buttons, told apart by view id in onClick,
 * and as the EventClick passed to MainAdapter so banner taps come back to eventClick.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, EventClick {
    public View rootView;
    private Timer mTimer;
    /**
     * Bound to the looper of the thread that constructs the fragment; WebSocket callbacks post
     * their view changes through it because they run on the socket's own thread.
     */
    private Handler mHandler = new Handler();
    private TimerTask mTimerTask;
    private Activity mActivity;
    private RelativeLayout searchpark;//搜索停车场
    private RelativeLayout paypark;//手机缴费
    private RelativeLayout searchbox;
    private WebSocketConnect mWebSocketConnect;
    /**
     * isonline is true only when the last getEnterCar response held a charge for the requested
     * plate; ispaid is set from that charge's timing and used once by the next zero-fee WebSocket
     * message; autopay mirrors the "autoPay" preference.
     */
    private boolean autopay, isentercar, isonline, ispaid;
    /**
     * Index of the banner page on screen, written by the page listener and advanced with
     * wrap-around by handler.
     */
    private int currentPage = 0;
    private TextView mainpayvalue, maincarname, maincarnum, maincarnonum, mainminute, mainhour;
    private TextView mainnotfindchange, mainchange, mainfreeingtext;
    private TextView maintelephone, mainofflinepayvalue;
    private ImageView mainmonitor, maincharge, addcarnum, mainrefresh, mainnotfindrefresh;
    private RelativeLayout nocarnum, mainfreeing, mainagain, onlinecarnum, notfindcarnum;
    /**
     * Parsed car list, replaced by getCarList and setRefresh; the car-switch popups index into it
     * by list position, so it must match the adapter's order.
     */
    private List<CarLicense> licenses;
    private CarnumlistAdapter carnumlistAdapter;
    private ToggleButton autopaybtn;//自动支付按钮
    private CarnumSelectorPopWindow carnumPopWindow;
    /**
     * One map per banner with its image address under "logo" and its target under "url"; its size
     * sets the number of pages and indicator dots.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
    private List<ParkCharge> charges;
    /**
     * str_CarList holds the cached car-list JSON and stays null while the user has no cars, which
     * getEnterCar uses to choose its empty panel; choicecarnum is the plate being shown and
     * polled, and the timer skips polling while it is null.
     */
    private String str_CarList, choicecarnum, token;
    private ParkCharge defaultparkcharge, sencondparkcharge, thirdparkcharge;
    private List<PicUrl> picurls;
    private long userId;
    private LinearLayout mainonlinepayvalue;
    private MonitorPicPopWindow popWin;
    /**
     * Index of the dot currently highlighted, kept so onPageSelected can reset it to the normal
     * drawable; starts at 0 to match initList focusing the first dot.
     */
    private int oldPosition;
    private CarnumSelectInterface mCarnumSelectInterface;
    /**
     * Comes from the same getUserInfoInstance call as userPreferences; autoPayAndPushMsg writes
     * "autoPay" through this one while setRefresh reads it through userPreferences.
     */
    private SharedPreferences prefernce;
    RelativeLayout mainpaynow;

    private final int REQUEST_CODE = 100;
    private SharedPreferences userPreferences, configPreferences;
    public ViewPager viewPager;
    /**
     * ImageViews for the banners, in the same index order as arrayList.
     */
    public List<ImageView> viewList = new ArrayList<ImageView>();
    public LinearLayout mainLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Cached here because it is needed later for dialogs, intents and preferences, including
        // inside network callbacks.
        mActivity = getActivity();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new Timer is created each time the view is created because onDestroyView cancels the
        // old one, and a cancelled Timer cannot take new tasks.
        mTimer = new Timer();
        initView();
        initEvents();
        // The banner request is asynchronous, so the ViewPager has no adapter until its callback
        // runs initAdapter.
        getPicUrl();

        // Must follow initView, since the first timer run fires at once and may reach getEnterCar,
        // which touches the bound views.
        loadData();
    }

    private void initList() {
        // Adds one dot per banner into mainLayout, with only the first using the focused drawable;
        // for three banners that gives focused, normal, normal.
        for (int i = 0; i < arrayList.size(); i++) {
            if (i == 0) {
                mainLayout.addView(setDaoHangText(R.drawable.dot_focused));
            } else {
                mainLayout.addView(setDaoHangText(R.drawable.dot_normal));
            }
        }
    }

    private void getPicUrl() {
        String url = ConstantUrls.HOST + "user/active/latestActives.do";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        ApiCaller.getInstance().getPicUrl(url, hashMap, mActivity, new HandlerCallback() {

            @Override
            public void onHandlerCallback(JSONObject result) {
                // picurls is parsed from the same "data" array that the loop walks, so index i
                // refers to the same banner in both.
                JSONArray list = result.getJSONArray("data");
                picurls = JSONArray.parseArray(list.toJSONString(), PicUrl.class);
                // Clearing both lists first stops a repeated call from appending a second copy of
                // every page.
                arrayList.clear();
                viewList.clear();
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("logo", picurls.get(i).getLogo());
                    hashMap.put("url", picurls.get(i).getUrl());
                    arrayList.add(hashMap);

                }
                // Order matters: dots and images must exist before initAdapter hands viewList to
                // MainAdapter and the page listener starts indexing the dots.
                initList();
                LogUtils.i("picurl", arrayList.toString());
                initImages(arrayList);
                initAdapter();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    public void initImages(ArrayList<HashMap<String, String>> lists) {
        // One params object is shared by every banner image, filling the pager page in both
        // directions.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < lists.size(); i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setLayoutParams(params);
            // FIT_XY stretches each banner to the page size without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image loads asynchronously from the "logo" address; the ImageView is added to
            // viewList at once and fills in when the download completes.
            ImageLoader.getInstance().displayImage(lists.get(i).get("logo"), imageView);
            viewList.add(imageView);
        }
    }

    /**
     * Builds one indicator dot: a plain View sized 8 dp square through DisplayUtil.dip2px, with
     * 5-pixel margins, since setMargins takes raw pixels, and the given drawable as background.
     */
    private View setDaoHangText(int id) {
        View text = new View(mActivity);
        LinearLayout.LayoutParams Viewpar = new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(mActivity, 8.0F),
                DisplayUtil.dip2px(mActivity, 8.0F));
        Viewpar.setMargins(5, 5, 5, 5);
        text.setLayoutParams(Viewpar);
        text.setBackgroundResource(id);
        return text;
    }

    private void initView() {
        searchpark = (RelativeLayout) rootView.findViewById(R.id.search_park_btn);
        paypark = (RelativeLayout) rootView.findViewById(R.id.pay_park_btn);
        searchbox = (RelativeLayout) rootView.findViewById(R.id.search_box_layout);
        mainpaynow = (RelativeLayout) rootView.findViewById(R.id.main_pay_now);
        nocarnum = (RelativeLayout) rootView.findViewById(R.id.no_carnum);
        notfindcarnum = (RelativeLayout) rootView.findViewById(R.id.not_find_carnum);
        mainagain = (RelativeLayout) rootView.findViewById(R.id.main_again);
        mainfreeing = (RelativeLayout) rootView.findViewById(R.id.main_freeing);
        mainfreeingtext = (TextView) rootView.findViewById(R.id.main_freeing_text);
        onlinecarnum = (RelativeLayout) rootView.findViewById(R.id.online_carnum);
        mainpayvalue = (TextView) rootView.findViewById(R.id.main_payvalue);
        maincarname = (TextView) rootView.findViewById(R.id.main_car_name);
        mainchange = (TextView) rootView.findViewById(R.id.main_change);
        mainhour = (TextView) rootView.findViewById(R.id.main_hour);
        maincarnum = (TextView) rootView.findViewById(R.id.main_car_num);
        maincarnonum = (TextView) rootView.findViewById(R.id.main_car_no_num);
        mainminute = (TextView) rootView.findViewById(R.id.main_minute);
        mainmonitor = (ImageView) rootView.findViewById(R.id.main_monitor);
        maincharge = (ImageView) rootView.findViewById(R.id.main_charge);
        mainrefresh = (ImageView) rootView.findViewById(R.id.main_refresh);
        autopaybtn = (ToggleButton) rootView.findViewById(R.id.mtogbtn);
        // Fetched here so setRefresh and getEnterCar, which run later, can read the auto-pay flag,
        // the car list and the user id from it.
        userPreferences=PreferencesManager.getUserInfoInstance(mActivity);
        addcarnum = (ImageView) rootView.findViewById(R.id.add_carnum);
        mainnotfindchange = (TextView) rootView.findViewById(R.id.main_notfind_change);
        maintelephone = (TextView) rootView.findViewById(R.id.main_telephone);
        mainofflinepayvalue = (TextView) rootView.findViewById(R.id.main_offline_payvalue);
        mainnotfindrefresh = (ImageView) rootView.findViewById(R.id.main_notfind_refresh);
        mainonlinepayvalue = (LinearLayout) rootView.findViewById(R.id.main_online_payvalue);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainlayout);
        prefernce = PreferencesManager.getUserInfoInstance(mActivity);
    }


    private void initAdapter() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Passing this as the last argument lets the adapter call eventClick when a banner is
        // tapped.
        madapter = new MainAdapter(arrayList, viewList, mActivity, this);
        viewPager.setAdapter(madapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Resets the previously focused dot and focuses the new one; moving from page 0 to
                // 1 turns child 0 normal and child 1 focused, then stores 1 so the next change
                // resets the right dot. This needs one dot per page.
                mainLayout.getChildAt(oldPosition).setBackgroundResource(
                        R.drawable.dot_normal);
                mainLayout.getChildAt(position).setBackgroundResource(
                        R.drawable.dot_focused);
                oldPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    /**
     * Copies every entry of the given bundle into a fresh Bundle and attaches it as the fragment's
     * arguments.
     */
    public static MainFragment newInstance(Bundle map) {
        MainFragment mainFragment = new MainFragment();
        Bundle args = new Bundle();
        args.putAll(map);
        mainFragment.setArguments(args);
        return mainFragment;
    }


    /**
     * Message 0 advances the carousel one page and wraps around: with three banners on page 2,
     * currentPage becomes 3, which is not below 3, so it goes back to 0.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    currentPage++;
                    if (currentPage < arrayList.size()) {
                        viewPager.setCurrentItem(currentPage);
                    } else {
                        currentPage = 0;
                        viewPager.setCurrentItem(currentPage);
                    }
                    break;
            }
        }

    };
    private MainAdapter madapter;


    /**
     * Every listed view is routed to onClick; the auto-pay toggle gets its own listener because a
     * change there must be confirmed first.
     */
    private void initEvents() {

        searchpark.setOnClickListener(this);
        paypark.setOnClickListener(this);
        searchbox.setOnClickListener(this);
        mainchange.setOnClickListener(this);
        maincharge.setOnClickListener(this);
        mainmonitor.setOnClickListener(this);
        mainpaynow.setOnClickListener(this);
        mainrefresh.setOnClickListener(this);
        addcarnum.setOnClickListener(this);
        maintelephone.setOnClickListener(this);
        mainnotfindchange.setOnClickListener(this);
        mainagain.setOnClickListener(this);
        mainfreeing.setOnClickListener(this);
        mainnotfindrefresh.setOnClickListener(this);
        autopaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onClick fires, the toggle has already flipped, so isChecked() is the state
                // the user asked for.
                setAutoPayMsg(autopaybtn, autopaybtn.isChecked());
            }
        });
    }


    private void loadData() {
        // The task runs on the Timer's background thread; getEnterCar only sends the request, and
        // the response callback is what changes the views.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips the poll when the stored user id is 0 or no default plate has been loaded
                // yet.
                if (isLogin() && choicecarnum != null) {
                    getEnterCar(choicecarnum);
                }
            }
        };
        // Delay 0 makes the first poll immediate; after that it repeats every 120000 ms (2 × 60 ×
        // 1000).
        mTimer.schedule(mTimerTask, 0, 2 * 60 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the pay flag is set, the car list is fetched from the server again, since it may
        // have changed meanwhile; otherwise the cached list is used. The flag is cleared in both
        // branches so later resumes fall back to the cache.
        if (PreferencesManager.getFromPay(mActivity)) {
            // Dismissed by the getCarList or getEnterCar callbacks, or directly by setRefresh when
            // there is no cached list.
            ProgressDialogBuilder.showPorgressDialog("加载中", mActivity);
            getCarList();
            LogUtils.i("hghghghghghghghgh", "hghghgygyg");
            PreferencesManager.setFromPay(mActivity, false);
        } else {
            ProgressDialogBuilder.showPorgressDialog("加载中", mActivity);
            setRefresh();
            LogUtils.i("hghghghghghghghgh", "hghghgygygghghghghhghgghgh");
            PreferencesManager.setFromPay(mActivity, false);
        }
    }

    public void getCarList() {
        String url = ConstantUrls.HOST + "user/car/getCarList.do";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        ApiCaller.getInstance().getCarLicense(url, hashMap, mActivity, new HandlerCallback() {
            public void onHandlerCallback(com.alibaba.fastjson.JSONObject result) {
                LogUtils.i("carlicense", result.toString());
                ProgressDialogBuilder.dismissPorgressDialog();
                SharedPreferences preferences = PreferencesManager.getUserInfoInstance(mActivity);
                SharedPreferences.Editor editor = preferences.edit();
                JSONArray array = result.getJSONArray("data");

                // licenses is replaced before the emptiness check, so an empty response leaves it
                // as an empty list.
                licenses = JSONArray.parseArray(array.toJSONString(), CarLicense.class);
                // With no cars the "no car" panel is shown and the cache key is removed, so
                // setRefresh later reads null and shows the same panel.
                if (array.isEmpty()) {
                    nocarnum.setVisibility(View.VISIBLE);
                    notfindcarnum.setVisibility(View.GONE);
                    onlinecarnum.setVisibility(View.GONE);
                    editor.remove("carList");
                } else {
                    // Each car with defaultCar 1 becomes choicecarnum and triggers getEnterCar.
                    // The panel chosen below uses isonline from the previous getEnterCar response,
                    // because the new request has not returned yet; its callback then sets the
                    // final panel.
                    for (int i = 0; i < licenses.size(); i++) {
                        if (licenses.get(i).getDefaultCar() == 1) {
                            choicecarnum = licenses.get(i).getCarNo();
                            getEnterCar(licenses.get(i).getCarNo());
                        }

                        if (isonline) {
                            if (licenses.get(i).getDefaultCar() == 1) {
                                // The switch button appears only when there is more than one car
                                // to switch to.
                                if (licenses.size() == 1) {
                                    mainchange.setVisibility(View.GONE);
                                } else {
                                    mainchange.setVisibility(View.VISIBLE);
                                }
                                nocarnum.setVisibility(View.GONE);
                                notfindcarnum.setVisibility(View.GONE);
                                onlinecarnum.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LogUtils.i("helllllllowo", choicecarnum);
                            if (licenses.size() == 1) {
                                mainnotfindchange.setVisibility(View.GONE);
                            } else {
                                mainnotfindchange.setVisibility(View.VISIBLE);
                            }
                            if (licenses.get(i).getDefaultCar() == 1) {
                                maincarnonum.setText(licenses.get(i).getCarNo());
                            }
                            nocarnum.setVisibility(View.GONE);
                            notfindcarnum.setVisibility(View.VISIBLE);
                            onlinecarnum.setVisibility(View.GONE);
                        }
                    }
                    // The raw array is cached as text so setRefresh can rebuild licenses without
                    // the network; str_CarList is set too, so getEnterCar treats the user as
                    // having cars.
                    String carList = array.toString();
                    str_CarList = carList;
                    editor.putString("carList", carList);
                }
                // commit writes at once, applying either the removal or the new list.
                editor.commit();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress dialog is closed, and the panels keep their
                // previous state.
                ProgressDialogBuilder.dismissPorgressDialog();
            }
        });
    }

    /**
     * Rebuilds the screen from cached preferences instead of the server; the loop below follows
     * the same default-car and panel rules as getCarList.
     */
    public void setRefresh() {
        autopay = userPreferences.getBoolean("autoPay", false);
        // A programmatic setChecked does not fire the toggle's OnClickListener, so restoring the
        // saved state opens no confirmation dialog.
        autopaybtn.setChecked(autopay);
        str_CarList = userPreferences.getString("carList", null);
        if (str_CarList != null) {
            JSONArray carList = JSONArray.parseArray(str_CarList);
            licenses = JSONArray.parseArray(carList.toJSONString(), CarLicense.class);
            LogUtils.i("helllllllowowowo", licenses.toString());
            for (int i = 0; i < licenses.size(); i++) {

                if (licenses.get(i).getDefaultCar() == 1) {
                    choicecarnum = licenses.get(i).getCarNo();
                    getEnterCar(licenses.get(i).getCarNo());
                }

                if (isonline) {
                    if (licenses.get(i).getDefaultCar() == 1) {
                        if (licenses.size() == 1) {
                            mainchange.setVisibility(View.GONE);
                        } else {
                            mainchange.setVisibility(View.VISIBLE);
                        }
                        nocarnum.setVisibility(View.GONE);
                        notfindcarnum.setVisibility(View.GONE);
                        onlinecarnum.setVisibility(View.VISIBLE);
                    }
                } else {
                    LogUtils.i("helllllllowo", choicecarnum);
                    if (licenses.size() == 1) {
                        mainnotfindchange.setVisibility(View.GONE);
                    } else {
                        mainnotfindchange.setVisibility(View.VISIBLE);
                    }
                    if (licenses.get(i).getDefaultCar() == 1) {
                        maincarnonum.setText(licenses.get(i).getCarNo());
                    }
                    nocarnum.setVisibility(View.GONE);
                    notfindcarnum.setVisibility(View.VISIBLE);
                    onlinecarnum.setVisibility(View.GONE);
                }
            }
        } else {
            // No getEnterCar call is made on this path, so the progress dialog opened in onResume
            // has to be closed here.
            ProgressDialogBuilder.dismissPorgressDialog();
            nocarnum.setVisibility(View.VISIBLE);
            notfindcarnum.setVisibility(View.GONE);
            onlinecarnum.setVisibility(View.GONE);
        }
    }

    /**
     * b is the new state the user tapped to. The toggle is shown as b while the dialog is open;
     * cancel sets it back to !b, and confirm sends the change to the server, whose error callback
     * also restores !b.
     */
    private void setAutoPayMsg(final ToggleButton toggle, final boolean b) {
        String title, content;
        toggle.setChecked(!b);
        if (b) {
            title = "切换为自动支付";
            content = "自动扣费将自动用余额支付停车费，是否继续？";
        } else {
            title = "切换为手动支付";
            content = "手动扣费每张单都需要点击确认支付，是否继续？";
        }
        autopaybtn.setChecked(b);
        CommDialog.showSelectDialog(mActivity, title, content,
                new CommDialog.DialogRLClickListener() {

                    @Override
                    public void confirm(String str) {
                        autoPayAndPushMsg(b);
                    }

                    @Override
                    public void cancel(String str) {
                        autopaybtn.setChecked(!b);
                    }

                });

    }

    /**
     * Sends "isAuto" as "true" or "false" with the token, and stores "autoPay" only after the
     * server accepts, so setRefresh restores the last confirmed state on the next resume.
     */
    private void autoPayAndPushMsg(final boolean b) {
        final SharedPreferences.Editor editor = prefernce
                .edit();
        String path = "user/user/isAutoPay.do";
        String url = ConstantUrls.HOST + path;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        hashMap.put("isAuto", String.valueOf(b));
        ApiCaller.getInstance().autoPay(url, hashMap, mActivity, new HandlerCallback() {
            @Override
            public void onHandlerCallback(com.alibaba.fastjson.JSONObject result) {
                String toastStr = null;
                if (b) {
                    toastStr = getResources().getString(R.string.auto_pay_on);
                } else {
                    toastStr = getResources().getString(R.string.auto_pay_off);
                }
                ToastBuilder.showCustomToast(toastStr, mActivity);
                editor.putBoolean("autoPay", b);
                editor.commit();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the toggle goes back to its old state and the preference is left
                // unchanged.
                autopaybtn.setChecked(!b);
            }
        });
    }

    @Override
    public String getFragmentName() {
        return null;
    }


    /**
     * Tells the server which car id is now the default. On success it refreshes the cached list,
     * so the next setRefresh picks this car, and notifies the hosting activity. Errors are ignored
     * because the caller has already switched the shown plate.
     */
    public void defaultCarLicense(final CarLicense license) {
        String url = ConstantUrls.HOST + "user/car/defaultCar.do";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        hashMap.put("carNoId", String.valueOf(license.getId()));
        ApiCaller.getInstance().defaultCarLicense(url, hashMap, mActivity, new HandlerCallback() {
            @Override
            public void onHandlerCallback(com.alibaba.fastjson.JSONObject result) {
                updateLicense(license);
                // Set in onAttach, so it is non-null whenever the fragment is attached.
                mCarnumSelectInterface.onSelectCarnum();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 重新获取车牌列表并写入缓存
     *
     * @param carLicense
     */
    public void updateLicense(final CarLicense carLicense) {
        // Unlike getCarList, this only rewrites the cached "carList" (removing it when the list is
        // empty) and leaves licenses, str_CarList and the panels as they are.
        String url = ConstantUrls.HOST + "user/car/getCarList.do";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        ApiCaller.getInstance().getCarLicense(url, hashMap, mActivity, new HandlerCallback() {
            public void onHandlerCallback(com.alibaba.fastjson.JSONObject result) {
                LogUtils.i("carlicense", result.toString());
                SharedPreferences preferences = PreferencesManager.getUserInfoInstance(mActivity);
                SharedPreferences.Editor editor = preferences.edit();
                JSONArray array = result.getJSONArray("data");
                if (array.isEmpty()) {
                    editor.remove("carList");
                } else {
                    String carList = array.toString();
                    editor.putString("carList", carList);
                }
                editor.commit();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_box_layout:
                // The "from main" flag lets the map screen tell the search box (true) from the
                // search button (false); both open MapActivity.
                PreferencesManager.setFromMain(mActivity, true);
                Intent mintent = new Intent(mActivity, MapActivity.class);
                mActivity.startActivity(mintent);
                break;
            case R.id.search_park_btn:
                PreferencesManager.setFromMain(mActivity, false);
                Intent cintent = new Intent(mActivity, MapActivity.class);
                mActivity.startActivity(cintent);
                break;
            case R.id.pay_park_btn:
                // Payment and car management need a login, so they go through validateLogin; the
                // map does not.
                validateLogin(MobilePayActivity.class);
                break;
            case R.id.add_carnum:
                validateLogin(MyCarLicenseActivity.class);
                break;
            case R.id.main_notfind_change:
                // The popup opens only for two or more cars; with one car the tap does nothing.
                if (licenses.size() > 1) {
                    carnumPopWindow = new CarnumSelectorPopWindow(mActivity);
                    carnumlistAdapter = new CarnumlistAdapter(mActivity, licenses);
                    carnumlistAdapter.addData(licenses);
                    carnumPopWindow.getCarList().setAdapter(carnumlistAdapter);
                    carnumPopWindow.showPopupWindow(mainnotfindchange);
                    carnumPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The plate and choicecarnum change before the requests go out, so a
                            // timer poll during them already uses the new car; getEnterCar's
                            // callback closes the dialog.
                            ProgressDialogBuilder.showPorgressDialog("加载中", mActivity);
                            maincarnonum.setText(licenses.get(position).getCarNo());
                            choicecarnum = licenses.get(position).getCarNo();
                            defaultCarLicense(licenses.get(position));
                            getEnterCar(licenses.get(position).getCarNo());
                            carnumPopWindow.dismiss();

                        }
                    });
                }
                break;
            case R.id.main_notfind_refresh:
                ProgressDialogBuilder.showPorgressDialog("加载中", mActivity);
                getEnterCar(choicecarnum);

                break;
            case R.id.main_telephone:
                // ACTION_CALL dials the service number from string resources directly, which needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:" + getResources().getString(
                                R.string.service_phone)));
                startActivity(intent);
                break;
            case R.id.main_change:
                // Same selection flow as the not-found panel, except the chosen plate is written
                // to the parked-car panel's maincarnum.
                if (licenses.size() > 1) {
                    carnumPopWindow = new CarnumSelectorPopWindow(mActivity);
                    carnumlistAdapter = new CarnumlistAdapter(mActivity, licenses);
                    carnumlistAdapter.addData(licenses);
                    carnumPopWindow.getCarList().setAdapter(carnumlistAdapter);
                    carnumPopWindow.showPopupWindow(mainchange);
                    carnumPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ProgressDialogBuilder.showPorgressDialog("加载中", mActivity);
                            maincarnum.setText(licenses.get(position).getCarNo());
                            defaultCarLicense(licenses.get(position));
                            getEnterCar(licenses.get(position).getCarNo());
                            choicecarnum = licenses.get(position).getCarNo();
                            carnumPopWindow.dismiss();

                        }
                    });
                }
                break;
            case R.id.main_monitor:
                // The popup is built from defaultparkcharge, so it only opens when the last
                // response matched the current car; the last argument is false for the monitor
                // button and true for the charge button.
                if (isonline) {
                    popWin = new MonitorPicPopWindow(mActivity, defaultparkcharge, false);
                }
                break;
            case R.id.main_charge:
                if (isonline) {
                    popWin = new MonitorPicPopWindow(mActivity, defaultparkcharge, true);
                }
                break;
            case R.id.main_refresh:
                ProgressDialogBuilder.showPorgressDialog("加载中", mActivity);
                // The refresh and retry buttons both just query the current plate again under a
                // progress dialog.
                getEnterCar(choicecarnum);
                break;
            case R.id.main_again:
                ProgressDialogBuilder.showPorgressDialog("加载中", mActivity);
                getEnterCar(choicecarnum);
                break;
            case R.id.main_pay_now:
                Intent payIntent = new Intent(mActivity, MobilePayNowActivity.class);
                // The bill code is added only for a parked car; otherwise MobilePayNowActivity
                // starts with no "billid" extra.
                if (isonline) {
                    payIntent.putExtra("billid",defaultparkcharge.getTopBillCode());
                }

                startActivity(payIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Counts the user as logged in when the stored "id" is non-zero; a missing key reads as 0,
     * which means logged out.
     */
    public boolean isLogin() {
        long userId = PreferencesManager.getUserInfoInstance(mActivity).getLong(
                "id", 0L);
        return userId != 0L;
    }

    /**
     * When logged out it opens LoginActivity instead, passing the target class name under
     * "className".
     */
    private void validateLogin(Class<?> cls) {
        Intent mIntent = new Intent();
        if (isLogin()) {
            mIntent.setClass(mActivity, cls);
            mActivity.startActivity(mIntent);
        } else {
            mIntent.setClass(mActivity, LoginActivity.class);
            mIntent.putExtra("className", cls.getName());
            mActivity.startActivity(mIntent);
        }
    }


    /**
     * The request sends only the token and user id, not the plate; the response lists pending
     * charges for the user's cars, and the matching one is chosen locally by car code.
     */
    public void getEnterCar(final String carnum) {
        userId = userPreferences.getLong("id", 0L);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        hashMap.put("userId", "" + userId);
        String url = ConstantUrls.HOST + "user/charge/coupon/waitParkingChargeList.do";
        LogUtils.i("getentercarurl", url);
        ApiCaller.getInstance().waitParkingChargeList(url, hashMap, getActivity(), new HandlerCallback() {
            @Override
            public void onHandlerCallback(com.alibaba.fastjson.JSONObject result) {
                ProgressDialogBuilder.dismissPorgressDialog();

                JSONArray data = result.getJSONArray("data");
                LogUtils.i("getentercar", result.toString());

                // Reset before parsing so isonline ends up true only when this response contains
                // the requested plate.
                isonline = false;
                if (data.isEmpty()) {
                    // An empty list with cached cars means none is parked, so the not-found panel
                    // shows the plate; with no cached cars the "no car" panel is shown.
                    if (str_CarList != null) {
                        nocarnum.setVisibility(View.GONE);
                        notfindcarnum.setVisibility(View.VISIBLE);
                        onlinecarnum.setVisibility(View.GONE);
                        maincarnonum.setText(carnum);
                    } else {
                        nocarnum.setVisibility(View.VISIBLE);
                        notfindcarnum.setVisibility(View.GONE);
                        onlinecarnum.setVisibility(View.GONE);
                    }
                    isentercar = false;
                } else {
                    isentercar = true;
                    charges = JSONArray.parseArray(data.toJSONString(), ParkCharge.class);
                    nocarnum.setVisibility(View.GONE);
                    notfindcarnum.setVisibility(View.GONE);
                    onlinecarnum.setVisibility(View.VISIBLE);
                    // If several charges match, the last one wins; if none does, defaultparkcharge
                    // keeps its value from an earlier response.
                    for (int i = 0; i < charges.size(); i++) {
                        if (charges.get(i).getCarCode().equals(carnum)) {
                            defaultparkcharge = charges.get(i);
                            isonline = true;
                        }
                    }
                    // Marks the bill as paid when both timing values are non-zero and the next pay
                    // time differs from a full window: with timeoutLength 15 the full window is 15
                    // × 60 = 900, so nextPayTime 600 sets ispaid while 900 leaves it unchanged.
                    if (defaultparkcharge != null
                            && defaultparkcharge.getTimeoutLength() != 0
                            && defaultparkcharge.getNextPayTime() != 0
                            && defaultparkcharge.getNextPayTime() != defaultparkcharge
                            .getTimeoutLength() * 60) {
                        ispaid = true;
                    }
                    if (isonline) {
                        maincarnum.setText(defaultparkcharge.getCarCode());
                        maincarname.setText(defaultparkcharge.getParkName());
                        // Splits the duration in minutes: 135 gives 2 hours and 135 − 120 = 15
                        // minutes; hours from 1000 up show as "999+". A zero duration leaves the
                        // previous text.
                        if (defaultparkcharge.getDuration() != 0) {
                            Double m = (double) defaultparkcharge.getDuration();
                            Integer hours = (int) (m / 60);
                            Integer minutes = (int) (m - (hours * 60));
                            mainminute.setText("" + minutes);
                            if (hours >= 1000) {
                                mainhour.setText("999+");
                            } else {
                                mainhour.setText("" + hours);
                            }
                        }
                        // connectWebSocket waits for the handshake, so it runs on a new thread to
                        // keep the calling thread free; each match starts its own thread.
                        new Thread(new Runnable() {
                            public void run() {
                                connectWebSocket(defaultparkcharge);//获取实时支付金额的请求
                            }
                        }).start();
                    } else {
                        // The list held charges but none for this plate, so the car counts as not
                        // found.
                        nocarnum.setVisibility(View.GONE);
                        notfindcarnum.setVisibility(View.VISIBLE);
                        maincarnonum.setText(carnum);
                        onlinecarnum.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the panels and flags stay as the previous response left them.
                LogUtils.i("getentercar", error.toString());
                ProgressDialogBuilder.dismissPorgressDialog();
            }
        });
    }


    /**
     * Replaces any earlier connection with a new one to ConstantUrls.wsUri() using the Draft_17
     * handshake, then sends the bill id. Each message is JSON with "success" and "payValue"
     * fields, and any exception during setup or send is only logged.
     */
    private void connectWebSocket(final ParkCharge parkCharge) {
        try {
            if (mWebSocketConnect != null) {
                mWebSocketConnect.close();//关闭上一次刷新的连接
            }
            mWebSocketConnect = new WebSocketConnect(new URI(
                    ConstantUrls.wsUri()), new Draft_17(), new WebSocketCallBack() {

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    LogUtils.d(TAG,
                            "Status: Connected to " + handshakedata.getHttpStatus());
                    LogUtils.d(TAG,
                            "Status: Connected to " + ConstantUrls.wsUri());
                }

                @Override
                public void onMessage(final String payload) {
                    LogUtils.d(TAG, "Got echo: " + payload);

                    // Runs on the socket's thread, so every view change below is posted through
                    // mHandler.
                    JSONObject mJSONObject = JSONObject.parseObject(payload);

                    String topBillCode = mJSONObject.getString("topBillCode");
                    // A "false" success shows the offline fee text and the retry button and hides
                    // the pay and free panels.
                    if (mJSONObject.getString("success").equals("false")) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mainonlinepayvalue.setVisibility(View.GONE);
                                mainofflinepayvalue.setVisibility(View.VISIBLE);
                                mainpaynow.setVisibility(View.GONE);
                                mainfreeing.setVisibility(View.GONE);
                                mainagain.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mainofflinepayvalue.setVisibility(View.GONE);
                                mainonlinepayvalue.setVisibility(View.VISIBLE);
                                mainagain.setVisibility(View.GONE);
                                mainfreeing.setVisibility(View.GONE);
                                mainpaynow.setVisibility(View.VISIBLE);
                            }
                        });
                        final String payValue = mJSONObject.getString("payValue");
                        Double payValueDouble = CheckUtils.strToDouble(payValue);
                        // A non-zero fee is saved to preferences; a zero fee shows the free panel,
                        // whose text reads as paid if ispaid was set by getEnterCar, and ispaid is
                        // cleared so only one message uses it.
                        if (payValueDouble != 0) {
                            PreferencesManager.savePayValue(getActivity(), payValue);
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ispaid) {
                                        ispaid = false;
                                        mainfreeingtext.setText("已交费");
                                    } else {
                                        mainfreeingtext.setText("免费中");
                                    }
                                    mainagain.setVisibility(View.GONE);
                                    mainpaynow.setVisibility(View.GONE);
                                    mainfreeing.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        // From getEnterCar this parkCharge is defaultparkcharge itself, so the
                        // monitor and charge popups see the latest fee.
                        parkCharge.setCharge(CheckUtils.strToDouble(payValue));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mainpayvalue.setText("" + CheckUtils.strToDouble(payValue));
                            }
                        });
                    }

                }


                @Override
                public void onError(Exception ex) {
                    LogUtils.d(TAG, "Connected onError ");
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtils.d(TAG, "Connected onClose ");
                }
            });

            // connectBlocking returns only after the handshake, so the send below goes over an
            // open connection.
            mWebSocketConnect.connectBlocking();
            mWebSocketConnect.send(getParkBillId(parkCharge));

        } catch (Exception e) {
            LogUtils.d(TAG, "" + e);
            e.printStackTrace();
        }
    }

    /**
     * Joins the charge's top bill code and the current token with a pipe: bill "B1" and token "T"
     * give "B1|T"; the token is also kept in the token field.
     */
    protected String getParkBillId(ParkCharge charge) {
        String temp = charge.getTopBillCode();
        token = MyApplication.getInstance().getToken();
        return temp + "|" + token;
    }

    private final String TAG = "WebSocketHandler";


    @Override
    public void onDestroyView() {
        // Cancelling stops further polls once the views are gone; onViewCreated creates a fresh
        // Timer for the next view. The socket is closed so it stops posting updates to views that
        // no longer exist.
        mTimer.cancel();
        if (mWebSocketConnect != null) {
            mWebSocketConnect.close();
        }
        super.onDestroyView();
    }

    @Override
    public void eventClick(String url) {
        // A banner tap opens ActionMainActivity with the banner's address as the "url" extra.
        Intent intent = new Intent(mActivity, ActionMainActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Implemented by the hosting activity and called after the server confirms a new default car.
     */
    public interface CarnumSelectInterface {
        void onSelectCarnum();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time, rethrowing as ClassCastException with the activity's
            // text, when the host does not implement CarnumSelectInterface.
            mCarnumSelectInterface = (CarnumSelectInterface) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString());
        }
    }
}
