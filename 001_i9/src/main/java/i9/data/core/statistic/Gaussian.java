/*
 * Models an axis-aligned multivariate normal density: it stores a mean vector, the inverse of a
 * diagonal covariance matrix and a cached normalizing factor 1/sqrt((2π)^n·|det Σ|). Constructors
 * and the create/set methods fill the mean and the inverse, derive the determinant from the
 * diagonal, and then recompute m_resSqrt and m_resFak, so probOf can evaluate the density with one
 * pass over the dimensions. A static table of per-dimension minimum variances is shared by all
 * instances and applies only when explicit variances are passed in. A count of zero makes probOf
 * return 0, so the count must be set before the model yields densities.
 */
package i9.data.core.statistic;

import i9.data.core.DataSet;
import i9.data.core.Instance;
import i9.data.core.Matrix;
import i9.data.core.Vector;

import java.util.Collection;
import java.util.Iterator;

public class Gaussian
    implements Cloneable
{
    /**
     * Any construction path that gets past its check of bCovariance stores false here, so probOf
     * takes its diagonal branch.
     */
    protected boolean   m_hasCovariance;
    protected int       m_count;
    /**
     * Absolute determinant of the covariance; for a diagonal model it is the product of the
     * variances.
     */
    protected double    m_absDet;
    protected Vector    m_mean;
    protected Matrix    m_invertCoVariance;
    /**
     * (2π)^n·m_absDet, where n is the mean's dimension count; m_resFak is its reciprocal square
     * root.
     */
    protected double    m_resSqrt;
    protected double    m_resFak;
    /**
     * Per-dimension lower bounds on variance, shared by every Gaussian; the array is null until
     * setStaticDimension runs.
     */
    protected static double[] s_minVariances; 
    
    /**
     * Sets the dimension of the instance space. If this method is not called, then no min. variances
     * can be set. 
     * @param numDim
     */
    public static void setStaticDimension(int numDim)
    {
    	s_minVariances = new double[numDim];
    }
    
    /**
     * Sets the minimum variance for given dimension. 
     */
    public static void setMinVariance(int d, double var)
    {
    	// Throws if setStaticDimension has not created the array or if d is outside its length.
    	s_minVariances[d] = var;
    }
    
    public Gaussian(Gaussian gs)
    	throws Exception
    {
    	this.m_absDet = gs.m_absDet;
    	this.m_count = gs.m_count;
    	this.m_hasCovariance = gs.m_hasCovariance;
    	this.m_mean = new Vector(gs.m_mean);
    	this.m_invertCoVariance = gs.m_invertCoVariance.copy();
        
        // The normalizer is recomputed from the copied determinant instead of being copied.
        m_resSqrt = Math.pow(2*Math.PI, m_mean.numAttributes()) *m_absDet;
        m_resFak = 1d / Math.sqrt(m_resSqrt);
    }
    
    /**
     * Builds a unit-variance model with a zero mean and an identity inverse, so the determinant is
     * 1; the count stays 0, so probOf returns 0 until setCount is called.
     */
    public Gaussian(int dimension, boolean bCovariance)
    {
        if(bCovariance)
            throw new UnsupportedOperationException();
        m_count = 0;
        m_absDet = 1;
        m_hasCovariance = bCovariance;
        m_mean = new Vector(dimension);
        m_invertCoVariance = new Matrix(dimension);
        for(int d=0; d<dimension; d++)
            m_invertCoVariance.setElement(d, d, 1);
        
        m_resSqrt = Math.pow(2*Math.PI, m_mean.numAttributes())*m_absDet;
        m_resFak = 1d/Math.sqrt(m_resSqrt);
    }
    
    public Gaussian(int dimension, boolean bCovariance, double[] mean, double[] var)
    {
        if(bCovariance)
            throw new UnsupportedOperationException();
            
        double det = 1;
        this.m_count = 0;
        m_hasCovariance = bCovariance;
        m_mean = new Vector(dimension);
        m_invertCoVariance = new Matrix(dimension);
        
        for(int d=0; d<dimension; d++)
        {
          	// Raises too small variances to the static minimum; this writes into the caller's var
          	// array.
          	if (s_minVariances != null && var[d] < s_minVariances[d])
          		var[d] = s_minVariances[d];
        		
            m_invertCoVariance.setElement(d, d, 1 / var[d]);
            m_mean.addValue(d, mean[d]);
            // The determinant is the product of the variances; for example, variances {2, 0.5}
            // give an inverse diagonal {0.5, 2} and a determinant of 1.
            det *= Math.abs(1d / m_invertCoVariance.get(d, d));
        }
        m_absDet = det;    
        m_resSqrt = Math.pow(2*Math.PI, m_mean.numAttributes()) *m_absDet;
        m_resFak = 1d / Math.sqrt(m_resSqrt);
    }

    /**
     * Same as the previous constructor but keeps a given count; the count is stored before the
     * covariance check.
     */
    public Gaussian(int dimension, boolean bCovariance, int count, double[] mean, double[] var)
    {
    	double det = 1;
    	this.m_count = count;
    
    	if(bCovariance)
    		throw new UnsupportedOperationException();
            
        m_hasCovariance = bCovariance;
        m_mean = new Vector(dimension);
        m_invertCoVariance = new Matrix(dimension);
        
        for(int d=0; d<dimension; d++)
        {
          	if (s_minVariances != null && var[d] < s_minVariances[d])
          		var[d] = s_minVariances[d];
        		
            m_invertCoVariance.setElement(d, d, 1 / var[d]);
            m_mean.addValue(d, mean[d]);
            det *= Math.abs(1d / m_invertCoVariance.get(d, d));
        }
        m_absDet = det;    
        m_resSqrt = Math.pow(2*Math.PI, m_mean.numAttributes()) *m_absDet;
        m_resFak = 1d / Math.sqrt(m_resSqrt);
    }

    
    public Gaussian(DataSet ds, boolean bCovariance)
        throws Exception
    {
        createFromDataSet(ds, bCovariance);
    }
    
    public Gaussian(DataSet ds, int classLabel, boolean bCovariance)
        throws Exception
    {
        createFromDataSet(ds, classLabel, bCovariance);
    }
    public Gaussian(DataSet ds, boolean bCovariance, Vector mean)
        throws Exception
    {
        this(bCovariance, new CovarianceMatrix(ds, bCovariance, mean));
    }

    public Gaussian(boolean bCovariance, CovarianceMatrix covarMatrix)
        throws Exception
    {
        createFromCovarianceMatrix(bCovariance, covarMatrix);
    }

    /**
     * Creates the gaussian directly from an nonempty instance list.
     * 
     * @param instancelist A set of instances (arrayList) 
     * @return A gaussian whose mean and inverse variances correspond to the given instances
     */
    public static Gaussian createFromInstances(Collection<Instance> instancelist)
    {
    	// The collection must not be empty, because next() on an empty iterator throws
    	// NoSuchElementException.
    	Iterator<Instance> instanceIterator = instancelist.iterator();
    	Instance firstInstance = instanceIterator.next();
    	Vector mean;
    	
    	// Instances tied to a DataSet drop numClasses trailing attributes from the mean's
    	// dimension.
    	if (firstInstance.getDataSet() != null)
    		mean = new Vector(firstInstance.numAttributes() - firstInstance.numClasses());
    	else
    		mean = new Vector(firstInstance.numAttributes());
    	
    	// Calculate the mean
    	instanceIterator=instancelist.iterator();
    	while (instanceIterator.hasNext()) {
    		Instance currInstance = instanceIterator.next();
    		for (int dim = 0; dim < mean.numAttributes(); dim++) {
    			mean.setElement(dim, mean.getElement(dim)+currInstance.getElement(dim));
    			}
    		}
    	for (int dim = 0; dim < mean.numAttributes(); dim++) {
    		mean.setElement(dim, mean.getElement(dim)/instancelist.size());
			}
    	
    	// Calculate the variances
    	instanceIterator = instancelist.iterator();
    	Matrix variances = new Matrix(mean.numAttributes());
    	while (instanceIterator.hasNext()) {
    		Instance currInstance = instanceIterator.next();
    		for (int dim = 0; dim < mean.numAttributes(); dim++) {
    			variances.addElement(dim, dim, Math.pow(mean.getElement(dim)-currInstance.getElement(dim),2));
    			}
    		}
    	for (int dim = 0; dim < variances.getNumDimensions(); dim++) {
    		// Stores n / Σ(x−mean)², the reciprocal of the population variance; for the values 1
    		// and 3 the mean is 2, the sum is 2, and the inverse is 2/2 = 1.
    		variances.set(dim, dim, instancelist.size()/variances.getElement(dim, dim));
			}
    	
    	// Create and return the resulting gaussian
    	Gaussian result = new Gaussian(mean.numAttributes(), false);
    	result.setCount(instancelist.size());
    	// The mean must be set before the inverse, because setInverseCovarianceMatrix takes the
    	// dimension count for the normalizer from m_mean.
    	result.setMean(mean);
    	result.setInverseCovarianceMatrix(variances);
    	
    	return result;
    	}
    
    
    /**
     * Returns null after printing the stack trace if the copy constructor throws.
     */
    public Gaussian copy()
    {
        try
        {
            return new Gaussian(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object clone()
    {
    	return copy();
    }
    
    /**
     * Recomputes the determinant and normalizer from the current inverse; in the diagonal case
     * each variance is the reciprocal of a diagonal entry. When bCovariance is true the cached
     * values are updated before the exception is thrown.
     */
    public void create(boolean bCovariance)
        throws Exception
    {
        int numDimensions = m_invertCoVariance.getNumDimensions();
        m_absDet = 1;

        if (!m_hasCovariance)
        {
            for(int i=0; i<numDimensions;i++)
                m_absDet *= 1d / m_invertCoVariance.getElement(i, i);
        }
        else
        {
            Matrix upperMatrix = m_invertCoVariance.calcInverseMatrix().calcUpperTriangular();
            
            for(int i=0; i<numDimensions;i++)
                m_absDet *= upperMatrix.getElement(i, i);
        }
        m_absDet = Math.abs(m_absDet);
        
        m_resSqrt = Math.pow(2*Math.PI, m_mean.numAttributes()) *m_absDet;
        m_resFak = 1d/Math.sqrt(m_resSqrt);

        if(bCovariance)
            throw new UnsupportedOperationException();
        m_hasCovariance = bCovariance;
    }

    public void createFromCovarianceMatrix(boolean bCovariance, CovarianceMatrix covarMatrix)
        throws Exception
    {
        Matrix upperMatrix = null;
         
        // m_hasCovariance holds its earlier value here, not the bCovariance argument.
        if (m_hasCovariance)
            upperMatrix = covarMatrix.calcUpperTriangular();
        else
            upperMatrix = covarMatrix;
        
        int numDimensions = covarMatrix.getNumDimensions();
        m_absDet = 1;
        
        m_count = covarMatrix.getCount();

        for(int i=0; i<numDimensions;i++)
            m_absDet *= upperMatrix.getElement(i, i);
        
        m_absDet = Math.abs(m_absDet);

        // replace zero variances by a tiny value to keep the inverse finite
        for(int i=0; i<covarMatrix.getNumDimensions(); i++)
        {
            // Zero variances are replaced only after the determinant has been taken, so the
            // replacement affects only the inverse built below.
            if (covarMatrix.getElement(i,i) == 0.0)
                covarMatrix.setElement(i, i, 1e-99);
        }
        
        if(bCovariance)
            throw new UnsupportedOperationException("Using Covariances will not work!");
        m_hasCovariance = bCovariance;
        m_mean = covarMatrix.getMean();

        if (!m_hasCovariance)
        {
            // Starts from a matrix made from covarMatrix and overwrites its diagonal with the
            // reciprocal variances.
            m_invertCoVariance = new Matrix(covarMatrix);
            for(int d=0; d<numDimensions; d++)
                m_invertCoVariance.setElement(d, d, 1d/covarMatrix.getElement(d,d));
        }
        else
            m_invertCoVariance = covarMatrix.calcInverseMatrix();
            
        m_resSqrt = Math.pow(2*Math.PI, m_mean.numAttributes()) *m_absDet;
        m_resFak = 1d/Math.sqrt(m_resSqrt);
    }

    /**
     * Setzt Mittelwert und Kovarianz nach den Daten im Referenzdatensatz
     */
    public void createFromDataSet(DataSet ds, boolean bCovariance)
        throws Exception
    {
        CovarianceMatrix covarMatrix = new CovarianceMatrix(ds, bCovariance);
        m_count = covarMatrix.getCount();
        
        Matrix upperMatrix = null;
         
        if (m_hasCovariance)
            upperMatrix = covarMatrix.calcUpperTriangular();
        else
            upperMatrix = covarMatrix;
        
        m_absDet = 1;
        for(int i=0; i<upperMatrix.getNumDimensions();i++)
            m_absDet *= upperMatrix.getElement(i, i);
        
        m_absDet = Math.abs(m_absDet);

        for(int i=0; i<covarMatrix.getNumDimensions(); i++)
        {
            // Checked only when assertions are enabled.
            assert covarMatrix.getElement(i, i) > 0;
        }
        
        if(bCovariance)
            throw new UnsupportedOperationException("Using Covariances will not work!");
        m_hasCovariance = bCovariance;
        m_mean = covarMatrix.getMean();
        // With a single instance the model falls back to an identity inverse and a determinant of
        // 1, giving a unit-variance density around that instance.
        if (m_count == 1)
        {
            m_absDet = 1;
            m_invertCoVariance = new Matrix(m_mean.numAttributes());
            for(int d=0; d<m_mean.numAttributes(); d++)
                m_invertCoVariance.setElement(d, d, 1);
        }
        else
            m_invertCoVariance = covarMatrix.calcInverseMatrix();
            
        m_resSqrt = Math.pow(2*Math.PI, m_mean.numAttributes()) *m_absDet;
        m_resFak = 1d/Math.sqrt(m_resSqrt);
    }

    /**
     * Like createFromDataSet, but the CovarianceMatrix is built with the class label; there is no
     * special case for a single instance.
     */
    public void createFromDataSet(DataSet ds, int classLabel, boolean bCovariance)
            throws Exception
    {
        CovarianceMatrix covarMatrix = new CovarianceMatrix(ds, classLabel, bCovariance);
        m_count = covarMatrix.getCount();
        
        Matrix upperMatrix = null;
         
        if (m_hasCovariance)
            upperMatrix = covarMatrix.calcUpperTriangular();
        else
            upperMatrix = covarMatrix;
        
        m_absDet = 1;
        for(int i=0; i<upperMatrix.getNumDimensions();i++)
            m_absDet *= upperMatrix.getElement(i, i);
        
        m_absDet = Math.abs(m_absDet);

        for(int i=0; i<covarMatrix.getNumDimensions(); i++)
        {
            assert covarMatrix.getElement(i, i) > 0;
        }
        
        if(bCovariance)
            throw new UnsupportedOperationException("Using Covariances will not work!");
        m_hasCovariance = bCovariance;
        m_mean = covarMatrix.getMean();
        m_invertCoVariance = covarMatrix.calcInverseMatrix();
            
        m_resSqrt = Math.pow(2*Math.PI, m_mean.numAttributes()) *m_absDet;
        m_resFak = 1d/Math.sqrt(m_resSqrt);
    }

    public int getNumDimensions()
    {
        return m_mean.numAttributes();
    }
    
    public int getCount()
    {
        return m_count;
    }
    
    public void setCount(int n)
    {
    	m_count = n;
    }
    
    public Vector getMean()
    {
        return m_mean;
    }
    
    /**
     * Zeroes the stored vector in place, so a vector obtained earlier through getMean changes too.
     */
    public void setMeanToZero()
    {
    	for (int i = 0; i < m_mean.getNumDimensions(); i++) {
    		m_mean.setElement(i, 0);
			}
    }
    
    public double getAbsDet()
    {
    	return m_absDet;
    	}
    
    public Matrix getInverseCovariance()
    {
        return m_invertCoVariance;
    }
    
    /**
     * Each variance is the reciprocal of a diagonal entry of the inverse.
     */
    public Vector getVariance()
        throws Exception
    {
        Vector variance = new Vector(m_mean.getNumDimensions());
        for (int i = 0; i < variance.getNumDimensions(); i++)
            variance.setElement(i, 1d/m_invertCoVariance.getElement(i,i));

        return variance;
    }
    
    public CovarianceMatrix getCovariance()
    	throws Exception
    {
        // Inverts the stored inverse on every call.
        return new CovarianceMatrix(m_mean, m_invertCoVariance.calcInverseMatrix(), m_hasCovariance);
    }
    
    /**
     * Computes the quadratic form Σ(x_d−μ_d)²/σ_d² over the diagonal and returns
     * m_resFak·exp(−0.5·sum); for one dimension with mean 0, variance 1 and x = 1 this gives
     * 0.3989·e^−0.5 ≈ 0.242.
     */
    public double probOf(Instance i)
        throws Exception
    {
        if (getCount() == 0)
        {
            return 0;
        }
        
        Vector dm = new Vector(i, m_mean.numAttributes());
        dm.subVector(m_mean);
        Vector right = null;
        double resVec;
       
        // Ohne Covarianz
        if(!m_hasCovariance)
        {
            int numDimensions = this.m_invertCoVariance.getNumDimensions();
            resVec = 0.0;
            for(int d=0; d<numDimensions; d++)
            {
                double v = dm.getElement(d);
                resVec += v * this.m_invertCoVariance.getElement(d, d) * v;
            }
        }
        else
        {
        	// Mit Covarianz
	        try 
	        {
	            m_invertCoVariance.multiply(dm); 
	            
	            resVec = dm.multInner(right);
	        }
	        catch(Exception e)
	        {
	            throw new UnsupportedOperationException("ACHTUNG: Vermutlich Null Pointer Exception; CoVarianzen werden nicht unterstuetzt");
	        }
        }
        
        double resExp = 0.5 * resVec;
		// An infinite normalizer is clamped to Double.MAX_VALUE and stored, so the change also
		// applies to later calls.
		if (Double.isInfinite(m_resFak))
        	m_resFak = Double.MAX_VALUE;
        
        double res =  m_resFak * Math.exp(-resExp);
        if (Double.isInfinite(res))
            res = Double.MAX_VALUE;
        // NaN and underflow to zero both become Double.MIN_VALUE, which keeps Math.log in
        // logLikelihoodOf finite for a nonzero count.
        if (Double.isNaN(res))
            res = Double.MIN_VALUE;
        if (res == 0)
            res = Double.MIN_VALUE;
        
        assert !Double.isInfinite(res);
        assert !Double.isNaN(res);
       
        return res;    
    }
    
    public double logLikelihoodOf(DataSet ds, int num)
        throws Exception
    {
        double sum = 0;
        int count = 0;
        for(Instance i : ds)
        {
            // A num of 0 processes every instance; otherwise the loop stops once count exceeds
            // num, so num = 2 sums three instances.
            if(count++ > num && num != 0)
                break;

            sum += Math.log(probOf(i));
        }
        return sum;
    }
    
    @Override
    public String toString()
    {
        return "\n{\n"
            + "mean=" + m_mean + "\n"
            + m_invertCoVariance + "\n}\n";
    }
    
    public String getMeanAndVarianceString()
    {
    	String result = "";
    	result += "mean:\t";
    	for (int i = 0; i < m_mean.getNumDimensions(); i++)
    		result += m_mean.getElement(i) + "\t";
    	result += "\n";
    	result += "vars:\t";
    	for (int i = 0; i < m_invertCoVariance.getNumDimensions(); i++)
    		result += 1/m_invertCoVariance.get(i,i) + "\t";
    	result += "\n";
    	
    	return result;
    }
    
    /**
     * The determinant is the product of the reciprocals of the diagonal, taken without an absolute
     * value; the normalizer uses the dimension count of the current mean.
     */
    public void setInverseCovarianceMatrix(Matrix m)
    {
    	this.m_invertCoVariance = m;
    	m_absDet = 1;
        for(int i=0; i<m.getColumnDimension();i++)
            m_absDet *= 1d/m.get(i, i);
        
        m_resSqrt = Math.pow(2*Math.PI, m_mean.numAttributes()) *m_absDet;
        m_resFak = 1d/Math.sqrt(m_resSqrt);

    }
    
    /**
     * Replaces only the inverse; m_absDet and m_resFak keep their values until create or
     * setInverseCovarianceMatrix recomputes them.
     */
    public void setCovarianceMatrix(Matrix m)
    throws Exception
    {
        m_invertCoVariance = m.calcInverseMatrix();
    }

	/**
	 * Returns null when the two models match and a message naming the first difference otherwise.
	 * Means must agree within 0.1% of this model's value, e.g. 100 accepts 99.9 to 100.1.
	 * Variances use the same relative tolerance, but a variance mismatch is reported only when
	 * both variances are nonnegative.
	 */
	public String equal(Gaussian gauss2)
		throws Exception
	{
		if ( getCount() != gauss2.getCount() ) {
			return new String("[Gaussian-Comnpare] wrong statistic; number of elements - "
					+ "other=" + gauss2.getCount() + " this=" + getCount());
		}
		
		// Two empty models count as equal without their means being compared.
		if ( getCount() == 0 ) {
			return null;
		}
		
		double dbVar, idxVar;
		double delta;
		double deltaVar;
		
		for ( int d = 0; d < m_mean.getNumDimensions(); d++) {
			delta = Math.abs(getMean().value(d) * 0.001);
			
			if ( getMean().value(d)-delta <= gauss2.getMean().value(d) &&
				( getMean().value(d)+delta >= gauss2.getMean().value(d) ) ) {
			} else {
				return new String("[Gaussian-Comnpare] wrong statistic; mean[" + d + "]"+
						" - other=" + gauss2.getMean().value(d) + 
						" this=" + getMean().value(d));
			}
			
			// getCovariance inverts the whole matrix on every call, so this loop inverts three
			// times per dimension.
			deltaVar = Math.abs(getCovariance().get(d,d) * 0.001);
			dbVar = getCovariance().get(d, d);
			idxVar = gauss2.getCovariance().get(d, d);
			
			if ( (idxVar-deltaVar <=dbVar)
					&& (idxVar+deltaVar >=dbVar) ) {
		
			} else {
				if ( dbVar >= 0 && idxVar >= 0 ) {
					return new String("[Gaussian-Comnpare] wrong statistic; variance[" + d + "]"+
							" - other=" + idxVar + " this=" + dbVar );
				}
			}
			
		}
		return null;
	}

	/**
	 * Stores the given vector and leaves the determinant and normalizer unchanged.
	 */
	public void setMean(Vector mean) {
		m_mean = mean;
		
	}
}
