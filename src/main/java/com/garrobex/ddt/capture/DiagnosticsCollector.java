/*
 * Captures device diagnostics into files, with one nested task class per kind of capture. Each
 * task does its work in run() and reports the absolute path of the file it wrote through
 * setResult. Every task reads the inherited fields schema, args and userDefinedFileName, and makes
 * its output file by passing userDefinedFileName and a generated name to PathResolver.buildPath
 * and FileHelper.createFile. The work is done by running shell commands, by Debug.dumpService, or
 * by calling the diagnosticsd binder service found through ServiceManager. On failure a task logs
 * and returns without a result, except that a rejected ExecTask command sets a null result.
 */
package com.garrobex.ddt.capture;

import android.os.Debug;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.util.Log;

import com.garrobex.ddt.IDiagnosticsDaemon;
import com.garrobex.ddt2.FileHelper;
import com.garrobex.ddt2.PathResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class DiagnosticsCollector {
    private static final boolean ENABLE_DEBUG = true;
    private static final boolean ENABLE_VERBOSE = true;
    private static final boolean ENABLE_TRACE = false;
    /**
     * Fully qualified class name, used as the log tag by every nested task.
     */
    public static String LOG_TAG = DiagnosticsCollector.class.getName();
    public static String COMMAND_DMESG;
    public static String DMESG_PATH;

    /**
     * Returns an empty array for null, for an empty array, or when the first element is empty, and
     * otherwise returns the same array. For example, "".split("\\s+") yields [""], which becomes
     * no arguments at all.
     */
    private static String[] sanitizeArgs(String[] rawargs) {
        if (rawargs == null || rawargs.length == 0) {
            rawargs = new String[0];
        } else {
            if (rawargs[0].isEmpty()) rawargs = new String[0];
        }
        return rawargs;
    }

    /**
     * Records traffic by opening a diagnosticsd session that writes into a new file, waiting the
     * chosen interval, then removing the session.
     */
    public static class TcpdumpTask extends CaptureTask<String> {

        private static final String SERVICE_NAME = "diagnosticsd";
        // minimum tcpdump capture interval in sec
        private static final int MIN_INTERVAL = 10;
        // default tcpdump capture interval in sec
        private static final int DEFAULT_INTERVAL = 30;
        // maximum tcpdump capture interval in sec
        private static final int MAX_INTERVAL = 180;

        public TcpdumpTask(String rawuri) {
            super(rawuri);
        }
        
        @Override
        public void run() {
            Log.d(LOG_TAG, "run task for " + schema);
            // Stays at 30 s when the first segment of args does not parse as a number. For
            // example, args "5/x" parses to 5 and is raised to 10, and "300" is lowered to 180.
            int i = DEFAULT_INTERVAL;
            String path;
            String[] dumpInfo = args.split("/");
            if (dumpInfo.length > 0) {
                try {
                    i = Integer.parseInt(dumpInfo[0].trim(), 10);

                    if (i < MIN_INTERVAL)
                        i = MIN_INTERVAL;
                    else if (i > MAX_INTERVAL)
                        i = MAX_INTERVAL;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "unable to parse interval " + e.getMessage());
                }
            }
            try {
                // The clamped interval becomes part of the name, e.g. tcpdump_30.bin.
                var dumpFile = FileHelper.createFile(PathResolver.buildPath(userDefinedFileName, "tcpdump_" + i + ".bin"));
                IDiagnosticsDaemon diagnosticsd = IDiagnosticsDaemon.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
                if (diagnosticsd == null) {
                    Log.e(LOG_TAG, "diagnosticsd is not available..");
                    return;
                }
                Log.d(LOG_TAG, "diagnosticsd daemon instance created");
                // Starts writing into the file; the returned id is what removeSession needs to
                // stop it.
                int sessionId = diagnosticsd.setOption(1, dumpFile.getAbsolutePath());
                // Blocks this thread for the whole interval, e.g. 30 becomes 30000 ms. An
                // interrupt ends the task through the Throwable handler with no result.
                Thread.sleep(i * 1000);
                diagnosticsd.removeSession(sessionId);
                path = dumpFile.getAbsolutePath();
            } catch (Throwable e) {
                Log.wtf(LOG_TAG, "unable to exec tcpdump task: ", e);
                return;
            }
            setResult(path);
        }

    }

    /**
     * Hands diagnosticsd a ParcelFileDescriptor taken from a PipeCopier that runs on its own
     * thread and was given the target file. The file path is reported once that thread has
     * finished.
     */
    public static class KernelDumpTask extends CaptureTask<String> {

        private static final String SERVICE_NAME = "diagnosticsd";

        public KernelDumpTask(String rawuri) {
            super(rawuri);
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, "run task for " + schema);
            IDiagnosticsDaemon diagnostics;
            try {
                diagnostics = IDiagnosticsDaemon.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
                    if (diagnostics == null) {
                        Log.e(LOG_TAG, "diagnosticsd is not available..");
                        return;
                    }
            } catch (Throwable e) {
                Log.wtf(LOG_TAG, "Error reading data: ", e);
                return;
            }

            String finalDir;
            try {
                // The millisecond timestamp keeps the names of successive dumps distinct.
                String ts = Long.toString(System.currentTimeMillis());
                var kerneldumpFile = FileHelper.createFile(PathResolver.buildPath(userDefinedFileName, "kerneldump_" + ts + ".txt"));
                // use input pipe
                PipeCopier pc = new PipeCopier(kerneldumpFile);
                // The copier thread is started before its descriptor is handed to the daemon.
                Thread th = new Thread(pc);
                th.start();
                ParcelFileDescriptor pfd = pc.getParcelFileDescriptor();
                // run diagnosticsd
                int result = diagnostics.submitDescriptor(pfd);
                // On -1 the descriptor is closed and the task returns without joining the copier
                // thread or setting a result.
                if (-1 == result) {
                    Log.e(LOG_TAG, "Error getting kernel dump logs");
                    pfd.close();
                    return;
                }
                // This side's copy of the descriptor is closed first. The join then makes sure the
                // path is reported only after the copier thread has ended.
                pfd.close();
                th.join();
                finalDir = kerneldumpFile.getAbsolutePath();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error during kernel dump task: ", e);
                return;
            }
            setResult(finalDir);
        }

    }

    /**
     * Runs one command from a fixed list and saves its standard output. For the pseudo-command
     * bugreport_file_ls it instead writes a recursive listing of ALLOWED_DIRS.
     */
    public static class ExecTask extends CaptureTask<String> {

        private static final String[] ALLOWED_DIRS = {"/system/bin","/system/xbin"};

        private static final String[] ALLOWED_COMMANDS = {"dmesg",
                "df",
                "/system/bin/dmesg",
                "/system/bin/ps",
                "/system/bin/cat",
                "/system/bin/top",
                "bugreport_file_ls"
        };

        public ExecTask(String rawuri) {
            super(rawuri);
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, "run task for " + schema);
            String command = args;
            try {
                // The match is on the whole string, so "dmesg" passes but "dmesg -c" or
                // "/system/bin/ps -A" do not, and no extra arguments reach exec.
                if (!Arrays.asList(ALLOWED_COMMANDS).contains(command)) {
                    Log.e(LOG_TAG,"Command exec://" + args + " disallowed");
                    setResult(null);
                    return;
                }
                // For example, "/system/bin/ps" becomes "_system_bin_ps" before toFileName.
                String uniquename = PathResolver.toFileName(command.replace('/', '_'));
                var execFile = FileHelper.createFile(PathResolver.buildPath(userDefinedFileName, "exec_" +  uniquename + ".txt"));
                if ( command.equals( "bugreport_file_ls") ) {
                    var folder = new File ("/");
                    writeListing(new FileOutputStream(execFile), folder, ALLOWED_DIRS );
                } else {
                    // Runtime.exec(String) splits the command on whitespace. Only stdout is copied
                    // to the file, and destroy runs after the copy returns.
                    Process process = Runtime.getRuntime().exec(command);
                    boolean rc = FileUtils.copyToFile(process.getInputStream(), execFile);
                    if (!rc)
                        Log.e(LOG_TAG, "copy failed!");
                    process.destroy();
                }
                setResult(execFile.getAbsolutePath());
            }
            catch(Exception e) {
                // An exception here leaves the task without any result.
                Log.e(LOG_TAG, "unable to perform exec " + command, e.fillInStackTrace());
            }
        }

        /**
         * Runs ls -laR on each entry of files, with / as the working directory, and appends each
         * listing's stdout in order to output through one buffer. Null or empty entries are
         * skipped. A null array logs and returns without closing output; otherwise output is
         * closed in the finally block on every path.
         */
        private static void writeListing(OutputStream output, File private_folder, String[] files) {
            if (files == null){
                Log.e(LOG_TAG, "lsFiles: null file list");
                return;
            }
            try (final var os = new BufferedOutputStream(output)) {
                for ( final var file : files) {
                    if (file == null || file.isEmpty() ) {
                        Log.d(LOG_TAG, "lsFiles: Invalid file skipped");
                        continue;
                    }
                    var process = new ProcessBuilder()
                                      .command("ls", "-laR", file)
                                      .redirectErrorStream(false)
                                      .directory(private_folder)
                                      .start();
                    int ival = -1;
                    // The listing is copied in chunks of up to 4094 bytes until read returns -1.
                    byte[] boff = new byte[4094] ;
                    var infile = new BufferedInputStream(process.getInputStream());
                    while ((ival = infile.read(boff)) > -1) {
                        os.write(boff, 0, ival);
                    }
                    infile.close();
                    os.flush();
                    // Waits only after stdout has been drained. stderr is not merged and not read,
                    // so error text never reaches the file.
                    process.waitFor();
                    process.destroy();
                }
                os.flush();
            } catch (Exception e) {
                Log.e(LOG_TAG, "lsFiles(): failed to capture ", e);
            } finally {
                try {
                    output.close();
                } catch (Exception ec) {
                    Log.d(LOG_TAG, "lsFiles(): can't close output stream", ec);
                }
            }
        }
    }

    /**
     * Dumps logcat buffers with optional filter specs and saves the output under a name built from
     * the buffer and the filters.
     */
    public static class LogcatTask extends CaptureTask<String> {

        public LogcatTask(String rawuri) {
            super(rawuri);
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, "run task for " + schema);
            StringBuilder cmdparams = new StringBuilder();
            String filterSpecs = "";
            String mode = "default_buffers";
            // A limit of 2 keeps any further slashes inside the filters. For example,
            // "main/ActivityManager:I *:S" gives mode "main" and the filters "ActivityManager:I
            // *:S", which run as logcat -d -b main ActivityManager:I *:S.
            var data = args.split("/", 2);
            if (data.length == 2)
                filterSpecs = data[1].trim();

            mode = data[0].trim();
            // "*" is passed to -b as "all" and also names the file logcat_all.
            if ("*".equals(mode))
                mode = "all";

            // An empty mode leaves out -b and names the file logcat_default_buffers.
            if (!mode.isEmpty()) {
                cmdparams.append("-b ").append(mode);
            } else {
                mode = "default_buffers";
            }
            if (!filterSpecs.isEmpty()) {
                cmdparams.append(" ").append(filterSpecs);
            }
            Log.d(LOG_TAG, "logcat params: " + cmdparams.toString());
            // dump logcat buffers
            try {
                // -d makes logcat dump and exit, so the copy below reaches the end of the stream.
                Process process = Runtime.getRuntime().exec("logcat -d " + cmdparams.toString());
                StringBuilder sb = new StringBuilder("logcat_").append(mode);
                if(!filterSpecs.isEmpty()) {
                    sb.append("_");
                    sb.append(PathResolver.toFileName(filterSpecs));
                }
                sb.append(".txt");
                var logFile = FileHelper.createFile(PathResolver.buildPath(userDefinedFileName, sb.toString()));
                boolean rc = FileUtils.copyToFile(process.getInputStream(), logFile);
                if (!rc)
                    Log.e(LOG_TAG, "copy failed!");
                process.destroy();
                setResult(logFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e(LOG_TAG, "unable to exec logcat! " + e.getMessage());
            }
        }
    }


    /**
     * Writes a system service's dump straight into a file descriptor through Debug.dumpService.
     */
    public static class DumpsysTask extends CaptureTask<String> {
        public DumpsysTask(String rawuri) {
            super(rawuri);
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, "run task for " + schema);
            FileOutputStream fos = null;
            try {
                String serviceArgs = "";
                // The text before the first slash is the service and the rest are its arguments.
                // For example, "activity/-a top" gives service "activity" and arguments ["-a",
                // "top"]. With no slash, as in "meminfo", the whole string is the service and the
                // arguments are empty.
                int begindata = args.indexOf('/');
                if (begindata != -1) {
                    serviceArgs = args.substring(begindata + 1);
                } else {
                    begindata = args.length();
                }
                String serviceName = args.substring(0, begindata);
                Log.d(LOG_TAG, "Service name: " + serviceName);
                String uniquename = PathResolver.toFileName(serviceArgs.replace('/', '_'));

                var dumpsysFile = FileHelper.createFile(PathResolver.buildPath(userDefinedFileName, "dumpsys_" + serviceName + "_" + uniquename + ".txt"));
                fos = new FileOutputStream(dumpsysFile);
                final FileDescriptor outfd = fos.getFD();

                // sanitizeArgs turns the [""] that an empty serviceArgs splits into into no
                // arguments. A false return is only logged, and the file is still reported.
                boolean result = Debug.dumpService(serviceName, outfd, DiagnosticsCollector.sanitizeArgs(serviceArgs.split("\\s+")));
                if (!result) {
                    Log.e(LOG_TAG, "error while performing dumpsys " + serviceName);
                }
                // Forces the written data to storage before the stream is closed and the path is
                // reported.
                outfd.sync();
                fos.flush();
                fos.close();
                setResult(dumpsysFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e(LOG_TAG, "Unable to perform dumpsys: ", e);
                // On failure the stream is closed quietly and no result is set.
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (Exception ec) {
                    }
                }
            }
        }
    }

    static {
        // Runs once when the class is initialized. It fills the dmesg constants and builds one
        // instance of each capture type from DumpUris.getURI with fixed indexes. The instances are
        // kept only in locals, so any lasting effect comes from their constructors.
        COMMAND_DMESG = "dmesg";
        DMESG_PATH = "/system/bin/dmesg";
        DumpsysTask dumps = new DumpsysTask(DumpUris.getURI(3));
        LogcatTask logcat = new LogcatTask(DumpUris.getURI(2));
        RamdumpChunker ramchunk = new RamdumpChunker(DumpUris.getURI(5));
        TcpdumpTask tcptask = new TcpdumpTask(DumpUris.getURI(13));
        com.garrobex.ddt.capture.DiagnosticsCollector.ExecTask execTask = new com.garrobex.ddt.capture.DiagnosticsCollector.ExecTask(DumpUris.getURI(11));
        KernelDumpTask kernel = new KernelDumpTask(DumpUris.getURI(14));
        DropBoxCapture dropbox = new DropBoxCapture(DumpUris.getURI(4));
        PackageActionCapture pa = new PackageActionCapture(
                DumpUris.getURI(12));

    }

}
