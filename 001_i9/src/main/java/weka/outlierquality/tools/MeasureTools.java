package weka.outlierquality.tools;

import i9.subspace.base.ArffStorage;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;

import java.util.LinkedList;

/**
 * Counts the true and false positives of an outlier ranking among its first
 * objects at each threshold, and derives the true and false positive rates and
 * the area under the ROC curve.
 * <p>
 * An object is a labelled outlier if its class value is not 0 (class 1 marks
 * the outliers, 0 the inliers); the class index must be set on the data set
 * of the storage.
 */
public class MeasureTools {

	/** true positives at each threshold */
	private int[] m_TP;
	/** false positives at each threshold */
	private int[] m_FP;
	/** false negatives at each threshold */
	private int[] m_FN;
	/** true positive rates at each threshold */
	private LinkedList<Double> m_TPR = new LinkedList<Double>();
	/** false positive rates at each threshold */
	private LinkedList<Double> m_FPR = new LinkedList<Double>();
	/** the area under the ROC curve */
	private double m_rocAUC = Double.NaN;

	/**
	 * @return true if the object of the given id is labelled as outlier
	 */
	private static boolean isOutlier(ArffStorage data, int objectID) {
		return data.getDataSet().instance(objectID).classValue() != 0;
	}

	/**
	 * Counts the labelled outliers among the objects of the ranking.
	 */
	public int countOutliers(OutlierRanking ranking, ArffStorage data) {
		int count = 0;
		for (RankingObject ro : ranking) {
			if (isOutlier(data, ro.getObjectID())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts TP, FP and FN among the first t ranked objects for each threshold
	 * t, and computes the TPR and FPR.
	 */
	public void analyseRanking(OutlierRanking ranking, LinkedList<Integer> thresholds, ArffStorage data) {
		int outliers = countOutliers(ranking, data);
		int inliers = ranking.getSize() - outliers;
		m_TP = new int[thresholds.size()];
		m_FP = new int[thresholds.size()];
		m_FN = new int[thresholds.size()];
		m_TPR = new LinkedList<Double>();
		m_FPR = new LinkedList<Double>();

		int i = 0;
		for (int t : thresholds) {
			int top = Math.min(t, ranking.getSize());
			for (int j = 0; j < top; j++) {
				if (isOutlier(data, ranking.get(j).getObjectID())) {
					m_TP[i]++;
				}
			}
			m_FP[i] = top - m_TP[i];
			m_FN[i] = outliers - m_TP[i];
			m_TPR.add((double) m_TP[i] / outliers);
			m_FPR.add((double) m_FP[i] / inliers);
			i++;
		}
	}

	/**
	 * Computes the area under the polyline from (0,0) through the (FPR, TPR)
	 * points of {@link #analyseRanking} to (1,1).
	 */
	public void computeROCOverallValue() {
		double auc = 0, fpr = 0, tpr = 0;
		LinkedList<Double> tprs = new LinkedList<Double>(m_TPR);
		tprs.add(1.0);
		LinkedList<Double> fprs = new LinkedList<Double>(m_FPR);
		fprs.add(1.0);
		for (int i = 0; i < fprs.size(); i++) {
			auc += (fprs.get(i) - fpr) * (tprs.get(i) + tpr) / 2;
			fpr = fprs.get(i);
			tpr = tprs.get(i);
		}
		m_rocAUC = auc;
	}

	/**
	 * @return the area under the ROC curve, NaN before {@link #computeROCOverallValue()} or without
	 *         outliers or inliers
	 */
	public double getROCAUC() {
		return m_rocAUC;
	}

	/**
	 * @return the true positives at each threshold
	 */
	public int[] getTPs() {
		return m_TP;
	}

	/**
	 * @return the false positives at each threshold
	 */
	public int[] getFPs() {
		return m_FP;
	}

	/**
	 * @return the false negatives at each threshold
	 */
	public int[] getFNs() {
		return m_FN;
	}

	/**
	 * @return the true positive rates at each threshold
	 */
	public LinkedList<Double> getTPRs() {
		return m_TPR;
	}

	/**
	 * @return the false positive rates at each threshold
	 */
	public LinkedList<Double> getFPRs() {
		return m_FPR;
	}
}
