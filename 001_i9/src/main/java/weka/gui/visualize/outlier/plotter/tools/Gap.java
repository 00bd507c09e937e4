package weka.gui.visualize.outlier.plotter.tools;

/**
 * The gap for scaling of a plot.
 */
public final class Gap {
  /**
   * The gap to the left side.
   */
  private int _left = 0;

  /**
   * The gap to the right side.
   */
  private int _right = 0;

  /**
   * The gap on the side above the plot.
   */
  private int _above = 0;

  /**
   * The gap on the side below the plot.
   */
  private int _below = 0;

  /**
   * Creates a new gap object.
   */
  public Gap() {
    // All four gaps start at 0.
    this(0, 0, 0, 0);
  }

  /**
   * Creates a new gap object.
   *
   * @param left  gap size to the left of the plot
   * @param right gap size to the right of the plot
   * @param above gap size to the top of the plot
   * @param below gap size to the bottom of the plot
   */
  public Gap(final int left, final int right, final int above, final int below) {
    // Values are stored as given, without range checks.
    _left = left;
    _right = right;
    _above = above;
    _below = below;
  }

  /**
   * Sets the left gap
   *
   * @param left gap size to the left of the plot
   */
  public void setLeft(final int left) {
    // Gap is mutable and held by reference (Scale and Legend keep the instance they are given), so
    // setter changes appear in their next computation.
    _left = left;
  }

  /**
   * Gets the left gap
   *
   * @return gap size to the left of the plot
   */
  public int getLeft() {
    return _left;
  }

  /**
   * Sets the right gap
   *
   * @param right gap size to the right of the plot
   */
  public void setRight(final int right) {
    _right = right;
  }

  /**
   * Gets the right gap
   *
   * @return gap size to the right of the plot
   */
  public int getRight() {
    return _right;
  }

  /**
   * Sets the above gap
   *
   * @param above gap size to the top of the plot
   */
  public void setAbove(final int above) {
    _above = above;
  }

  /**
   * Gets the above gap
   *
   * @return gap size to the top of the plot
   */
  public int getAbove() {
    return _above;
  }

  /**
   * Sets the below gap
   *
   * @param below gap size to the bottom of the plot
   */
  public void setBelow(final int below) {
    _below = below;
  }

  /**
   * Gets the below gap
   *
   * @return gap size to the bottom of the plot
   */
  public int getBelow() {
    return _below;
  }
}
