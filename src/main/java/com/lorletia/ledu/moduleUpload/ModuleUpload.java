/*
 * Bridges script calls to a VOD upload client that runs in one of two credential modes: a
 * non-empty uploadAuth selects auth-and-address mode, otherwise STS keys are used. The script
 * drives it in order: uploadInit creates the client, which every other method dereferences, then
 * uploadAddFile queues files and uploadStart begins, with pause, resume, stop and token renewal
 * adjusting a running upload. SDK upload events write into one shared JSONObject, and each event
 * pushes that whole object to the context saved by uploadSuccessData. No code removes keys from
 * it, so a payload also carries keys written by earlier events; for example, onUploadStarted is
 * still set when onUploadSucceed arrives.
 */
package com.lorletia.ledu.moduleUpload;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleUpload extends UZModule {

    /**
     * Null until uploadInit runs. Each uploadInit call replaces it with a new client.
     */
    private VODUploadClientImpl uploader;
    /**
     * Its emptiness decides the mode through isVodMode. It is written by uploadInit and again by
     * uploadTokenExpired.
     */
    private String uploadAuth;
    /**
     * Set only when uploadInit runs in VOD mode, and read only in onUploadStarted in that mode.
     */
    private String uploadAddress;
    /**
     * Stays null until uploadSuccessData is called. Events before that still update ret but are
     * sent nowhere.
     */
    private UZModuleContext uzModuleContextUpload;
    /**
     * Event payload shared by every callback and by uploadSuccessData. The methods' local ret
     * variables are separate per-call replies and do not touch it.
     */
    private JSONObject ret = new JSONObject();
    /**
     * Passed to uploader.init in both modes, so both report events through the same seven
     * handlers.
     */
    VODUploadCallback callback = new VODUploadCallback() {
        @Override
        // 文件上传成功
        public void onUploadSucceed(UploadFileInfo info) {
            // The VodInfo fields come from the object getVodInfo built when the file was added.
            // The category id is reported under the key gate_id.
            try {
                ret.put("onUploadSucceed", "onUploadSucceed");
                ret.put("file_path", info.getFilePath());
                ret.put("bucket", info.getBucket());
                ret.put("endpoint", info.getEndpoint());
                ret.put("status", info.getStatus());

                ret.put("gate_id", info.getVodInfo().getCateId());
                ret.put("cover_url", info.getVodInfo().getCoverUrl());
                ret.put("desc", info.getVodInfo().getDesc());
                ret.put("file_name", info.getVodInfo().getFileName());
                ret.put("file_size", info.getVodInfo().getFileSize());
                ret.put("is_process", info.getVodInfo().getIsProcess());
                ret.put("is_show_water_mark", info.getVodInfo().getIsShowWaterMark());
                ret.put("priority", info.getVodInfo().getPriority());
                ret.put("title", info.getVodInfo().getTitle());
                ret.put("user_data", info.getVodInfo().getUserData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Forwards the accumulated payload if a listener is registered; otherwise it only
            // stays in ret.
            sendUploadData();
        }


        @Override
        // 文件上传失败
        public void onUploadFailed(UploadFileInfo info, String code, String message) {

            // code and message are also written by onUploadRetry under the same keys, so whichever
            // event runs later overwrites them.
            try {
                ret.put("onUploadFailed", "onUploadFailed");
                ret.put("code", code);
                ret.put("message", message);

                ret.put("file_path", info.getFilePath());
                ret.put("bucket", info.getBucket());
                ret.put("endpoint", info.getEndpoint());
                ret.put("status", info.getStatus());

                ret.put("gate_id", info.getVodInfo().getCateId());
                ret.put("cover_url", info.getVodInfo().getCoverUrl());
                ret.put("desc", info.getVodInfo().getDesc());
                ret.put("file_name", info.getVodInfo().getFileName());
                ret.put("file_size", info.getVodInfo().getFileSize());
                ret.put("is_process", info.getVodInfo().getIsProcess());
                ret.put("is_show_water_mark", info.getVodInfo().getIsShowWaterMark());
                ret.put("priority", info.getVodInfo().getPriority());
                ret.put("title", info.getVodInfo().getTitle());
                ret.put("user_data", info.getVodInfo().getUserData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendUploadData();
        }


        @Override
        // 文件上传进度回调
        public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
            // The two sizes let the script compute a fraction, e.g. 512 uploaded of 2048 total
            // gives 25%.
            try {
                ret.put("onUploadProgress", "onUploadProgress");
                ret.put("uploadedSize", uploadedSize);
                ret.put("totalSize", totalSize);

                ret.put("file_path", info.getFilePath());
                ret.put("bucket", info.getBucket());
                ret.put("endpoint", info.getEndpoint());
                ret.put("status", info.getStatus());

                ret.put("gate_id", info.getVodInfo().getCateId());
                ret.put("cover_url", info.getVodInfo().getCoverUrl());
                ret.put("desc", info.getVodInfo().getDesc());
                ret.put("file_name", info.getVodInfo().getFileName());
                ret.put("file_size", info.getVodInfo().getFileSize());
                ret.put("is_process", info.getVodInfo().getIsProcess());
                ret.put("is_show_water_mark", info.getVodInfo().getIsShowWaterMark());
                ret.put("priority", info.getVodInfo().getPriority());
                ret.put("title", info.getVodInfo().getTitle());
                ret.put("user_data", info.getVodInfo().getUserData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every progress tick resends the full payload, including the file fields repeated
            // below.
            sendUploadData();


        }


        @Override
        // 上传凭证或者STS token过期
        public void onUploadTokenExpired() {
            // The script responds through jsmethod_uploadTokenExpired, which hands fresh
            // credentials back to the client.
            try {
                ret.put("onUploadTokenExpired", "onUploadTokenExpired");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendUploadData();
        }


        @Override
        // 上传重试
        public void onUploadRetry(String code, String message) {
            // Shares the code and message keys with onUploadFailed.
            try {
                ret.put("onUploadRetry", "onUploadRetry");
                ret.put("code", code);
                ret.put("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendUploadData();
        }


        @Override
        // 上传重试之后恢复上传
        public void onUploadRetryResume() {
            // Only the marker key is added. Earlier code and message values from onUploadRetry
            // remain in the payload.
            try {
                ret.put("onUploadRetryResume", "onUploadRetryResume");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendUploadData();
        }


        @Override
        // 上传开始，vod模式下设置上传凭证和地址
        public void onUploadStarted(UploadFileInfo info) {
            try {
                ret.put("onUploadStarted", "onUploadStarted");

                ret.put("file_path", info.getFilePath());
                ret.put("bucket", info.getBucket());
                ret.put("endpoint", info.getEndpoint());
                ret.put("status", info.getStatus());

                ret.put("gate_id", info.getVodInfo().getCateId());
                ret.put("cover_url", info.getVodInfo().getCoverUrl());
                ret.put("desc", info.getVodInfo().getDesc());
                ret.put("file_name", info.getVodInfo().getFileName());
                ret.put("file_size", info.getVodInfo().getFileSize());
                ret.put("is_process", info.getVodInfo().getIsProcess());
                ret.put("is_show_water_mark", info.getVodInfo().getIsShowWaterMark());
                ret.put("priority", info.getVodInfo().getPriority());
                ret.put("title", info.getVodInfo().getTitle());
                ret.put("user_data", info.getVodInfo().getUserData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // In VOD mode, credentials are attached to each file as it starts. After a token
            // renewal, uploadAuth holds the new value, while uploadAddress still holds the value
            // from uploadInit.
            if (isVodMode()) {
                uploader.setUploadAuthAndAddress(info, uploadAuth, uploadAddress);
            }
            sendUploadData();
        }


    };


    public ModuleUpload(UZWebView webView) {
        super(webView);
    }


    // 初始化视频上传接口回调方法
    public void jsmethod_uploadInit(UZModuleContext uzModuleContext) {
        // Must be read before isVodMode is consulted on the next lines, because the mode is
        // derived from it.
        uploadAuth = uzModuleContext.optString("uploadAuth");
        // Creating a new client here means files queued on a previous client are not in this one's
        // list.
        uploader = new VODUploadClientImpl(uzModuleContext.getContext());
        if (isVodMode()) {
            uploadAddress = uzModuleContext.optString("uploadAddress");
            uploader.init(callback);
        } else {
            String accessKeyId = uzModuleContext.optString("accessKeyId");
            String accessKeySecret = uzModuleContext.optString("accessKeySecret");
            // The script must send the token under the key secrityToken exactly as spelled.
            String securityToken = uzModuleContext.optString("secrityToken");
            String expireTime = uzModuleContext.optString("expireTime");
            uploader.init(accessKeyId, accessKeySecret, securityToken, expireTime, callback);
        }

        // Local reply for this call only; it shadows the event payload field.
        JSONObject ret = new JSONObject();
        try {
            ret.put("init", "init");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, true);

    }

    // 添加上传文件
    public void jsmethod_uploadAddFile(UZModuleContext uzModuleContext) {

        // The script must pass the file under the key fineName exactly as spelled.
        String fileName = uzModuleContext.optString("fineName");
        // The mode comes from the current uploadAuth, so it follows any change made by
        // uploadTokenExpired.
        if (isVodMode()) {
            uploader.addFile(fileName, getVodInfo(uzModuleContext));
        } else {
            String endpoint = uzModuleContext.optString("endpoint");
            String bucket = uzModuleContext.optString("bucket");
            String ossName = uzModuleContext.optString("ossName");
            // STS mode also needs the endpoint, the bucket and the object name (ossName) for each
            // file.
            uploader.addFile(fileName, endpoint, bucket, ossName, getVodInfo(uzModuleContext));
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("addFile", "addFile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, true);

    }

    // 凭证过期或sts过期
    public void jsmethod_uploadTokenExpired(UZModuleContext uzModuleContext) {
        // Overwritten unconditionally. If this call carries no non-empty uploadAuth, isVodMode
        // becomes false from here on, which changes later addFile calls and onUploadStarted.
        uploadAuth = uzModuleContext.optString("uploadAuth");
        if (isVodMode()) {
            uploader.resumeWithAuth(uploadAuth);
        } else {
            String accessKeyId = uzModuleContext.optString("accessKeyId");
            String accessKeySecret = uzModuleContext.optString("accessKeySecret");
            String securityToken = uzModuleContext.optString("secrityToken");
            String expireTime = uzModuleContext.optString("expireTime");
            uploader.resumeWithToken(accessKeyId, accessKeySecret, securityToken, expireTime);
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("uploadTokenExpired", "uploadTokenExpired");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, true);

    }

    // 开始上传
    public void jsmethod_uploadStart(UZModuleContext uzModuleContext) {

        // Requires uploadInit first, because uploader is null before then. Files must have been
        // added for there to be anything to start.
        uploader.start();

        JSONObject ret = new JSONObject();
        try {
            ret.put("start", "start");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, true);
    }

    // 停止上传
    public void jsmethod_uploadStop(UZModuleContext uzModuleContext) {

        // Like the other control methods, this acknowledges the script right after calling the
        // client, without waiting for any event.
        uploader.stop();

        JSONObject ret = new JSONObject();
        try {
            ret.put("stop", "stop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, true);
    }

    // 恢复上传
    public void jsmethod_uploadResume(UZModuleContext uzModuleContext) {

        // Resumes a paused upload. Credential renewal goes through uploadTokenExpired instead.
        uploader.resume();

        JSONObject ret = new JSONObject();
        try {
            ret.put("resume", "resume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, true);

    }

    // 暂停上传
    public void jsmethod_uploadPause(UZModuleContext uzModuleContext) {

        // Requires an initialized uploader, as the other control methods do.
        uploader.pause();

        JSONObject ret = new JSONObject();
        try {
            ret.put("pause", "pause");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, true);

    }

    // 保持回调，返回上传回调收集的数据
    public void jsmethod_uploadSuccessData(UZModuleContext uzModuleContext) {
        // The stored context is reused by every later event. Calling this again replaces the
        // listener.
        uzModuleContextUpload = uzModuleContext;
        // Sends the current payload immediately and passes false, unlike the one-shot replies,
        // which pass true, so the context keeps receiving pushes.
        uzModuleContextUpload.success(ret, false);
    }

    /*************************************************** 工具方法 ***************************************************/

    // 是否是vod模式
    private boolean isVodMode() {
        // Both null and "" give false and select STS mode. Any non-empty string selects VOD mode.
        return null != uploadAuth && uploadAuth.length() > 0;
    }

    // 把收集的数据交给保持的回调，每个上传事件之后调用
    private void sendUploadData() {
        // Does nothing until uploadSuccessData has registered a context.
        if (uzModuleContextUpload != null) {
            uzModuleContextUpload.success(ret, false);
        }
    }


    // 获取视频信息
    private VodInfo getVodInfo(UZModuleContext uzModuleContext) {
        // Must run before the file is added, because the index is read from the client's current
        // list.
        VodInfo vodInfo = new VodInfo();
        // The index of the file being added, its size before it is added: the first file gets 0.
        int index = uploader.listFiles().size();
        vodInfo.setTitle(uzModuleContext.optString("title"));
        vodInfo.setDesc(uzModuleContext.optString("desc"));
        // The category id and the tag both come from that index, e.g. third file gives 2 and tag
        // "标签2".
        vodInfo.setCateId(index);
        // Every file is marked for processing, whatever the mode.
        vodInfo.setIsProcess(true);
        vodInfo.setCoverUrl(uzModuleContext.optString("cover_url"));

        List<String> tags = new ArrayList<String>();
        tags.add("标签" + index);
        vodInfo.setTags(tags);

        // VOD mode fixes the watermark flag and priority. STS mode sets neither and attaches the
        // script's extra value as user data instead.
        if (isVodMode()) {
            vodInfo.setIsShowWaterMark(false);
            vodInfo.setPriority(7);
        } else {
            vodInfo.setUserData(uzModuleContext.optString("extra"));
        }

        // A new VodInfo is built per added file. The callbacks later read these same values back
        // through info.getVodInfo().
        return vodInfo;
    }

}
