package weka.outlierquality;

import i9.data.core.DataSet;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.rankings.OutlierRanking;

import java.util.Iterator;
import java.util.LinkedList;

import weka.core.Instances;
import weka.outlierquality.tools.MeasureTools;
import weka.outlierquality.tools.Threshold;

/**
 * Quality-measure of class PrecisionRecall, which returns
 * <i>precision</i>, <i>recall</i>, the <i>false positive rate</i> (FPR),
 * the <i>true positive rate</i> (TPR), and <i>F1</i> of an OutlierRanking
 * if class-labels are given in the arff-data.
 * 
 * @see MeasureTools
 */
public class PrecisionRecall extends OutlierQualityMeasure {

    /**
     * the true positive rates
     */
    LinkedList<Double> m_TPR;
    /**
     * the false positive rates
     */
    LinkedList<Double> m_FPR;
    /**
     * the precision
     */
    LinkedList<Double> m_Pre = new LinkedList<Double>();
    /**
     * the recall
     */
    LinkedList<Double> m_Rec = new LinkedList<Double>();
    /**
     * the F1
     */
    LinkedList<Double> m_F1 = new LinkedList<Double>();
    /**
     * thresholds for different steps
     */
    LinkedList<Integer> _rankingThreshold = new LinkedList<Integer>();

    // MEMBER METHODS

    /**
     * 
     * @return the name as a string
     */
    @Override
    public String getName() {
        return "PrecisionRecall";
    }

    /**
     * @param ranking a ranking
     * @param iInstances the arff data  
     * calculates quality the current outlier-ranking
     */
    @Override
    public void calculateQuality(OutlierRanking ranking, Instances iInstances)
    {
        DataSet ds = new DataSet(iInstances);
        ArffStorage arff = new ArffStorage(ds);

        MeasureTools tool = new MeasureTools();

        // The class index is copied so that labels can be read. It must be set before
        // analyseRanking.
        arff.getDataSet().setClassIndex(iInstances.classIndex());

        // calculate measure informations
        tool.analyseRanking(ranking, _rankingThreshold, arff);

        // get results
        int[] TP = tool.getTPs();
        int[] FP = tool.getFPs();
        int[] FN = tool.getFNs();
        m_TPR = tool.getTPRs();
        m_FPR = tool.getFPRs();
        m_Pre.clear();
        m_Rec.clear();
        m_F1.clear();

        // calculate precision and recall
        for (int i = 0; i < m_TPR.size(); i++)
        {
            // Results of an earlier call are cleared above, so each call starts afresh. For
            // example, TP 8 and FP 2 give precision 0.8.
            m_Pre.add((double) TP[i] / (TP[i] + FP[i]));
            // With FN 12, recall is 8/20 = 0.4, and F1 is 2*0.8*0.4/1.2, about 0.533. Zero
            // denominators give NaN.
            m_Rec.add((double) TP[i] / (TP[i] + FN[i]));
            // F1
            m_F1.add((2 * m_Pre.getLast() * m_Rec.getLast()) / (m_Pre.getLast() + m_Rec.getLast()));
        }
    }

    /**
     * returns a string with all precision and recall
     */
    @Override
    public String getCustomOutput()
    {
        // false positive rate
        Iterator<Integer> threshold = _rankingThreshold.iterator();
        // Call this after calculateQuality, since m_FPR is null before then. Each list may be no
        // longer than the thresholds, or next() throws NoSuchElementException.
        String result = "\tFalse positive rate:\n";
        Iterator<Double> fpr = m_FPR.iterator();
        while (fpr.hasNext())
        {
            result += "\t  after " + threshold.next() + " objects: " + fpr.next() + "\n";
        }
        // true positive rate
        threshold = _rankingThreshold.iterator();
        result += "\tTrue positive rate:\n";
        Iterator<Double> tpr = m_TPR.iterator();
        while (tpr.hasNext())
        {
            result += "\t  after " + threshold.next() + " objects: " + tpr.next() + "\n";
        }
        // precision
        threshold = _rankingThreshold.iterator();
        result += "\tPrecision:\n";
        Iterator<Double> pre = m_Pre.iterator();
        while (pre.hasNext())
        {
            result += "\t  after " + threshold.next() + " objects: " + pre.next() + "\n";
        }
        // recall
        threshold = _rankingThreshold.iterator();
        result += "\tRecall:\n";
        Iterator<Double> rec = m_Rec.iterator();
        while (rec.hasNext())
        {
            result += "\t  after " + threshold.next() + " objects: " + rec.next() + "\n";
        }
        // F1
        threshold = _rankingThreshold.iterator();
        result += "\tF1:\n";
        Iterator<Double> f1 = m_F1.iterator();
        while (f1.hasNext())
        {
            Double buffer = f1.next();
            // A NaN F1 is printed as 0, while NaN precision or recall are printed as they are.
            if (buffer.isNaN())
            {
                result += "\t  after " + threshold.next() + " objects: " + "0" + "\n";
            }
            else
            {
                result += "\t  after " + threshold.next() + " objects: " + buffer + "\n";
            }
        }
        return result;
    }

    /**
     * Set the thresholds at which the quality figures of the ranking shall be calculated.
     * 
     * @see MeasureTools
     */
    public void setThreshold(Threshold threshold) {
        // Replaces the default empty list.
        _rankingThreshold = threshold.getThreshold();
    }

}
