package weka.gui.visualize.outlier.plotter.tools;

/**
 * This class handles scaling for two dimensional scatters.
 */
public final class Scale {
  /**
   * Factor for scaling in x-direction
   */
  private double _x = 1.0D;

  /**
   * Factor for scaling in y-direction
   */
  private double _y = 1.0D;

  /**
   * The gap for scaling of a plot.
   */
  private Gap _gap = null;

  /**
   * Maximum x value of the scatter.
   */
  private double _xMax = 0;

  /**
   * Maximum y value of the scatter.
   */
  private double _yMax = 0;

  /**
   * Total image height of the last computeScale.
   */
  private int _height = 0;

  /**
   * Creates a new scale object.
   *
   * @param gap  gap of the scatter plot to the borders.
   * @param xMax Maximal x value in the data set
   * @param yMax Maximal y value in the data set
   */
  public Scale(final Gap gap, final double xMax, final double yMax) {
    // The factors stay 1.0 until computeScale runs.
    _gap = gap;
    _xMax = xMax;
    _yMax = yMax;
  }

  /**
   * Computes the scaling for the given total image width and height.
   */
  public void computeScale(final int width, final int height) {
    // Pixels per data unit. Width 500, gaps 40 and 20, xMax 110: 440 / 110 = 4.0. A max of 0 gives
    // a non-finite factor, not an exception.
    _height = height;
    _x = (width - _gap.getLeft() - _gap.getRight()) / _xMax;
    _y = (height - _gap.getAbove() - _gap.getBelow()) / _yMax;
  }

  /**
   * Gets the total image height given to the last computeScale.
   *
   * @return Image height in pixels, gaps included.
   */
  public int getHeight() {
    return _height;
  }

  /**
   * Gets the scaling factor for the x-axis.
   *
   * @return Scaling factor for the x-axis.
   */
  public double getX() {
    return _x;
  }

  /**
   * Gets the scaling factor for the y-axis.
   *
   * @return Scaling factor for the y-axis.
   */
  public double getY() {
    return _y;
  }

  /**
   * Sets the gap.
   *
   * @param gap The new gap to be set
   */
  public void setGap(final Gap gap) {
    _gap = gap;
  }

  /**
   * Sets the gap to the left side.
   *
   * @param left The left gap part
   */
  public void setGapLeft(final int left) {
    // Changes the shared Gap in place; other holders see it too, and the factors change only at
    // the next computeScale.
    _gap.setLeft(left);
  }

  /**
   * Sets the gap to the right side.
   *
   * @param right The right gap part
   */
  public void setGapRight(final int right) {
    _gap.setRight(right);
  }

  /**
   * Sets the gap above the major area.
   *
   * @param above The above gap part
   */
  public void setGapAbove(final int above) {
    _gap.setAbove(above);
  }

  /**
   * Sets the gap below the major area.
   *
   * @param below The below gap
   */
  public void setGapBelow(final int below) {
    _gap.setBelow(below);
  }

  /**
   * Sets the maximal occurred x point.
   *
   * @param max Maximum value to be set.
   */
  public void setXMax(final double max) {
    // The factors are not updated until computeScale is called again.
    _xMax = max;
  }

  /**
   * Sets the maximal occurred y point.
   *
   * @param max Maximum value to be set.
   */
  public void setYMax(final double max) {
    _yMax = max;
  }

  /**
   * Gets the maximal occurred x point.
   *
   * @return Maximum value.
   */
  public double getXMax() {
    return _xMax;
  }

  /**
   * Gets the maximal occurred y point.
   *
   * @return Maximum value.
   */
  public double getYMax() {
    return _yMax;
  }
}
