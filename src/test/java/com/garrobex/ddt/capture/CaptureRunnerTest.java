package com.garrobex.ddt.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrobex.ddt.config.DdtConstants;
import com.garrobex.ddt2.PathResolver;
import com.garrobex.stubs.DdtStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CaptureRunnerTest {
    private CaptureRunner runner;

    @Before
    public void setUp() {
        // Stubs are reinstalled and a new runner is made before each test, so no state carries
        // over between tests.
        DdtStubs.install(RuntimeEnvironment.getApplication());
        runner = new CaptureRunner();
    }

    /**
     * Reads a whole captured file into a string with the platform's default charset; the path
     * arrives as an Object from the result lists.
     */
    private static String read(Object path) throws Exception {
        return new String(Files.readAllBytes(new File((String) path).toPath()));
    }

    @Test
    public void execCapturesAnAllowedCommandOnly() throws Exception {
        // The array uses single quotes and mixes a bare URI with an object mapping an output name
        // to a URI; only the df entry yields a file.
        HashMap<String, ArrayList<Object>> results = runner.runJsonTasks("['exec://df', {'listing.txt':'exec://ls /'}]", null);
        ArrayList<Object> files = results.get(CaptureRunner.NONRAMDUMP_KEY);
        assertEquals(1, files.size());
        assertEquals(PathResolver.buildPath(null, "exec_df.txt"), files.get(0));
        assertFalse(read(files.get(0)).isEmpty());
        // The listing command is not allowed, so its named output file is never created.
        assertFalse(new File(PathResolver.buildPath(null, "listing.txt")).exists());
        // Only the listed command line itself runs, not an allowed binary with other arguments.
        assertNull(runner.runCapture("exec://df -h", null, null).getResult());
    }

    @Test
    public void dumpsysAndDropboxRunAgainstTheDevicesServices() throws Exception {
        HashMap<String, ArrayList<Object>> results =
                runner.runJsonTasks("['dumpsys://power', 'dropbox://system_app_crash/1']", null);
        ArrayList<Object> files = results.get(CaptureRunner.NONRAMDUMP_KEY);
        assertEquals(2, files.size());
        // Dumpsys output is named after the service; the dropbox file name holds the tag followed
        // by a further suffix.
        assertTrue(((String) files.get(0)).endsWith("dumpsys_power_.txt"));
        assertTrue(new File((String) files.get(0)).isFile());
        assertTrue(((String) files.get(1)).contains("logsets_dropbox_system_app_crash_"));
        assertTrue(new File((String) files.get(1)).isFile());
        // A start that is no time ends that capture alone, without a path.
        Object result = runner.runCapture("dropbox://system_app_crash/today", null, null).getResult();
        assertFalse(((String) result).contains("logsets_dropbox"));
    }

    @Test
    public void bugreportIsCopiedUnlessItsPathLeavesTheFolder() throws Exception {
        Files.write(new File(DdtStubs.bugReports().dir(), "bug.txt").toPath(), "report".getBytes());
        String uri = "content://com.garrobex.ddt.bugreporter/";
        // The copy lands under the bug reports folder, keeping the path that follows the reports
        // segment.
        Object copied = runner.runCapture(uri + "reports/2026/bug.txt", null, null).getResult();
        assertEquals(PathResolver.resolve(null, DdtConstants.BUGREPORTS_DIR) + "/2026/bug.txt", copied);
        assertEquals("report", read(copied));

        // A path that climbs out with .. gives a null result, and no bug.txt shows up in storage.
        assertNull(runner.runCapture(uri + "reports/../bug.txt", null, null).getResult());
        assertFalse(new File(PathResolver.resolve(null, DdtConstants.STORAGE_PATH), "bug.txt").exists());
    }

    @Test
    public void ramdumpRunsReturnOnlyTheirOwnFiles() throws Exception {
        File first = File.createTempFile("first", ".tar");
        File second = File.createTempFile("second", ".tar");
        // The first ramdump run exists only so the second can prove that its result list leaves
        // out this earlier file.
        runner.runCapture("ramdump://" + first.getAbsolutePath(), null, "geid");
        HashMap<String, ArrayList<Object>> results = runner.captureByUriCode(CaptureTypes.CODE_5, second.getAbsolutePath(), "geid");
        ArrayList<Object> files = results.get(CaptureRunner.RAMDUMP_KEY);
        assertEquals(1, files.size());
        assertEquals(second.getAbsolutePath(), files.get(0));
    }
}
