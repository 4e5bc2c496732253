/*
 * Drives MapActivity and the screens it leads to under Robolectric, checking the map-and-parks
 * behaviour end to end through real clicks, touches and map moves. Each test builds a fresh
 * activity, reaches its map through baiduMap, and usually waits in parksDrawn until the first
 * fix's park markers exist before acting. Markers are read back from the map's overlays, and park
 * pulls the NearByParking each park marker carries in its extra info; that extra info is also what
 * tells a park marker from an area badge. Tests that move the fix through the location system
 * properties clear them in finally, so every later test starts at FIX_LAT and FIX_LNG.
 */
package com.raltelin.park.activity;

import static com.raltelin.park.TestEnv.idle;
import static com.raltelin.park.TestEnv.text;
import static com.raltelin.park.TestEnv.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.raltelin.park.R;
import com.raltelin.park.TestEnv;
import com.raltelin.park.entity.NearByParking;
import com.raltelin.park.entity.SearchData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Map and parks jobs: parks near me, area counts, filters, park card, list, search, navigation, my position, offline maps. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/** Where the location stand-in puts the phone by default, among the replacement's parks in Foshan. */
	private static final double FIX_LAT = 23.0262, FIX_LNG = 113.1250;

	/**
	 * Runs before every test and fails it at once unless TestEnv.waitFor reports
	 * MyApplication.token as non-null, so no test goes on without the application's token.
	 */
	@Before
	public void appHasItsToken() {
		assertTrue(TestEnv.waitFor(() -> MyApplication.token != null));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void parksNearMeAreCentredDrawnByKindSortedAndSaved() {
		// setup() takes the activity through its whole start-up; the later test that stops after
		// create().start() shows what changes when the fix has not yet arrived.
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = baiduMap(map);
		List<Marker> markers = parksDrawn(baiduMap);

		// The map must centre on the fix to within 1e-9 degrees, at zoom exactly 18, before
		// anything is tapped.
		assertEquals(FIX_LAT, baiduMap.getMapStatus().target.latitude, 1e-9);
		assertEquals(FIX_LNG, baiduMap.getMapStatus().target.longitude, 1e-9);
		assertEquals(18f, baiduMap.getMapStatus().zoom, 0f);
		assertEquals(9, markers.size());
		// The nine markers split by icon into two free, four partner and three paid, and last
		// starts at 0 so every distance must be at least the one before it, which means the
		// markers come back in ascending distance order.
		int free = 0, partner = 0, paid = 0;
		double last = 0;
		for (Marker marker : markers) {
			int icon = marker.getIcon().getResourceId();
			free += icon == R.drawable.free_parking_icon ? 1 : 0;
			partner += icon == R.drawable.ydt_parking_icon ? 1 : 0;
			paid += icon == R.drawable.pay_parking_icon ? 1 : 0;
			assertTrue(park(marker).getDistance() >= last);
			last = park(marker).getDistance();
		}
		assertEquals(2, free);
		assertEquals(4, partner);
		assertEquals(3, paid);
		// The same nine parks are saved through LitePal, the first saved name matching the nearest
		// marker, and the loading view is gone once drawing ends.
		List<NearByParking> saved = DataSupport.findAll(NearByParking.class);
		assertEquals(9, saved.size());
		assertEquals(park(markers.get(0)).getName(), saved.get(0).getName());
		assertEquals(View.GONE, map.findViewById(R.id.ll_loading).getVisibility());
	}

	@Test
	public void zoomingOutCountsParksPerAreaAroundTheNewCentre() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = baiduMap(map);
		parksDrawn(baiduMap);

		// far away first: no area there has parks
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(39.915, 116.404), 11));
		// At zoom 11 far from every park area the overlays become empty, so the park markers from
		// the first view are removed rather than kept under the new view.
		assertTrue(TestEnv.waitFor(() -> baiduMap.getOverlays().isEmpty()));
		// then back over Foshan: one badge per district, with its count
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(23.03, 113.13), 11));
		assertTrue(TestEnv.waitFor(() -> baiduMap.getOverlays().size() == 3));
		List<String> counts = new ArrayList<String>();
		for (Marker marker : markers(baiduMap)) {
			// A badge carries no extra info, unlike a park marker, and its count is read from
			// tv_count in the badge icon's own view.
			assertNull(marker.getExtraInfo());
			counts.add(((TextView) marker.getIcon().getView().findViewById(R.id.tv_count)).getText().toString());
		}
		// Only the set of counts is checked, because badge order in the overlays is not fixed
		// here.
		assertTrue(counts.containsAll(Arrays.asList("9", "2", "1")));
		// a badge is not a park: tapping it opens no card
		assertFalse(baiduMap.performMarkerClick(markers(baiduMap).get(0)));
	}

	@Test
	public void typeTogglesRedrawTheMarkers() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = baiduMap(map);
		parksDrawn(baiduMap);

		// With two free, four partner and three paid parks, each toggle hides or restores one
		// kind: partner off leaves 5, free off then leaves the 3 paid, paid off leaves 0, and
		// partner on again gives 4.
		View partner = map.findViewById(R.id.ydtpark);
		partner.performClick();
		// A switched-off kind is shown by a ColorDrawable background in the park_not_choice
		// colour.
		assertEquals(map.getResources().getColor(R.color.park_not_choice), ((ColorDrawable) partner.getBackground()).getColor());
		assertEquals(5, markers(baiduMap).size());
		for (Marker marker : markers(baiduMap)) {
			assertFalse(marker.getIcon().getResourceId() == R.drawable.ydt_parking_icon);
		}
		map.findViewById(R.id.freepark).performClick();
		assertEquals(3, markers(baiduMap).size());
		map.findViewById(R.id.nomarpark).performClick();
		assertEquals(0, markers(baiduMap).size());
		partner.performClick();
		assertEquals(4, markers(baiduMap).size());
	}

	@Test
	public void aMarkerShowsItsParkCardWhichSwipesOpenAndShutAndCalls() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = baiduMap(map);
		Marker marker = parksDrawn(baiduMap).get(0);
		NearByParking park = park(marker);
		// The dispatcher thread count is taken before the card loads its picture; an equal count
		// afterwards means loading the picture started no new request queue.
		long dispatchers = TestEnv.volleyThreads();

		// performMarkerClick returns true for a park marker, where a badge returns false, and the
		// pager then holds exactly one card.
		assertTrue(baiduMap.performMarkerClick(marker));
		ViewGroup card = card(map);
		assertEquals(park.getName(), text(card, R.id.parkname_text));
		assertEquals(park.getDistance() + "m", text(card, R.id.park_distance));
		assertEquals(park.getChargeRuleSimple(), text(card, R.id.park_pay));
		assertEquals("剩余:" + park.getRemainPostionNum(), text(card, R.id.park_space));
		assertEquals(park.getAddress(), text(card, R.id.park_address));
		ImageView picture = (ImageView) card.findViewById(R.id.park_pic);
		// The picture arrives asynchronously, so the test waits until the ImageView holds a
		// BitmapDrawable.
		assertTrue(TestEnv.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable));
		assertEquals(dispatchers, TestEnv.volleyThreads()); // the pictures come through the app's one request queue
		// the map centres on the park, whose marker grows to show the spaces left
		assertEquals(park.getGpsy(), baiduMap.getMapStatus().target.latitude, 1e-9);
		assertEquals("" + park.getRemainPostionNum(), text((ViewGroup) marker.getIcon().getView(), R.id.tv_count));

		View pictures = card.findViewById(R.id.park_show);
		// The picture strip starts hidden: a 100 px upward swipe shows it and a 100 px downward
		// swipe hides it again.
		assertEquals(View.GONE, pictures.getVisibility());
		swipe(card, -100);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		swipe(card, 100);
		assertEquals(View.GONE, pictures.getVisibility());

		card.findViewById(R.id.phone_call).performClick();
		// The call button starts an ACTION_CALL intent whose data is tel: followed by the park's
		// conTel.
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + park.getConTel(), call.getDataString());

		ViewPager pager = (ViewPager) map.findViewById(R.id.park_pager);
		// The pager sits at translationY 0 while the card is shown; a map tap slides it down, and
		// idle(0.4) gives the animation time to move it.
		assertEquals(0f, pager.getTranslationY(), 0f);
		baiduMap.performMapClick(new LatLng(FIX_LAT, FIX_LNG));
		idle(0.4);
		assertTrue(pager.getTranslationY() > 0);
	}

	@Test
	public void listShowsTheSameParksAndARowShowsItsOwnMarkerAndCardOnTheMap() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = baiduMap(map);
		List<Marker> markers = parksDrawn(baiduMap);

		// park_list does not exist until scan_img is clicked, so the wait checks for null first
		// and needs at least three rows because row 2 is tapped.
		map.findViewById(R.id.scan_img).performClick();
		assertTrue(TestEnv.waitFor(() -> map.findViewById(R.id.park_list) != null
				&& ((ListView) map.findViewById(R.id.park_list)).getChildCount() >= 3));
		ListView list = (ListView) map.findViewById(R.id.park_list);
		// The list holds the same parks as the markers, in the same distance order.
		assertEquals(markers.size(), list.getAdapter().getCount());
		for (int i = 0; i < markers.size(); i++) {
			assertEquals(park(markers.get(i)).getName(), ((NearByParking) list.getAdapter().getItem(i)).getName());
		}
		// Tapping a row's navi_layout closes the list, which takes park_list out of the view
		// hierarchy.
		list.getChildAt(2).findViewById(R.id.navi_layout).performClick();
		assertTrue(TestEnv.waitFor(() -> map.findViewById(R.id.park_list) == null));

		NearByParking chosen = park(markers.get(2));
		assertEquals(chosen.getName(), text(card(map), R.id.parkname_text));
		// Only the chosen marker gets a view-based icon; the nearest marker keeps a plain resource
		// icon whose view is null.
		assertNotNull(markers.get(2).getIcon().getView());
		assertNull(markers.get(0).getIcon().getView());
		assertEquals(chosen.getGpsy(), baiduMap.getMapStatus().target.latitude, 1e-9);
		assertEquals(chosen.getGpsx(), baiduMap.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void aListRowRecycledForAParkWithoutFlagsShowsNoFlagIcons() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		parksDrawn(baiduMap(map));
		map.findViewById(R.id.scan_img).performClick();
		assertTrue(TestEnv.waitFor(() -> map.findViewById(R.id.park_list) != null
				&& ((ListView) map.findViewById(R.id.park_list)).getChildCount() >= 3));
		ListView list = (ListView) map.findViewById(R.id.park_list);
		// flagged ends as the last row whose partWay and hasRelief are both 1, plain as the last
		// whose both are 0.
		int flagged = -1, plain = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			NearByParking park = (NearByParking) list.getAdapter().getItem(i);
			flagged = park.getPartWay() == 1 && park.getHasRelief() == 1 ? i : flagged;
			plain = park.getPartWay() == 0 && park.getHasRelief() == 0 ? i : plain;
		}
		// The flagged row's view is handed back as convertView for the plain park, so the adapter
		// must hide both flag icons rather than keep them from the earlier binding.
		View row = list.getAdapter().getView(plain, list.getAdapter().getView(flagged, null, list), list);
		assertEquals(View.GONE, row.findViewById(R.id.icon_left).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.icon_right).getVisibility());
	}

	@Test
	public void parkDetailShowsTheParkAndHandsItBackForNavigation() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		NearByParking park = park(parksDrawn(baiduMap(map)).get(0));

		// The park travels as a Serializable extra under the key parking, the same key the result
		// intent is read from below.
		Intent intent = new Intent(map, ParkDetailActivity.class).putExtra("parking", park);
		long dispatchers = TestEnv.volleyThreads();
		ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class, intent).setup().get();
		assertEquals("the charge rule image goes on the app's one request queue", dispatchers, TestEnv.volleyThreads());
		assertEquals(park.getName(), ((TextView) detail.findViewById(R.id.topbar_text)).getText().toString());
		assertEquals(park.getAddress(), ((TextView) detail.findViewById(R.id.park_address)).getText().toString());
		// navi_btn finishes the detail screen with result code 202 and hands the same park back
		// under parking.
		detail.findViewById(R.id.navi_btn).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(202, shadowOf(detail).getResultCode());
		assertEquals(park.getName(), ((NearByParking) shadowOf(detail).getResultIntent().getSerializableExtra("parking")).getName());
	}

	@Test
	public void aPlaceFoundInSearchShowsTheParksNearItAndGoesIntoHistory() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = baiduMap(map);
		parksDrawn(baiduMap);

		EditText search = (EditText) map.findViewById(R.id.search_edit);
		// Clicking the empty search field shows the history panel before any text is typed.
		search.performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.ly_history).getVisibility());
		search.setText("公园");
		ListView results = (ListView) map.findViewById(R.id.search_result_list);
		// Typing starts the place search, and the result list fills asynchronously to three
		// places.
		assertTrue(TestEnv.waitFor(() -> results.getAdapter().getCount() == 3));
		int row = -1;
		for (int i = 0; i < 3; i++) {
			if ("季华公园".equals(((PoiInfo) results.getAdapter().getItem(i)).name)) {
				row = i;
			}
		}
		// Picking a result hides the history, centres the map on that place and loads the parks
		// around it instead of around the phone.
		shadowOf(results).performItemClick(row);
		assertEquals(View.GONE, map.findViewById(R.id.ly_history).getVisibility());
		assertEquals(23.0190, baiduMap.getMapStatus().target.latitude, 1e-9);
		// the parks within 2 km of the place, not of the phone: 朝安公园 is 1.2 km from me, 2.1 km from there
		assertTrue(TestEnv.waitFor(() -> markers(baiduMap).size() == 8));
		List<String> names = new ArrayList<String>();
		for (Marker marker : markers(baiduMap)) {
			names.add(park(marker).getName());
		}
		assertTrue(names.contains("季华园停车场"));
		assertFalse(names.contains("朝安公园停车场"));
		// The picked place name becomes the single history entry.
		ListView history = (ListView) map.findViewById(R.id.lv_history);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("季华公园", ((SearchData) history.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void aHistoryRowSearchesAgainAndClearingTheHistoryAsksFirst() {
		Context app = RuntimeEnvironment.getApplication();
		// History lives in the search_history preferences as one comma-terminated string under the
		// key search_history; writing it before the activity starts gives a row at position 0.
		app.getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putString("search_history", "季华公园,").commit();
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		map.findViewById(R.id.search_edit).performClick();
		ListView history = (ListView) map.findViewById(R.id.lv_history);
		assertEquals(View.VISIBLE, history.getVisibility());

		shadowOf(history).performItemClick(0);
		assertEquals("季华公园", ((EditText) map.findViewById(R.id.search_edit)).getText().toString());
		ListView results = (ListView) map.findViewById(R.id.search_result_list);
		// A history row puts its text back in the field and searches again; this query gives a
		// single result.
		assertTrue(TestEnv.waitFor(() -> results.getAdapter().getCount() == 1));

		// Clearing goes through a dialog: only its confirm shows the toast, empties the adapter,
		// hides the clear button and removes the preference key itself, not just its value.
		map.findViewById(R.id.btn_clear_history).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.confirm_text).performClick();
		assertEquals("清空历史记录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.GONE, map.findViewById(R.id.btn_clear_history).getVisibility());
		assertNull(app.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("search_history", null));
	}

	@Test
	public void navigationFromTheCardOpensTheGuideAndAFailedPlanToasts() {
		// no SD card: the navigation engine is never set up, so the plan fails
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		Marker marker = parksDrawn(baiduMap(map)).get(0);
		baiduMap(map).performMarkerClick(marker);
		card(map).findViewById(R.id.navi_layout).performClick();
		// The failed plan shows its toast, and no activity is started.
		assertTrue(TestEnv.waitFor(() -> "算路失败".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(map).getNextStartedActivity());

		// External storage is mounted before a second activity is built, so this one starts with
		// storage present while the first keeps its failed engine.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		map = Robolectric.buildActivity(MapActivity.class).setup().get();
		marker = parksDrawn(baiduMap(map)).get(0);
		baiduMap(map).performMarkerClick(marker);
		card(map).findViewById(R.id.navi_layout).performClick();
		// shown is an effectively final copy of map so the lambda can capture it, because map
		// itself is reassigned above.
		MapActivity shown = map;
		assertTrue(TestEnv.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null));
		Intent guide = shadowOf(map).getNextStartedActivity();
		assertEquals(BDGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The guide intent carries the route start as a BNRoutePlanNode at the phone's fix, not at
		// the park.
		BNRoutePlanNode start = (BNRoutePlanNode) guide.getSerializableExtra("routeplannode");
		assertEquals(FIX_LAT, start.getLatitude(), 1e-9);
		assertEquals(FIX_LNG, start.getLongitude(), 1e-9);
		// Building the guide screen from that intent shows the park's address as the first child
		// of its content view.
		Activity screen = Robolectric.buildActivity(BDGuideActivity.class, guide).setup().get();
		View route = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(park(marker).getAddress(), ((TextView) route).getText().toString());
	}

	@Test
	public void myPositionButtonReturnsTheMapToTheFix() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = baiduMap(map);
		parksDrawn(baiduMap);
		// The map is moved away to another point at zoom 15 first, so the button must restore both
		// the fix and zoom 18.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(23.04, 113.15), 15));

		map.findViewById(R.id.ib_back_eginning).performClick();
		assertEquals(FIX_LAT, baiduMap.getMapStatus().target.latitude, 1e-9);
		assertEquals(FIX_LNG, baiduMap.getMapStatus().target.longitude, 1e-9);
		assertEquals(18f, baiduMap.getMapStatus().zoom, 0f);
	}

	@Test
	public void offlineMapsFromSettingsDownloadListAndDeleteACity() {
		Activity settings = Robolectric.buildActivity(UserCfgActivity.class).setup().get();
		settings.findViewById(R.id.offline_map).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class, intent).setup().get();
		ListView maps = (ListView) offline.findViewById(R.id.lv_maps);
		// The list starts empty, and clicking the result view before any search only asks for a
		// city to be searched again.
		assertEquals(0, maps.getAdapter().getCount());
		View result = offline.findViewById(R.id.result_layout);
		result.performClick();
		assertEquals("请重新搜索城市", toast());

		EditText city = (EditText) offline.findViewById(R.id.search_edit);
		city.setText("佛山");
		offline.findViewById(R.id.search_city).performClick();
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("佛山市", text(offline, R.id.search_result_name));
		// Clicking the result starts the download behind a dialog: after one idle second the
		// progress reads 50% and the dialog is gone, and after another second the city lands in
		// the list and the result view hides.
		result.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle(1);
		assertEquals("50%", text(offline, R.id.download));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idle(1);
		assertTrue(TestEnv.waitFor(() -> maps.getChildCount() == 1));
		assertEquals(View.GONE, result.getVisibility());
		assertEquals("佛山市", text(maps.getChildAt(0), R.id.tv_address));
		assertEquals("(21Mb)", text(maps.getChildAt(0), R.id.tv_size));

		// the checks: a city already on the phone, a city not offered (silent); above: no city chosen yet
		offline.findViewById(R.id.search_city).performClick();
		// Searching the field's unchanged text again hits the check for a city already downloaded.
		assertEquals("已下载过该城市的地图", toast());
		city.setText("拉萨");
		offline.findViewById(R.id.search_city).performClick();
		// A city not on offer hides the result view, and the test checks no toast for it.
		assertEquals(View.GONE, result.getVisibility());

		// Deleting a city also goes through a dialog and takes effect only on its confirm.
		maps.getChildAt(0).findViewById(R.id.tv_delect).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
		assertEquals(0, maps.getAdapter().getCount());
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void noParksNearMeToastsAndLeavesNoneSaved() {
		// The property pair moves the fix for this test alone; finally clears it whatever fails,
		// or every later test would start at this point.
		System.setProperty(LocationClient.LAT_PROPERTY, "39.915");
		System.setProperty(LocationClient.LNG_PROPERTY, "116.404");
		try {
			MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
			// With no parks around this fix a toast appears, nothing is drawn and nothing is
			// saved.
			assertTrue(TestEnv.waitFor(() -> "未搜索到附近的停车场".equals(toast())));
			assertTrue(markers(baiduMap(map)).isEmpty());
			assertTrue(DataSupport.findAll(NearByParking.class).isEmpty());
		} finally {
			System.clearProperty(LocationClient.LAT_PROPERTY);
			System.clearProperty(LocationClient.LNG_PROPERTY);
		}
	}

	@Test
	public void aParkWhereThePhoneIsComesFirstAndTheRestByDistance() {
		// The fix sits exactly on a park, so that park's distance is the smallest and it must come
		// first, with the rest still in ascending order.
		System.setProperty(LocationClient.LAT_PROPERTY, "23.0301"); // 祖庙路停车场
		System.setProperty(LocationClient.LNG_PROPERTY, "113.1262");
		try {
			MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
			List<Marker> markers = parksDrawn(baiduMap(map));
			assertEquals("祖庙路停车场", park(markers.get(0)).getName());
			for (int i = 1; i < markers.size(); i++) {
				assertTrue(park(markers.get(i)).getDistance() >= park(markers.get(i - 1)).getDistance());
			}
		} finally {
			System.clearProperty(LocationClient.LAT_PROPERTY);
			System.clearProperty(LocationClient.LNG_PROPERTY);
		}
	}

	@Test
	public void theMapMovedBeforeTheFirstFixLoadsTheParksAroundItsCentre() {
		// Only create and start run here, so the activity is not resumed.
		MapActivity map = Robolectric.buildActivity(MapActivity.class).create().start().get(); // the fix is not in yet
		BaiduMap baiduMap = baiduMap(map);
		// A zoom other than 18 shows the fix has not yet centred the map.
		assertTrue(baiduMap.getMapStatus().zoom != 18f);
		// Moving the map before the fix must still load the parks around the new centre;
		// parksDrawn is the whole check.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(23.0190, 113.1290), 15));
		parksDrawn(baiduMap);
	}

	@Test
	public void theMapViewShownAgainTakesItsNewFixAndKeepsItsControls() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		parksDrawn(baiduMap(map));
		Fragment home = map.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Detaching and reattaching the fragment brings back its cached view, and idle(0.5) lets
		// that view take the fix again.
		map.getSupportFragmentManager().beginTransaction().detach(home).attach(home).commitNow(); // its cached view comes back
		idle(0.5);
		assertEquals(FIX_LAT, baiduMap(map).getMapStatus().target.latitude, 1e-9);
		// The reused MapView must hold exactly two children, not extra zoom controls added on each
		// reattach.
		assertEquals(2, ((MapView) map.findViewById(R.id.bmapView)).getChildCount()); // the surface and the zoom controls
	}

	@Test
	public void thePhoneTurnedAsTheMapOpensKeepsShowingTheParks() {
		ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class).setup();
		// gone keeps the first activity's map, which the configuration change replaces.
		BaiduMap gone = baiduMap(screen.get());
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle(1.5); // a second after its fix, the turned-away map moves to it and asks for its parks again
		// shown snapshots the old map's markers; the wait needs a different, non-empty list there,
		// so the late answer still draws on the old map, and the new map must then draw its own
		// parks.
		List<Marker> shown = markers(gone);
		assertTrue(TestEnv.waitFor(() -> !markers(gone).isEmpty() && !markers(gone).equals(shown))); // answered after it has gone
		parksDrawn(baiduMap(screen.get()));
	}

	@Test
	public void aSearchedPointOnAParkShowsThatParkOnce() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = baiduMap(map);
		parksDrawn(baiduMap);
		// Result code 201 with searchresult coordinates exactly on a park acts like a picked
		// search result for that point.
		map.onActivityResult(0, 201, new Intent().putExtra("searchresult", new double[] { 23.0301, 113.1262 })
				.putExtra("searchname", "祖庙路停车场"));
		// answered is 1.5 s ahead, so the wait cannot end before both requests have had time to be
		// answered, even if markers are already present.
		long answered = System.currentTimeMillis() + 1500; // the search's request and the moved map's
		assertTrue(TestEnv.waitFor(() -> System.currentTimeMillis() > answered && !markers(baiduMap).isEmpty()));
		List<String> names = new ArrayList<String>();
		for (Marker marker : markers(baiduMap)) {
			names.add(park(marker).getName());
		}
		// The park at the searched point must appear once, not once per request, and the saved
		// rows must match the drawn markers one for one.
		assertEquals(1, names.stream().filter("祖庙路停车场"::equals).count());
		assertEquals(names.size(), DataSupport.findAll(NearByParking.class).size());
	}

	@Test
	public void aParkWithoutAPhoneIsNotCalled() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = baiduMap(map);
		Marker noPhone = null;
		for (Marker marker : parksDrawn(baiduMap)) {
			String tel = park(marker).getConTel();
			// A park counts as having no phone when conTel is null or at most 10 characters;
			// noPhone ends as the last such marker.
			noPhone = tel == null || tel.length() <= 10 ? marker : noPhone;
		}
		baiduMap.performMarkerClick(noPhone);
		card(map).findViewById(R.id.phone_call).performClick();
		// Calling such a park shows a toast and starts no activity.
		assertEquals("没有该停车场电话", toast());
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void aSearchWithNoPlaceFoundToasts() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		map.findViewById(R.id.search_edit).performClick();
		((EditText) map.findViewById(R.id.search_edit)).setText("火星基地");
		// A place search with no match shows a toast and leaves the result list empty.
		assertTrue(TestEnv.waitFor(() -> "未找到结果".equals(toast())));
		assertEquals(0, ((ListView) map.findViewById(R.id.search_result_list)).getAdapter().getCount());
	}

	// ---------------------------------------------------------------- helpers

	private static BaiduMap baiduMap(MapActivity map) {
		// The map is read from the MapView on every call, so after a configuration change it comes
		// from the current activity.
		return ((MapView) map.findViewById(R.id.bmapView)).getMap();
	}

	/** Waits for the first fix's parks on the map and returns their markers. */
	private static List<Marker> parksDrawn(BaiduMap map) {
		// Waiting for the first overlay to carry extra info skips the moments when nothing or only
		// area badges are drawn.
		assertTrue(TestEnv.waitFor(() -> !markers(map).isEmpty() && markers(map).get(0).getExtraInfo() != null));
		return markers(map);
	}

	private static List<Marker> markers(BaiduMap map) {
		// A fresh list is built on each call in overlay order, so a saved snapshot does not change
		// when the map redraws.
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	private static NearByParking park(Marker marker) {
		// Throws on a badge, whose extra info is null, so callers pass only park markers.
		return (NearByParking) marker.getExtraInfo().getSerializable("park");
	}

	/** The park card the map shows in its pager. */
	private static ViewGroup card(MapActivity map) {
		ViewPager pager = (ViewPager) map.findViewById(R.id.park_pager);
		// Waits until the pager holds exactly one card before returning it.
		assertTrue(TestEnv.waitFor(() -> pager.getChildCount() == 1));
		return (ViewGroup) pager.getChildAt(0);
	}

	/** A finger moves over the card by dy pixels (negative: up). */
	private static void swipe(View card, float dy) {
		long now = SystemClock.uptimeMillis();
		// Down and up are 100 ms apart at the same x, with the up point moved by dy from -200, so
		// only the vertical distance differs between them.
		card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -1, -200, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, -1, -200 + dy, 0));
	}

}
