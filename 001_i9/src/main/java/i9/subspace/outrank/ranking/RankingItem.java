package i9.subspace.outrank.ranking;

/**
 * An object of a ranking: its id, its class label, the number of clusters it is in and its
 * score, the sum of all parts added.
 */
public class RankingItem {

	protected int m_ID;
	/**
	 * class label read from the data, -1 marks a planted outlier
	 */
	protected int m_classLabel;
	protected int m_clusterCount;
	protected double m_score;

	public RankingItem(int ID) {
		m_ID = ID;
	}

	public int getID() {
		return m_ID;
	}

	public int getClassLabel() {
		return m_classLabel;
	}

	public void setClassLabel(int classLabel) {
		m_classLabel = classLabel;
	}

	public void addScore(double score) {
		m_score += score;
	}

	public double getScore() {
		return m_score;
	}
}
