/*
 * Shows parking lots on a Baidu map inside MapActivity, lets the user filter them, opens one lot
 * in a sliding bottom card and starts turn-by-turn navigation to it. A location fix moves the map
 * to the user's position, and each finished map move then reloads data: area counts from
 * listParkCount.do at zoom 12 or less, and individual lots from listParks.do above that. Lot
 * results pass through optimizeParkings into allParkings, the full set, and fickleParkings, the
 * shown subset. The three filter toggles then pick a subset through showParks, and showParkings
 * draws markers whose extra info carries the lot. Tapping a marker, or the host's entry-car
 * callback, builds the card in initBottomParkLayout, and its translation animators move the card
 * between the HIDDEN, PEEKED and EXPANDED states.
 */
package com.raltelin.park.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.vi.VDeviceAPI;
import com.umeng.analytics.MobclickAgent;
import com.raltelin.park.R;
import com.raltelin.park.activity.BDGuideActivity;
import com.raltelin.park.activity.LoginActivity;
import com.raltelin.park.activity.MapActivity;
import com.raltelin.park.activity.MobilePayActivity;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.activity.MyCarLicenseActivity;
import com.raltelin.park.adapter.ParkPageAdapter;
import com.raltelin.park.base.BaseFragment;
import com.raltelin.park.entity.NearByParking;
import com.raltelin.park.entity.ParkCharge;
import com.raltelin.park.entity.RangeByParking;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.WebSocketConnect;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.network.callback.LocationCallBack;
import com.raltelin.park.network.callback.NearbyParkingsCallback;
import com.raltelin.park.utils.BaiduLocation;
import com.raltelin.park.utils.BitmapCache;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.MapUtil;
import com.raltelin.park.utils.PreferencesManager;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.raltelin.park.widget.BottomParkLinearLayout;
import com.raltelin.park.widget.BottomSheet;
import com.raltelin.park.widget.OnSheetDismissedListener;
import com.raltelin.park.widget.ParkCarNoPopWindow;
import com.raltelin.park.widget.ToastBuilder;
import com.raltelin.park.widget.ViewTransformer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

/**
 * Acts as the click listener for the three filter toggles and the back-to-position button; the
 * map-loaded callback is an empty hook.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, BaiduMap.OnMapLoadedCallback {
    private ImageButton ib_back_eginning;
    private List<NearByParking> allParkings;
    private BaiduMap mBaiduMap;
    private RelativeLayout ydtpark, freepark, nomarpark;
    private String authinfo;
    /**
     * Filter toggles, all on at start. Each click flips one flag, and showParkStatus maps the
     * three flags to one of eight filter cases.
     */
    private boolean nomarchoice = true, freechoice = true, ydtchoice = true;
    private BDLocation mLocation;
    private BaiduLocation baiduLocation;
    private MapView mMapView;
    private Handler mHandler = new Handler();
    /**
     * Last known map centre. Location fixes and user map moves update it. It is the query centre
     * for area counts and the fallback centre for lot queries when there is no fix.
     */
    private double currentLatitude = 23.027707;
    private double currentLongitude = 113.128432;
    /**
     * Zoom after the last user-driven map move; searches pass it on to getNearParkings.
     */
    private float currentZoom = 5;
    boolean mIsEngineInitSuccess = false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ViewPager parkPager;
    private ParkPageAdapter pagerAdapter;
    private RelativeLayout parkstitch;
    private TextView parkstatus;
    private long userId;
    private String token;
    private ParkCharge parkCharges, defaultparkcharge, sencondparkcharge, thirdparkcharge;
    private String lastTopBill;
    private SharedPreferences userPreferences;
    private boolean isdetail;
    private boolean ispaid;
    private LatLng cenpt;
    private double[] searchlocation;
    private String searchtext;
    private WebSocketConnect mWebSocketConnect;
    private boolean isSearch;
    private MapStatus ms;
    private BottomSheet bottomSheet;
    private OnSheetDismissedListener onSheetDismissedListener;
    private ViewTransformer viewTransformer;
    private boolean sheetViewOwnsTouch;
    /**
     * Folder under external storage that initDirs creates and initNavi hands to the navigation
     * SDK.
     */
    private static final String APP_FOLDER_NAME = "ParkingAndroid";
    private String mSDCardPath = null;
    private ParkCarNoPopWindow popWin;
    private boolean hasMeasured, hasMeasuredrel, hasMeasuredmap;
    private RelativeLayout platerelativelayout, platerel;
    private ImageView parkcolorwheel, parktick, parkpaybtn;
    public Animation rotate;
    private TextView parkstitchtime;
    private Animation stitchAnimation;
    private ImageView parkpoint;
    /**
     * Set before map moves caused by a marker tap or by the entry-car callback.
     * onMapStatusChangeFinish then skips the reload, which would otherwise clear the map,
     * including the marker that was just enlarged.
     */
    private boolean isMarkerClick;
    private LinearLayout ll_park_mode;
    private final String TAG = "WebSocketHandler";
    private LinearLayout ll_loading;
    private ArrayList<View> parkViews;
    /**
     * Markers of the last batch drawn, in the order of the list given to showParkings or
     * showRangeParkings. The entry-car callback and the pager listener look markers up by index,
     * so they rely on that order.
     */
    private List<Marker> markers;
    private List<ParkCharge> charges;
    private float sheetTranslation;
    private float downSheetTranslation;
    /**
     * Built in the same order as markers, one options object per marker.
     */
    private List<OverlayOptions> overlayOpts;
    private Rect contentClipRect = new Rect();
    private float downX, downY;
    /**
     * Card position. HIDDEN means off screen, PEEKED shows the summary, and EXPANDED also shows
     * the pictures. Only setState changes it, called from the animation methods.
     */
    public enum State {
        HIDDEN, PEEKED, EXPANDED;
    }
    private State state = State.HIDDEN;
    /**
     * Card animation currently running, or null. Each animation method cancels it first so two
     * translations never compete. End listeners reset it only when their run was not cancelled.
     */
    private Animator currentAnimator;
    private TimeInterpolator animationInterpolator = new DecelerateInterpolator(1.0f);
    private static final long ANIMATION_DURATION = 300;
    private static final float MAX_DIM_ALPHA = 0.7f;
    public boolean bottomSheetOwnsTouch;
    private boolean shouldDimContentView = true;
    private boolean useHardwareLayerWhileAnimating = true;
    /**
     * setState notifies this listener on every state change, but only when one has been set.
     */
    private OnSheetStateChangeListener onSheetStateChangeListener;
    private ImageView iv_show_carport;
    private GestureDetector mGestureDetector;
    private ClusterManager<MyItem> mClusterManager;
    private OverlayManager overlayManager;
    private Activity mActivity;
    /**
     * Text-to-speech hooks that only log each call. playTTSText and getTTSState both report 1.
     */
    private BNOuterTTSPlayerCallback mTTSCallback
            = new BNOuterTTSPlayerCallback() {
        @Override
        public void stopTTS() {
            Log.e("test_TTS", "stopTTS");
        }

        @Override
        public void resumeTTS() {
            Log.e("test_TTS", "resumeTTS");
        }

        @Override
        public void releaseTTSPlayer() {
            Log.e("test_TTS", "releaseTTSPlayer");
        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            Log.e("test_TTS", "playTTSText_" + speech + "_" + bPreempt);
            return 1;
        }

        @Override
        public void phoneHangUp() {
            Log.e("test_TTS", "phoneHangUp");
        }

        @Override
        public void phoneCalling() {
            Log.e("test_TTS", "phoneCalling");
        }

        @Override
        public void pauseTTS() {
            Log.e("test_TTS", "pauseTTS");
        }

        @Override
        public void initTTSPlayer() {
            Log.e("test_TTS", "initTTSPlayer");
        }

        @Override
        public int getTTSState() {
            Log.e("test_TTS", "getTTSState");
            return 1;
        }
    };

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment by
     * reflection. Callers that pass arguments go through newInstance.
     */
    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as the context for all later callbacks, network calls and inflation in this class.
        mActivity = getActivity();
        // Arguments come from newInstance: a coordinate array under searchresult and a title under
        // searchtitle. Both are only stored.
        if (getArguments() != null) {
            searchlocation = getArguments().getDoubleArray("searchresult");
            searchtext = getArguments().getString("searchtitle");
        }
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(mActivity);
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        // Returns the cached root, so the map view and its markers outlive a re-created fragment
        // view.
        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_home);
    }

    private View rootView; //缓存Fragment View

    /**
     * Inflates the layout only on the first call and reuses the same view afterwards. A reused
     * view is detached from its old parent first, because the container would throw
     * IllegalStateException when adding a view that already has a parent.
     */
    public View getPersistentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {
        if (rootView == null) {
            rootView = inflater.inflate(layout, container, false);
        } else {
            //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initMapView(view);
        initEvents();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private float minFlingVelocity;

    /**
     * Looks up the views and loads the user preferences and token. The navigation SDK is started
     * only when initDirs reports that the app folder exists or could be made.
     */
    private void initView(View view) {
        bottomSheet = (BottomSheet) view.findViewById(R.id.bottomsheet);

        ib_back_eginning = (ImageButton) view.findViewById(R.id.ib_back_eginning);
        parkPager = (ViewPager) view.findViewById(R.id.park_pager);
        ydtpark = (RelativeLayout) view.findViewById(R.id.ydtpark);
        freepark = (RelativeLayout) view.findViewById(R.id.freepark);
        nomarpark = (RelativeLayout) view.findViewById(R.id.nomarpark);
        parkcolorwheel = (ImageView) view.findViewById(R.id.park_colorwheel);
        parktick = (ImageView) view.findViewById(R.id.park_tick);
        parkpaybtn = (ImageView) view.findViewById(R.id.park_paybtn);
        parkstitch = (RelativeLayout) view.findViewById(R.id.park_stitch);
        parkstitchtime = (TextView) view.findViewById(R.id.park_stitch_time);
        parkstatus = (TextView) view.findViewById(R.id.park_status);
        userPreferences = PreferencesManager.getUserInfoInstance(getActivity());
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        parkpoint = (ImageView) view.findViewById(R.id.park_pointer);
        mapviewrelative = (RelativeLayout) view.findViewById(R.id.mapview_rllayout);
        token = MyApplication.getInstance().getToken();
        if (initDirs()) {
            initNavi();
        }
    }

    /**
     * Wires the map callbacks, the filter and back buttons, map taps, and the host activity's
     * entry-car callback; mBaiduMap must already exist.
     */
    private void initEvents() {
        mBaiduMap.setOnMarkerClickListener(new ParkClickListener());

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Moves caused by a marker tap skip the reload, so the lot list and the enlarged
                // marker stay as they are. User drags and zooms, and moves to a fix, do reload.
                if (!isMarkerClick) {
                    currentLatitude = mapStatus.target.latitude;
                    currentLongitude = mapStatus.target.longitude;
                    // At zoom 12 or less the map shows one count marker per area. Above 12 it
                    // shows individual lots around the new centre. For example, zooming from 13 to
                    // 11 switches from lots to area counts.
                    if (mapStatus.zoom <= 12) {
                        getListParkCount(mapStatus.zoom, false);
                    } else {
                        getNearParkings(new LatLng(mapStatus.target.latitude, mapStatus.target.longitude), mapStatus.zoom, false);

                    }
                    LogUtils.i("onMapStatusChangeFinish = ", "" + mapStatus.zoom);
                    currentZoom = mapStatus.zoom;
                    intSearch = 0;
                }
                // the move caused by a marker click is skipped once, later moves reload parkings
                isMarkerClick = false;
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }
        });
        ib_back_eginning.setOnClickListener(this);
        ydtpark.setOnClickListener(this);
        freepark.setOnClickListener(this);
        nomarpark.setOnClickListener(this);
        PreferencesManager.setFromMain(mActivity, false);

        mBaiduMap.setOnMapClickListener(new MapClickListener());

        // The cast requires the host to be MapActivity; any other host throws ClassCastException
        // here.
        MapActivity mactivity = (MapActivity) getActivity();
        mactivity.setEntercarClickedListenner(new MapActivity.EntercarClickedListenner() {
            @Override
            public void onclicked() {
                // Marks the coming map move as marker-driven, so onMapStatusChangeFinish does not
                // reload and wipe the selection.
                isMarkerClick = true;
                // mLocation must already hold a fix. A fix whose latitude and longitude both equal
                // Double.MIN_VALUE counts as no position, and the fixed fallback point is used
                // instead.
                if (mLocation.getLatitude() == Double.MIN_VALUE && mLocation.getLongitude() == Double.MIN_VALUE) {
                    cenpt = new LatLng(23.027707, 113.128432);
                } else {
                    cenpt = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                }
                // Another screen can store a selected lot as JSON together with its list index.
                // The marker at that index is enlarged and the card is built from the JSON. The
                // flag is then cleared, so the stored selection is used only once. The index must
                // match the marker order from showParkings.
                if (PreferencesManager.getFromFragment(getActivity())) {
                    NearByParking parking = JSON.parseObject(PreferencesManager.getParklist(getActivity()), NearByParking.class);
                    LogUtils.i("bottompark", PreferencesManager.getParklist(getActivity()));
                    int position = PreferencesManager.getFragmentPosition(getActivity());
                    Marker marker = markers.get(position);
                    changeIconAndMove(marker);
                    initBottomParkLayout(parking);
                    PreferencesManager.setFromFragment(getActivity(), false);
                    parkPager.setVisibility(View.VISIBLE);
                } else {
                    parkPager.setVisibility(View.GONE);
                }

            }
        });


    }

    /**
     * Returns false when external storage is not mounted, or when making the folder throws.
     * Otherwise it returns true once the folder exists or mkdir was called.
     */
    private boolean initDirs() {
            mSDCardPath = getSdcardDir();
            if (mSDCardPath == null) {
                return false;
            }
            File f = new File(mSDCardPath, APP_FOLDER_NAME);
            if (!f.exists()) {
                try {
                    f.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
    }

    /**
     * Waits 3 s, then animates to the fix, or to the fallback point, at the given zoom over 2 s.
     * At the same time it fades the loading overlay from 0.8 to 0.1 alpha and hides it after those
     * 2 s. If no fix has arrived when the delay ends, nothing happens.
     */
    private void animateZoomMapStatus(final int level) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLocation != null) {
                    if (mLocation.getLatitude() == Double.MIN_VALUE && mLocation.getLongitude() == Double.MIN_VALUE) {
                        cenpt = new LatLng(23.027707, 113.128432);
                    } else {
                        cenpt = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                    }
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(cenpt, level);
                    mBaiduMap.animateMapStatus(mMapStatusUpdate, 2000);
                    AlphaAnimation m = new AlphaAnimation(0.8f, 0.1f);
                    m.setDuration(2000);
                    ll_loading.setAnimation(m);
                    Handler mhandler = new Handler();
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_loading.setVisibility(View.GONE);

                        }
                    }, 2000);
                }
            }
        }, 3000);

    }


    /**
     * Rebuilds fickleParkings from allParkings with only free lots, then redraws. When allParkings
     * is null or empty, the current markers stay.
     */
    public void showFreeParks() {
        // A non-empty allParkings means optimizeParkings has run, so fickleParkings is not null in
        // this and the other filter methods.
        if (allParkings != null && allParkings.size() > 0) {
            fickleParkings.clear();
            for (NearByParking parking : allParkings) {
                if (parking.isFree()) {
                    fickleParkings.add(parking);
                }
            }
            updatePioByParking(fickleParkings);
        }
    }


    /**
     * Keeps every paid lot, whatever its partWay, for the case where ydt and nomar are on and free
     * is off.
     */
    public void showNotFreeParks() {
        if (allParkings != null && allParkings.size() > 0) {
            fickleParkings.clear();
            for (NearByParking parking : allParkings) {
                if (!parking.isFree()) {
                    fickleParkings.add(parking);
                }

            }
            updatePioByParking(fickleParkings);
        }
    }


    /**
     * Keeps paid lots with partWay 0. These are the lots the nomar toggle stands for.
     */
    public void showNotYdtParks() {
        if (allParkings != null && allParkings.size() > 0) {
            fickleParkings.clear();
            for (NearByParking parking : allParkings) {
                if (parking.getPartWay() == 0 && !parking.isFree()) {
                    fickleParkings.add(parking);
                }
            }
            updatePioByParking(fickleParkings);
        }
    }


    /**
     * && binds tighter than ||, so this keeps paid lots with partWay 0 plus every free lot.
     */
    public void showFreeAndNomarParks() {
        if (allParkings != null && allParkings.size() > 0) {
            fickleParkings.clear();
            for (NearByParking parking : allParkings) {
                if (!parking.isFree() && parking.getPartWay() == 0 || parking.isFree()) {
                    fickleParkings.add(parking);
                }
            }
            updatePioByParking(fickleParkings);
        }
    }


    /**
     * As above with partWay 1: paid partWay 1 lots plus every free lot.
     */
    public void showFreeAndYdtParks() {
        if (allParkings != null && allParkings.size() > 0) {
            fickleParkings.clear();
            for (NearByParking parking : allParkings) {
                if (parking.getPartWay() == 1 && !parking.isFree() || parking.isFree()) {
                    fickleParkings.add(parking);
                }
            }
            updatePioByParking(fickleParkings);
        }
    }


    /**
     * Keeps paid lots with partWay 1, the ydt category. getParkingIcon gives these the ydt icon.
     */
    public void showYdtParks() {
        if (allParkings != null && allParkings.size() > 0) {
            fickleParkings.clear();
            for (NearByParking parking : allParkings) {
                if (parking.getPartWay() == 1 && !parking.isFree()) {
                    fickleParkings.add(parking);
                }
            }
            updatePioByParking(fickleParkings);
        }
    }


    /**
     * Restores the full set. allParkings is a separate copy made in optimizeParkings, so clearing
     * fickleParkings here or in case 7 of showParks never loses lots.
     */
    public void showAllParks() {
        if (fickleParkings != null) {
            fickleParkings.clear();
            fickleParkings.addAll(allParkings);
            updatePioByParking(fickleParkings);
        }
    }

    /**
     * Reads the lot stored in the marker's extra info, centres the map on it, swaps in the large
     * icon and builds the card. Returns false for markers without extra info, such as the
     * area-count markers from showRangeParkings.
     */
    protected boolean changeIconAndMove(Marker marker) {
        boolean isSuccess = false;
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            NearByParking parking = (NearByParking) bundle.getSerializable("park");
            // indexOf gives -1 when the lot is not in the current filtered list.
            int position = fickleParkings.indexOf(parking);
            // gpsy is the latitude and gpsx the longitude. LatLng
            // takes latitude first.
            Double latitude = parking.getGpsy();
            Double longitude = parking.getGpsx();
            moveMapView(new LatLng(latitude, longitude));
            marker.setIcon(changeLargeParkIcon(parking, position));
            initBottomParkLayout(parking);
            isSuccess = true;
            LogUtils.i("parkinfo", parking.toString());
        }
        return isSuccess;
    }

    /**
     * Sorts the given list in place by ascending distance. Callers holding the same list see the
     * new order.
     */
    public void sortParkingByDistance(List<NearByParking> parkings) {
        Collections.sort(parkings, new Comparator<NearByParking>() {
            @Override
            public int compare(NearByParking lhs, NearByParking rhs) {
                return Double.compare(lhs.getDistance(), rhs.getDistance());
            }
        });
    }


    /**
     * Creates the location client tied to this map view. Each fix updates mLocation, the shared
     * coordinate fields and the static coordinates on MyCarLicenseActivity, animates the map to
     * the fix at zoom 18 and hides the zoom controls. No lot request is made here; lots load from
     * onMapStatusChangeFinish.
     */
    private void initMapView(View view) {
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        baiduLocation = new BaiduLocation(new LocationCallBack() {

            @Override
            public void locationCallBack(BDLocation bdlocation) {
                mLocation = bdlocation;
                MyCarLicenseActivity.Latitude = bdlocation.getLatitude();
                MyCarLicenseActivity.Longitude = bdlocation.getLongitude();
                currentLatitude = bdlocation.getLatitude();
                currentLongitude = bdlocation.getLongitude();
                if (mLocation == null) {
                    cenpt = new LatLng(23.027707, 113.128432);
                } else {
                    cenpt = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                }
                // Zoom 18 is above 12, so when this move reaches onMapStatusChangeFinish it loads
                // individual lots rather than area counts.
                MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
                        .zoom(18).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
                mMapView.showZoomControls(false);
                // removeViewAt shifts later children down. The second call therefore removes the
                // child that was at index 3 before the first removal, not the original index 2.
                // A later fix on the same map view (a cached view shown again) finds them removed.
                if (mMapView.getChildCount() > 3) {
                    mMapView.removeViewAt(1);
                    mMapView.removeViewAt(2);
                }

            }
        }, mMapView, mActivity);
        baiduLocation.initLocation();

    }


    /**
     * Requests per-area lot counts around the last map centre, with radius and area level derived
     * from the zoom by MapUtil. On success it clears every overlay and draws one count marker per
     * area. When isfirst is true, the loading overlay is left as it is.
     */
    private void getListParkCount(float loadZoom, boolean isfirst) {
        String url = ConstantUrls.HOST + "user/park/listParkCount.do";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", MyApplication.getInstance().getToken());
        params.put("gpsX", String.valueOf(currentLongitude));
        params.put("gpsY", String.valueOf(currentLatitude));
        params.put("radius", "" + MapUtil.getRadius(loadZoom));
        params.put("areaLevel", MapUtil.getAreaLevel(loadZoom));
        // The log line uses a copy without the token, so the session token stays out of this log
        // output.
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        LogUtils.i("getcounturl", url + logParams);

        ApiCaller.getInstance().listParkCount(url, params, mActivity, new HandlerCallback() {

            @Override
            public void onHandlerCallback(JSONObject data) {
                rangeParkings = new ArrayList<RangeByParking>();
                // The response must hold an array under data. If the key is missing, getJSONArray
                // yields null and toJSONString throws inside the callback.
                rangeParkings = JSONArray.parseArray((data.getJSONArray("data").toJSONString()), RangeByParking.class);
                // Clearing before drawing replaces any lot markers, so area counts and lots never
                // show together.
                mBaiduMap.clear();
                showRangeParkings(rangeParkings);
                LogUtils.i("getcount", data.toString());

                if (!isfirst) {
                    ll_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isfirst) {
                    ll_loading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests lots within a fixed radius of 2000 around location; loadZoom only appears in the
     * log line. Both success and failure hide the loading overlay. On success the list goes to
     * parkingRequestSuccess with the isSearch flag, which decides whether optimizeParkings looks
     * at iSearchLoc.
     */
    public void getNearParkings(LatLng location, float loadZoom, final boolean isSearch) {
        String url = ConstantUrls.HOST + "user/park/listParks.do";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", MyApplication.getInstance().getToken());
        params.put("gpsX", String.valueOf(location.longitude));
        params.put("gpsY", String.valueOf(location.latitude));
        params.put("radius", 2000 + "");
        // positionGps* carries the device position and gps* the query centre. Without a fix (none
        // yet, or an empty one), both use the requested point, or the last map centre if that
        // point has a zero coordinate.
        if (mLocation == null || mLocation.getLatitude() == Double.MIN_VALUE && mLocation.getLongitude() == Double.MIN_VALUE) {
            if (location.latitude != 0 && location.longitude != 0) {
                params.put("positionGpsX", String.valueOf(location.longitude));
                params.put("positionGpsY", String.valueOf(location.latitude));
                params.put("gpsX", String.valueOf(location.longitude));
                params.put("gpsY", String.valueOf(location.latitude));
            } else {
                params.put("positionGpsX", String.valueOf(currentLongitude));
                params.put("positionGpsY", String.valueOf(currentLatitude));
                params.put("gpsX", String.valueOf(currentLongitude));
                params.put("gpsY", String.valueOf(currentLatitude));
            }
        } else {
            // With a real fix, the device position and the query centre can differ. For example,
            // after a search the query centre is the searched point while positionGps stays at the
            // user.
            params.put("positionGpsX", mLocation.getLongitude() + "");
            params.put("positionGpsY", mLocation.getLatitude() + "");
            params.put("gpsX", String.valueOf(location.longitude));
            params.put("gpsY", String.valueOf(location.latitude));

        }
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        LogUtils.e("看坐标", logParams.toString() + "," + MapUtil.getRadius(loadZoom));
        ApiCaller.getInstance().getNearbyParkings(url, params, mActivity, new NearbyParkingsCallback() {
            @Override
            public void onHandlerCallback(List<NearByParking> obj) {
                ll_loading.setVisibility(View.GONE);
                parkingRequestSuccess(obj, isSearch);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ll_loading.setVisibility(View.GONE);

            }
        });

    }

    /**
     * A non-empty result replaces the stored lists, applies the current filters and redraws. If
     * the preferences flag is set, the card opens for the lot another screen stored. An empty or
     * null result clears the local NearByParking table and shows a toast, and this method does not
     * clear the map.
     */
    protected void parkingRequestSuccess(List<NearByParking> objects, boolean isSearch) {
        if (objects != null && objects.size() > 0) {
            optimizeParkings(objects, isSearch);
            showParks();
            if (PreferencesManager.getFromFragment(mActivity)) {
                NearByParking parking = JSON.parseObject(PreferencesManager.getParklist(mActivity), NearByParking.class);
                LogUtils.i("bottompark", PreferencesManager.getParklist(mActivity));
                initBottomParkLayout(parking);
                PreferencesManager.setFromFragment(mActivity, false);
                parkPager.setVisibility(View.VISIBLE);
            } else {
                parkPager.setVisibility(View.GONE);
            }
        } else {
            DataSupport.deleteAll(NearByParking.class);
            ToastBuilder.showCustomToast("未搜索到附近的停车场", mActivity);
        }

    }

    /**
     * Finds the cheapest lot first, because getCheapParking sorts by first-hour charge in place.
     * The distance sort runs second, so the list ends in distance order. Lists above 10000 are cut
     * to the nearest 10000 plus the cheapest lot. Example: lots at 500, 200 and 900 m charging 5,
     * 8 and 2 make the 900 m lot the cheapest. The final order is 200, 500, 900, and nothing is
     * added because the cheapest lot is already in the list.
     */
    private void optimizeParkings(List<NearByParking> parkings, boolean isSearch) {
        NearByParking cheapParking = getCheapParking(parkings);
        sortParkingByDistance(parkings);
        if (parkings.size() > 10000) {
            fickleParkings = parkings.subList(0, 10000);
            // cheapParking would be null only for an empty list, but parkingRequestSuccess calls
            // this only with a non-empty one.
            if (!fickleParkings.contains(cheapParking)) {
                fickleParkings.add(cheapParking);
            }
        } else {
            fickleParkings = parkings;
            if (!fickleParkings.contains(cheapParking)) {
                fickleParkings.add(cheapParking);
            }
        }

        // For a search, a lot lying exactly at the searched point is added if the cap dropped it.
        // The check is exact double equality of gpsy and gpsx with iSearchLoc, which searchParking
        // sets before the request.
        if (isSearch) {
            for (NearByParking mNearByParking : parkings) {
                double gpsx = mNearByParking.getGpsx();
                double gpsy = mNearByParking.getGpsy();
                if (iSearchLoc.latitude == gpsy && iSearchLoc.longitude == gpsx && !fickleParkings.contains(mNearByParking)) {
                    fickleParkings.add(mNearByParking);
                }
            }
        }
        // A fresh copy, so the filters can clear and refill fickleParkings without touching the
        // full set.
        allParkings = new ArrayList<NearByParking>();
        allParkings.addAll(fickleParkings);
    }

    /**
     * PEEKED and EXPANDED both count as showing.
     */
    public boolean isSheetShowing() {
        return state != State.HIDDEN;
    }

    private boolean isAnimating() {
        return currentAnimator != null;
    }


    /**
     * Builds one card view for the lot and wires its navigation, phone, detail and swipe handlers.
     * It then peeks the pager and installs a new one-page adapter that holds only this card.
     */
    private void initBottomParkLayout(NearByParking parking) {


        parkViews = new ArrayList<View>();
        BottomParkLinearLayout parkLinearLayout = new BottomParkLinearLayout(mActivity, null);
        String address = parking.getAddress();
        final String phonenum = parking.getConTel();
        if (address != null) {
            parkLinearLayout.setParkAddress(address);
        }

        final String chargeRuleUrl = parking.getChargeRuleUrl();

        // The charge-rule picture loads only for a non-empty URL; otherwise the card keeps its
        // default detail image.
        if (chargeRuleUrl != null && !chargeRuleUrl.equals("")) {
            //传入图片，将图片直接传入
            displayImg(parkLinearLayout.getPayDetail(), chargeRuleUrl);
        }
        final String parkpicUrl = parking.getPicpath();
        // Lots without a picture URL show the bundled park_space drawable.
        if (parkpicUrl != null && !parkpicUrl.equals("")) {
            //传入图片，将图片直接传入
            displayImg(parkLinearLayout.getParkImg(), parkpicUrl);
        } else {
            parkLinearLayout.setParkImg(R.drawable.park_space);
        }
        if (parking.getPartWay() == 1) {
            parkLinearLayout.setLeftImg();
        }
        if (parking.getHasRelief() == 1) {
            parkLinearLayout.setRightImg();
        }
        parkLinearLayout.setParkName(parking.getName());
        // Distances below 1000 are shown as they are, followed by m. Larger ones are divided by
        // 1000, formatted with the pattern ###.00 for two decimal places, and followed by Km.
        if (parking.getDistance() < 1000) {

            parkLinearLayout.setDistance(parking.getDistance() + "m");
        } else {
            DecimalFormat res = new DecimalFormat("###.00");
            parkLinearLayout.setDistance(res.format(parking.getDistance() / 1000) + "Km");
        }
        String chargeRuleSimple = parking.getChargeRuleSimple();
        // An empty or missing simple charge rule shows a fixed unknown-price text.
        if (chargeRuleSimple != null && !chargeRuleSimple.equals("")) {
            parkLinearLayout.setParkPay(chargeRuleSimple);
        } else {
            parkLinearLayout.setParkPay("不详");
        }
        parkLinearLayout.setSpace("剩余:" + parking.getRemainPostionNum());
        // Tapping the card starts navigation from the current fix to this lot. mLocation must be
        // non-null by then. Longitude is passed before latitude to match startNavi's parameter
        // order.
        parkLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startNavi(parking, mLocation.getLongitude(), mLocation.getLatitude());
            }
        });
        parkLinearLayout.setPhoneCallClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.i("phonenum", phonenum);
                // Only numbers longer than 10 characters are dialled directly with ACTION_CALL,
                // which needs the CALL_PHONE permission. Null or shorter numbers show a toast
                // instead.
                if (phonenum != null) {
                    if (phonenum.length() > 10) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenum));
                        startActivity(intent);
                    } else {
                        ToastBuilder.showCustomToast("没有该停车场电话", getActivity());
                    }
                } else {
                    ToastBuilder.showCustomToast("没有该停车场电话", getActivity());
                }

            }
        });
        // The card starts collapsed, with pictures hidden and the up arrow shown, which matches
        // the PEEKED state set by peekSheet below.
        parkLinearLayout.setPicGone();
        parkLinearLayout.setDetailImg(R.drawable.park_up);
        // The detail button toggles between EXPANDED and PEEKED. In HIDDEN it does nothing.
        parkLinearLayout.setDetailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == State.EXPANDED) {
                    try {
                        // Pauses the current thread for 290 ms, just under ANIMATION_DURATION,
                        // before the pictures are hidden and the collapse starts.
                        Thread.currentThread().sleep(290);
                        parkLinearLayout.setPicGone();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    expandToPeekSheet(parkPager);
                    parkLinearLayout.setDetailImg(R.drawable.park_up);
                    // The back-to-position button is hidden while the card is expanded and shown
                    // again when it collapses.
                    ib_back_eginning.setVisibility(View.VISIBLE);
                } else if (state == State.PEEKED) {
                    parkLinearLayout.setPicVisible();
                    parkLinearLayout.setDetailImg(R.drawable.park_down);
                    expandSheet(parkPager);
                    ib_back_eginning.setVisibility(View.GONE);
                }
            }
        });
        // Detects swipes by comparing the y positions at ACTION_DOWN and ACTION_UP. Moving more
        // than 60 px up expands a peeked card. Moving more than 60 px down collapses an expanded
        // card or dismisses a peeked one. Example: down at y=400 and up at y=320 is 80 px up, so a
        // peeked card expands; up at y=360 is only 40 px and changes nothing.
        parkLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //记录手指坐标
                    downX = event.getX();
                    downY = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float disX = event.getX();
                    float disY = event.getY();
                    //判断距离
                    if (downY - disY > 60) {
                        if (state == State.PEEKED) {
                            parkLinearLayout.setPicVisible();
                            expandSheet(parkPager);
                            parkLinearLayout.setDetailImg(R.drawable.park_down);
                            ib_back_eginning.setVisibility(View.GONE);
                        }
                    } else if (disY - downY > 60) {
                        if (state == State.EXPANDED) {
                            parkLinearLayout.setPicGone();
                            parkLinearLayout.setDetailImg(R.drawable.park_up);
                            expandToPeekSheet(parkPager);
                        } else if (state == State.PEEKED) {
                            dismissSheet(parkPager);
                        }
                        ib_back_eginning.setVisibility(View.VISIBLE);
                    }
                }
                return true;  //返回true的话就不会执行点击的事件   比如实现了点击方法的话onClick就不会被执行
            }
        });

        // Peeks the card before the new adapter is set. The pager's translation animates no matter
        // which page it holds.
        peekSheet(parkPager);

        // A new list and adapter are made on each call, so the pager only ever holds the card of
        // the lot chosen last.
        parkViews.add(parkLinearLayout);
        pagerAdapter = new ParkPageAdapter(parkViews);
        parkPager.setAdapter(pagerAdapter);


    }


    /**
     * The only place state changes, so the listener hears about every change.
     */
    private void setState(State state) {
        this.state = state;
        if (onSheetStateChangeListener != null) {
            onSheetStateChangeListener.onSheetStateChanged(state);
        }
    }


    private float getSheetTranslation() {
        return sheetTranslation;
    }


    /**
     * Cancelling calls the old animator's onAnimationCancel before its onAnimationEnd. Its
     * listener then sees canceled and leaves currentAnimator and the state alone, because the new
     * animation has taken them over.
     */
    private void cancelCurrentAnimation() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
    }

    /**
     * Remembers whether its animation was cancelled, so end handlers can skip the cleanup that
     * belongs to whichever animation replaced it.
     */
    private class CancelDetectionAnimationListener extends AnimatorListenerAdapter {
        protected boolean canceled;

        @Override
        public void onAnimationCancel(Animator animation) {
            canceled = true;
        }
    }

    /**
     * Slides the pager from 0 down by its height, or by 1500 when it has not been measured yet.
     * The state turns HIDDEN only when an uncancelled run ends, and then the view transformer and
     * dismiss listener are dropped as well.
     */
    public void expandToDismissSheet(final ViewPager viewPager) {
        cancelCurrentAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewPager, "translationY",
                0,
                viewPager.getHeight() > 0 ? viewPager.getHeight() : 1500);

        anim.setDuration(ANIMATION_DURATION);
        anim.setInterpolator(animationInterpolator);

        anim.addListener(new CancelDetectionAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    currentAnimator = null;
                    setState(State.HIDDEN);
                    viewTransformer = null;
                    onSheetDismissedListener = null;
                }
            }
        });
        anim.start();
        currentAnimator = anim;
    }

    /**
     * Same as expandToDismissSheet, but falls back to 500 when unmeasured. The map-tap listener
     * and downward swipes use it for a peeked card.
     */
    public void dismissSheet(final ViewPager viewPager) {
        cancelCurrentAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewPager, "translationY", 0,
                viewPager.getHeight() > 0 ? viewPager.getHeight() : 500);

        anim.setDuration(ANIMATION_DURATION);
        anim.setInterpolator(animationInterpolator);

        anim.addListener(new CancelDetectionAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    currentAnimator = null;
                    setState(State.HIDDEN);
                    viewTransformer = null;
                    onSheetDismissedListener = null;
                }
            }
        });
        anim.start();
        currentAnimator = anim;
    }

    /**
     * Slides the pager up from its height, or from 500 when unmeasured, to 0. It sets PEEKED at
     * once rather than at the end, so touch and map-tap handlers already see the new state during
     * the slide.
     */
    public void peekSheet(ViewPager viewPager) {
        cancelCurrentAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewPager, "translationY",
                viewPager.getHeight() > 0 ? viewPager.getHeight() : 500, 0);

        anim.setDuration(ANIMATION_DURATION);
        anim.setInterpolator(animationInterpolator);

        anim.addListener(new CancelDetectionAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    currentAnimator = null;

                }
            }
        });
        anim.start();
        currentAnimator = anim;
        setState(State.PEEKED);
    }

    /**
     * Animates from 0 to 0, so nothing moves and only the state changes to PEEKED. Peeked and
     * expanded both rest at translation 0; they differ only in whether the card's pictures are
     * shown.
     */
    public void expandToPeekSheet(ViewPager viewPager) {
        cancelCurrentAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewPager, "translationY", 0, 0);

        anim.setDuration(ANIMATION_DURATION);
        anim.setInterpolator(animationInterpolator);

        anim.addListener(new CancelDetectionAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    currentAnimator = null;

                }
            }
        });
        anim.start();
        currentAnimator = anim;
        setState(State.PEEKED);
    }

    /**
     * Slides from 1000 to the pager height, or to 1500 when unmeasured, and sets HIDDEN at once
     * rather than at the end.
     */
    public void peekTodismissSheet(ViewPager viewPager) {
        cancelCurrentAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewPager, "translationY", 1000,
                viewPager.getHeight() > 0 ? viewPager.getHeight() : 1500);

        anim.setDuration(ANIMATION_DURATION);
        anim.setInterpolator(animationInterpolator);

        anim.addListener(new CancelDetectionAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    currentAnimator = null;

                }
            }
        });
        anim.start();
        currentAnimator = anim;
        setState(State.HIDDEN);
    }

    /**
     * Slides up from the pager height, or from 1000 when unmeasured, to 0, and sets EXPANDED at
     * once. It ends at the same place as peekSheet; the caller makes the pictures visible.
     */
    public void expandSheet(ViewPager viewPager) {
        cancelCurrentAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewPager, "translationY",
                viewPager.getHeight() > 0 ? viewPager.getHeight() : 1000, 0);

        anim.setDuration(ANIMATION_DURATION);
        anim.setInterpolator(animationInterpolator);

        anim.addListener(new CancelDetectionAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    currentAnimator = null;

                }
            }
        });
        anim.start();
        currentAnimator = anim;
        setState(State.EXPANDED);
    }

    /**
     * Uses the shared Volley queue with a new ImageLoader and BitmapCache on each call. The view
     * shows charge_rule_loading until the response arrives and charge_rule_error if the load
     * fails.
     */
    public void displayImg(ImageView imageView, final String imageUrl) {

        RequestQueue mQueue = MyApplication.getInstance().getVolleyInstance();

        ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                R.drawable.charge_rule_loading, R.drawable.charge_rule_error);

        imageLoader.get(imageUrl, listener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns null unless external storage is mounted; initDirs then skips navigation setup.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Adds one count marker per area without extra info, so taps on them return false in
     * changeIconAndMove. It does not clear the map; getListParkCount does that first. The markers
     * list is replaced by these area markers.
     */
    public void showRangeParkings(List<RangeByParking> parkings) {
        // Iterates over a copy, so changes to the caller's list during drawing do not affect the
        // loop.
        List<RangeByParking> beans = Collections
                .synchronizedList(new ArrayList<RangeByParking>(parkings));
        overlayOpts = new ArrayList<OverlayOptions>();
        markers = new ArrayList<Marker>();
        for (RangeByParking rangePark : beans) {
            LatLng parkLatl = new LatLng(rangePark.getGpsy(), rangePark.getGpsx());
            BitmapDescriptor parkingIcon = getParkingIcon(rangePark);
            OverlayOptions parkOverlay = new MarkerOptions().position(parkLatl)
                    .icon(parkingIcon).title(rangePark.getAreaName());
            Marker marker = (Marker) mBaiduMap.addOverlay(parkOverlay);
            markers.add(marker);
            overlayOpts.add(parkOverlay);
        }

    }

    /**
     * Replaces the local NearByParking table with the lots being drawn, then adds one marker per
     * lot that carries the lot under the key park. The markers list follows the order of parkings,
     * which the index-based lookups rely on. It does not clear the map; updatePioByParking does
     * that first.
     */
    public void showParkings(List<NearByParking> parkings) {
        List<NearByParking> beans = Collections
                .synchronizedList(new ArrayList<NearByParking>(parkings));
        overlayOpts = new ArrayList<OverlayOptions>();
        markers = new ArrayList<Marker>();
        List<Marker> mar = new ArrayList<Marker>();
        // The table therefore mirrors the currently filtered lots, not the full server result.
        DataSupport.deleteAll(NearByParking.class);
        DataSupport.saveAll(beans);

        for (NearByParking nearPark : beans) {
            LatLng parkLatl = new LatLng(nearPark.getGpsy(), nearPark.getGpsx());
            BitmapDescriptor parkingIcon = getParkingIcon(nearPark);
            OverlayOptions parkOverlay = new MarkerOptions().position(parkLatl)
                    .icon(parkingIcon).title(nearPark.getName());
            Marker marker = (Marker) mBaiduMap.addOverlay(parkOverlay);
            Bundle bundle = new Bundle();
            bundle.putSerializable("park", nearPark);
            marker.setExtraInfo(bundle);
            overlayOpts.add(parkOverlay);
            markers.add(marker);
        }
    }

    /**
     * Area markers always use the province background and show the area's lot count.
     */
    private BitmapDescriptor getParkingIcon(RangeByParking rangeByparking) {
        BitmapDescriptor bitmapDescriptor = null;
        bitmapDescriptor = BitmapDescriptorFactory
                .fromView(getCountIconView(rangeByparking.getCount(),
                        R.drawable.province_park_large_icon));
        return bitmapDescriptor;
    }

    /**
     * Free lots take priority over partWay. Paid lots with partWay 1 get the ydt icon and all
     * others the pay icon, the same split the filter methods use.
     */
    private BitmapDescriptor getParkingIcon(NearByParking nearByParking) {
        BitmapDescriptor bitmapDescriptor = null;
        if (nearByParking.isFree()) {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.free_parking_icon);
        } else if (nearByParking.getPartWay() == 1) {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.ydt_parking_icon);
        } else {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.pay_parking_icon);
        }
        return bitmapDescriptor;

    }

    /**
     * First resets every lot marker to its small icon, so at most one marker is large at a time.
     * It then returns a large icon in the lot's category that shows its remaining spaces. Every
     * entry in markers must carry a park bundle, which holds after showParkings.
     */
    private BitmapDescriptor changeLargeParkIcon(NearByParking nearByParking, int position) {
        for (Marker marker : markers) {
            Bundle bundle = marker.getExtraInfo();
            NearByParking parking = (NearByParking) bundle.getSerializable("park");
            BitmapDescriptor bitmapDescriptor = getParkingIcon(parking);
            marker.setIcon(bitmapDescriptor);
        }
        BitmapDescriptor bitmapDescriptor = null;
        if (nearByParking.isFree()) {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromView(getCountIconView(nearByParking.getRemainPostionNum(), R.drawable.free_park_large_icon));
        } else if (nearByParking.getPartWay() == 1) {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromView(getCountIconView(nearByParking.getRemainPostionNum(), R.drawable.ydt_park_large_icon));
        } else {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromView(getCountIconView(nearByParking.getRemainPostionNum(), R.drawable.pay_park_large_icon));

        }
        return bitmapDescriptor;
    }

    /**
     * Inflates a new view on each call, uses the given drawable as background and puts the number
     * in tv_count. For example, a remainder of 12 shows the text 12.
     */
    private View getCountIconView(int remainder, int icon) {
        View view = ((LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.count_icon_view, null);
        view.findViewById(R.id.rl_count).setBackgroundResource(icon);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_count.setText("" + remainder);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Forwards the resume to the MapView, as the map SDK's view needs, and marks the page start
     * for analytics.
     */
    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
    }

    /**
     * Forwards the pause to the MapView and marks the page end for analytics.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    public void moveMapView(LatLng latLng) {
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(latLng);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Stops location updates before the map view is destroyed, so no fix arrives for a destroyed
     * map. mMapView is null afterwards.
     */
    @Override
    public void onDestroy() {
        if (baiduLocation != null) {
            baiduLocation.stop();
        }
        mMapView.onDestroy();
        mMapView = null;
        VDeviceAPI.unsetNetworkChangedCallback();
        super.onDestroy();
    }

    /**
     * Location updates stop whenever the fragment stops.
     */
    @Override
    public void onStop() {
        if (baiduLocation != null) {
            baiduLocation.stop();
        }
        super.onStop();
    }

    /**
     * The three filter toggles, the back-to-position button and the pay entry share this handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ydtpark:
                // Each toggle flips its flag and background, reapplies the filters from
                // allParkings and hides the card pager.
                if (ydtchoice) {
                    ydtpark.setBackgroundColor(getResources().getColor(R.color.park_not_choice));
                    ydtchoice = false;
                } else {
                    ydtpark.setBackgroundColor(getResources().getColor(R.color.park_choice));
                    ydtchoice = true;
                }
                showParks();
                parkPager.setVisibility(View.GONE);

                break;
            case R.id.nomarpark:
                if (nomarchoice) {
                    nomarpark.setBackgroundColor(getResources().getColor(R.color.park_not_choice));
                    nomarchoice = false;
                } else {
                    nomarpark.setBackgroundColor(getResources().getColor(R.color.park_choice));
                    nomarchoice = true;
                }
                showParks();
                parkPager.setVisibility(View.GONE);
                break;
            case R.id.freepark:
                if (freechoice) {
                    freepark.setBackgroundColor(getResources().getColor(R.color.park_not_choice));
                    freechoice = false;
                } else {
                    freepark.setBackgroundColor(getResources().getColor(R.color.park_choice));
                    freechoice = true;
                }
                showParks();
                parkPager.setVisibility(View.GONE);
                break;
            case R.id.ib_back_eginning:
                // A null mLocation falls back to the fixed point. Here, unlike elsewhere, a fix at
                // Double.MIN_VALUE is used as it is.
                if (mLocation == null) {
                    cenpt = new LatLng(23.027707, 113.128432);
                } else {
                    cenpt = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                }
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(cenpt).zoom(18).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(mMapStatusUpdate);

                break;

            case R.id.home_navi_layout:
                // Opens MobilePayActivity directly when logged in; otherwise it goes to login
                // first.
                validateLogin(MobilePayActivity.class);
                break;
            default:
                break;
        }
    }

    private int intSearch = 0;

    /**
     * Lots currently drawn after filtering; the marker order follows this list. It is null until
     * the first non-empty lot result arrives.
     */
    private List<NearByParking> fickleParkings;

    private List<RangeByParking> rangeParkings;

    /**
     * Returns the live list, so callers see later filter changes and clears.
     */
    public List<NearByParking> getParkList() {
        return fickleParkings;
    }

    public BDLocation getmLocation() {
        return mLocation;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * Prefers the fix and falls back to the last map centre before the first fix arrives.
     */
    public Double getLatitude() {
        return mLocation != null ? mLocation.getLatitude() : currentLatitude;
    }

    public Double getLongtitude() {
        return mLocation != null ? mLocation.getLongitude() : currentLongitude;
    }

    public Double getCurrentLatitude() {
        return currentLatitude;
    }

    public Double getCurrentLongtitude() {
        return currentLongitude;
    }
    private RelativeLayout mapviewrelative;

    /**
     * obj[0] is used as latitude and obj[1] as longitude. The method clears the map and the card
     * page, moves to the point and searches lots there with isSearch true.
     */
    public void updateOverlay(double[] obj, String title) {
        mBaiduMap.clear();
        if (pagerAdapter != null) {
            pagerAdapter.destroyItem(parkPager, 0, null);
        }
        LatLng searchLoc = new LatLng(obj[0], obj[1]);
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(searchLoc);
        mBaiduMap.animateMapStatus(u);
        searchParking(searchLoc);
    }

    private LatLng iSearchLoc;

    /**
     * iSearchLoc must be set before the request, because optimizeParkings reads it when the
     * response arrives.
     */
    private void searchParking(LatLng searchLoc) {
        iSearchLoc = searchLoc;
        getNearParkings(searchLoc, currentZoom, true);
    }

    /**
     * mLocation must be non-null. The map moves back to the fix and reloads lots there unless both
     * coordinates equal Double.MIN_VALUE, in which case the map just stays cleared.
     */
    public void clearSearch() {
        mBaiduMap.clear();
        if (mLocation.getLatitude() != Double.MIN_VALUE || mLocation.getLongitude() != Double.MIN_VALUE) {
            cenpt = new LatLng(mLocation.getLatitude(),
                    mLocation.getLongitude());
            moveMapView(cenpt);
            getNearParkings(cenpt, currentZoom, false);

        }
        if (pagerAdapter != null) {
            pagerAdapter.destroyItem(parkPager, 0, null);
        }
    }


    /**
     * Always clears first. An empty or null list therefore leaves the map with no markers, which
     * is how case 7 of showParks hides everything.
     */
    public void updatePioByParking(List<NearByParking> parkings) {
        mBaiduMap.clear();
        if (parkings != null && parkings.size() > 0) {
           showParkings(parkings);
        }

    }

    /**
     * When not logged in, LoginActivity receives the target class name under className.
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

    public boolean tokenExist() {
        // True for any non-null token, including an empty one.
        return MyApplication.getInstance().getToken() == null ? false : true;
    }

    /**
     * A stored id of 0, or no stored id at all, means not logged in.
     */
    public boolean isLogin() {
        long userId = PreferencesManager.getUserInfoInstance(mActivity).getLong("id", 0);
        return userId == 0 ? false : true;
    }

    /**
     * The checks are mutually exclusive and cover all eight flag combinations, so exactly one case
     * matches. Example: ydt on, nomar off and free on give 5, which shows free lots plus paid
     * partWay 1 lots.
     */
    private int showParkStatus() {
        int choice = 0;
        boolean ydt = ydtchoice, free = freechoice, nomar = nomarchoice;
        if (ydt && free && nomar) {
            choice = 0;
        }
        if (ydt && !nomar && !free) {
            choice = 1;
        }
        if (!ydt && nomar && !free) {
            choice = 2;
        }
        if (!ydt && !nomar && free) {
            choice = 3;
        }
        if (ydt && nomar && !free) {
            choice = 4;
        }
        if (ydt && !nomar && free) {
            choice = 5;
        }
        if (!ydt && nomar && free) {
            choice = 6;
        }
        if (!ydt && !nomar && !free) {
            choice = 7;
        }
        return choice;
    }

    /**
     * With every toggle off (case 7), fickleParkings is emptied and the map cleared. The next
     * toggle refills the list from allParkings.
     */
    private void showParks() {
        int parkchoice = showParkStatus();
        switch (parkchoice) {
            case 0:
                showAllParks();
                break;
            case 1:
                showYdtParks();
                break;
            case 2:
                showNotYdtParks();
                break;
            case 3:
                showFreeParks();
                break;
            case 4:
                showNotFreeParks();
                break;
            case 5:
                showFreeAndYdtParks();
                break;
            case 6:
                showFreeAndNomarParks();
                break;
            case 7:
                if (fickleParkings != null) {
                    fickleParkings.clear();
                    updatePioByParking(fickleParkings);
                }
                break;
        }

    }


    /**
     * Sorts the given list in place by first-hour charge and returns its first entry, or null when
     * the list is empty. The sort is stable, so among equal charges the entry that came first
     * wins.
     */
    public NearByParking getCheapParking(List<NearByParking> nearByParkings) {
        sortParkingByPrice(nearByParkings);
        NearByParking cheapParking = null;
        if (nearByParkings.size() > 0) {
            cheapParking = nearByParkings.get(0);
        }
        return cheapParking;

    }

    public void sortParkingByPrice(List<NearByParking> parkings) {
        Collections.sort(parkings, new Comparator<NearByParking>() {

            @Override
            public int compare(NearByParking lhs, NearByParking rhs) {
                return Double.compare(lhs.getFirstHourCharge(), rhs.getFirstHourCharge());
            }
        });
    }

    /**
     * All entries of the given bundle are copied into a new arguments bundle, which onCreateView
     * reads.
     */
    public static HomeFragment newInstance(Bundle map) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putAll(map);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initialises the navigation SDK with the app folder. Only the key check is recorded: authinfo
     * gets a success text when status is 0, and otherwise a failure text with the SDK's message
     * appended.
     */
    public void initNavi() {
        BaiduNaviManager.getInstance().init(mActivity, mSDCardPath, APP_FOLDER_NAME,
                new BaiduNaviManager.NaviInitListener() {
                    public void onAuthResult(int status, String msg) {
                        if (0 == status) {
                            authinfo = "key校验成功!";
                        } else {
                            authinfo = "key校验失败, " + msg;
                        }
                    }

                    public void initSuccess() {
                    }

                    public void initStart() {
                    }

                    public void initFailed() {
                    }

                }, null);
    }

    /**
     * Plans a route from the given start to the lot, with both points as BD09LL coordinates given
     * longitude first. The lot's address labels the end point. The listener opens the guide screen
     * when planning succeeds.
     */
    public void startNavi(NearByParking parking, Double mlongtitude, Double mLatitude) {

        BNRoutePlanNode sNode
                = new BNRoutePlanNode(mlongtitude, mLatitude, null, null, BNRoutePlanNode.CoordinateType.BD09LL);
        BNRoutePlanNode eNode
                = new BNRoutePlanNode(parking.getGpsx(), parking.getGpsy(), parking.getAddress(), null, BNRoutePlanNode.CoordinateType.BD09LL);
        LogUtils.i("longtitude", "" + mlongtitude + "," + mLatitude);
        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
        list.add(sNode);
        list.add(eNode);
        BaiduNaviManager.getInstance().launchNavigator(mActivity, list, 1, true, new YDTRoutePlanListener(sNode));
    }

    /**
     * Holds the start node so that onJumpToNavigator can pass it to BDGuideActivity under
     * routeplannode.
     */
    public class YDTRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        public BNRoutePlanNode mBNRoutePlanNode = null;

        public YDTRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(mActivity, BDGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routeplannode", mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(mActivity, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The pager is made visible before the check, so the condition always holds and the result is
     * that of changeIconAndMove.
     */
    class ParkClickListener implements BaiduMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(Marker marker) {
            isMarkerClick = true;
            parkPager.setVisibility(View.VISIBLE);
            return parkPager.getVisibility() != View.GONE ? changeIconAndMove(marker) : false;
        }
    }

    /**
     * Maps a selected page to the marker at the same index, so pages and markers must share their
     * order.
     */
    class PagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int scrollState) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Marker marker = markers.get(position);
            NearByParking park = (NearByParking) marker.getExtraInfo().get("park");
            moveMapView(new LatLng(park.getGpsy(), park.getGpsx()));
            marker.setIcon(changeLargeParkIcon(park, position));
        }

    }

    /**
     * Tapping the map shows the back button and hides the card with the dismiss animation that
     * fits its state. Taps on points of interest return false.
     */
    class MapClickListener implements BaiduMap.OnMapClickListener {

        @Override
        public boolean onMapPoiClick(MapPoi arg0) {
            return false;
        }

        @Override
        public void onMapClick(LatLng arg0) {
            ib_back_eginning.setVisibility(View.VISIBLE);
            if (state == State.PEEKED) {
                dismissSheet(parkPager);
            } else if (state == State.EXPANDED) {
                expandToDismissSheet(parkPager);
            }
        }
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * Cluster item at a fixed position that always uses the large ydt icon.
     */
    public class MyItem implements ClusterItem {

        private final LatLng mPosition;

        public MyItem(LatLng latLng) {
            mPosition = latLng;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ydt_park_large_icon);
        }

    }

    /**
     * Receives each new card state from setState.
     */
    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State newState);
    }
}
