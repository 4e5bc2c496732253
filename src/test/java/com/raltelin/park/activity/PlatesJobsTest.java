/*
 * Exercises the plate screens end to end: MyCarLicenseActivity for listing, adding, making default
 * and deleting plates, and BindCarActivity for binding a first plate. Each test logs in with its
 * own phone number and expects that account to start with no plates. Plates are bound straight
 * through TestEnv.post to set the stage. Results are then read three ways: the rows on screen
 * (rows, plates, badged), the carList string cached in user preferences, and the server's
 * getCarList answer. Typing goes through openInput, key and tap, which find the CarNumKeyboardView
 * the pager shows and click grid items by label.
 */
package com.raltelin.park.activity;

import static com.raltelin.park.TestEnv.dialogText;
import static com.raltelin.park.TestEnv.next;
import static com.raltelin.park.TestEnv.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.raltelin.park.R;
import com.raltelin.park.TestEnv;
import com.raltelin.park.utils.PreferencesManager;
import com.raltelin.park.view.listview.PullToRefreshListView;
import com.raltelin.park.widget.CarNumKeyboardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My plates: the list, adding with the plate keyboards, default, delete; and the bind-car screen. */
@RunWith(RobolectricTestRunner.class)
public class PlatesJobsTest {

	/**
	 * The application Robolectric started for this test; logIn and the preference reads in carList
	 * go through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void appHasItsToken() {
		// waitFor reports whether the condition came true in time, so wrapping it in assertTrue
		// fails the test if the app never gets a token.
		assertTrue(TestEnv.waitFor(() -> MyApplication.token != null));
	}

	/** The position HomeFragment copies from each location fix; back to its start value (Foshan). */
	@After
	public void locationBack() {
		// Latitude and Longitude are static, so a fix set by one test would otherwise carry into
		// the next launch.
		MyCarLicenseActivity.Latitude = 23.027707;
		MyCarLicenseActivity.Longitude = 113.128432;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void listShowsMyPlatesAndCachesThemOrSaysThereAreNone() {
		String token = TestEnv.logIn(app, "13900000801");
		MyCarLicenseActivity screen = launch();
		// With no plates the empty view shows, the screen toasts 暂无数据 and nothing has been cached
		// under carList yet.
		assertTrue(TestEnv.waitFor(() -> screen.findViewById(R.id.ll_null_data).getVisibility() == View.VISIBLE));
		assertEquals("暂无数据", toast());
		assertNull(carList());

		bind(token, "粤A11111");
		bind(token, "粤B22222");
		// A new launch is needed because plates bound through the server alone do not reach a
		// screen already loaded; they come back in the order they were bound.
		MyCarLicenseActivity again = launch();
		assertTrue(TestEnv.waitFor(() -> plates(again).equals(Arrays.asList("粤A11111", "粤B22222"))));
		assertEquals(View.GONE, again.findViewById(R.id.ll_null_data).getVisibility());
		// The cache is one string, so each plate is checked with contains rather than by an exact
		// format.
		assertTrue(carList().contains("粤A11111") && carList().contains("粤B22222"));
	}

	@Test
	public void addFillsTheSevenCellsFromTheKeyboardsAndBindsThePlate() {
		String token = TestEnv.logIn(app, "13900000802");
		// A location fix in Beijing, as HomeFragment hands it on.
		MyCarLicenseActivity.Latitude = 39.91;
		MyCarLicenseActivity.Longitude = 116.40;
		MyCarLicenseActivity screen = launch();
		// The first cell is prefilled from the location fix, so the Beijing position gives 京; the
		// keyboard panel opens with it.
		assertTrue(TestEnv.waitFor(() -> "京".equals(openInput(screen).get(0))));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.car_num_choice).getVisibility());

		GridView cells = (GridView) screen.findViewById(R.id.car_num_list);
		// Tapping cell 0 puts input back at the start, so 沪 replaces the prefilled 京 and the six
		// keys after it fill the remaining cells in turn, giving 沪A12345.
		tap(cells, 0);
		for (String key : new String[] {"沪", "A", "1", "2", "3", "4", "5"}) {
			key(screen, key);
		}
		assertEquals("沪A12345", String.join("", cells(screen)));
		screen.findViewById(R.id.confirm_text).performClick();

		assertTrue(TestEnv.waitFor(() -> plates(screen).equals(Arrays.asList("沪A12345"))));
		assertEquals("沪A12345", serverCars(token).getJSONObject(0).getString("carNo"));
		// The loading indicator must be hidden again once the bind has answered.
		assertEquals(View.GONE, screen.findViewById(R.id.car_loading).getVisibility());
	}

	@Test
	public void setDefaultAfterTheConfirmDialogMovesTheBadge() {
		String token = TestEnv.logIn(app, "13900000803");
		bind(token, "粤A11111");
		bind(token, "粤B22222");
		MyCarLicenseActivity screen = launch();
		// With two plates bound, only the first one carries the default badge.
		assertTrue(TestEnv.waitFor(() -> badged(screen).equals(Arrays.asList("粤A11111"))));

		row(screen, "粤B22222").findViewById(R.id.setdefault_text).performClick();
		confirmDialog("是否将粤B22222设为默认", true);

		assertTrue(TestEnv.waitFor(() -> badged(screen).equals(Arrays.asList("粤B22222"))));
		// The plate that lost the badge shows its set-default action again; index 1 on the server
		// is 粤B22222, the second one bound.
		assertEquals(View.VISIBLE, row(screen, "粤A11111").findViewById(R.id.setdefault_text).getVisibility());
		assertEquals(1, serverCars(token).getJSONObject(1).getIntValue("defaultCar"));
	}

	@Test
	public void deleteAfterTheConfirmDialogOnly() {
		String token = TestEnv.logIn(app, "13900000804");
		bind(token, "粤A11111");
		bind(token, "粤B22222");
		MyCarLicenseActivity screen = launch();
		assertTrue(TestEnv.waitFor(() -> plates(screen).size() == 2));

		row(screen, "粤A11111").findViewById(R.id.delete_text).performClick();
		confirmDialog("是否删除车牌粤A11111", false);
		// Cancelling leaves both plates on the server; the row is still there to be tapped again.
		assertEquals(2, serverCars(token).size());

		row(screen, "粤A11111").findViewById(R.id.delete_text).performClick();
		confirmDialog("是否删除车牌粤A11111", true);
		assertTrue(TestEnv.waitFor(() -> plates(screen).equals(Arrays.asList("粤B22222"))));
		// After the delete the remaining plate moves to index 0 of the server's list.
		assertEquals("粤B22222", serverCars(token).getJSONObject(0).getString("carNo"));
	}

	@Test
	public void bindCarScreenBindsTheUpperCasedPlateStoresTheListAndOpensMain() {
		String token = TestEnv.logIn(app, "13900000805");
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are ready to use.
		BindCarActivity screen = Robolectric.buildActivity(BindCarActivity.class).setup().get();
		EditText plate = (EditText) screen.findViewById(R.id.et_car_number);
		plate.setText("粤c33333");
		// The field upper-cases letters as they are entered, so the typed 粤c33333 reads back as
		// 粤C33333.
		assertEquals("粤C33333", plate.getText().toString());
		screen.findViewById(R.id.btn_complete).performClick();

		// The bind stores the returned list under carList; next then checks that MainActivity was
		// the screen started.
		assertTrue(TestEnv.waitFor(() -> carList() != null && carList().contains("粤C33333")));
		next(screen, MainActivity.class);
		assertEquals("粤C33333", serverCars(token).getJSONObject(0).getString("carNo"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void addRefusesAnUnfinishedPlateAndAFourthPlate() {
		String token = TestEnv.logIn(app, "13900000806");
		MyCarLicenseActivity screen = launch();
		assertTrue(TestEnv.waitFor(() -> screen.findViewById(R.id.ll_null_data).getVisibility() == View.VISIBLE));
		// Only two keys are typed, so the plate is unfinished: confirm toasts the format error and
		// nothing reaches the server.
		openInput(screen);
		key(screen, "B");
		key(screen, "1");
		screen.findViewById(R.id.confirm_text).performClick();
		assertEquals("请填写正确格式的车牌号码", toast());
		assertEquals(0, serverCars(token).size());

		bind(token, "粤A11111");
		bind(token, "粤B22222");
		bind(token, "粤C33333");
		MyCarLicenseActivity full = launch();
		assertTrue(TestEnv.waitFor(() -> plates(full).size() == 3));
		// With three plates already bound, the add icon toasts the three-car limit instead of
		// opening input, and no loading is shown.
		full.findViewById(R.id.topbar_right_img).performClick();
		assertEquals("对不起，您最多只能绑定3辆车！", toast());
		assertEquals(View.GONE, full.findViewById(R.id.car_loading).getVisibility());
	}

	@Test
	public void bindCarScreenRefusesAnEmptyOrMalformedPlateAndSkipOpensLogin() {
		String token = TestEnv.logIn(app, "13900000807");
		BindCarActivity screen = Robolectric.buildActivity(BindCarActivity.class).setup().get();
		screen.findViewById(R.id.btn_complete).performClick();
		assertEquals("请填写车牌号码", toast());
		((EditText) screen.findViewById(R.id.et_car_number)).setText("粤12345");
		screen.findViewById(R.id.btn_complete).performClick();
		assertEquals("请填写正确格式的车牌号码", toast());
		// Skipping opens LoginActivity and binds nothing.
		screen.findViewById(R.id.btn_skip).performClick();
		next(screen, LoginActivity.class);
		assertEquals(0, serverCars(token).size());
	}

	// ---------------------------------------------------------------- helpers

	private static MyCarLicenseActivity launch() {
		// Each call builds a new activity, which loads its list from the server as it starts.
		return Robolectric.buildActivity(MyCarLicenseActivity.class).setup().get();
	}

	private static void bind(String token, String carNo) {
		// Status 1 is the only answer the helper accepts, so a failed bind stops the test at its
		// setup.
		assertEquals(1, TestEnv.post("user/car/bind.do", "token", token, "carNo", carNo).getIntValue("status"));
	}

	private static JSONArray serverCars(String token) {
		// The data array holds the account's plates in the order they were bound, which the index
		// checks above rely on.
		return TestEnv.post("user/car/getCarList.do", "token", token).getJSONArray("data");
	}

	private String carList() {
		// Null until the screen has stored a list, which the empty-list test asserts.
		return PreferencesManager.getUserInfoInstance(app).getString("carList", null);
	}

	/** Taps the add icon and returns the seven cells once the keyboard is up. */
	private static List<String> openInput(MyCarLicenseActivity screen) {
		screen.findViewById(R.id.topbar_right_img).performClick();
		// The keyboard is up once the pager has a child; the cells are read even if the wait ran
		// out.
		TestEnv.waitFor(() -> keyboard(screen) != null);
		return cells(screen);
	}

	/**
	 * Texts come from the adapter, so all cells are read whether or not their views are laid out.
	 */
	private static List<String> cells(MyCarLicenseActivity screen) {
		GridView cells = (GridView) screen.findViewById(R.id.car_num_list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < cells.getAdapter().getCount(); i++) {
			texts.add((String) cells.getAdapter().getItem(i));
		}
		return texts;
	}

	private static CarNumKeyboardView keyboard(MyCarLicenseActivity screen) {
		// getChildAt returns null while the pager has no page yet, which is what the waits in
		// openInput and key poll for.
		return (CarNumKeyboardView) ((ViewPager) screen.findViewById(R.id.car_pager)).getChildAt(0);
	}

	/** Taps the key with this label on the keyboard the pager shows. */
	private static void key(MyCarLicenseActivity screen, String label) {
		TestEnv.waitFor(() -> keyboard(screen) != null);
		CarNumKeyboardView keyboard = keyboard(screen);
		// Only the visible one of the two grids is searched; the first item equal to the label is
		// tapped, and no match fails the test.
		for (GridView grid : new GridView[] {keyboard.getKeyGrid(), keyboard.getWorldGrid()}) {
			if (grid.getVisibility() != View.VISIBLE) {
				continue;
			}
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (label.equals(grid.getAdapter().getItem(i))) {
					tap(grid, i);
					return;
				}
			}
		}
		fail("no key " + label);
	}

	private static void tap(GridView grid, int position) {
		// GridView children are only the visible items, so the adapter position is shifted by the
		// first visible one; position 3 with the first visible at 0 takes child 3.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		TestEnv.waitFor(() -> true);
	}

	/** The plates the list shows, top to bottom. */
	private static List<String> plates(MyCarLicenseActivity screen) {
		List<String> plates = new ArrayList<>();
		for (View row : rows(screen)) {
			plates.add(((TextView) row.findViewById(R.id.carlicense_text)).getText().toString());
		}
		return plates;
	}

	/** The plates whose row shows the default badge. */
	private static List<String> badged(MyCarLicenseActivity screen) {
		List<String> plates = new ArrayList<>();
		for (View row : rows(screen)) {
			if (row.findViewById(R.id.default_icon).getVisibility() == View.VISIBLE) {
				plates.add(((TextView) row.findViewById(R.id.carlicense_text)).getText().toString());
			}
		}
		return plates;
	}

	private static List<View> rows(MyCarLicenseActivity screen) {
		// Only children holding a carlicense_text count as plate rows, and only rows currently
		// laid out are seen.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.license_list)).getRefreshableView();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.carlicense_text) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	private static View row(MyCarLicenseActivity screen, String plate) {
		for (View row : rows(screen)) {
			if (plate.equals(((TextView) row.findViewById(R.id.carlicense_text)).getText().toString())) {
				return row;
			}
		}
		// An AssertionError makes a missing row fail the test as an assert would.
		throw new AssertionError("no row " + plate);
	}

	/** Checks the confirm dialog's question, then taps 确定 or 取消. */
	private static void confirmDialog(String question, boolean confirm) {
		// The dialog Robolectric recorded last must be up; after either button it must be closed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(question, dialogText());
		dialog.findViewById(confirm ? R.id.confirm_text : R.id.cancel_text).performClick();
		assertFalse(dialog.isShowing());
	}

}
