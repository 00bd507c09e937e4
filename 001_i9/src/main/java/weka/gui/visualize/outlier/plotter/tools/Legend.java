package weka.gui.visualize.outlier.plotter.tools;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import weka.gui.visualize.outlier.plotter.data.Point;
import weka.gui.visualize.outlier.plotter.data.Pointset;

/**
 * This class draws legends for two dimensional scatter plots.
 */
public final class Legend {
  /**
   * All legend entries.
   */
  private ArrayList<LegendObject> _objects = new ArrayList<LegendObject>();

  /**
   * Width of the legend box.
   */
  private int _width = 0;

  /**
   * Height of the legend box.
   */
  private int _height = 0;

  /**
   * The gap for scaling of a plot.
   */
  private Gap _gap = null;

  /**
   * Creates a new legend.
   *
   * @param pointset the points in the scatter
   */
  public Legend(final Pointset pointset) {
    _objects.add(new LegendObject(pointset.getColor(), pointset.getName(),
      pointset.isDrawLines()));
    _gap = pointset.getGap();
  }

  /**
   * Creates a new legend.
   *
   * @param pointsets the collection of point sets in the scatter
   */
  public Legend(final ArrayList<Pointset> pointsets) {
    // Entries come from every set but the gap only from the first; an empty list throws here.
    _gap = pointsets.get(0).getGap();
    Pointset set;
    // The add runs in the loop update, after the body has read the next set.
    for (final Iterator<Pointset> setIt = pointsets.iterator();
         setIt.hasNext(); _objects.add(new LegendObject(set.getColor(),
      set.getName(), set.isDrawLines()))) {
      set = setIt.next();
    }

  }

  /**
   * Main draw method for the legend.
   */
  public void draw(final Graphics2D g, int plotWidth, int plotHeight) {
    final int objectOffset = 10;
    final int maxObjWidth = computeMaxObjWidth(g.getFontMetrics());
    // Only the width between the left and right gaps is available to the legend.
    plotWidth = (plotWidth - _gap.getLeft()) - _gap.getRight();
    computeBounds(plotWidth, maxObjWidth, g.getFontMetrics(), objectOffset);
    // The box sits at the bottom of the plot, centred horizontally.
    plotHeight -= _height;
    drawLegend(g, new Point(plotWidth / 2 - _width / 2, plotHeight),
      maxObjWidth, objectOffset);
  }

  /**
   * Helper method to compute the widest plot object (point or line).
   */
  private int computeMaxObjWidth(final FontMetrics metrics) {
    int maxObjWidth = 0;
    LegendObject obj;
    for (final Iterator<LegendObject> objIt = _objects.iterator();
         objIt.hasNext(); ) {
      obj = objIt.next();
      final int width = obj.getWidth(metrics);
      if (maxObjWidth < width) {
        maxObjWidth = width;
      }
    }

    return maxObjWidth;
  }

  /**
   * Helper method to compute the size of the plot area.
   */
  private void computeBounds(final int plotWidth, final int maxObjWidth,
                             final FontMetrics metrics, final int objectOffset) {
    _width = computeWidthForOneLine(maxObjWidth, metrics, objectOffset);
    // Needs at least one entry; both constructors add one.
    _height = _objects.get(0).getHeight(metrics) + 10;
    correctBounds(plotWidth, maxObjWidth, metrics, objectOffset);
  }

  /**
   * Helper method for computing the width of the legend box.
   */
  private int computeWidthForOneLine(final int maxObjWidth,
                                     final FontMetrics metrics,
                                     final int objectOffset) {
    int width = 5;
    for (int i = 0; i < _objects.size(); i++) {
      // Example: 3 entries, maxObjWidth 60, offset 10 give 5 + 3 * 70 = 215.
      width += maxObjWidth + objectOffset;
    }

    return width;
  }

  /**
   * Helper method for correcting the width and height of the legend box.
   */
  private void correctBounds(final int plotWidth, final int maxObjWidth,
                             final FontMetrics metrics, final int objectOffset) {
    final int elementsPerLine =
      correctWidth(plotWidth, maxObjWidth, objectOffset);
    correctHeight(elementsPerLine, metrics);
  }

  /**
   * Corrects the width of the legend box.
   */
  private int correctWidth(final int plotWidth, final int maxObjWidth,
                           final int objectOffset) {
    int elementsPerLine;
    int newLineElements;
    newLineElements = 1;
    // Net effect: columns are dropped one at a time, each taking maxObjWidth + objectOffset off
    // _width, until the box fits plotWidth or one column is left. With plotWidth 150, 215 becomes
    // 145 at 2 per line.
    for (elementsPerLine = _objects.size();
         _width > plotWidth && elementsPerLine > 1;
         elementsPerLine = fillNewLine(newLineElements, elementsPerLine,
           plotWidth, maxObjWidth, objectOffset)) {
      _width -= maxObjWidth + objectOffset;
      elementsPerLine--;
    }

    return elementsPerLine;
  }

  /**
   * Helper method for filling a new empty legend box line.
   */
  private int fillNewLine(int newLineElements, int elementsPerLine,
                          final int plotWidth, final int maxObjWidth,
                          final int objectOffset) {
    while (newLineElements <= elementsPerLine && _width > plotWidth &&
      elementsPerLine > 1) {
      _width -= maxObjWidth + objectOffset;
      elementsPerLine--;
      newLineElements++;
    }

    return elementsPerLine;
  }

  /**
   * Correct the height of the legend box.
   */
  private void correctHeight(final int elementsPerLine,
                             final FontMetrics metrics) {
    final int objHeight = _objects.get(0).getHeight(metrics);
    int rowCount = 1;

    // Rows are ceil(entries / per line); each row past the first adds objHeight + 5. Five entries
    // at 2 per line add two rows.
    while (elementsPerLine * rowCount < _objects.size()) {
      _height += objHeight + 5;

      rowCount++;
    }
  }

  /**
   * Main method for drawing the legend.
   */
  private void drawLegend(final Graphics2D g, final Point upperLeftCorner,
                          final int maxObjWidth, final int objectOffset) {
    // give the first element the magic space
    Point startPoint = new Point(upperLeftCorner.x() + 5, upperLeftCorner.y());
    final int objHeight = _objects.get(0).getHeight(g.getFontMetrics());
    // Empty body: each pass draws one line, which advances the shared iterator, then moves
    // startPoint down a row; the loop ends once the iterator is used up.
    for (final Iterator<LegendObject> objIt = _objects.iterator();
         objIt.hasNext();
         drawLegendLine(objIt, g, startPoint, maxObjWidth, objectOffset,
           g.getFontMetrics()), startPoint =
           gotoNextLine(upperLeftCorner, objHeight, startPoint)) {
    }

    // The box starts 5 px above the first row.
    g.drawRect(upperLeftCorner.x(), upperLeftCorner.y() - 5, _width,
      _height - 8);
  }

  /**
   * Helper method for drawing a line of the legend.
   */
  private void drawLegendLine(final Iterator<LegendObject> objIt,
                              final Graphics2D g,
                              Point startPoint,
                              final int maxObjWidth,
                              final int objectOffset,
                              final FontMetrics metrics) {
    final ArrayList<LegendObject> toDraw = new ArrayList<LegendObject>();
    final int lineWidth =
      computeLineWidth(objIt, maxObjWidth, objectOffset, metrics, toDraw);
    // Lines shorter than the box, such as a partial last line, are centred.
    if (lineWidth < _width - 5) {
      startPoint =
        new Point(startPoint.x() + (_width - lineWidth) / 2, startPoint.y());
    }
    for (final Iterator<LegendObject> drawIt = toDraw.iterator();
         drawIt.hasNext(); ) {
      startPoint = drawIt.next().draw(g, startPoint);
      // The offset separates neighbouring entries, matching the width computation.
      startPoint.setX(startPoint.x() + objectOffset);
    }

  }

  /**
   * Helper method for computing the correct width of a legend box line.
   */
  private int computeLineWidth(final Iterator<LegendObject> objIt,
                               final int maxObjWidth, final int objectOffset,
                               final FontMetrics metrics,
                               final ArrayList<LegendObject> toDraw) {
    int lineWidth = 0;
    // The per-line count here is _width / (maxObjWidth + objectOffset), and at least 1. Every
    // entry is at least 9 px wide, so maxObjWidth is never 0.
    int elementsPerLine = _width / (maxObjWidth + objectOffset);
    if (elementsPerLine == 0) {
      elementsPerLine = 1;
    }
    LegendObject obj;
    // lineWidth sums each taken entry's width plus the offset.
    for (; objIt.hasNext() && toDraw.size() < elementsPerLine; lineWidth +=
      obj.getWidth(metrics) + objectOffset) {
      obj = objIt.next();
      toDraw.add(obj);
    }

    return lineWidth;
  }

  /**
   * Helper method for beginning a new line in the legend box.
   */
  private Point gotoNextLine(final Point upperLeftCorner, final int objHeight,
                             final Point startPoint) {
    // The row step objHeight + 5 matches correctHeight.
    return new Point(upperLeftCorner.x() + 5, startPoint.y() + objHeight + 5);
  }

  /**
   * Gets the width of the legend box.
   *
   * @return Legend box width
   */
  public int getWidth() {
    return _width;
  }

  /**
   * Gets the height of the legend box.
   *
   * @return Legend box height
   */
  public int getHeight() {
    return _height;
  }
}
