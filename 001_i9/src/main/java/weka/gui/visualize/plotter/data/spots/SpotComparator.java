package weka.gui.visualize.plotter.data.spots;

import java.util.Comparator;

/**
 * Orders spots from left to right, then top to bottom. Spots at the same place are ordered by
 * object id and spot index, so two distinct spots never compare equal in a sorted set.
 */
public class SpotComparator implements Comparator<AbstractSpot> {

	@Override
	public int compare(AbstractSpot a, AbstractSpot b) {
		int c = Integer.compare(a.getX(), b.getX());
		if (c == 0) {
			c = Integer.compare(a.getY(), b.getY());
		}
		if (c == 0) {
			c = Integer.compare(a.objectId, b.objectId);
		}
		return c != 0 ? c : Integer.compare(a.spotIndex, b.spotIndex);
	}
}
