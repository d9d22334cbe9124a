package com.garrobex.ddt.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import com.garrobex.ddt.queue.BoundedFifoQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileWritingTest {

    @Test
    public void boundedQueueDropsTheOldest() {
        BoundedFifoQueue<Integer> queue = new BoundedFifoQueue<>(3);
        for (int i = 1; i <= 5; i++) {
            queue.add(i);
        }
        // With capacity 3, adding 1 to 5 in turn evicts 1 and 2, leaving 3, 4, 5.
        assertEquals(Arrays.asList(3, 4, 5), Arrays.asList(queue.toArray()));
        // A batch as large as the capacity is refused, and addAll returns false.
        assertFalse(queue.addAll(Arrays.asList(6, 7, 8)));
        assertTrue(queue.addAll(Arrays.asList(6)));
        // addAll keeps one slot spare
        assertEquals(Arrays.asList(5, 6), Arrays.asList(queue.toArray()));
    }

    @Test
    public void pipeCopierCopiesWhatIsWrittenToThePipeIntoTheFile() throws Exception {
        File file = File.createTempFile("pipe", ".txt");
        PipeCopier copier = new PipeCopier(file);
        // The bytes are written and the write end is closed before run is called. The pipe buffer
        // holds the ten bytes until run copies them on this thread.
        try (ParcelFileDescriptor.AutoCloseOutputStream out =
                     new ParcelFileDescriptor.AutoCloseOutputStream(copier.getParcelFileDescriptor())) {
            out.write("kernel log".getBytes());
        }
        copier.run();
        assertEquals("kernel log", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void stringCaptureWritesItsTextIntoStorage() throws Exception {
        // The host "notes.log" gives a file named "notes-…txt". Everything after the host's first
        // slash, including further slashes and the space, is written as the file's text.
        Object path = new CaptureRunner().runCapture("string://notes.log/a/b c", null, null).getResult();
        File file = new File((String) path);
        assertTrue(file.getName().startsWith("notes-") && file.getName().endsWith(".txt"));
        assertEquals("a/b c", new String(Files.readAllBytes(file.toPath())));
    }
}
