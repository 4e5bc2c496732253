/*
 * Shows the user's bound car plates, and lets the user bind a new plate, make one the default or
 * delete one, each through a server request. The list is fetched from the server, shown through
 * LicenselistAdapter, and cached as a JSON string under "carList" in the user-info preferences. A
 * new plate is typed into seven cells (carnum) using a bottom keyboard held in a ViewPager, which
 * slides in and out by animating translationY. The field currentposition is the cursor that the
 * cell grid and the key grids share. After every successful bind or default change, and after a
 * delete whose status is 1, updateLicense runs again, so the list and carlimit always come from
 * the server.
 */
package com.raltelin.park.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.R;
import com.raltelin.park.adapter.CarNumAdapter;
import com.raltelin.park.adapter.CarNumKeyAdapter;
import com.raltelin.park.adapter.LicenselistAdapter;
import com.raltelin.park.adapter.ParkPageAdapter;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.entity.CarLicense;
import com.raltelin.park.network.ApiCaller;
import com.raltelin.park.network.callback.CarLicenseDefaultCallBack;
import com.raltelin.park.network.callback.CarLicenseDeleteCallBack;
import com.raltelin.park.network.callback.HandlerCallback;
import com.raltelin.park.utils.CheckUtils;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.LogUtils;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.android.volley.VolleyError;
import com.raltelin.park.widget.CarNumKeyboardView;
import com.raltelin.park.widget.CommDialog;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的车牌
 *
 */
public class MyCarLicenseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView addLicense;
    private LinearLayout ll_null_data;
    private TextView topTitleText;
    private ImageView returnBackImg;
    private PullToRefreshListView licenseList;
    /**
     * Replaced by the parsed server list on each refresh; the adapter gets the new list through
     * addData.
     */
    private List<CarLicense> licenses;
    private LicenselistAdapter adapter;
    private ViewPager carpager;
    private GridView carnumlist;
    private LinearLayout carloading;
    private LinearLayout carnumchoice;
    private RelativeLayout carnumdelete;
    private ParkPageAdapter pagerAdapter;
    private ArrayList<View> parkViews;
    private CarNumAdapter carNumAdapter;
    /**
     * Number of plates in the last server reply. The add button refuses a new plate once this
     * reaches 3.
     */
    private int carlimit;
    /**
     * Sent as lat and lng in the request for the province short name; neither is changed in this
     * class.
     */
    public static double Latitude = 23.027707;//纬度
    public static double Longitude = 113.128432;//经度
    /**
     * Province character placed in cell 0 when the add sheet opens; the server's shortName
     * replaces it if the request succeeds.
     */
    private String default_car = "粤";
    /**
     * Seven cells of the plate being typed, province first; they are joined in order to form the
     * plate number.
     */
    private List<String> carnum = new ArrayList<>();
    /**
     * Province keys, used only for cell 0.
     */
    private final String[] keyboard = {"京", "沪", "粤", "津", "浙", "苏", "湘", "渝", "云",
            "豫", "皖", "陕", "桂", "新", "青", "琼", "闽", "蒙", "辽", "宁", "鲁", "晋", "吉",
            "冀", "黑", "台", "甘", "鄂", "赣", "贵", "川", "藏"};
    private final String[] numkeyboard = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Digits plus 港 and 澳; used for the last cell, index 6.
     */
    private final String[] aokeyboard = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "港", "澳"};
    private final String[] worldkeyboard = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private String cartitle = "增加车牌";

    private boolean isback;
    private CarNumKeyAdapter carNumKeyAdapter;

    public enum State {
        HIDDEN, PEEKED, EXPANDED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State newState);
    }

    /**
     * Only peekSheet (PEEKED) and a completed dismissSheet (HIDDEN) change this.
     */
    private State state = State.HIDDEN;
    private OnSheetStateChangeListener onSheetStateChangeListener;
    private TimeInterpolator animationInterpolator = new DecelerateInterpolator(1);
    /**
     * Running slide animation, kept so that a new slide can cancel it first.
     */
    private Animator currentAnimator;
    /**
     * Index of the cell the next key press fills, kept between 0 and 6; starts at 1 because cell 0
     * is prefilled.
     */
    private int currentposition = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carlicense);
        initViews();
        initEvents();
        // Both calls start asynchronous requests. initViews must run before loadLicense because
        // loadLicense uses licenseList.
        getDefaultCarPlate();
        loadLicense();
    }

    @Override
    protected void initViews() {
        topTitleText = (TextView) findViewById(R.id.topbar_text);
        topTitleText.setText("我的车牌");
        addLicense = (ImageView) findViewById(R.id.topbar_right_img);
        addLicense.setImageResource(R.drawable.icon_add);
        licenseList = (PullToRefreshListView) findViewById(R.id.license_list);
        ll_null_data = (LinearLayout) findViewById(R.id.ll_null_data);
        returnBackImg = (ImageView) findViewById(R.id.topbar_left_img);
        carpager = (ViewPager) findViewById(R.id.car_pager);
        carloading = (LinearLayout) findViewById(R.id.car_loading);
        carnumlist = (GridView) findViewById(R.id.car_num_list);
        carnumchoice = (LinearLayout) findViewById(R.id.car_num_choice);
        carnumdelete = (RelativeLayout) findViewById(R.id.car_num_delete);
        ((TextView) findViewById(R.id.dialog_title_text)).setText(cartitle);

        // Builds exactly seven cells. Cell 0 uses a literal "粤" because the default province has
        // not arrived yet; the add button later overwrites it with default_car.
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                carnum.add("粤");
            } else {
                carnum.add("");
            }
        }
        carNumAdapter = new CarNumAdapter(this, carnum);
        carnumlist.setAdapter(carNumAdapter);
        carNumAdapter.setSelection(1);
        carNumAdapter.notifyDataSetChanged();

        // Tapping a cell moves the cursor there and swaps in the keyboard for that cell's kind.
        carnumlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                carNumAdapter.setSelection(position);
                currentposition = position;
                // Cell 0 takes a province, cell 1 a letter, cells 2 to 5 a digit or letter, and
                // cell 6 a digit, letter, 港 or 澳. Example: tapping cell 6 shows aokeyboard with
                // the letter grid under it.
                switch (position) {
                    case 0:
                        initBottomParkLayout(keyboard, null, false);
                        break;
                    case 1:
                        initBottomParkLayout(worldkeyboard, null, false);
                        break;
                    case 2:
                        initBottomParkLayout(numkeyboard, worldkeyboard, true);
                        break;
                    case 3:
                        initBottomParkLayout(numkeyboard, worldkeyboard, true);
                        break;
                    case 4:
                        initBottomParkLayout(numkeyboard, worldkeyboard, true);
                        break;
                    case 5:
                        initBottomParkLayout(numkeyboard, worldkeyboard, true);
                        break;
                    case 6:
                        initBottomParkLayout(aokeyboard, worldkeyboard, true);
                        break;
                }
                carNumAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.confirm_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panels are hidden at once, while the pager slides away in 300 ms.
                carloading.setVisibility(View.GONE);
                carnumchoice.setVisibility(View.GONE);
                dismissSheet(carpager);
                // Empty cells add nothing. For example, "粤", "B", "1", "2", "3", "", "" joins to
                // "粤B123", which isCarNumber then judges.
                String carNo = carnum.get(0) + carnum.get(1) + carnum.get(2) + carnum.get(3) + carnum.get(4) + carnum.get(5) + carnum.get(6);
                LogUtils.i("license", carNo);
                if (CheckUtils.isCarNumber(carNo)) {
                    addCarLicense(carNo);
                } else {
                    showToast("请填写正确格式的车牌号码");
                }
            }
        });
        findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carloading.setVisibility(View.GONE);
                carnumchoice.setVisibility(View.GONE);
                dismissSheet(carpager);
            }
        });
    }

    /**
     * @Description: 获取默认车牌
     */
    private void getDefaultCarPlate() {
        // The reply is read only for data.shortName; a failure keeps the current default_car.
        String url = ConstantUrls.HOST + "user/map/provinceShortName.do";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        hashMap.put("lat", Latitude + "");
        hashMap.put("lng", Longitude + "");
        ApiCaller.getInstance().provinceShortName(url, hashMap, this, new HandlerCallback() {
            @Override
            public void onHandlerCallback(JSONObject result) {
                // data is expected in every successful reply; only a missing shortName key is
                // tolerated.
                JSONObject data = result.getJSONObject("data");
                if (data.containsKey("shortName")) {
                    default_car = data.getString("shortName");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * @Description: 加载车牌数据
     */
    private void loadLicense() {
        // A new empty list and adapter are created, with the delete and default callbacks that the
        // rows call back into.
        licenseList.setJustNormalListView();
        licenses = new ArrayList<>();
        adapter = new LicenselistAdapter(this, licenses, new CarLicenseDelete(), new CarLicenseDefault());
        licenseList.setAdapter(adapter);
        // updateLicense dismisses this dialog on both success and error.
        ProgressDialogBuilder.showPorgressDialog("加载车牌中", this);
        updateLicense();
    }

    /**
     * @Description: 更新车牌数据
     */
    public void updateLicense() {
        // Also called after bind, default and delete succeed, so the list always reflects the
        // server's state.
        String url = ConstantUrls.HOST + "user/car/getCarList.do";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        ApiCaller.getInstance().getCarLicense(url, hashMap, this, new HandlerCallback() {
            @Override
            public void onHandlerCallback(JSONObject result) {
                LogUtils.i("carlicense", result.toString());
                ProgressDialogBuilder.dismissPorgressDialog();
                SharedPreferences preferences = PreferencesManager.getUserInfoInstance(MyCarLicenseActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                JSONArray array = result.getJSONArray("data");
                // carlimit is taken from the raw array size, so an empty reply resets it to 0 and
                // allows adding again.
                carlimit = array.size();
                // The array is re-serialised and parsed into CarLicense objects by fastjson.
                licenses = JSONArray.parseArray(array.toJSONString(), CarLicense.class);

                adapter.addData(licenses);
                adapter.notifyDataSetChanged();
                // When the reply is empty, the cached "carList" key is removed, so the cache never
                // outlives the server list.
                if (array.isEmpty()) {
                    ToastBuilder.showCustomToast("暂无数据", MyCarLicenseActivity.this);
                    ll_null_data.setVisibility(View.VISIBLE);
                    editor.remove("carList");
                } else {
                    ll_null_data.setVisibility(View.GONE);
                    String carList = array.toString();
                    editor.putString("carList", carList);
                }
                // commit writes the preferences synchronously on the main thread.
                editor.commit();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogBuilder.dismissPorgressDialog();
            }
        });
    }

    @Override
    protected void initEvents() {
        addLicense.setOnClickListener(this);
        returnBackImg.setOnClickListener(this);
        carnumdelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_num_delete:
                // Clears every cell, including the province, and moves the cursor to cell 0 with
                // the province keyboard.
                for (int i = 0; i < 7; i++) {
                    carnum.set(i, "");
                }
                carNumAdapter.setSelection(0);
                currentposition = 0;
                initBottomParkLayout(keyboard, null, false);
                carNumAdapter.notifyDataSetChanged();
                break;
            case R.id.topbar_left_img:
                finishActivity(this);
                break;
            case R.id.topbar_right_img:
                // The cells are reset to the province hint (default_car) and selection 1 before
                // the three-plate check. A refused add still clears any partly typed plate.
                for (int i = 0; i < 7; i++) {
                    if (i == 0) {
                        carnum.set(i, default_car);
                    } else {
                        carnum.set(i, "");
                    }
                }
                carNumAdapter.setSelection(1);
                currentposition = 1;
                carNumAdapter.notifyDataSetChanged();
                // Three bound plates is the upper limit checked here; carlimit comes from the last
                // successful refresh.
                if (carlimit >= 3) {
                    ToastBuilder.showCustomToast("对不起，您最多只能绑定3辆车！", this);
                } else {
                    addLicense();
                }
                break;
        }
    }

    /**
     * @Title: addLicense
     * @Description: 添加车牌弹出框
     */
    private void addLicense() {
        // Shows the panels, then slides the pager up. The letter keyboard fits cursor position 1,
        // which the caller has just set.
        carloading.setVisibility(View.VISIBLE);
        carnumchoice.setVisibility(View.VISIBLE);
        peekSheet(carpager);
        initBottomParkLayout(worldkeyboard, null, false);
    }

    /**
     * 初始化底部车牌键盘布局
     */
    private void initBottomParkLayout(String[] carkeyboard, String[] mcarkeyboard, Boolean isWorld) {
        // Each call builds a new keyboard view and a one-page pager adapter, replacing the page
        // shown before. carkeyboard supplies the main grid. mcarkeyboard fills the second grid
        // only when isWorld is true.
        parkViews = new ArrayList<View>();
        final CarNumKeyboardView carNumKeyboardView = new CarNumKeyboardView(this, null);
        CarNumKeyAdapter carNumKeyAdapter = new CarNumKeyAdapter(this, carkeyboard);
        carNumKeyboardView.getKeyGrid().setAdapter(carNumKeyAdapter);
        carNumKeyboardView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 键盘监听
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the cell is written, the highlight moves ahead and the keyboard for the
                // next cell is built. This switch is on the current index, so case 5 prepares
                // aokeyboard for cell 6.
                carNumAdapter.setSelection(currentposition + 1);
                // When the cursor is at 6, no case matches, so the keyboard stays and later
                // presses overwrite cell 6.
                switch (currentposition) {
                    case 0:
                        initBottomParkLayout(worldkeyboard, null, false);
                        break;
                    case 1:
                        initBottomParkLayout(numkeyboard, worldkeyboard, true);
                        break;
                    case 2:
                        initBottomParkLayout(numkeyboard, worldkeyboard, true);
                        break;
                    case 3:
                        initBottomParkLayout(numkeyboard, worldkeyboard, true);
                        break;
                    case 4:
                        initBottomParkLayout(numkeyboard, worldkeyboard, true);
                        break;
                    case 5:
                        initBottomParkLayout(aokeyboard, worldkeyboard, true);
                        break;
                }
                // The listener keeps the array it was built with, so pressing key 3 on the digit
                // grid writes "3", even after a newer keyboard has replaced the page.
                carnum.set(currentposition, carkeyboard[position]);
                currentposition = currentposition + 1;
                // Clamped so that carnum.set never goes past the seventh cell. Example: filling
                // cell 6 gives 7, which is set back to 6.
                if (currentposition > 6) {
                    currentposition = 6;
                }
                carNumAdapter.notifyDataSetChanged();
            }
        });
        // The second grid follows the same advance and write steps as the main grid, but takes its
        // values from mcarkeyboard.
        if (isWorld) {
            CarNumKeyAdapter mcarNumKeyAdapter = new CarNumKeyAdapter(this, mcarkeyboard);
            carNumKeyboardView.getWorldGrid().setAdapter(mcarNumKeyAdapter);
            carNumKeyboardView.getWorldGrid().setVisibility(View.VISIBLE);
            carNumKeyboardView.setWorldOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    carNumAdapter.setSelection(currentposition + 1);
                    switch (currentposition) {
                        case 0:
                            initBottomParkLayout(worldkeyboard, null, false);
                            break;
                        case 1:
                            initBottomParkLayout(numkeyboard, worldkeyboard, true);
                            break;
                        case 2:
                            initBottomParkLayout(numkeyboard, worldkeyboard, true);
                            break;
                        case 3:
                            initBottomParkLayout(numkeyboard, worldkeyboard, true);
                            break;
                        case 4:
                            initBottomParkLayout(numkeyboard, worldkeyboard, true);
                            break;
                        case 5:
                            initBottomParkLayout(aokeyboard, worldkeyboard, true);
                            break;
                    }
                    carnum.set(currentposition, mcarkeyboard[position]);
                    currentposition = currentposition + 1;
                    if (currentposition > 6) {
                        currentposition = 6;
                    }
                    carNumAdapter.notifyDataSetChanged();
                }
            });
        }
        // The ViewPager holds a single page, which is the keyboard just built.
        parkViews.add(carNumKeyboardView);
        pagerAdapter = new ParkPageAdapter(parkViews);
        carpager.setAdapter(pagerAdapter);
    }

    /**
     * @Description: 隐藏当前的弹出框
     */
    public void dismissSheet(ViewPager viewPager) {
        cancelCurrentAnimation();
        // Slides the pager down by its own height. Before layout, when the height is 0, it uses
        // 500 pixels so that the animation still moves.
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewPager, "translationY", 0, viewPager.getHeight() > 0 ? viewPager.getHeight() : 500);
        anim.setDuration(300);
        anim.setInterpolator(animationInterpolator);
        // Animator calls onAnimationEnd after a cancel as well. The canceled flag stops a
        // superseded slide from clearing currentAnimator, which by then refers to the newer
        // animation, and from marking the sheet hidden.
        anim.addListener(new CancelDetectionAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    currentAnimator = null;
                    setState(State.HIDDEN);
                }
            }
        });
        anim.start();
        currentAnimator = anim;
    }

    public void peekSheet(ViewPager viewPager) {
        cancelCurrentAnimation();
        // Mirror of dismissSheet: slides up from the pager's height, or from 500 pixels, to 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.getHeight() > 0 ? viewPager.getHeight() : 500, 0);
        anim.setDuration(300);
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
        // The state becomes PEEKED as soon as the slide starts, while HIDDEN is set only when a
        // dismiss finishes without being cancelled.
        setState(State.PEEKED);
    }

    /**
     * Stores the new state and passes it to the listener when one is set.
     */
    private void setState(State state) {
        this.state = state;
        if (onSheetStateChangeListener != null) {
            onSheetStateChangeListener.onSheetStateChanged(state);
        }
    }

    /**
     * A new instance is created for each animation, so every animation has its own canceled flag.
     */
    private class CancelDetectionAnimationListener extends AnimatorListenerAdapter {
        protected boolean canceled;

        @Override
        public void onAnimationCancel(Animator animation) {
            canceled = true;
        }
    }

    /**
     * Called before each new slide so that two animations never drive translationY at the same
     * time.
     */
    private void cancelCurrentAnimation() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
    }

    /**
     * 添加一个车牌
     */
    protected void addCarLicense(String carNo) {
        // On success this dialog is replaced by the loading dialog, which updateLicense later
        // dismisses.
        ProgressDialogBuilder.showPorgressDialog("绑定车牌中", this);
        String url = ConstantUrls.HOST + "user/car/bind.do";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        // Upper-cases any Latin letters; Chinese characters and digits stay as they are.
        hashMap.put("carNo", carNo.toUpperCase());
        ApiCaller.getInstance().bindCarLicense(url, hashMap, this, new HandlerCallback() {
            @Override
            public void onHandlerCallback(JSONObject result) {
                ProgressDialogBuilder.dismissPorgressDialog();
                ProgressDialogBuilder.showPorgressDialog("加载车牌中", MyCarLicenseActivity.this);
                updateLicense();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogBuilder.dismissPorgressDialog();
            }
        });
    }

    /**
     * @Description: 设置默认车牌
     */
    public void defaultCarLicense(CarLicense license) {
        String url = ConstantUrls.HOST + "user/car/defaultCar.do";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        // The server identifies the plate by its id, not by its number.
        hashMap.put("carNoId", String.valueOf(license.getId()));
        ApiCaller.getInstance().defaultCarLicense(url, hashMap, this, new HandlerCallback() {
            @Override
            public void onHandlerCallback(JSONObject result) {
                // The progress dialog shown by CarLicenseDefault.confirm is dismissed by this
                // refresh, or by onErrorResponse.
                updateLicense();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogBuilder.dismissPorgressDialog();
            }
        });
    }

    /**
     * @Description: 删除车牌
     */
    public void deleteCarLicense(CarLicense license) {
        // Shown before the request and dismissed in both callbacks.
        ProgressDialogBuilder.showPorgressDialog("正在删除车牌", this);
        String url = ConstantUrls.HOST + "user/car/delete.do";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", MyApplication.getInstance().getToken());
        hashMap.put("carNoId", String.valueOf(license.getId()));
        ApiCaller.getInstance().deleteCarLicense(url, hashMap, this, new HandlerCallback() {
            @Override
            public void onHandlerCallback(JSONObject result) {
                ProgressDialogBuilder.dismissPorgressDialog();
                LogUtils.i("delete", result.toJSONString());
                // The list refreshes only when status is 1; any other reply leaves the list
                // unchanged.
                if (result.getIntValue("status") == 1) {
                    updateLicense();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogBuilder.dismissPorgressDialog();
            }
        });
    }

    /**
     * @Title: showToast
     * @Description: toast提示
     */
    public void showToast(String message) {
        ToastBuilder.showCustomToast(message, this);
    }

    /**
     * @ClassName: CarLicenseDefault
     * @Description: 设置车牌默认的接口
     */
    public class CarLicenseDefault implements CarLicenseDefaultCallBack {
        @Override
        public void setDefault(final CarLicense license) {
            // The dialog asks for confirmation, and defaultCarLicense runs only on confirm; cancel
            // does nothing.
            CommDialog.showSelectDialog(MyCarLicenseActivity.this, "提示", "是否将" + license.getCarNo() + "设为默认", new CommDialog.DialogRLClickListener() {
                @Override
                public void confirm(String text) {
                    ProgressDialogBuilder.showPorgressDialog("设置车牌中", MyCarLicenseActivity.this);
                    defaultCarLicense(license);
                }

                @Override
                public void cancel(String text) {
                }
            });
        }
    }

    /**
     * @ClassName: CarLicenseDelete
     * @Description: 删除车牌的接口
     */
    public class CarLicenseDelete implements CarLicenseDeleteCallBack {
        @Override
        public void delete(final CarLicense license) {
            LogUtils.i("delete", license.toString());
            // Deletion happens only after the user confirms; otherwise nothing is sent.
            CommDialog.showSelectDialog(MyCarLicenseActivity.this, "提示", "是否删除车牌" + license.getCarNo(), new CommDialog.DialogRLClickListener() {
                @Override
                public void confirm(String text) {
                    deleteCarLicense(license);
                }

                @Override
                public void cancel(String text) {

                }
            });
        }
    }
}
