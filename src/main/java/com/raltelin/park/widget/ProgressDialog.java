/*
 * Shows a modal dialog built from the dialog_progress layout, whose one TextView holds a message,
 * with its width fixed to two thirds of the screen width. Only instances built through the theme
 * constructor get that content, so setMsg has an effect only on those.
 */
package com.raltelin.park.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltelin.park.R;
import com.raltelin.park.utils.CommUtils;

public class ProgressDialog extends Dialog {
    private Context context = null;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setDialogContentView();
    }

    /**
     * Builds no content view, so msgText stays null and setMsg does nothing on dialogs made this
     * way.
     */
    public ProgressDialog(Context context, boolean flag,
                          DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
        this.context = context;
    }

    public ProgressDialog(Context context) {
        this(context, R.style.CustomDialog);
        this.context = context;
    }

    private TextView msgText = null;

    private void setDialogContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        msgText = (TextView) view.findViewById(R.id.msg_text);
        setContentView(view);

        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Integer math multiplies first: a 1080 px wide screen gives 1080*4/6 = 720 px.
        lp.width = CommUtils.getScreenWidth(context)*4/6;
        mWindow.setAttributes(lp);
    }

    public void setMsg(String msg) {
        if (msgText != null) {
            msgText.setText(msg);
        }
    }
}
