package com.garrobex.ddt;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * The streamer provides possibility to send actual RAW memory from Input Stream
 * via PipeOutputStream to Output Stream which initialized via parcelFileDiscriptor
 * descriptor
 */
public class RawDataStreamer implements Runnable {

    /**
     * Whether to perform logging at all
     */
    private static final boolean ENABLE_LOGGING = true;

    /**
     * Force enable all debug logs for this class
     */
    private static final boolean ENABLE_DEBUG_LOGS = true;

    /**
     * Force enable all trace logs for this class
     */
    private static final boolean ENABLE_TRACE_LOGS = false;

    /**
     * TAG which associated with current class.
     */
    private static final String LOG_TAG = RawDataStreamer.class.getName();

    ParcelFileDescriptor[] pipeFds = null;
    PipedOutputStream pipeWriter = new PipedOutputStream();
    /**
     * The reader is connected to pipeWriter here, so all bytes copied in run() come out of
     * getInputStream() in the same order.
     */
    PipedInputStream pipeReader = new PipedInputStream(pipeWriter);

    long bytesSent = 0;

    /**
     * Constructor
     * Create new pipe
     * @throws IOException in case of any error with pipe creation.
     */
    public RawDataStreamer() throws IOException {
        // pipeFds[0] is the read end and pipeFds[1] the write end. run() reads from [0], and the
        // client writes to [1].
        pipeFds = ParcelFileDescriptor.createPipe();
    }

    /**
     * Get PipedInputStream. It used by diagnostics service to get RAW data.
     * @return PipedInputStream
     */
    public InputStream getInputStream() {
        return pipeReader;
    }

    /**
     * Get pipe descriptor. It used by Client to get RAW data.
     * ParcelFileDescriptor just opened file descriptor.
     * @return Parcel File Descriptor
     */
    public ParcelFileDescriptor getParcelFileDescriptor() {
        //point [1] is used to write data to this socket
        return pipeFds != null ? pipeFds[1] : null;
    }

    /**
     * This thread function receive data from pipe outputstream and copy to the input stream.
     * Send been finished if consumer has closed the stream.
     * Finally class destroy automatically all utilized pipes.
     */
    @Override
    public void run() {
        try {
            //point [0] shall be used to read data from this socket
            try(ParcelFileDescriptor.AutoCloseInputStream clientWrapper =
                        new ParcelFileDescriptor.AutoCloseInputStream(pipeFds[0])) {
                // The buffer is 2048 bytes, so a 5000-byte stream takes three reads of 2048, 2048
                // and 904 bytes.
                byte[] buffer = new byte[2048];
                int bytesRead;
                // read returns -1 only after every holder of the write end has closed it. Until
                // then this loop blocks.
                while ((bytesRead = clientWrapper.read(buffer)) != -1) {
                    // Writing to a PipedOutputStream blocks while the pipe buffer is full. If
                    // nobody reads getInputStream(), this thread stalls here.
                    pipeWriter.write(buffer, 0, bytesRead);
                    bytesSent += bytesRead;
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can not wrap client RAW data via Output stream", e);
            }
        } finally {
            // Cleanup runs after normal end of stream, after an IOException, and after any
            // unchecked exception.
            destroy();
        }
    }

    /**
     * Destroy utilized pipes
     */
    private void destroy() {
        if(ENABLE_DEBUG_LOGS) Log.d(LOG_TAG,"destroy() invoked...");

        // Both fields are set to null afterwards, so a second call does nothing.
        if (pipeWriter != null) {
            try {
                // Closing pipeWriter makes the reader of getInputStream() see end of stream once
                // it has drained the remaining bytes.
                pipeWriter.flush();
                pipeWriter.close();
                if(ENABLE_DEBUG_LOGS) Log.d(LOG_TAG, "totalBytesSend: " + bytesSent);
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
            pipeWriter = null;
        }

        if (pipeFds != null){
            try {
                // Each end is closed in its own try, so a failure on [0] still lets [1] be closed.
                pipeFds[0].close();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
            try {
                pipeFds[1].close();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            pipeFds[0] = null;
            pipeFds[1] = null;
            pipeFds = null;
        }

        System.gc();

    }
}
