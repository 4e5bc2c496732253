/*
 * Watches an SMS content URI and, on each change, reads the bodies of received messages from the
 * last minute, newest first, and sends the first standalone four-digit number to the handler as
 * message 1. onChange reads the context, URI and handler that only the three-argument constructor
 * sets.
 */
package com.raltelin.park.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSObserver extends ContentObserver {

    private Handler mhandler;
    private Uri uri;
    private Context context;
    /**
     * Matches exactly four digits with no digit on either side: in "code 4821, 5 min" it finds
     * 4821, while "123456" yields nothing.
     */
    private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)"; // 匹配验证码

    public SMSObserver(Handler handler) {
        super(handler);
    }

    public SMSObserver(Context context, Uri uri, Handler handler) {
        super(handler);
        this.context = context;
        this.mhandler = handler;
        this.uri = uri;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        ContentResolver cr = context.getContentResolver();
        // In the SMS provider, type 1 is a received message and date is in milliseconds, so this
        // keeps inbox messages from the last 60,000 ms.
        String where = " type = 1 AND date > "
                + (System.currentTimeMillis() - 60 * 1000);

        Cursor cur = cr.query(uri, null, where, null, "date desc");

        if (cur != null) {
            StringBuilder sb = new StringBuilder();
            while (cur.moveToNext()) {
                sb.append(cur.getString(cur.getColumnIndex("body"))).append('\n');
            }
            cur.close();
            // All matching bodies are joined a line apart, so the first four-digit run in the
            // newest message wins.
            String num = sb.toString();
            Pattern patten = Pattern.compile(patternCoder);
            Matcher matcher = patten.matcher(num);
            if (matcher.find()) {
                // The code string travels as obj of a message with what 1; nothing is sent when no
                // body holds a standalone four-digit number.
                mhandler.obtainMessage(1, matcher.group()).sendToTarget();
            }
        }
    }
}
