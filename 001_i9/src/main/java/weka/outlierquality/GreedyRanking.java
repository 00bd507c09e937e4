package weka.outlierquality;

import i9.data.core.DataSet;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingEvaluation;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import weka.core.Instances;
import weka.outlierquality.tools.MeasureTools;
import weka.outlierquality.tools.Threshold;

/**
 * Quality-measure of class GreedyRanking, which returns
 * the greedy ranking values of an OutlierRanking at the given thresholds.
 * 
 * @see MeasureTools
 * @see RankingEvaluation
 */
public class GreedyRanking extends OutlierQualityMeasure implements Serializable {

	private static final long serialVersionUID = 4939340457052333269L;

	/**
     * hit distances
     */
    private double[] m_greedy;
    /**
     * thresholds for different steps
     */
    private LinkedList<Integer> _rankingThreshold = null;
    // MEMBER METHODS

    /**
     * 
     * @return the name as a string
     */
    @Override
    public String getName() {
        return "GreedyRanking Distances";
    }

    /**
     * 
     * @param ranking a ranking
     * @param iInstances the arff data  
     * calculates quality the current outlier-ranking
     */
    @Override
    public void calculateQuality(OutlierRanking ranking, Instances iInstances)
    {
        DataSet ds = new DataSet(iInstances);
        ArffStorage arff = new ArffStorage(ds);
        // The class index is copied so that outlier labels can be read from the converted data. It
        // must be set before the evaluation below.
        arff.getDataSet().setClassIndex(iInstances.classIndex());

        // The thresholds come from setThreshold; until that is called the field is null.
        m_greedy = RankingEvaluation.computeGreedyRankingValues(arff, ranking, new MeasureTools().countOutliers(ranking, arff), _rankingThreshold);
    }

    /**
     * @return last value of greedy (final distance) as overall result
     */
    @Override
    public Double getOverallValue()
    {
        // Needs calculateQuality first. A null array throws NullPointerException, and an empty one
        // throws ArrayIndexOutOfBoundsException.
        return m_greedy[m_greedy.length - 1];
    }

	/**
	 * Returns the field itself, so changes by the caller show here.
	 */
	public double[] getAllValues() {
		return m_greedy;
	}

	/**
     * returns a string with all hitDistances
     */
    @Override
    public String getCustomOutput()
    {
    	String result = "";
    	
    	Iterator<Integer> it = _rankingThreshold.iterator();

        // Stops at whichever runs out first, the thresholds or the values.
        for (int i = 0; it.hasNext() && i < m_greedy.length; i++)
        {
            result += "\tafter " + it.next() + " objects: " + m_greedy[i] + "\n";
        }
        return result;
    }

    /**
     * Returns the thresholds at which the GreedyRanking values are calculated.
     * 
     * @see Threshold
     */
    public LinkedList<Integer> getRankingThreshold(){
    	return _rankingThreshold;
    }

    /**
     * Set the thresholds at which the hit distances of the ranking shall be calculated.
     * 
     * @see RankingEvaluation
     */
    public void setThreshold(Threshold threshold) {
        _rankingThreshold = threshold.getThreshold();
    }
    
}
