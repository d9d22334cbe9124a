package com.garrobex.common.util;

import java.io.OutputStream;

/**
 * A Stream that "writes" to nowhere while counting the bytes.
 */
public class CountingOutputStream extends OutputStream {
  /**
   * Only bytes passed through write(int) are counted; nothing is stored.
   */
  private long count;

  /**
   * @return The number of bytes written to this stream.
   */
  public long getCount() {
    return count;
  }

  @Override
  public void write(final int oneByte) {
    count += 1;
  }
}
