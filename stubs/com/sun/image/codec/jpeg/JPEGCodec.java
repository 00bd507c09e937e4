/*
 * Stand-in for the JPEG codec that older JDKs held under com.sun.image.codec.jpeg and that is
 * gone now. Only what ImageExporter calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

  /**
   * Returns an encoder that writes JPEG images to the stream.
   */
  public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
    return new JPEGImageEncoder(dest);
  }
}
