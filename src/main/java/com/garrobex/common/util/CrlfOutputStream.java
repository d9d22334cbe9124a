package com.garrobex.common.util;

import android.support.annotation.NonNull;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that wraps another OutputStream and transforms any bare '\n' to "\r\n".
 */
public class CrlfOutputStream extends FilterOutputStream {
  /**
   * Last byte written, used to spot a "\r\n" split across separate write calls.
   */
  private int lastByte;

  // The tag passed to the constructor is not stored, so this stays null.
  private String mTag = null;

  public CrlfOutputStream(final OutputStream out) {
    this(out, null);
  }

  public CrlfOutputStream(final OutputStream out, final String tag) {
    super(out);
  }

  @Override
  public void write(final int b) throws IOException {
    // A '\n' right after '\r' is left as is, so existing CRLF pairs are not doubled.
    if (b == '\n' && lastByte != '\r') {
      out.write('\r');
    }
    out.write(b);
    lastByte = b;
  }

  @Override
  public void write(@NonNull final byte[] buffer, final int offset, int count) throws IOException {
    if (count > 0) {
      // The first byte is checked against the previous call's last byte; the loop below starts at
      // offset + 1 for that reason.
      if (buffer[offset] == '\n' && lastByte != '\r') {
        out.write('\r');
      }

      // Write out the buffer in chunks, adding a '\r' before each naked '\n'
      final int end = offset + count;
      int last = offset;
      for (int i = offset + 1; i < end; i++) {
        if (buffer[i] == '\n' && buffer[i - 1] != '\r') {
          // Need to turn the single '\n' into '\r\n'
          if (mTag != null) {
            Logger.w(mTag, "EOL: Saw a naked newline, writing out %d bytes", i - last);
          }
          out.write(buffer, last, i - last);
          // count tracks the bytes still unwritten from last onward.
          count -= (i - last);
          last = i;
          // The '\n' itself starts the next chunk.
          out.write('\r');
        }
      }
      if (count > 0) {
        // Write out the rest of the buffer after the last naked newline.
        out.write(buffer, last, count);
      }
      lastByte = buffer[end - 1];
    }
  }

  @Override
  public void flush() throws IOException {
    // A trailing '\r' is completed to "\r\n" on flush, so a later bare '\n' would gain its own
    // '\r'.
    if (lastByte == '\r') {
      // Need to write out one last '\n' to complete the line
      out.write('\n');
      lastByte = '\n';
    }

    super.flush();
  }
}
