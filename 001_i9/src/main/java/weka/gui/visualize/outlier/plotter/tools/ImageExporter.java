package weka.gui.visualize.outlier.plotter.tools;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import weka.gui.ExtensionFileFilter;

/**
 * This class exports JPanels to JPGs.
 */
public class ImageExporter {
  /**
   * Opens a save dialog and returns the chosen file path, or null if the
   * dialog was not approved.
   */
  public static String openSaveDialog(final Component parent) {
    String file = null;
    final JFileChooser fileChooser = new JFileChooser();
    final ExtensionFileFilter filter2 = new ExtensionFileFilter(
      "Joint Photographics (*.jpg)", ".jpg");
    fileChooser.addChoosableFileFilter(filter2);
    // With the accept-all filter off, the jpg filter is the only choice.
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setFileFilter(filter2);
    final int option = fileChooser.showSaveDialog(parent);
    if (option == JFileChooser.APPROVE_OPTION) {
      file = fileChooser.getSelectedFile().getPath();
      // The suffix check is case sensitive, so "plot.JPG" becomes "plot.JPG.jpg".
      if (fileChooser.getFileFilter().equals(filter2)
        && !file.endsWith(".jpg")) {
        file += ".jpg";
      }

    }

    return file;
  }

  /**
   * Saves an image of a JPanel.
   */
  public static void saveImage(final File file, final JPanel panel)
    throws IOException {
    // The file is created or truncated before the name check; a name not ending in ".jpg" is left
    // empty.
    final FileOutputStream out = new FileOutputStream(file);
    try {
    if (file.getName().endsWith(".jpg")) {
      final JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
      encoder.encode(createImage(panel));
    }
    out.flush();
    } finally {
      out.close();
    }
  }

  /**
   * Paints the panel into a buffered image of the panel's size.
   */
  private static BufferedImage createImage(final JPanel panel) {
    final int width = panel.getWidth();
    final int height = panel.getHeight();
    // An image of its own, not Component.createImage, which gives null while the panel is not
    // displayable.
    final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    final Graphics g = img.getGraphics();
    if (g.getClipBounds() != null) {
      // Widens any existing clip to the full image so the whole panel is painted.
      g.setClip(0, 0, width, height);
    }
    panel.paint(g);
    g.dispose();
    return img;
  }
}
