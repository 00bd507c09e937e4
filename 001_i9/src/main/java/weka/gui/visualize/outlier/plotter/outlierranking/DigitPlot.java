package weka.gui.visualize.outlier.plotter.outlierranking;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Plotter for one point. Draws the point as a polyline in a subspace
 * view.
 */
public final class DigitPlot {
  /**
   * The feature vector of the polyline.
   */
  private double[] _feature = null;

  /**
   * The used subspace of the feature vector.
   */
  private boolean[] _subspace;

  /**
   * Weights of the subspace.
   */
  private ArrayList<Double> _maxWeights = null;

  /**
   * The x-coordinates of the polyline.
   */
  private int[] _xArr;

  /**
   * The y-coordinates of the polyline.
   */
  private int[] _yArr;

  /**
   * Creates a new digit plot.
   */
  public DigitPlot(final double[] feature, final boolean[] subspace) {
    _subspace = subspace;
    _feature = feature;
  }

  /**
   * Main draw method.
   */
  public void draw(final Graphics g, final int width, final int height) {
    Color[] rectHighlights;
    rectHighlights = null;
    // Coordinates are rebuilt from the current feature on every draw, so a setFeature call shows
    // at the next repaint.
    computePolyLineCoords(width, height, _feature);
    if (_maxWeights != null) {
      rectHighlights = computeRectHighlights();
    }
    g.drawPolyline(_xArr, _yArr, _xArr.length);
    int i = 0;
    int j = 0;
    // Walks the subspace flags in (x, y) pairs; pair j uses polyline point i / 2 and highlight j.
    do {
      if (i >= _subspace.length) {
        break;
      }
      // An odd-length subspace, or fewer highlights than pairs, makes an index throw; the catch
      // then leaves that pair undrawn.
      try {
        final int x = _xArr[i / 2];
        final int y = _yArr[i / 2];
        int startX = 0;
        int startY = 0;
        int widthX = width;
        int widthY = height;
        // A flagged dimension narrows the box to 10 px around the point; an unflagged one spans
        // the whole axis from 0.
        if (_subspace[i]) {
          startX = x - 5;
          widthX = 10;
        }
        if (_subspace[i + 1]) {
          startY = y - 5;
          widthY = 10;
        }
        if (rectHighlights != null) {
          g.setColor(rectHighlights[j]);
          g.fillRect(startX + 1, startY + 1, widthX - 1, widthY - 1);
        }
        g.setColor(Color.BLACK);
        g.fillRect(x - 2, y - 2, 4, 4);
        g.setColor(Color.BLUE);
        g.drawRect(startX, startY, widthX, widthY);
        drawNumbering(g, j, startX, startY, widthX, widthY, width, height);
      } catch (Exception e) {
        // do nothing
      }
      i += 2;
      j++;
    } while (true);
  }

  /**
   * Helper method to compute the coordinates of the polyline.
   */
  private void computePolyLineCoords(final int width, final int height,
                                     final double[] feature) {
    boolean x;
    int c;
    double xVal;
    double yVal;
    x = true;
    c = 0;
    xVal = 0.0D;
    yVal = 0.0D;
    // Values are read as (x, y) pairs; a trailing odd value is never stored.
    _xArr = new int[feature.length / 2];
    _yArr = new int[feature.length / 2];
    for (double val : feature) {
      if (x) {
        xVal = val;
      } else {
        yVal = val;
        // width / 100 is an integer step taken first. Example: width 450, x 25.7 gives 4 * 25 + 10
        // = 110. Below 100 px every x lands at 10.
        _xArr[c] = width / 100 * (int) xVal + 10;
        // Y is flipped so larger values sit higher. Example: height 300, y 40 gives 300 - 40 * 3 +
        // 10 = 190.
        _yArr[c] = (height - (int) yVal * (height / 100)) + 10;
        c++;
      }
      x = !x;
    }

  }

  /**
   * Helper method to compute the highlight colors of the rectangles of each
   * dimension pair.
   */
  private Color[] computeRectHighlights() {
    // Sized before normalizing; the normalized list has the same length.
    final Color[] result = new Color[_maxWeights.size()];
    int i = 0;
    // This replaces _maxWeights, so each later draw normalizes values that are already normalized.
    _maxWeights = normalizeWeights(0.0D, 1.0D);
    for (final Iterator<Double> it = _maxWeights.iterator(); it.hasNext(); ) {
      // Weight 1 gives 0 (black) and weight 0 gives 255 (white); 0.4 gives |102 - 255| = 153.
      final int colorVal = Math.abs((int) (255.0 * it.next()) - 255);
      result[i] = new Color(colorVal, colorVal, colorVal);
      i++;
    }

    return result;
  }

  /**
   * Normalizes the weights to the interval [new_min, new_max].
   */
  private ArrayList<Double> normalizeWeights(final double new_min,
                                             final double new_max) {
    double min;
    double max;
    final ArrayList<Double> weights = new ArrayList<Double>(_maxWeights.size());
    double coefficient;
    min = findMinWeight();
    max = findMaxWeight();
    coefficient = 0.0D;
    // Equal min and max, as with all weights 0, make this infinite and every new weight NaN, which
    // the highlight step casts to 0, giving white.
    coefficient = (new_max - new_min) / (max - min);
    double newWeight;
    final Iterator<Double> it = _maxWeights.iterator();
    do {
      if (!it.hasNext()) {
        break;
      }
      newWeight = (it.next() - min) * coefficient + new_min;
      weights.add(newWeight);
    } while (true);
    return weights;
  }

  /**
   * Looks and returns for the smallest weight.
   */
  private double findMinWeight() {
    // Starting at 0 keeps the result at or below 0: all-positive weights and an empty list both
    // give 0.
    double result = 0.0D;
    double tmp;
    for (final Iterator<Double> it = _maxWeights.iterator(); it.hasNext(); ) {
      tmp = it.next();
      if (result > tmp) {
        result = tmp;
      }
    }

    return result;
  }

  /**
   * Looks and returns for the largest weight.
   */
  private double findMaxWeight() {
    // Likewise the result is never below 0.
    double result = 0.0D;
    double tmp;
    for (final Iterator<Double> it = _maxWeights.iterator(); it.hasNext(); ) {
      tmp = it.next();
      if (result < tmp) {
        result = tmp;
      }
    }

    return result;
  }

  /**
   * Helper method for the drawing of the numbering of each dimension pair of
   * the plotted subspace.
   */
  private void drawNumbering(final Graphics g, final int j, final int startX,
                             final int startY, final int widthX,
                             final int widthY, final int width, final int height) {
    final String num = Integer.toString(j);
    int x = startX - g.getFontMetrics().stringWidth(num) - 2;
    int y = startY + g.getFontMetrics().getHeight() / 2;
    // The label goes left of the box; if that leaves the panel, it goes right of the box.
    if (x < 0) {
      x = startX + widthX + 2;
    }
    g.setFont(new Font("SansSerif", Font.BOLD, 12));
    g.setColor(Color.DARK_GRAY);
    g.drawString(num, x, y);
  }

  /**
   * Changes the feature of this plot.
   */
  public void setFeature(final double[] feature) {
    _feature = feature;
  }

  /**
   * Changes the weights of this plot.
   */
  public void setWeights(final double[] weights) {
    if (weights != null) {
      final int uneven = weights.length % 2;
      _maxWeights = new ArrayList<Double>();
      // Each dimension pair keeps its larger weight, one per box; an odd trailing weight is kept
      // alone. {0.2, 0.7, 0.5} gives [0.7, 0.5].
      for (int i = 0; i < weights.length - uneven; i += 2) {
        _maxWeights.add(Math.max(weights[i], weights[i + 1]));
      }

      if (uneven > 0) {
        _maxWeights.add(weights[weights.length - 1]);
      }
    } else {
      // null removes the highlight boxes.
      _maxWeights = null;
    }
  }
}
