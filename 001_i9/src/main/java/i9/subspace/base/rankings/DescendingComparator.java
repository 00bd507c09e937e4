package i9.subspace.base.rankings;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders ranking objects by falling value (NaN last), equal values by object id.
 */
public class DescendingComparator implements Comparator<RankingObject>, Serializable {

	private static final long serialVersionUID = 1L;

	public int compare(RankingObject o1, RankingObject o2) {
		int result = Double.compare(key(o2.getRankingValue()), key(o1.getRankingValue()));
		return result != 0 ? result : Integer.compare(o1.getObjectID(), o2.getObjectID());
	}

	private static double key(double value) {
		return Double.isNaN(value) ? Double.NEGATIVE_INFINITY : value;
	}
}
