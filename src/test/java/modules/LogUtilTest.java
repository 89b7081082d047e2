/*
 * Checks that LogUtil.writeToFile appends one line per call to .timer/info.log under the external
 * storage path, each line starting with the date and time. It also checks that nothing is written
 * while debug is off.
 */
package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrobex.dvcontasts.utils.LogUtil;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void writeToFileAppendsDatedLinesUntilDebugIsOff() throws Exception {
        File log = new File(UZUtility.getExternaStoragePath() + ".timer/info.log");
        LogUtil.writeToFile("first");
        LogUtil.writeToFile("second");
        LogUtil.setDebug(false);
        try {
            LogUtil.writeToFile("third");
        } finally {
            // Done in finally so debug is back on even if the write throws.
            LogUtil.setDebug(true);
        }
        List<String> lines = Files.readAllLines(log.toPath());
        // Two lines only: "third" was written while debug was off and left no line.
        assertEquals(2, lines.size());
        assertTrue(lines.get(1), lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d:second"));
    }
}
