/*
 * Downloads an update package in the background and lets the user install it from a notification.
 * onStartCommand stores the intent's extras in fields (the URL in a static one), has FileUtil
 * create the target file, then starts DownLoadThread. That thread writes to FileUtil.updateFile,
 * compares the archive's signatures with the installed app's, and posts DOWN_OK or DOWN_ERROR to
 * the handler. On the main thread, the handler adds an install intent to the notification on
 * success, clears notifications after a failed non-forced update, and stops the service in both
 * cases. With forceUpdate no notification is shown while downloading.
 */
package com.raltelin.park.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.raltelin.park.utils.FileUtil;
import com.raltelin.park.utils.NotificationUtil;
import com.raltelin.park.widget.ToastBuilder;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 描述：提供一个服务来更新应用软件，包括一个Notification通知显示下载进度
 */
public class UpdateService extends Service {

    private static final int DOWN_OK = 1;// 下载完成
    private static final int DOWN_ERROR = 0;// 下载失败
    private static final int timeout = 10000;// 超时
    private String content;
    private static String downloadUrl;// 下载路径
    private String name;// 文件名
    private boolean forceUpdate;
    private String version;
    /**
     * Progress is reported in steps of this many percent.
     */
    private static final int down_step_custom = 3;// 提示step

    /**
     * Every NotificationUtil call here passes this same id, so progress and result address one
     * notification.
     */
    int notifyId = 102;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        content = intent.getStringExtra("content");
        downloadUrl = intent.getStringExtra("filePath");
        name = intent.getStringExtra("name");
        forceUpdate = intent.getBooleanExtra("forceUpdate", false);
        version = intent.getStringExtra("version");
        // The thread later writes to FileUtil.updateFile and the next line reads
        // FileUtil.isCreateFileSucess, so this call must come first.
        FileUtil.createFile(name, version);// 创建文件
        if (FileUtil.isCreateFileSucess == true) {
            createNotification();
            createThread();
        } else {
            ToastBuilder.showCustomToast("插入SD卡", getApplicationContext());
            stopSelf();
        }
        // The service stops itself from the handler once the download succeeds or fails. If the
        // system kills it before that, it restarts it with this same intent, never a null one.
        return START_REDELIVER_INTENT;
    }

    protected void createNotification() {
        // Forced updates get no progress notification; the handler sets one up with
        // setForceUpdateNotification only after a successful download.
        if (!forceUpdate) {
            NotificationUtil.initDownloadNotification(getApplicationContext(), notifyId);
        }
    }

    public void createThread() {
        new DownLoadThread().start();
    }

    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            Message message = new Message();
            try {
                long downloadSize = downloadUpdateFile(downloadUrl, FileUtil.updateFile.toString());
                // A size of zero or less posts no message at all.
                if (downloadSize > 0) {// down success
                    // Even a complete download becomes DOWN_ERROR when its signatures differ from
                    // the installed app's or cannot be read.
                    if (hasSameSignature(FileUtil.updateFile.toString())) {
                        message.what = DOWN_OK;
                    } else {
                        message.what = DOWN_ERROR;
                    }
                    handler.sendMessage(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
                message.what = DOWN_ERROR;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Reads the archive's signing certificates with GET_SIGNATURES. They must equal the installed
     * package's element by element, in the same order. An archive that cannot be parsed or has no
     * signatures yields false.
     */
    private boolean hasSameSignature(String archivePath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Not finding the app's own package counts as a mismatch.
            return false;
        }
    }

    /**
     * Streams the URL into file, overwriting it, and returns the bytes written. When the server's
     * content length equals the size of the existing update file, it returns that length without
     * reading, so an earlier complete download is reused and still goes through the signature
     * check.
     */
    public long downloadUpdateFile(String down_url, String file)
            throws Exception {
        int down_step = down_step_custom;// 提示step
        int totalSize;// Size of the file
        int downloadCount = 0;// downloaded size;
        int updateCount = 0;// update status

        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url
                .openConnection();
        httpURLConnection.setConnectTimeout(timeout);
        httpURLConnection.setReadTimeout(timeout);
        // getContentLength gives -1 when the server sends no length.
        totalSize = httpURLConnection.getContentLength();
        if (totalSize == FileUtil.getUpdateFileSize())
            return totalSize;
        /** 如果没有找到服务器资源 404 */
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream inputStream = httpURLConnection.getInputStream();
        OutputStream outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
        byte buffer[] = new byte[1024];
        int readsize = 0;

        while ((readsize = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readsize);
            downloadCount += readsize;// time to time change
            // The first chunk always shows 3%. After that the text moves up 3 whenever the real
            // percentage reaches updateCount + 3. With totalSize 1,000,000, 60,000 bytes give 6%,
            // 6 - 3 >= 3, so 6% is shown. The 100L keeps the product in long, so files past about
            // 21 MB do not overflow int.
            if (updateCount == 0
                    || (downloadCount * 100L / totalSize - down_step) >= updateCount) {
                updateCount += down_step;
                if (!forceUpdate) {
                    NotificationUtil.changeNotificationText("正在下载", "已完成：" + updateCount + "%", "", notifyId, updateCount);
                }
            }
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        inputStream.close();
        outputStream.close();
        // The caller tests this count, not totalSize, for a positive size.
        return downloadCount;
    }

    /** 下载完成通过handler将下载对话框取消 */
    private final Handler handler = new Handler() {
        // The handler is built on the thread that constructs the service, the main thread, so
        // these steps run there after the worker posts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_OK:
                    // down success
                    if (!forceUpdate) {
                        addInstallAction();
                        NotificationUtil.changeNotificationText("下载成功", "轻轻点击，即可安装", "轻轻点击，即可安装", notifyId, 100);
                    } else {
                        // The forced path first creates the notification that createNotification
                        // skipped, then adds the same install action and text as the normal path.
                        NotificationUtil.setForceUpdateNotification(getApplicationContext(), notifyId);
                        addInstallAction();
                        NotificationUtil.changeNotificationText("下载成功", "轻轻点击，即可安装", "轻轻点击，即可安装", notifyId, 100);
                    }
                    // The service stops once the notification holds the install intent; the
                    // notification, not the service, starts the install.
                    UpdateService.this.stopSelf();
                    break;
                case DOWN_ERROR:
                    if (!forceUpdate) {
                        // Forced updates created no notification, so there is nothing to clear.
                        NotificationUtil.clearAllNotifications();
                    }
                    UpdateService.this.stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 描述：开始下载通知栏停添加下载动作
     */
    protected void addInstallAction() {
        NotificationUtil.setAutoCancel(true);
        Uri uri = Uri.fromFile(FileUtil.updateFile);
        // A VIEW intent on the file URI with the package-archive MIME type opens the system
        // installer for the downloaded file.
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from outside any activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

        // Request code 0, so the system may reuse an existing matching PendingIntent; immutable, so
        // no other app can fill in the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationUtil.setContentIntent(contentIntent);
    }

}
