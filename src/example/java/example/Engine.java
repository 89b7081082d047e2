package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.ContactsProvider;

/**
 * Does the engine's part inside Robolectric's Android environment: loads a module on a UZWebView
 * over the application, calls its jsmethod_ methods with JSON params, lets the main looper and
 * background work run until the answers arrive, and prints each answer on its own line.
 */
public class Engine {

    /** How long no new answer and no background work must last before a call is over (ms). */
    private static final long QUIET = 300, NO_ANSWER = 1500, LIMIT = 15000;

    public final Application app = RuntimeEnvironment.getApplication();
    private final UZWebView webView = new UZWebView(app);
    private final AppInfo appInfo = new AppInfo();
    private final List<String> answers = new ArrayList<String>();
    private ApplicationDelegate delegate;
    private Activity activity;

    public Engine() throws Exception {
        ShadowLog.stream = System.out;
        // The manifest's permissions are granted, as a user does when installing the app.
        NodeList permissions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("uses-permission");
        for (int i = 0; i < permissions.getLength(); i++) {
            shadowOf(app).grantPermissions(((Element) permissions.item(i)).getAttribute("android:name"));
        }
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    public UZModule load(String className) throws Exception {
        return (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(webView);
    }

    /**
     * Creates the application delegate and tells it that the application and its activity started.
     */
    public void startDelegate(String className) throws Exception {
        delegate = (ApplicationDelegate) Class.forName(className).getConstructor().newInstance();
        System.out.println(className + " supportMulti " + delegate.supportMulti());
        delegate.onApplicationCreate(app, appInfo);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        delegate.onActivityResume(activity, appInfo);
    }

    public void finish() {
        if (delegate != null) {
            delegate.onActivityPause(activity, appInfo);
            delegate.onActivityFinish(activity, appInfo);
        }
    }

    /**
     * Puts contacts into the contacts provider: a JSON array of contacts, each an array of data
     * rows given by their column names (mimetype, data1 to data15; data15, a photo, in Base64).
     */
    public void seed(String json) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        JSONArray contacts = new JSONArray(json);
        for (int i = 0; i < contacts.length(); i++) {
            long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
            JSONArray rows = contacts.getJSONArray(i);
            for (int j = 0; j < rows.length(); j++) {
                JSONObject row = rows.getJSONObject(j);
                ContentValues values = new ContentValues();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                for (Iterator<String> keys = row.keys(); keys.hasNext();) {
                    String key = keys.next();
                    if (key.equals(Data.DATA15)) {
                        values.put(key, Base64.decode(row.getString(key), Base64.DEFAULT));
                    } else {
                        values.put(key, row.getString(key));
                    }
                }
                resolver.insert(Data.CONTENT_URI, values);
            }
        }
    }

    /**
     * Calls jsmethod_<method> with the JSON params and returns the answers, to any call, that
     * arrived until all was quiet.
     */
    public List<String> call(UZModule module, final String method, String params) throws Exception {
        int before = answers.size();
        UZModuleContext context = new UZModuleContext(webView, new JSONObject(params), new UZModuleContext.Callback() {
            @Override
            public void answer(String ret, String err) {
                String line = method + (err == null ? " success " + ret : " error " + ret + " " + err);
                synchronized (answers) {
                    System.out.println(line);
                    answers.add(line);
                }
            }
        });
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long start = System.currentTimeMillis(), last = start;
        int seen = before;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            long now = System.currentTimeMillis();
            synchronized (answers) {
                if (answers.size() != seen) {
                    seen = answers.size();
                    last = now;
                }
            }
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            if (now - start > LIMIT || !busy && now - last >= QUIET && (seen > before || now - start >= NO_ANSWER)) {
                break;
            }
            Thread.sleep(20);
        }
        synchronized (answers) {
            return new ArrayList<String>(answers.subList(before, answers.size()));
        }
    }
}
