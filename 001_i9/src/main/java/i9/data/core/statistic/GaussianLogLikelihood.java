/*
 * Derives a diagonal Gaussian that overrides probOf, toString and getMeanAndVarianceString. probOf
 * computes the same density and clamping as the base class and returns the density itself, not its
 * logarithm. The only constructor starts from the base class's zero-mean, unit-variance model with
 * a count of zero.
 */
package i9.data.core.statistic;

import i9.data.core.Instance;
import i9.data.core.Vector;

public class GaussianLogLikelihood
extends Gaussian
implements Cloneable
{
	/**
	 * bCovariance must be false, or the base constructor throws UnsupportedOperationException.
	 */
	public GaussianLogLikelihood(int dimension, boolean bCovariance)
	{
		super(dimension, bCovariance);
	}

	/**
	 * Returns 0 while the count is zero; otherwise gives m_resFak·exp(−0.5·Σ(x−μ)²/σ²), clamped so
	 * that the result is finite and positive.
	 */
	@Override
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
		  throw new UnsupportedOperationException("ACHTUNG: Vermutlich Null Pointer Exception;" +
		  		" CoVarianzen werden nicht unterstuetzt");
		}
		}
		
		double resExp = 0.5 * resVec;
		if (Double.isInfinite(m_resFak))
			m_resFak = Double.MAX_VALUE;
		
		double res =  m_resFak * Math.exp(-resExp);
		if (Double.isInfinite(res))
		  res = Double.MAX_VALUE;
		if (Double.isNaN(res))
		  res = Double.MIN_VALUE;
		if (res == 0)
		  res = Double.MIN_VALUE;
		
		assert !Double.isInfinite(res);
		assert !Double.isNaN(res);
	   
		return res;    
	}

	@Override
	public String toString()
	{
		return "\n{\n"
		+ "mean=" + m_mean + "\n"
		+ m_invertCoVariance + "\n}\n";
	}

	/**
	 * Variances are printed as the reciprocals of the inverse's diagonal entries.
	 */
	@Override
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
}
