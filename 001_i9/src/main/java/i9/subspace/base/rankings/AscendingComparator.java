package i9.subspace.base.rankings;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders ranking objects by rising value (NaN last), equal values by object id.
 */
public class AscendingComparator implements Comparator<RankingObject>, Serializable {

	private static final long serialVersionUID = 1L;

	public int compare(RankingObject o1, RankingObject o2) {
		int result = Double.compare(o1.getRankingValue(), o2.getRankingValue());
		return result != 0 ? result : Integer.compare(o1.getObjectID(), o2.getObjectID());
	}
}
