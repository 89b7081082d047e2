/*
 * Callbacks come from a local copy loop on one worker thread. A file whose copy fails is marked
 * FAILURE and skipped, and is never retried.
 */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the upload SDK's client, working on local files with a local folder standing for
 * the storage service: key mode copies a file to endpoint/bucket/object, auth mode into the folder
 * that setUploadAuthAndAddress names. The queue is copied in chunks on AsyncTask's pool, one file
 * after another.
 */
public class VODUploadClientImpl {

    private static final int CHUNK = 64 * 1024;

    private final List<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
    private VODUploadCallback callback;
    /** Key mode only: an ISO-8601 instant after which the queue waits for resumeWithToken. */
    private String expireTime;
    private boolean started, paused, stopped, running;

    public VODUploadClientImpl(Context context) {
    }

    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps only expireTime. The access key pair and security token are dropped, whereas the SDK
     * signs its requests to the storage service with them.
     */
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime,
                     VODUploadCallback callback) {
        this.expireTime = expireTime;
        this.callback = callback;
    }

    public void addFile(String path, VodInfo vodInfo) {
        addFile(path, null, null, null, vodInfo);
    }

    public synchronized void addFile(String path, String endpoint, String bucket, String object, VodInfo vodInfo) {
        File file = new File(path);
        vodInfo.setFileName(file.getName());
        vodInfo.setFileSize(file.length());
        files.add(new UploadFileInfo(path, endpoint, bucket, object, vodInfo));
    }

    public List<UploadFileInfo> listFiles() {
        return files;
    }

    public void setUploadAuthAndAddress(UploadFileInfo info, String auth, String address) {
        info.uploadAuth = auth;
        info.uploadAddress = address;
    }

    public synchronized void start() {
        started = true;
        stopped = false;
        launch();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        launch();
    }

    public synchronized void stop() {
        stopped = true;
    }

    /**
     * The auth string is stored on each file but never read, so any value lets the queue go on.
     * The SDK uses it to get permission to upload.
     */
    public synchronized void resumeWithAuth(String auth) {
        for (UploadFileInfo info : files) {
            info.uploadAuth = auth;
        }
        launch();
    }

    public synchronized void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken,
                                             String expireTime) {
        this.expireTime = expireTime;
        launch();
    }

    private void launch() {
        if (started && !running) {
            running = true;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
        }
    }

    private void upload() {
        while (true) {
            UploadFileInfo info = null;
            boolean expired, go;
            synchronized (this) {
                for (UploadFileInfo file : files) {
                    if (!held() && !"SUCCESS".equals(file.getStatus()) && !"FAILURE".equals(file.getStatus())) {
                        info = file;
                        break;
                    }
                }
                expired = info != null && expireTime != null && expireTime.length() > 0
                        && Instant.parse(expireTime).isBefore(Instant.now());
                go = info != null && !expired;
                running = go;
            }
            if (expired) {
                callback.onUploadTokenExpired();
            }
            if (!go) {
                return;
            }
            copy(info);
        }
    }

    private synchronized boolean held() {
        return paused || stopped;
    }

    private void copy(UploadFileInfo info) {
        info.setStatus("UPLOADING");
        if (info.uploaded == 0) {
            callback.onUploadStarted(info);
        }
        File source = new File(info.getFilePath());
        File destination = destination(info);
        if (!source.canRead() || destination == null) {
            info.setStatus("FAILURE");
            callback.onUploadFailed(info, destination == null ? "NoDestination" : "FileNotExist",
                    destination == null ? "no upload address" : "cannot read " + source);
            return;
        }
        destination.getParentFile().mkdirs();
        try (RandomAccessFile in = new RandomAccessFile(source, "r");
             RandomAccessFile out = new RandomAccessFile(destination, "rw")) {
            long total = in.length();
            byte[] buffer = new byte[CHUNK];
            in.seek(info.uploaded);
            out.seek(info.uploaded);
            while (info.uploaded < total) {
                int n = in.read(buffer);
                out.write(buffer, 0, n);
                info.uploaded += n;
                callback.onUploadProgress(info, info.uploaded, total);
                if (held()) {
                    info.setStatus("PAUSED");
                    return;
                }
            }
            out.setLength(total);
        } catch (IOException e) {
            info.setStatus("FAILURE");
            callback.onUploadFailed(info, "UploadError", e.getMessage());
            return;
        }
        info.setStatus("SUCCESS");
        callback.onUploadSucceed(info);
    }

    private File destination(UploadFileInfo info) {
        if (info.getEndpoint() == null) {
            return TextUtils.isEmpty(info.uploadAddress) ? null
                    : new File(info.uploadAddress, new File(info.getFilePath()).getName());
        }
        if (TextUtils.isEmpty(info.getEndpoint()) || TextUtils.isEmpty(info.getBucket())
                || TextUtils.isEmpty(info.getObject())) {
            return null;
        }
        return new File(new File(info.getEndpoint(), info.getBucket()), info.getObject());
    }
}
