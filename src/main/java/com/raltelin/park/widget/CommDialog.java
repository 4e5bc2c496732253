/*
 * Builds the app's modal dialogs, all on one pattern: inflate a layout into a Dialog with the
 * custom style, fill the title and content text, and wire the buttons. Each builder then sizes the
 * window with dialogSize, shows it and returns it. Button handlers that report to a listener call
 * it before dismissing. The image dialogs load remote pictures through displayImg on the app's
 * Volley queue. The two list pickers share one adapter-based builder that reports the tapped row's
 * index.
 */
package com.raltelin.park.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.activity.MyApplication;
import com.raltelin.park.utils.BitmapCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static factory methods and listener interfaces and keeps no state, so each call
 * creates and shows a new Dialog.
 */
public class CommDialog {

	/**
	 * Entry point for the text-input dialog: confirm hands the trimmed text to the listener, while
	 * cancel closes without any callback.
	 */
	public static Dialog showInputDialog(Context context, String messageTitle,
										 String messageContent,
										 DialogClickListener dialogClickListener) {
		return ShowInputDialog(context, messageTitle, messageContent,dialogClickListener);
	}

	private static Dialog ShowInputDialog(Context context, String messageTitle,
											   String messageContent,
											   final DialogClickListener dialogClickListener) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		// With setCancelable(false) the back key and outside taps do not close the dialog, so only
		// its own buttons end it.
		dialog.setCancelable(false);

		// Inflating with a null root drops the root's XML layout params, and dialogSize sets the
		// window width afterwards.
		View view = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.dialog_title_text)).setText(messageTitle);
		final EditText input = (EditText)view.findViewById(R.id.input_edit);
		input.setText(messageContent);
		input.setSelection(input.getText().length());  //光标拉到尾部
		input.addTextChangedListener(new TextWatcher() {
									   @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

									   }
									   @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

									   }
									   @Override public void afterTextChanged(Editable s) {

									   }
		});

		// Cancel only dismisses; the listener is never told.
		view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.confirm_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Trimming strips leading and trailing whitespace, so "  abc " arrives as "abc"
				// and an all-blank entry arrives as an empty string.
				dialogClickListener.confirm(input.getText().toString().trim());
				dialog.dismiss();
			}
		});

		// The width is applied before show, so it is already in place when the dialog first
		// appears.
		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	/**
	 * Two-button confirmation: both buttons pass an empty string, so only whether cancel or
	 * confirm is called carries meaning to the caller.
	 */
	public static Dialog showSelectDialog(Context context, String messageTitle,
			String messageContent,
			final DialogRLClickListener dialogClickListener) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setCancelable(false);

		View view = LayoutInflater.from(context).inflate(R.layout.select_dialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.dialog_title_text)).setText(messageTitle);
		((TextView) view.findViewById(R.id.dialog_content_text)).setText(messageContent);

		view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialogClickListener.cancel("");
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.confirm_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialogClickListener.confirm("");
				dialog.dismiss();
			}
		});

		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	/**
	 * Same layout and callbacks as showSelectDialog; only the confirm button's label differs.
	 */
	public static Dialog showCallBackDialog(Context context, String messageTitle,
										 String messageContent,
										 final DialogRLClickListener dialogClickListener) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setCancelable(false);

		View view = LayoutInflater.from(context).inflate(R.layout.select_dialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.dialog_title_text)).setText(messageTitle);
		((TextView) view.findViewById(R.id.dialog_content_text)).setText(messageContent);

		view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialogClickListener.cancel("");
				dialog.dismiss();
			}
		});
		TextView tv_confirm = (TextView)view.findViewById(R.id.confirm_text);
		// Overrides the label defined in the select_dialog layout for this dialog only.
		tv_confirm.setText("拨打");
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialogClickListener.confirm("");
				dialog.dismiss();
			}
		});

		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	/**
	 * Select dialog with a single-method listener: cancel closes silently and only confirm reaches
	 * the caller.
	 */
	private static Dialog ShowSelectDialog(Context context, String messageTitle,
											  String messageContent,
											  final DialogClickListener dialogClickListener) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setCancelable(false);

		View view = LayoutInflater.from(context).inflate(R.layout.select_dialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.dialog_title_text)).setText(messageTitle);
		((TextView) view.findViewById(R.id.dialog_content_text)).setText(messageContent);

		view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.confirm_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialogClickListener.confirm("");
				dialog.dismiss();
			}
		});

		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	public static Dialog showRadioDialog(Context context, String messageTitle,
			 String messageContent,
			 DialogClickListener dialogClickListener) {
		return ShowRadioDialog(context, messageTitle, messageContent,dialogClickListener);
	}

	/**
	 * Acknowledgement dialog with one button; the listener receives an empty string on confirm.
	 */
	private static Dialog ShowRadioDialog(Context context, String messageTitle,
											String messageContent,
											final DialogClickListener dialogClickListener) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setCancelable(false);

		View view = LayoutInflater.from(context).inflate(R.layout.select_dialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.dialog_title_text)).setText(messageTitle);
		((TextView) view.findViewById(R.id.dialog_content_text)).setText(messageContent);

		view.findViewById(R.id.confirm_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The only builder here that checks for a null listener, so callers may pass null
				// and the button then just closes the dialog.
				if (dialogClickListener != null) {
					dialogClickListener.confirm("");
				}
				dialog.dismiss();
			}
		});
		// GONE also removes the cancel button's layout space, leaving the confirm button alone in
		// the row.
		view.findViewById(R.id.cancel_text).setVisibility(View.GONE);

		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	public static Dialog showCarnumDialog(Context context, String messageTitle,
										 String messageContent,
										 DialogClickListener dialogClickListener, AdapterView.OnItemClickListener onItemClickListener) {
		return ShowCarnumDialog(context, messageTitle, messageContent, dialogClickListener, onItemClickListener);
	}

	private static Dialog ShowCarnumDialog(Context context, String messageTitle,
										  String messageContent,
										  final DialogClickListener dialogClickListener, AdapterView.OnItemClickListener onItemClickListener) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setCancelable(false);

		View view = LayoutInflater.from(context).inflate(R.layout.carnum_dialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.dialog_title_text)).setText(messageTitle);
		TextView dialog_content_text = (TextView) view.findViewById(R.id.dialog_content_text);
		dialog_content_text.setText(messageContent);
		// ScrollingMovementMethod lets the user scroll the content text when it is longer than the
		// space the layout gives it.
		dialog_content_text.setMovementMethod(ScrollingMovementMethod.getInstance());

		// The dialog is not cancelable, so this close control is the only way out, and it reports
		// through confirm with an empty string. The listener must be non-null.
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
					dialogClickListener.confirm("");
					dialog.dismiss();
			}
		});

		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	public static Dialog showNotionDialog(Context context, String messageTitle,
											 String messageContent,
											 DialogClickListener dialogClickListener) {
		return ShowNotionDialog(context, messageTitle, messageContent,dialogClickListener);
	}

	/**
	 * Same flow as ShowCarnumDialog but with the notion_dialog layout.
	 */
	private static Dialog ShowNotionDialog(Context context, String messageTitle,
										   String messageContent,
										   final DialogClickListener dialogClickListener) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setCancelable(false);

		View view = LayoutInflater.from(context).inflate(R.layout.notion_dialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.dialog_title_text)).setText(messageTitle);
		TextView dialog_content_text = (TextView) view.findViewById(R.id.dialog_content_text);
		dialog_content_text.setText(messageContent);
		dialog_content_text.setMovementMethod(ScrollingMovementMethod.getInstance());

		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialogClickListener.confirm("");
				dialog.dismiss();
			}
		});

		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	/**
	 * Sets only the window width and its animation style; the height keeps whatever the window
	 * attributes already hold.
	 */
	public static void dialogSize(Dialog dialog,Context context)
	{

		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();

		// 设置宽度
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕分辨率
		// Multiplying before dividing keeps integer precision: on a 1080-pixel-wide screen, 1080 *
		// 4 = 4320 and 4320 / 5 = 864 pixels.
		lp.width = d.widthPixels * 4 / 5;
		// 设置显示动画
		mWindow.setWindowAnimations(R.style.dialogAnim);
		// The changed params must be written back with setAttributes, or the new width does not
		// take effect.
		mWindow.setAttributes(lp);

	}

	/** 查看图片
	 */
	public static Dialog ShowImageDialog(Context context,
										 String checkInImageUrl) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		// Unlike the message dialogs, this one is cancelable, so the back key closes it. Tapping
		// the image also closes it, and no listener is involved.
		dialog.setCancelable(true);

		View view = LayoutInflater.from(context).inflate(
				R.layout.image_parking_show_dialog, null);
		dialog.setContentView(view);
		TouchImageView dialog_image_view = (TouchImageView) view
				.findViewById(R.id.dialog_image_view);
		// The session token is appended with "&", so checkInImageUrl must already have a query
		// part; "img?id=5" becomes "img?id=5&token=...".
		displayImg(dialog_image_view, checkInImageUrl
								+ "&token="
								+ MyApplication.getInstance().getToken(),
				R.drawable.parking_image_load,
				R.drawable.parking_image_load_error);
		dialog_image_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	/**
	 * Every call builds a new bitmap cache and starts an asynchronous load on the app's one request
	 * queue. The listener shows the default image first, then the loaded bitmap, or the error image
	 * if the request fails.
	 */
	public static void displayImg(ImageView imageView, String checkInImageUrl,
								  int defaultImageResId, int errorImageResId) {
		RequestQueue mQueue = MyApplication.getInstance().getVolleyInstance();
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				imageView, defaultImageResId, errorImageResId);
		// get returns at once and the listener fills imageView later. Volley's ImageLoader
		// requires this call to be made on the main thread.
		imageLoader.get(checkInImageUrl, listener);
	}

	/**
	 * Titled dialog that shows an image from url; a null or empty url skips loading and leaves the
	 * image view as the layout defines it.
	 */
	public static Dialog ShowNotionImageDialog(Context context, String messageTitle,
										 String url,  final DialogClickListener dialogClickListener) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setCancelable(false);

		View view = LayoutInflater.from(context).inflate(R.layout.notion_image_dialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.dialog_title_text)).setText(messageTitle);

		TouchImageView tiv_pay_detail = (TouchImageView) view.findViewById(R.id.tiv_pay_detail);
		if (url != null && !url.equals("")) {
			displayImg(tiv_pay_detail,url, R.drawable.charge_rule_loading, R.drawable.charge_rule_error);
		}

		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialogClickListener.confirm("");
				dialog.dismiss();
			}
		});

		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	/** 缴费支付方式选择
	 */
	public static Dialog showPayWayListDialog(Context context,
											  List<HashMap<String, Object>> lst, DialogListItemClickListener dialogItemClickListener) {

		// Each row map must carry "itemText" and "itemImage", bound in that order to tv_item and
		// iv_item.
		return ShowInputListDialog(context, R.layout.input_pay_way_dialog,
				R.id.dialog_list_view, lst, R.layout.pay_way_item,
				new String[] { "itemText", "itemImage" }, new int[] {
						R.id.tv_item, R.id.iv_item }, dialogItemClickListener);
	}

	/**
	 * 优惠券选择
	 */
	public static Dialog showFavorableListDialog(Context context,
										  List<Double> favorables,List<Integer> reliefDayArray, DialogListItemClickListener dialogItemClickListener) {

		// Rows are built by getFavorable in the same order as favorables, so the index the
		// listener receives is also an index into favorables.
		return ShowInputListDialog(context, R.layout.input_favorable_dialog,
				R.id.dialog_list_view, getFavorable(favorables, reliefDayArray), R.layout.park_charge_favorable_item,
				new String[] { "itemText", "itemDateText" }, new int[] {
						R.id.tv_item, R.id.tv_date }, dialogItemClickListener);
	}

	/**
	 * Shared builder for list pickers: showLayout must contain a ListView with id showListId. In
	 * every row of showItemLayout, lst_key[i] is bound to the view showItemTextViewId[i].
	 */
	private static Dialog ShowInputListDialog(Context context,
			int showLayout, int showListId,
			List<HashMap<String, Object>> lst, int showItemLayout,
			String[] lst_key, int[] showItemTextViewId,
			final DialogListItemClickListener dialogItemClickListener) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		// Cancelable, so the back key closes the list with no callback; only a row tap reports to
		// the listener.
		dialog.setCancelable(true);

		View view = LayoutInflater.from(context).inflate(showLayout, null);
		dialog.setContentView(view);
		ListView listView = (ListView) view.findViewById(showListId);

		SimpleAdapter adapter = new SimpleAdapter(context, lst,
				showItemLayout, lst_key, showItemTextViewId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long l) {
				// index is the 0-based position of the tapped row in lst.
				dialogItemClickListener.confirm(index);

				dialog.dismiss();
			}
		});

		dialogSize(dialog,context);
		dialog.show();
		return dialog;
	}

	/** 获取优惠券信息
	 */
	private static List<HashMap<String, Object>> getFavorable(List<Double> favorables, List<Integer> reliefDayArray) {
		// Builds one map per entry of favorables, keyed by the names that showFavorableListDialog
		// binds to tv_item and tv_date.
		List<HashMap<String, Object>> lst = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		for(int i = 0; i < favorables.size(); i++) {
		    map = new HashMap<String, Object>();
		    // A zero amount marks the no-coupon option: it gets a fixed label and an empty date
		    // text, and its reliefDayArray entry is not read.
		    if (favorables.get(i).doubleValue() == 0.0) {
		        map.put("itemText","不使用优惠券");
                map.put("itemDateText","");
            } else {
                // Non-zero amounts read both lists at i, so reliefDayArray must cover every such
                // index. Example: favorables [0.0, 5.0] with reliefDayArray [0, 3] gives a
                // fixed-label first row and a second row whose text contains "5.0" and whose date
                // contains "3".
                map.put("itemText","一点停" + String.valueOf(favorables.get(i)) + "元优惠券");
                map.put("itemDateText","剩余" + String.valueOf(reliefDayArray.get(i)) + "天");
            }
            lst.add(map);
        }
        return lst;
    }

	/**
	 * Single callback used by the input, radio, car-number, notion and image-notion dialogs; in
	 * this code only the input dialog passes non-empty data.
	 */
	public interface DialogClickListener {
		void confirm(String data);
	}

	/**
	 * Two-way callback for showSelectDialog and showCallBackDialog, where both methods always
	 * receive an empty string.
	 */
	public interface DialogRLClickListener {
		void cancel(String data);

		void confirm(String data);
	}

	public interface DialogDoubleClickListener {
		void confirm();

		void submit(String data);
	}

	public interface DialogItemClickListener {
		void confirm(Object data);
	}

	/**
	 * Receives the 0-based position of the row tapped in a list dialog.
	 */
	public interface DialogListItemClickListener {
		void confirm(int index);
	}
}
