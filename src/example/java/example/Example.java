package example;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The example program: runs a module's calls in order, as the engine would.
 * System properties: module (the module class), calls ("method {json params} method ..."),
 * and optionally seed (a file of contacts for the contacts provider) and delegate (an
 * application delegate class for the engine to create and call).
 */
public class Example {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            Engine engine = new Engine();
            String seed = System.getProperty("seed");
            if (seed != null) {
                engine.seed(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
            }
            String delegate = System.getProperty("delegate");
            if (delegate != null) {
                engine.startDelegate(delegate);
            }
            UZModule module = engine.load(System.getProperty("module"));
            List<Object> calls = new ArrayList<Object>();
            JSONTokener tokener = new JSONTokener(System.getProperty("calls", "").trim());
            while (tokener.more()) {
                calls.add(tokener.nextValue());
            }
            for (int i = 0; i < calls.size(); i++) {
                boolean params = i + 1 < calls.size() && calls.get(i + 1) instanceof JSONObject;
                engine.call(module, (String) calls.get(i), params ? calls.get(++i).toString() : "{}");
            }
            engine.finish();
        }
    }
}
