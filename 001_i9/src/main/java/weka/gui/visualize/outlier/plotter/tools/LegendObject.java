package weka.gui.visualize.outlier.plotter.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import weka.gui.visualize.outlier.plotter.data.Point;

/**
 * Represents one entry of a two dimensional scatter legend .
 */
public final class LegendObject {
  /**
   * Color of the object.
   */
  private Color _color = null;

  /**
   * Name of the object.
   */
  private String _name = "";

  /**
   * Tells whether this object represents a line or a point.
   */
  private boolean _isLine = false;

  /**
   * Width of the legend object.
   */
  private int _width = 0;

  /**
   * Height of the legend object.
   */
  private int _height = 0;

  /**
   * Creates a new object for a two dimensional scatter legend.
   *
   * @param color  The color of the object
   * @param name   Name of the object
   * @param isLine Tells whether the object represents a line or a point
   */
  public LegendObject(final Color color, final String name, final boolean isLine) {
    _color = color;
    // The quotes are part of the name, so they are measured and drawn too.
    _name = '"' + name + '"';
    _isLine = isLine;
  }

  /**
   * Main method for drawing this object
   *
   * @param g               The graphics handle
   * @param upperLeftCorner Upper left corner
   * @return Point at the right end of this object, at the upper bound
   */
  public Point draw(final Graphics2D g, final Point upperLeftCorner) {
    int x = upperLeftCorner.x();
    // The symbol sits a quarter font height below the top, the text baseline half a font height.
    int y = upperLeftCorner.y() + g.getFontMetrics().getHeight() / 4;
    Point nameStart = null;
    g.setColor(_color);
    nameStart = drawElement(g, x, y);
    nameStart.setY(upperLeftCorner.y() + g.getFontMetrics().getHeight() / 2);
    g.setColor(Color.black);
    g.drawString(_name, nameStart.x(), nameStart.y());
    // Returns the right end of the text at the original top y, so the caller can chain entries.
    return new Point(nameStart.x() + g.getFontMetrics().stringWidth(_name),
      upperLeftCorner.y());
  }

  /**
   * Helper method for drawing of the represented element (either point or
   * line).
   *
   * @param g The graphics handle
   * @param x Origin x value
   * @param y Origin y value
   * @return Point behind the drawn symbol
   */
  private Point drawElement(final Graphics2D g, int x, final int y) {
    if (_isLine) {
      final Stroke old = g.getStroke();
      g.setStroke(new BasicStroke(3f));
      // The 14 and 9 px advances must equal the widths in computeWidth, or entries overlap or
      // drift apart.
      g.drawLine(x, y - 1, x + 8, y - 1);
      x += 14;
      // Restores the stroke so later drawing is not 3 px wide.
      g.setStroke(old);
    } else {
      g.drawOval(x - 2, y - 2, 4, 4);
      g.fillOval(x - 2, y - 2, 4, 4);
      x += 9;
    }
    return new Point(x, y);
  }

  /**
   * Gets the width of this object.
   *
   * @param metrics given fontmetrics
   * @return The width
   */
  public int getWidth(final FontMetrics metrics) {
    // 0 means "not computed": the width is cached from the first metrics, and later metrics are
    // ignored.
    if (_width == 0) {
      _width = computeWidth(metrics);
    }
    return _width;
  }

  /**
   * Gets the height of this object.
   *
   * @param metrics given fontmetrics
   * @return The height
   */
  public int getHeight(final FontMetrics metrics) {
    // Same cache; a font height of 0 is recomputed on every call.
    if (_height == 0) {
      _height = computeHeight(metrics);
    }
    return _height;
  }

  /**
   * Helper method for computing the width of this object.
   *
   * @param metrics given fontmetrics
   * @return The width
   */
  private int computeWidth(final FontMetrics metrics) {
    int width = 0;
    if (_isLine) {
      // 14 and 9 match the symbol advances in drawElement.
      width = 14 + metrics.stringWidth(_name);
    } else {
      width = 9 + metrics.stringWidth(_name);
    }
    return width;
  }

  /**
   * Helper method for computing the height of this object.
   *
   * @param metrics given fontmetrics
   * @return The height
   */
  private int computeHeight(final FontMetrics metrics) {
    return metrics.getHeight();
  }
}
