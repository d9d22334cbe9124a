/*
 * Writes text taken from the task argument into a new .txt file under the storage directory and
 * sets that file's absolute path as the task result. The argument is split at its first "/": the
 * part before names the file, and the rest is written verbatim. A missing name or missing text
 * only logs a usage error and leaves the result unset.
 */
package com.garrobex.ddt.capture;

import android.util.Log;

import com.garrobex.ddt2.PathResolver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileWriteTask extends CaptureTask<String>
{
    private static final boolean ENABLE_DEBUG          = true;
    private static final boolean ENABLE_VERBOSE         = true;
    private static final boolean ENABLE_TRACE          = false;
    private static final String   LOG_TAG             = FileWriteTask.class.getName();

    public FileWriteTask(String uri) { super(uri); }

    @Override
    public void run()
    {
        // A limit of 2 keeps any later "/" inside the content; with no "/" there is no content
        // and the usage error is logged.
        String[] word = args.split("/", 2);
        // Only the text before the first dot is kept, so "notes.txt/hi" names the file "notes".
        String fileName = word[0].split("\\.")[0];
        String fileContent = word.length > 1 ? word[1] : null;

        if(fileName!=null && !fileName.isEmpty() && fileContent!=null && !fileContent.isEmpty())
        {
            try
            {
                Date date = new Date();
                // For name "notes" the file becomes
                // "notes-<day>-<month>-<year>-<hour>-<minute>-<second>.txt"; hh is the 12-hour
                // clock with no AM/PM field.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss");
                StringBuilder fileBuilder= new StringBuilder(fileName);
                fileBuilder.append("-")
                        .append(dateFormat.format(date))
                        .append(".txt");
                fileName = fileBuilder.toString();
            }
            catch (Exception e)
            {
                // If formatting fails, the bare name without ".txt" is used.
                Log.e(LOG_TAG,"Error in date format: ", e);
            }

            File file;
            BufferedWriter fileout = null;

            try
            {
                file = new File(PathResolver.resolve(null, "/data/data/com.garrobex.ddt/ss/storage") + File.separator + fileName);
                // FileWriter replaces any existing file of the same name.
                FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                fileout = new BufferedWriter(fileWriter);
                fileout.write(fileContent);
                // The result is set before close, so a failing close is only logged and the path
                // stays as the result.
                setResult(file.getAbsolutePath());
            }
            catch (IOException e)
            {
                Log.e(LOG_TAG,"Could not write file: ", e);
            }
            finally
            {
                try
                {
                    if (fileout != null)
                    {
                        fileout.close();
                    }
                }
                catch (IOException ex)
                {
                    Log.e(LOG_TAG,"Can't close file stream.", ex);
                }
            }
        }
        else
        {
            Log.e(LOG_TAG,"Incorrect usage; URI is string://<filename>/<string>");
        }
    }
}
