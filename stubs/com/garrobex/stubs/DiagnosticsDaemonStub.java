/*
 * Stands in for the device's "diagnosticsd" daemon (IDiagnosticsDaemon). A network capture
 * session (option 1) writes an empty pcap capture file; submitDescriptor writes the kernel log it
 * can read on this host (/proc/version) into the descriptor.
 */
package com.garrobex.stubs;

import android.os.ParcelFileDescriptor;

import com.garrobex.ddt.IDiagnosticsDaemon;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class DiagnosticsDaemonStub extends IDiagnosticsDaemon.Stub {

    private static final int OPTION_TCPDUMP = 1;

    private final Map<Integer, String> sessions = new HashMap<>();
    private int nextSession = 1;

    void reset() {
        sessions.clear();
    }

    @Override
    public synchronized int setOption(int option, String path) {
        if (option != OPTION_TCPDUMP) {
            return -1;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // pcap global header: magic, version 2.4, zone 0, sigfigs 0, snaplen 65535, Ethernet
            out.write(new byte[] {(byte) 0xd4, (byte) 0xc3, (byte) 0xb2, (byte) 0xa1, 2, 0, 4, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, 0, 0, 1, 0, 0, 0});
        } catch (IOException e) {
            return -1;
        }
        sessions.put(nextSession, path);
        return nextSession++;
    }

    @Override
    public synchronized void removeSession(int sessionId) {
        sessions.remove(sessionId);
    }

    @Override
    public int submitDescriptor(ParcelFileDescriptor pfd) {
        if (pfd == null) {
            return -1;
        }
        // a remote daemon holds its own copy of the descriptor and closes that
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pfd.dup())) {
            out.write(Files.readAllBytes(Paths.get("/proc/version")));
            out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
