/*
 * Drives the upload module through init, adding files, start, pause, stop, resume and token
 * renewal. A 100000-byte file in a JUnit temporary folder serves as the video. Uploads land on
 * local paths under that folder, oss for the key mode's endpoint and vod for the auth mode's
 * address, so the tests compare the written files. Results are read back through
 * uploadSuccessData, whose JSON is checked for event names.
 */
package modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Engine;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Engine engine;
    private UZModule module;
    private File video;

    @Before
    public void load() throws Exception {
        engine = new Engine();
        module = engine.load("com.lorletia.ledu.moduleUpload.ModuleUpload");
        video = folder.newFile("v.mp4");
        // The file is all zero bytes, so only its size and its byte-for-byte copy are compared.
        Files.write(video.toPath(), new byte[100000]);
    }

    private void keyMode(String expireTime) throws Exception {
        // An empty expireTime lets the upload run. A past date makes start stop at the
        // token-expired event.
        engine.call(module, "uploadInit", "{'accessKeyId':'i','accessKeySecret':'s','secrityToken':'t','expireTime':'" + expireTime + "'}");
    }

    private void add(String file, String object) throws Exception {
        // Each file gets an endpoint under the temporary folder, bucket b and an object name. The
        // file then lands at endpoint/bucket/object, for example oss/b/two.mp4.
        engine.call(module, "uploadAddFile", "{'fineName':'" + file + "','endpoint':'" + folder.getRoot() + "/oss','bucket':'b','ossName':'" + object + "'}");
    }

    private JSONObject data() throws Exception {
        String answer = engine.call(module, "uploadSuccessData", "{}").get(0);
        return new JSONObject(answer.substring(answer.indexOf('{')));
    }

    @Test
    public void keyModeUploadsEachFile() throws Exception {
        keyMode("");
        add(video.getPath(), "one.mp4");
        add(video.getPath(), "two.mp4");
        data();
        List<String> events = engine.call(module, "uploadStart", "{}");
        // engine.call gathers answers to every context, so uploadStart's list ends with an earlier
        // uploadSuccessData context reporting status SUCCESS.
        String last = events.get(events.size() - 1);
        assertTrue(last, last.startsWith("uploadSuccessData success {") && last.contains("\"status\":\"SUCCESS\""));
        JSONObject data = data();
        // The final data names the local file and its 100000-byte size.
        assertEquals("onUploadSucceed v.mp4 100000 1", data.getString("onUploadSucceed") + " " + data.getString("file_name")
                + " " + data.getLong("file_size") + " " + data.getInt("gate_id"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(folder.getRoot(), "oss/b/two.mp4").toPath()));
    }

    @Test
    public void authModeUploadsIntoTheAddress() throws Exception {
        // The auth mode takes uploadAuth and a local uploadAddress instead of keys, and each file
        // keeps its own name there.
        engine.call(module, "uploadInit", "{'uploadAuth':'a','uploadAddress':'" + folder.getRoot() + "/vod'}");
        engine.call(module, "uploadAddFile", "{'fineName':'" + video + "'}");
        // A missing file fails with code FileNotExist while the existing one still uploads, so the
        // data carries both events.
        engine.call(module, "uploadAddFile", "{'fineName':'" + folder.getRoot() + "/missing.mp4'}");
        engine.call(module, "uploadStart", "{}");
        assertEquals(100000, new File(folder.getRoot(), "vod/v.mp4").length());
        JSONObject data = data();
        assertEquals("onUploadSucceed onUploadFailed FileNotExist", data.getString("onUploadSucceed") + " "
                + data.getString("onUploadFailed") + " " + data.getString("code"));
    }

    @Test
    public void pauseAndStopHoldTheQueue() throws Exception {
        keyMode("");
        add(video.getPath(), "one.mp4");
        // Pausing before start and stopping after it leave the file unstarted even after resume.
        // Only a new uploadStart uploads it.
        engine.call(module, "uploadPause", "{}");
        engine.call(module, "uploadStart", "{}");
        engine.call(module, "uploadStop", "{}");
        engine.call(module, "uploadResume", "{}");
        assertFalse(data().has("onUploadStarted"));
        engine.call(module, "uploadStart", "{}");
        assertTrue(data().has("onUploadSucceed"));
    }

    @Test
    public void expiredTokenHoldsTheUploadUntilRenewed() throws Exception {
        // A past expireTime stops start at onUploadTokenExpired, with nothing else in the data.
        // Renewing with a future date lets the held upload finish without another start.
        keyMode("2020-01-01T00:00:00Z");
        add(video.getPath(), "one.mp4");
        engine.call(module, "uploadStart", "{}");
        assertEquals("{\"onUploadTokenExpired\":\"onUploadTokenExpired\"}", data().toString());
        engine.call(module, "uploadTokenExpired", "{'accessKeyId':'i','accessKeySecret':'s','secrityToken':'t','expireTime':'2099-01-01T00:00:00Z'}");
        assertTrue(data().has("onUploadSucceed"));
    }
}
