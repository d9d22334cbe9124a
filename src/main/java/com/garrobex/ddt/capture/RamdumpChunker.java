/*
 * Splits the ramdump file named by the task argument into numbered chunk files of at most 100 MiB,
 * inside a new directory named after the parent id given as extra info, and adds an MD5 checksum
 * file beside them. The task result is the list of chunk paths followed by the checksum path; a
 * file no larger than one chunk is returned as its own single path, and any exception sets the
 * result to null. The input is read once through a digest stream, so the checksum is computed
 * while the chunks are written. reset clears the names and path list that run fills.
 */
package com.garrobex.ddt.capture;

import android.os.FileUtils;
import android.util.Log;

import com.garrobex.ddt2.PathResolver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class RamdumpChunker extends CaptureTask<ArrayList<String>>
{
    private static final boolean ENABLE_DEBUG               = true;
    private static final boolean ENABLE_VERBOSE              = true;
    private static final boolean ENABLE_TRACE               = false;
    private static final String  RAMDUMP_DIR              = "/data/data/com.garrobex.ddt/ss/storage/ramdump/";
    private static final String  DEFAULT_BASE_NAME        = "sys_fullramdump";
    private static final String  DEFAULT_EXTENSION        = "tar";
    private static final String  CHECKSUM_NAME            = "checksum";
    /**
     * 100 MiB, 104,857,600 bytes; the int product fits without overflow before widening to long.
     */
    private static final long    CHUNK_SIZE               = 100 * 1024 * 1024;
    /**
     * Caps a split at 50 chunks, so the largest accepted ramdump is 5,242,880,000 bytes.
     */
    private static final long    MAX_CHUNKS               = 50;
    private static final int     BUFFER_SIZE              = 8192;
    private static final String  LOG_TAG                  = RamdumpChunker.class.getName();
    private String               baseName                 = DEFAULT_BASE_NAME;
    private String               extension                = DEFAULT_EXTENSION;

    /**
     * Filled by createChunkFile and then by run with the checksum path; handed out as the result.
     */
    private ArrayList<String>    chunkPaths               = new ArrayList<>();

    public RamdumpChunker(String uri) { super(uri); }

    /**
     * The task is a singleton, so the names and paths of the previous run are dropped too.
     */
    @Override
    protected void reset()
    {
        super.reset();
        baseName = DEFAULT_BASE_NAME;
        extension = DEFAULT_EXTENSION;
        chunkPaths = new ArrayList<>();
    }

    @Override
    public void run()
    {
        Log.d(LOG_TAG,"run task for " + schema);

        InputStream fiStream = null;
        OutputStream dosChunk = null;
        try
        {
            if (args == null)
            {
                throw new InvalidParameterException("Invalid ramdump file argument");
            }
            File ramdumpFile = new File(args);
            if (!ramdumpFile.exists() || !ramdumpFile.isFile())
            {
                throw new IOException("Ramdump " + (ramdumpFile.exists()? "is not a file" : "does not exist")
                        + ": " + ramdumpFile.getAbsolutePath());
            }
            // instanceof is false for null, so missing extra info fails here too.
            if (!(extraInfo instanceof String))
            {
                throw new InvalidParameterException("Invalid parentGeid");
            }
            String parentGeid = (String) extraInfo;
            if (parentGeid.isEmpty())
            {
                throw new InvalidParameterException("Empty parentGeid");
            }

            /* file name check */
            String newFileName = PathResolver.resolveFileName(userDefinedFileName, ramdumpFile.getName());
            // E.g. "dump.tar.gz" gives base "dump.tar" and extension "gz"; ".tar" (dot first) and
            // "dump." (dot last) are rejected, and the default names stay in use.
            int dotPeriod = newFileName.lastIndexOf('.');
            if (dotPeriod > 0 && newFileName.length() > 2 &&
                    dotPeriod < newFileName.length() -1)
            {
                baseName = newFileName.substring(0, dotPeriod);
                extension = newFileName.substring(dotPeriod + 1);
            }
            else
            {
                Log.e(LOG_TAG, "Invalid file name: " + newFileName);
            }

            /* determine number of output files required */
            long fileSize = ramdumpFile.length();
            // A file of exactly CHUNK_SIZE bytes or less is passed back as its own path: no
            // directory, no chunks, no checksum.
            if (fileSize <= CHUNK_SIZE)
            {
                Log.w(LOG_TAG, "Ramdump size: " + fileSize + " but chunk requested: " + CHUNK_SIZE);
                chunkPaths.add(ramdumpFile.getAbsolutePath());
                setResult(chunkPaths);
                return;
            }
            // E.g. 250 MiB needs 3 chunks: 100 MiB, 100 MiB and 50 MiB.
            int totalChunks = chunkCount(fileSize, CHUNK_SIZE);
            if (totalChunks > MAX_CHUNKS)
            {
                throw new IOException("Too many chunks requested: " + totalChunks + " Max: " + MAX_CHUNKS);
            }

            /* Make a directory for the ramdump and give the shell group access */
            File chunkDir = new File(PathResolver.resolve(null, RAMDUMP_DIR) + parentGeid);
            // mkdir returns false if the directory exists or its parent is missing, so each parent
            // id can be chunked only once.
            if (!chunkDir.mkdir())
            {
                throw new IOException("Ramdump dir already exists?: " + chunkDir.getAbsolutePath());
            }
            // A failure to set group access only logs; chunking still goes ahead.
            int result = setShellGroupPermissions(chunkDir, 0750, "shell"); //permissions: rwxr-x---
            if (result != 0)
            {
                Log.e(LOG_TAG, "Ramdump dir could not be made to have shell group access: "
                        + chunkDir.getAbsolutePath());
            }

            MessageDigest md = null;
            try
            {
               md = MessageDigest.getInstance("MD5");
            }
            catch (NoSuchAlgorithmException e)
            {
                Log.e(LOG_TAG, e.toString());
            }
            // Chunk numbers start at 0, so three chunks are named base-0of3, base-1of3 and
            // base-2of3.
            int chunkCount = 0;

            //wrap to compute the checksum while reading
            fiStream = wrapWithDigest(new FileInputStream(ramdumpFile), md);
            byte[] buffer = new byte[BUFFER_SIZE];
            // Counts the bytes already in the current chunk, not in the whole file.
            long totalRead = 0;
            int readSize = 0;
            while (true)
            {
                readSize = fiStream.read(buffer);
                if (readSize < 0)
                {
                    break;
                }
                // A chunk file is opened only when there is data for it, so an exact multiple of
                // CHUNK_SIZE leaves no empty last chunk.
                if (dosChunk == null)
                {
                    dosChunk = new FileOutputStream(createChunkFile(chunkCount++, totalChunks, chunkDir));
                }
                // E.g. with 104,853,504 bytes in the chunk and 8,192 read, remainder is 4,096:
                // that much completes the chunk, the other 4,096 start the next one, and totalRead
                // becomes 4,096. Because BUFFER_SIZE is far below CHUNK_SIZE, the overflow always
                // fits in one new chunk.
                if ((readSize + totalRead) >= CHUNK_SIZE) /*write what we can */
                {
                    long remainder = CHUNK_SIZE - totalRead;
                    dosChunk.write(buffer, 0, (int)remainder);
                    totalRead = readSize - remainder;
                    flushAndClose(dosChunk);
                    dosChunk = null;
                    // When the read ended exactly on the boundary nothing is left over, and the
                    // next read opens the next chunk.
                    if (totalRead != 0)
                    {
                        dosChunk = new FileOutputStream(createChunkFile(chunkCount++, totalChunks, chunkDir));
                        dosChunk.write(buffer, (int)remainder, (int)totalRead);
                    }
                }
                else /* write to current chunk file */
                {
                    dosChunk.write(buffer, 0, readSize);
                    totalRead = totalRead + readSize;
                }
            }
            // The digest has seen every byte read, so the checksum covers the whole ramdump; its
            // path follows all chunk paths in the list.
            chunkPaths.add(writeChecksumFile(chunkDir, md.digest()));

            Log.d(LOG_TAG, "Ramdump chunking complete - total chunks: " + chunkCount);
            setResult(chunkPaths);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Ramdump task failed: ", e);
            // On failure the result is null; chunk files and the directory made so far are left on
            // disk.
            setResult(null);
        }
        finally
        {
            if (fiStream != null)
            {
                try
                {
                    fiStream.close();
                }
                catch (IOException e)
                {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
            // Unless the file ended exactly on a chunk boundary, the last chunk is still open
            // after the loop and is closed here, on success as well as failure.
            if (dosChunk != null)
            {
                try
                {
                    dosChunk.close();
                }
                catch (IOException e)
                {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Reading through the returned stream feeds each byte to md; if wrapping fails, the source
     * stream is closed and null is returned.
     */
    private static synchronized InputStream wrapWithDigest(FileInputStream stream, MessageDigest md)
    {
        DigestInputStream dis = null;
        try
        {
            dis = new DigestInputStream(stream, md); // wrap input stream
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, e.toString());
            try
            {
                stream.close();
            }
            catch (IOException ioe)
            {
                Log.e(LOG_TAG, ioe.toString());
            }
        }
        return dis;
    }

    /**
     * Writes the raw digest bytes, not a hex string, to a file named checksum and returns its
     * absolute path, or null for an empty or missing digest.
     */
    private static String writeChecksumFile(File dir, byte[] checksum) throws IOException
    {
        if (checksum == null || checksum.length == 0)
        {
            return null;
        }
        if (!dir.exists() || !dir.isDirectory())
        {
            throw new IOException("getChecksumFile: Invalid directory: " + dir.getAbsolutePath());
        }
        File sumFile = new File(dir.getAbsolutePath() + File.separatorChar + CHECKSUM_NAME);
        BufferedOutputStream bosSumFile = null;

        try
        {
            if (!sumFile.exists() && !sumFile.createNewFile())
            {
                throw new IOException("Checksum file already exists: " + sumFile.getAbsolutePath());
            }
            // Mode 0640 gives the owner read-write and the shell group read; a failure is only
            // logged.
            int result = setShellGroupPermissions(sumFile, 0640, "shell"); //permissions: rw-r-----
            if (result != 0)
            {
                Log.e(LOG_TAG, "Ramdump checksum file could not be made to have shell group access");
            }
            bosSumFile = new BufferedOutputStream(new FileOutputStream(sumFile));
            bosSumFile.write(checksum);
            Log.d(LOG_TAG, "Checksum file created: " + sumFile.getAbsolutePath());
        }
        finally
        {
            if (bosSumFile != null)
            {
                try
                {
                    bosSumFile.flush();
                    bosSumFile.close();
                }
                catch (IOException e)
                {
                    Log.e(LOG_TAG, e.toString());
                }
            }
        }
        return sumFile.getAbsolutePath();
    }

    /**
     * Builds dir/baseName-<num>of<total>.extension, e.g. sys_fullramdump-1of3.tar, creates it if
     * absent, sets shell group access, and records its path in chunkPaths, which is how run's
     * result lists every chunk in creation order.
     */
    private synchronized String createChunkFile(int num, int total, File dir) throws IOException
    {
        if (num > MAX_CHUNKS)
        {
            throw new IOException("Max number of file chunks reached: " + MAX_CHUNKS);
        }
        if (!dir.exists() || !dir.isDirectory())
        {
            throw new IOException("createNewFile: Invalid directory: " + dir.getAbsolutePath());
        }

        StringBuilder fileName = new StringBuilder(dir.getAbsolutePath());
        fileName.append(File.separatorChar)
                .append(baseName)
                .append("-").append (String.valueOf(num)).append("of").append(String.valueOf(total))
                .append(".").append(extension);
        File chunkFile = new File(fileName.toString());
        if (!chunkFile.exists() && !chunkFile.createNewFile())
        {
            throw new IOException("Chunk file already exists: " + chunkFile.getAbsolutePath());
        }
        int result = setShellGroupPermissions(chunkFile, 0640, "shell");
        if (result != 0)
        {
            Log.e(LOG_TAG, "Ramdump new chunk file could not be made to have shell group access: "
                    + chunkFile.getAbsolutePath());
        }
        chunkPaths.add(chunkFile.getAbsolutePath());
        Log.d(LOG_TAG, "New ramdump chunk created: " + chunkFile.getAbsolutePath());
        return chunkFile.getAbsolutePath();
    }

    /**
     * Rounds fileSize up to a multiple of chunkSize and divides, giving the ceiling: 262,144,000 %
     * 104,857,600 = 52,428,800, so 52,428,800 is added, and 314,572,800 / 104,857,600 = 3. The
     * loop returns by its second pass; chunkSize must not be zero.
     */
    private static int chunkCount(long fileSize, long chunkSize)
    {
        while (true)
        {
            long result = fileSize % chunkSize;
            if (result == 0)
            {
                return (int)(fileSize / chunkSize);
            }
            fileSize += (chunkSize - result);
        }
    }

    /**
     * Errors on flush or close are logged, not thrown, so chunking goes on with the next chunk.
     */
    private static synchronized void flushAndClose(OutputStream stream)
    {
        if (stream != null)
        {
            try
            {
                stream.flush();
                stream.close();
            }
            catch (IOException e)
            {
                Log.e(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Returns -1 for a missing file or an empty group name, else the result of
     * FileUtils.setPermissions with uid -1 and the named group's gid; callers treat any non-zero
     * value as failure and only log it.
     */
    private static int setShellGroupPermissions(File file, int mode, String groupName)
    {
        if (!file.exists() || groupName.isEmpty())
        {
            Log.e(LOG_TAG, "Invalid file or uid");
            return -1;
        }
        int gid = android.os.Process.getGidForName(groupName);
        return  FileUtils.setPermissions(file, mode, -1, gid);
    }
}
