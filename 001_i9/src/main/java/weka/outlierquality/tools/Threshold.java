package weka.outlierquality.tools;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The numbers of ranked objects ("after N objects") at which a quality
 * measure evaluates an outlier ranking: steps, 2*steps, ... up to the size of
 * the data. A threshold of type {@link ThresholdType#roc} always ends with the
 * size of the data, so that the ROC curve reaches (1,1).
 */
public class Threshold implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * the measures that evaluate a ranking at thresholds
	 */
	public enum ThresholdType {
		greedyRanking, precisionRecall, roc
	}

	/**
	 * the increasing numbers of objects
	 */
	private LinkedList<Integer> m_threshold = new LinkedList<Integer>();

	/**
	 * @param steps the distance between two thresholds
	 * @param dataSize the number of objects in the data
	 * @param type the measure that uses the thresholds
	 */
	public Threshold(int steps, int dataSize, ThresholdType type) {
		for (int t = steps; t <= dataSize; t += steps) {
			m_threshold.add(t);
		}
		if (type == ThresholdType.roc && (m_threshold.isEmpty() || m_threshold.getLast() != dataSize)) {
			m_threshold.add(dataSize);
		}
	}

	/**
	 * @return the increasing numbers of objects at which a measure is evaluated
	 */
	public LinkedList<Integer> getThreshold() {
		return m_threshold;
	}
}
