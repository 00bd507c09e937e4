/*
 * Stand-in for the JPEG encoder that older JDKs held under com.sun.image.codec.jpeg and that is
 * gone now. Only what ImageExporter calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {

  /** Where the images go. */
  private final OutputStream m_out;

  JPEGImageEncoder(OutputStream out) {
    m_out = out;
  }

  /**
   * Writes the image to the stream as a JPEG.
   */
  public void encode(BufferedImage image) throws IOException {
    if (!ImageIO.write(image, "jpg", m_out))
      throw new IOException("no JPEG writer for this image");
  }
}
