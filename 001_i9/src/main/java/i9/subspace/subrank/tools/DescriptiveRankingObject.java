/*
 * Tracks one object's outlier score as a sum of logarithmic contributions from regular and sparse
 * ground outlier findings, along with the subspace dimensions and regions behind each one. Each
 * contribution sits in a list beside a cleared flag; clearing subtracts it from the ranking value,
 * so a finding is withdrawn when a containing or contained subspace is already recorded.
 * alreadyOutlierInHigherSpace may set rejectNext, which the next addRegularOutlierValue consumes.
 */
package i9.subspace.subrank.tools;

import i9.subspace.base.rankings.RankingObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class DescriptiveRankingObject extends RankingObject implements
		Cloneable {

	/**
	 * Shared by every instance; setParameters must run before any addGroundOutlier call, which
	 * reads its exponents.
	 */
	private static Parameters pars;
	private int timesOutlier = 0;
	private int timesPenalizedSparse = 0;
	private LinkedList<LinkedList<Integer>> sparseGroundDimensions;
	private LinkedList<ArrayList<Integer>> sparseGroundRegions;
	private LinkedList<Double> regularOutlierValues;
	private LinkedList<Double> groundOutlierValues;
	private LinkedList<LinkedList<Integer>> outlierDimensions;
	private LinkedList<ArrayList<Integer>> outlierRegions;
	private int timesHigherDimOutlierRecognized = 0;
	private int timesHigherDimGroundOutlierRecognized = 0;
	private LinkedList<Boolean> groundOutlierValueAlreadyCleared;
	private LinkedList<Boolean> regularOutlierValueAlreadyCleared;
	/**
	 * Set when a new regular finding lies inside an uncleared recorded subspace; the next
	 * addRegularOutlierValue then records its value as cleared without adding it, and resets the
	 * flag.
	 */
	private boolean rejectNext = false;

	/**
	 * Both stay null until the first addAttachedObjects call, so the getters below fail before
	 * then.
	 */
	private LinkedList<ArrayList<Double>> attachedDensities = null;
	private LinkedList<ArrayList<Integer>> attachedIDs = null;

	public static void setParameters(Parameters paras) {
		pars = paras;
	}
	
	public void addAttachedObjects( double[] densities, ArrayList<Integer> ids ) {
		if (attachedDensities == null)
			attachedDensities = new LinkedList<ArrayList<Double>>();
		if (attachedIDs == null)
			attachedIDs = new LinkedList<ArrayList<Integer>>();
		ArrayList<Double> temp = new ArrayList<Double>();
		// Densities are boxed into a new list and ids are copied, so later changes by the caller
		// do not alter what is stored.
		for(int i=0; i<densities.length; i++)
			temp.add(densities[i]);
		this.attachedDensities.add( temp );
		this.attachedIDs.add( new ArrayList<Integer>(ids) );
	}
	
	public ArrayList<Double> getAttachedDensities(int index) {
		return attachedDensities.get(index);
	}
	
	public ArrayList<Integer> getAttachedIDs(int index) {
		return attachedIDs.get(index);
	}

	public DescriptiveRankingObject(int idA, double seriesValue) {
		super(idA, idA, seriesValue);
		sparseGroundDimensions = new LinkedList<LinkedList<Integer>>();
		sparseGroundRegions = new LinkedList<ArrayList<Integer>>();
		regularOutlierValues = new LinkedList<Double>();
		groundOutlierValues = new LinkedList<Double>();
		outlierDimensions = new LinkedList<LinkedList<Integer>>();
		outlierRegions = new LinkedList<ArrayList<Integer>>();
		groundOutlierValueAlreadyCleared = new LinkedList<Boolean>();
		regularOutlierValueAlreadyCleared = new LinkedList<Boolean>();
	}
	
	public void incTimesRecognizedOutlier() {
		timesOutlier++;
	}

	public void incTimesPenalizedForBeingSparse() {
		timesPenalizedSparse++;
	}

	public int getTimesPenalizedForBeingSparse() {
		return timesPenalizedSparse;
	}

	/**
	 * containsAll ignores order, but correctGroundOutlierImportance compares with equals, so its
	 * argument must be in this reversed order.
	 */
	public void addSparseGroundDimension(LinkedList<Integer> dims) {
		// store the dimensions in reversed order
		LinkedList<Integer> temp = new LinkedList<Integer>(dims);
		Collections.reverse(temp);
		sparseGroundDimensions.add(temp);
	}

	public LinkedList<LinkedList<Integer>> getSparseGroundDimensions() {
		return sparseGroundDimensions;
	}

	public void addSparseGroundRegion(ArrayList<Integer> coordinates) {
		sparseGroundRegions.add(new ArrayList<Integer>(coordinates));
	}

	public LinkedList<ArrayList<Integer>> getSparseGroundRegions() {
		return sparseGroundRegions;
	}

	public void addRegularOutlierValue(double factor, double[] densities,
			ArrayList<Integer> ids) {
		// A factor of e squared adds 2, a factor of 1 adds 0, and a factor below 1 lowers the
		// ranking value.
		double temp = Math.log(factor);
		regularOutlierValues.add(temp);
		if (!rejectNext) {
			regularOutlierValueAlreadyCleared.add(false);
			_rankingValue += temp;
		} else {
			regularOutlierValueAlreadyCleared.add(true);
		}
		addAttachedObjects(densities, ids);
		rejectNext = false;
	}

	public void addGroundOutlier(double factor, int prevIds, int cellObjects) {

		double scale = 1;
		for (int i = 0; i < pars.timesPrevIds; i++)
			scale *= prevIds;

		double newCellObjects = 1;
		for (int i = 0; i < pars.timesCellObjects; i++)
			newCellObjects *= cellObjects;

		// Score is log(factor / prevIds^timesPrevIds * cellObjects^timesCellObjects); e.g. factor
		// 8, prevIds 2, cellObjects 3 and both exponents 1 give log(12), about 2.48.
		double temp = Math.log((factor / scale) * newCellObjects);

		groundOutlierValues.add(temp);
		groundOutlierValueAlreadyCleared.add(false);
		_rankingValue += temp;
	}

	public LinkedList<Double> getGroundOutlierValues() {
		return groundOutlierValues;
	}

	public LinkedList<Double> getRegularOutlierValues() {
		return regularOutlierValues;
	}

	public void addOutlierRegion(ArrayList<Integer> coordinates) {
		outlierRegions.add(new ArrayList<Integer>(coordinates));
	}

	public void addOutlierDimensions(LinkedList<Integer> dims) {
		// store the dimensions in reversed order
		LinkedList<Integer> temp = new LinkedList<Integer>(dims);
		Collections.reverse(temp);
		outlierDimensions.add(temp);
	}

	public LinkedList<LinkedList<Integer>> getOutlierDimensions() {
		return outlierDimensions;
	}

	public LinkedList<ArrayList<Integer>> getOutlierRegions() {
		return outlierRegions;
	}

	public int getTimesRecognizedOutlier() {
		return timesOutlier;
	}

	public boolean sparseSubspaceCleared(int index) {
		return groundOutlierValueAlreadyCleared.get(index);
	}

	/**
	 * Each stored dimension list is matched to the cleared flag at the same index, so callers must
	 * add outlier dimensions and regular values in the same order.
	 */
	public boolean alreadyOutlierInHigherSpace(LinkedList<Integer> dims) {
		for (int i = 0; i < outlierDimensions.size(); i++) {
			LinkedList<Integer> old = outlierDimensions.get(i);
			
			// we found an outlier, whose subspace is NOT cleared and contains the newly found subspace...
			if (old.containsAll(dims) && !regularOutlierValueAlreadyCleared.get(i) ) {
				timesHigherDimOutlierRecognized++;
				rejectNext = true;
				break;
			// ...or we find an outlier subspace, which is contained by one in the dims_list
			} else if (dims.containsAll(old) && !regularOutlierValueAlreadyCleared.get(i) ) {
				timesHigherDimOutlierRecognized++;
				regularOutlierValueAlreadyCleared.set(i, true);
				setRankingValue( getRankingValue() - regularOutlierValues.get(i) );
			}
		}
		return false;
	}

	public boolean alreadyGroundOutlierInHigherSpace(LinkedList<Integer> dims) {
		LinkedList<Integer> toDelete = new LinkedList<Integer>();
		// Unlike the regular check, every uncleared entry containing dims is cleared and
		// subtracted, not just the first.
		for (int i = 0; i < sparseGroundDimensions.size(); i++) {
			if (sparseGroundDimensions.get(i).containsAll(dims)
					&& !groundOutlierValueAlreadyCleared.get(i) ) {
				timesHigherDimGroundOutlierRecognized++;
				groundOutlierValueAlreadyCleared.set(i, true);
				setRankingValue(getRankingValue()
						- groundOutlierValues.get(i));
				toDelete.add(i);
			}
		}
		return false;
	}

	public int getTimesHigherOutlierRecognized() {
		return timesHigherDimOutlierRecognized;
	}

	public int getTimesHigherGroundOutlierRecognized() {
		return timesHigherDimGroundOutlierRecognized;
	}

	public void correctGroundOutlierImportance(
			LinkedList<Integer> valueToDimensions, int value) {
		int index = -1;
		// Only the first list equal to the argument, order included, is considered; if it is
		// already cleared, index stays -1 and nothing changes.
		for (int i = 0; i < sparseGroundDimensions.size(); i++) {
			if (sparseGroundDimensions.get(i).equals(valueToDimensions)) {
				if (!groundOutlierValueAlreadyCleared.get(i))
					index = i;
				break;
			}
		}

		if (index == -1)
			return;

		if (groundOutlierValues.size() != sparseGroundDimensions.size())
			System.err.println("Werte != Dimensionen!!!!!");
		if (groundOutlierValues.size() != sparseGroundRegions.size())
			System.err.println("Werte != Regionen!!!!!");
		if (groundOutlierValues.size() != sparseGroundRegions.size())
			System.err.println("Werte != Flags!!!!!");

		// The value is subtracted first, then the entry is removed by index from all four parallel
		// lists so they stay aligned.
		setRankingValue(getRankingValue() - groundOutlierValues.get(index));
		groundOutlierValues.remove(index);
		groundOutlierValueAlreadyCleared.remove(index);
		sparseGroundDimensions.remove(index);
		sparseGroundRegions.remove(index);

		// Both counters drop by one along with the removed entry.
		timesOutlier--;
		timesPenalizedSparse--;
	}

	@Override
	public Object clone() {
		// Delegates to the superclass clone and turns the checked exception into an InternalError.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

}
