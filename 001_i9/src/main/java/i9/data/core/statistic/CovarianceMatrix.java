package i9.data.core.statistic;

import i9.data.core.DataSet;
import i9.data.core.Instance;
import i9.data.core.Matrix;
import i9.data.core.Vector;

/**
 * The class CovarianceMatrix extends Matrix by adding storing of a mean, a
 * count, and a switch that switch the storage of covariance or simple the
 * diagonal elements that is used variance.
 * 
 */
public class CovarianceMatrix extends Matrix {
  /**
   * The mean and count are stored with the matrix. In diagonal-only mode just A[i][i] is kept up
   * to date.
   */
  private static final long serialVersionUID = 5265326144194115020L;

  /** has covariance ? */
  private boolean m_hasCovariance;

  /** total number of vectors considered */
  private int m_count;

  /** mean vector */
  private Vector m_mean;

  // //////////////////////////////////////////////////////////////////////////
  // constructor
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Constructs and initializes a Covariance Matrix to the default value of
   * zero.
   * 
   * @param numRows
   *          number of rows
   */
  public CovarianceMatrix(int numRows) {
    super(numRows);
    m_hasCovariance = true;
    m_count = 0;
    m_mean = new Vector(numRows);
  }

  /**
   * Constructs and initializes a Covariance Matrix Instance.
   * 
   * @param m
   *          Covariance Matrix
   */
  public CovarianceMatrix(CovarianceMatrix m) throws Exception {
    super(m);
    m_hasCovariance = m.m_hasCovariance;
    m_count = m.m_count;
    // The mean is rebuilt through the Vector constructor rather than shared by reference.
    m_mean = new Vector(m.m_mean);
  }

  /**
   * Constructs and initializes a Covariance Matrix Instance.
   * 
   * @param m
   *          initial mean vector
   * @param c
   *          initial covariance matrix
   * @param hasCovariances
   *          has covariances
   */
  public CovarianceMatrix(Vector m, Matrix c, boolean hasCovariances) throws Exception {
    super(c);
    m_hasCovariance = hasCovariances;
    // The count starts at 0 even though a mean and a matrix are supplied.
    m_count = 0;
    m_mean = new Vector(m);
  }

  /**
   * Constructs and initializes a Covariance Matrix Instance.
   * 
   * @param ds
   *          data set
   * @param bCovariance
   *          build covariance matrix ?
   */
  public CovarianceMatrix(DataSet ds, boolean bCovariance) {
    // m_hasCovariance set by this() is overwritten by calcFromDataSet.
    this(ds.getNumDimensions());

    calcFromDataSet(ds, -1, bCovariance);
  }

  // //////////////////////////////////////////////////////////////////////////
  // constructor
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Constructs and initializes a Covariance Matrix Instance.
   * 
   * @param ds
   *          data set
   * @param classLabel
   *          class label (-1 if all instance)
   * @param bCovariance
   *          build covariance matrix ?
   */
  public CovarianceMatrix(DataSet ds, int classLabel, boolean bCovariance) {
    this(ds.getNumDimensions());

    calcFromDataSet(ds, classLabel, bCovariance);
  }

  // //////////////////////////////////////////////////////////////////////////
  // constructor
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Constructs and initializes a Covariance Matrix Instance.
   * 
   * @param ds
   *          data set
   * @param bCovariance
   *          build covariance matrix ?
   * @param mu
   *          mean vector
   */
  public CovarianceMatrix(DataSet ds, boolean bCovariance, Vector mu) {
    super(ds.getNumDimensions());
    calcFromDataSet(ds, bCovariance, mu);
  }

  // //////////////////////////////////////////////////////////////////////////
  // public methods
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Is CovarianceMatrix
   * 
   * @return Has obavariance
   */
  public boolean hasCovariance() {
    return m_hasCovariance;
  }

  /**
   * Returns the number of values, which were added to the covariance matrix.
   * 
   * @return number of values
   */
  public int getCount() {
    return m_count;
  }

  /**
   * 
   * @param count
   *          new count
   */
  public void setCount(int count) {
    m_count = count;
  }

  /**
   * Returns the mean values of the elements in each row.
   * 
   * @return Vector means
   */
  public Vector getMean() {
    // Returns the stored vector itself, so changes to it change this matrix.
    return m_mean;
  }

  /**
   * Sets the covariance matrix to the zero matrix.
   */
  public void clear() {
    // Only the cells used by the current mode are zeroed, and m_count is not reset.
    int dim = m_mean.getNumDimensions();

    for (int i = 0; i < dim; i++) {
      m_mean.setElement(i, 0.0);
      if (m_hasCovariance) {
        for (int j = 0; j < dim; j++) {
          A[i][j] = 0;
        }
      } else {
        A[i][i] = 0;
      }
    }
  }

  /**
   * Returns the variance values of the elements in each row.
   * 
   * @return Vector variances
   */
  public Vector getVariance() {
    int dim = m_mean.getNumDimensions();
    Vector var = new Vector(dim);

    for (int d = 0; d < dim; d++) {
      var.setElement(d, getElement(d, d));
    }

    return var;
  }

  /**
   * Returns the standard deviation values of the elements in each row.
   * 
   * @return Vector standard deviations
   */
  public Vector getStdDeviation() {
    int dim = m_mean.getNumDimensions();
    Vector var = new Vector(dim);

    for (int d = 0; d < dim; d++) {
      var.setElement(d, Math.sqrt(getElement(d, d)));
    }

    return var;
  }
  
  // //////////////////////////////////////////////////////////////////////////
  // utilities
  // //////////////////////////////////////////////////////////////////////////
  protected void calcFromDataSet(DataSet ds, int classLabel, boolean bCovariance) {
    // Sums are added onto the existing cells, so the matrix must start at zero, as it does after
    // this(numRows).
    int dim = m_mean.getNumDimensions();

    // calc mean, covariance (without normalization)
    m_count = 0;
    m_hasCovariance = bCovariance;
    m_mean = new Vector(dim);

    for (Instance i : ds) {
      // check class label
      if (classLabel >= 0 && classLabel != i.classValue()) {
        continue;
      }

      m_count++;
      m_mean.addVector(i);

      for (int d1 = 0; d1 < dim; d1++) {
        if (m_hasCovariance) {
          // Only the upper triangle (d2 >= d1) is accumulated; the lower half is mirrored
          // afterwards.
          for (int d2 = d1; d2 < dim; d2++) {
            double val1 = i.getElement(d1);
            double val2 = i.getElement(d2);
            addElement(d1, d2, val1 * val2);
          }
        } else {
          double val = i.getElement(d1);
          addElement(d1, d1, val * val);
        }
      }
    } // for: instance

    // If no instance matched, m_count is 0 and the mean and entries become NaN or infinite instead
    // of an exception being thrown.
    m_mean.multScalar(1.0 / m_count);

    for (int d1 = 0; d1 < dim; d1++) {
      if (m_hasCovariance) {
        // covariance
        for (int d2 = 0; d2 < dim; d2++) {
          if (d1 <= d2) {
            double square = getElement(d1, d2);
            double mean1 = m_mean.value(d1);
            double mean2 = m_mean.value(d2);
            // Population form E[xy] - E[x]E[y], divided by the count and not by count - 1. For
            // values 1 and 3: 10/2 - 2*2 = 1.
            square /= m_count;
            square -= mean1 * mean2;
            setElement(d1, d2, square);
          } else {
            // Row d2 < d1 is already finished, so the mirrored value is final.
            setElement(d1, d2, getElement(d2, d1));
          }
        }
      } else {
        // variance
        double square = getElement(d1, d1);
        double mean = m_mean.value(d1);
        square /= m_count;
        square -= mean * mean;
        setElement(d1, d1, square);
      }
    }
  }

  /**
   * Deviations are taken from the given mu rather than from the data mean. Every instance counts,
   * with no class filter.
   */
  protected void calcFromDataSet(DataSet ds, boolean bCovariance, Vector mu) {
    m_count = 0;
    m_hasCovariance = bCovariance;
    // m_mean must be set before dim is read below, because the constructor calling this skips
    // this(numRows).
    m_mean = new Vector(mu);
    int dim = m_mean.getNumDimensions();

    for (Instance i : ds) {
      m_count++;

      for (int d1 = 0; d1 < dim; d1++) {
        if (m_hasCovariance) {
          for (int d2 = d1; d2 < dim; d2++) {
            double val1 = i.value(d1) - m_mean.value(d1);
            double val2 = i.value(d2) - m_mean.value(d2);
            addElement(d1, d2, val1 * val2);
          }
        } else {
          double val = i.value(d1) - m_mean.value(d1);
          addElement(d1, d1, val * val);
        }
      }
    } // for: instance
    
    for (int d1 = 0; d1 < dim; d1++) {
      if (m_hasCovariance) {
        // covariance
        for (int d2 = 0; d2 < dim; d2++) {
          if (d1 <= d2) {
            // Scales the summed products to their average, again by 1/count.
            multElement(d1, d2, 1.0 / m_count);
          } else {
            setElement(d1, d2, getElement(d2, d1));
          }
        }
      } else {
        multElement(d1, d1, 1.0 / m_count);
      }
    }
  }

  @Override
  public String toString() {
    return "\n{\n" + "mean=" + m_mean + "\n" + super.toString() + "\n}\n";
  }
} // CovarianceMatrix
