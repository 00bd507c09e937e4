package i9.subspace.base.rankings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The result of an outlier algorithm: its ranking objects, kept in the order
 * they were added until {@link #sort()} orders them by the comparator.
 * Besides {@link #iterator()} it has its own cursor ({@link #hasNext()},
 * {@link #next()}), which starts again from the first object once it has
 * reached the end.
 */
public class OutlierRanking implements Iterable<RankingObject>, Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<RankingObject> _objects;
	private HashMap<Integer, RankingObject> _byID;
	private Comparator<? super RankingObject> _comparator;
	private int _cursor = 0;

	/**
	 * @param initialCapacity the expected number of objects
	 * @param comparator the order that {@link #sort()} establishes
	 */
	public OutlierRanking(int initialCapacity, Comparator<? super RankingObject> comparator) {
		_objects = new ArrayList<RankingObject>(initialCapacity);
		_byID = new HashMap<Integer, RankingObject>(Math.max(16, initialCapacity * 2));
		_comparator = comparator;
	}

	/**
	 * Appends an object.
	 */
	public void add(RankingObject object) {
		_objects.add(object);
		_byID.put(object.getObjectID(), object);
	}

	/**
	 * Sorts the objects by the comparator, numbers their positions from 1 on and
	 * rewinds the cursor.
	 */
	public void sort() {
		Collections.sort(_objects, _comparator);
		for (int i = 0; i < _objects.size(); i++)
			_objects.get(i).setRankingPosition(i + 1);
		_cursor = 0;
	}

	/**
	 * @return true if the cursor has an object left; false at the end, where the
	 *         cursor is rewound to the first object
	 */
	public boolean hasNext() {
		if (_cursor < _objects.size())
			return true;
		_cursor = 0;
		return false;
	}

	/**
	 * @return the object at the cursor, moving the cursor on
	 */
	public RankingObject next() {
		return _objects.get(_cursor++);
	}

	/**
	 * @param index the index in the current order
	 * @return the object at that index; the cursor is not touched
	 */
	public RankingObject get(int index) {
		return _objects.get(index);
	}

	/**
	 * @param objectID the id of an object
	 * @return the ranking object of that object, null if it is not ranked
	 */
	public RankingObject getByID(int objectID) {
		return _byID.get(objectID);
	}

	/**
	 * @return the number of objects
	 */
	public int getSize() {
		return _objects.size();
	}

	/**
	 * @return an iterator over the objects in the current order, independent of the cursor
	 */
	public Iterator<RankingObject> iterator() {
		return Collections.unmodifiableList(_objects).iterator();
	}

	/**
	 * Rescales all values linearly, so that the smallest finite value becomes
	 * min and the largest max. Infinite values become min or max, NaN stays.
	 * Each object keeps its value from before the first normalization.
	 */
	public void normalize(double min, double max) {
		double[] range = finiteRange();
		double low = range[0], high = range[1];
		for (RankingObject ro : _objects) {
			ro.keepNotNormedValue();
			double v = ro.getRankingValue();
			if (v == Double.POSITIVE_INFINITY)
				ro.setRankingValue(max);
			else if (v == Double.NEGATIVE_INFINITY)
				ro.setRankingValue(min);
			else if (!Double.isNaN(v))
				ro.setRankingValue(high > low ? min + (v - low) * (max - min) / (high - low) : min);
		}
	}

	/**
	 * Makes the values fall along the ranking, so that the strongest outlier has
	 * the highest value. A ranking ordered by rising values gets each value v
	 * mirrored to (min + max - v) and a {@link DescendingComparator}; order and
	 * positions stay.
	 */
	public void computeFallingRanking() {
		if (!(_comparator instanceof AscendingComparator))
			return;
		double[] range = finiteRange();
		double low = range[0], high = range[1];
		for (RankingObject ro : _objects)
			ro.setRankingValue(low + high - ro.getRankingValue());
		_comparator = new DescendingComparator();
	}

	/**
	 * @return the smallest and the largest finite value
	 */
	private double[] finiteRange() {
		double[] range = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
		for (RankingObject ro : _objects) {
			double v = ro.getRankingValue();
			if (!Double.isInfinite(v) && !Double.isNaN(v)) {
				range[0] = Math.min(range[0], v);
				range[1] = Math.max(range[1], v);
			}
		}
		return range;
	}

	/**
	 * @return true if any object has subspace weights
	 */
	public boolean isSubspaceWeightsSet() {
		for (RankingObject ro : _objects)
			if (ro.getSubspaceWeights() != null)
				return true;
		return false;
	}
}
