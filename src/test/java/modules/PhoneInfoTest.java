/*
 * Runs the phone-info module's info calls inside Robolectric and checks each answer against what
 * the emulated device reports. Each test loads a fresh Engine and module. call sends empty params
 * and asserts exactly one answer line.
 */
package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Engine;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {

    private Engine engine;
    private UZModule module;

    @Before
    public void load() throws Exception {
        engine = new Engine();
        module = engine.load("com.dorrobex.phoneInfo.PhoneInfo");
    }

    private String call(String method) throws Exception {
        List<String> answers = engine.call(module, method, "{}");
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void baseInfoNeedsThePhoneStatePermission() throws Exception {
        String answer = call("getBaseInfo");
        // The brand "robolectric" and SDK level 35 come from Robolectric's emulated device, so
        // these checks hold only in that environment.
        assertTrue(answer, answer.startsWith("getBaseInfo success {\"status\":true,\"brand\":\"robolectric\""));
        assertTrue(answer, answer.contains("\"sdkVersion\":35"));
        // Taking the phone-state permission away on the shadow TelephonyManager turns the next
        // getBaseInfo answer into the error.
        shadowOf((TelephonyManager) engine.app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("getBaseInfo error {\"status\":false} {\"msg\":\"获取手机基本信息失败\"}", call("getBaseInfo"));
    }

    @Test
    public void cpuInfoCountsEveryNumberedCore() throws Exception {
        // The expected core count is taken from the host's /sys/devices/system/cpu, counting only
        // names such as cpu0 or cpu11.
        File[] cores = new File("/sys/devices/system/cpu/").listFiles(f -> f.getName().matches("cpu[0-9]+"));
        String answer = call("getCpuInfo");
        assertTrue(answer, answer.contains("\"coreNumber\":" + cores.length));
        assertFalse(answer, answer.matches(".*\"architecture\":\"[0-9]+\".*"));
        // CpuFilter is a private inner class, so its only constructor takes the enclosing module
        // and is opened by reflection. It must accept cpu11 but reject cpufreq.
        Constructor<?> filter = Class.forName("com.dorrobex.phoneInfo.PhoneInfo$CpuFilter").getDeclaredConstructors()[0];
        filter.setAccessible(true);
        FileFilter accept = (FileFilter) filter.newInstance(module);
        assertTrue(accept.accept(new File("cpu11")));
        assertFalse(accept.accept(new File("cpufreq")));
    }

    @Test
    public void memoryInfo() throws Exception {
        // Only the shape is checked: totalMemory is a number and a unit, and availableMemory is
        // not empty.
        assertTrue(call("getMemoryInfo").matches("getMemoryInfo success \\{\"status\":true,\"totalMemory\":\"[0-9.]+ [kMGT]?B\",\"availableMemory\":\".+\"}"));
    }

    @Test
    public void storageInfo() throws Exception {
        String answer = call("getStorageInfo");
        assertTrue(answer, answer.contains("\"sdCardStatus\":1005"));
        assertTrue(answer, answer.contains("\"sdCardTotalSize\":\"0MB\""));
        assertTrue(answer, answer.contains("\"romPath\":\"\\/data\""));
    }

    @Test
    public void displayInfo() throws Exception {
        // The exact size and density come from Robolectric's default screen.
        assertEquals("getDisplayInfo success {\"status\":true,\"width\":320,\"height\":470,\"densityDpi\":160}", call("getDisplayInfo"));
    }
}
