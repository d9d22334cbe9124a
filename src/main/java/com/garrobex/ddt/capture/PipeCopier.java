/*
 * Moves bytes from an Android pipe into a file: the constructor opens the output file and creates
 * the pipe, the caller passes the write end from getParcelFileDescriptor to a producer, and run,
 * on its own thread, copies until end of stream. run always ends by closing the file and both pipe
 * ends, so each instance serves one transfer and getParcelFileDescriptor returns null afterwards.
 */
package com.garrobex.ddt.capture;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * Creates a pipe and, when run in a separate thread,
 * copies everything read from the read end of the pipe
 * into the given output file.
 */
class PipeCopier implements Runnable
{
    private static final boolean ENABLE_DEBUG = true;
    private static final boolean ENABLE_VERBOSE = true;
    private static final boolean ENABLE_TRACE = false;

    private static final String  LOG_TAG = PipeCopier.class.getName();

    private ParcelFileDescriptor[] pipeFds = null;
    private FileOutputStream       outputStream = null;

    PipeCopier(File outputFile) throws IOException
    {
        outputStream = new FileOutputStream(outputFile);
        pipeFds = ParcelFileDescriptor.createPipe();
    }

    public ParcelFileDescriptor getParcelFileDescriptor()
    {
        // Index 1 of the pair from createPipe is the write end; index 0, read in run, is the read
        // end.
        return pipeFds != null ? pipeFds[1] : null;
    }

    @Override
    public void run()
    {
        long totalBytes = 0;

        try
        {
            ParcelFileDescriptor.AutoCloseInputStream inputStream
                    = new ParcelFileDescriptor.AutoCloseInputStream(pipeFds[0]);
            byte[] data = new byte[2048];
            int len = 0;
            while ( (len = inputStream.read(data)) != -1 )
            {
                if ( outputStream != null )
                {
                    outputStream.write(data, 0, len);
                }
                // Bytes are counted even when no output stream is open, so the logged total is
                // what the pipe delivered.
                totalBytes += len;
            }
 
            inputStream.close();
            Log.d(LOG_TAG, "Total bytes received: " + totalBytes);
        }
        catch (IOException e)
        {
            Log.e(LOG_TAG,"IOException: " + e );
        }
        finally
        {
            // Runs after success or IOException alike, so the file is flushed and closed and both
            // pipe descriptors are released in either case.
            destroy();
        }
    }

    private void destroy()
    {
        if (outputStream != null)
        {
            try
            {
                outputStream.flush();
                outputStream.close();
            }
            catch (IOException e)
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            // Nulling the fields makes a second destroy call do nothing.
            outputStream = null;
        }

        if (pipeFds != null)
        {
            try
            {
                pipeFds[0].close();
            }
            catch (IOException e)
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            try
            {
                pipeFds[1].close();
            }
            catch (IOException e)
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            pipeFds[0] = null;
            pipeFds[1] = null;
            pipeFds = null;
        }
    }
}
