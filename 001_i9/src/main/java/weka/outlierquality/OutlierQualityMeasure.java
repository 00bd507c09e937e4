package weka.outlierquality;

import i9.subspace.base.rankings.OutlierRanking;

import weka.core.Instances;

/**
 * This is a abstract interface of a measure quality.<p>
 * There are different kinds to measure the quality of an outlier ranking.<br>
 * For example, there are the roc-curve, the greedy-ranking, precision and recall,...
 */
public abstract class OutlierQualityMeasure {

    // MEMBER METHODS

    /**
     * Returns the name of this quality measure.
     */
    abstract public String getName();

    /**
     * Calculate the quality of the given instances
     */
    abstract public void calculateQuality(OutlierRanking ranking, Instances iInstances);

    /**
     * if quality measure provides one discrete evaluation value indicating overall quality,
     * this method can optionally return the value
     */
    public Double getOverallValue()
    {
        // Null means the measure has no single value, so callers must check for it.
        return null;
    }

    /**
     * quality measure can optionally provide more output (eg step lines)
     */
    public String getCustomOutput()
    {
        // Null means no extra output; callers must handle it.
        return null;
    }
}
