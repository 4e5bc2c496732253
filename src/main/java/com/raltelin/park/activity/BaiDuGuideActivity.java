package com.raltelin.park.activity;

/**
 * 导航界面, 由 BaiDuNavigation 算路成功后打开 (extra "routeplannode"); 与 BDGuideActivity 相同。
 */
public class BaiDuGuideActivity extends BDGuideActivity {
}
