/*
 * Computes a Local Outlier Factor ranking over a range of neighbourhood sizes, giving every object
 * the largest LOF it reaches in that range. rankOutlier first calls calculateDists, which stores
 * for each object every other object sorted by Euclidean distance over the selected dimensions.
 * computeLOF then derives local reachability densities from these lists, and factors is sorted in
 * descending order. getRanking returns the same factors object.
 */
package i9.subspace.subrank.competitors.lof;

import i9.data.core.DBStorage;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.rankings.AscendingComparator;
import i9.subspace.base.rankings.DescendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.base.rankings.SimpleRankingObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;

import weka.core.Instances;
import weka.core.converters.ArffLoader;

public class LocalOutlierFactor {
	
	private DBStorage data;
	private int lowerBound;
	private int upperBound;
	private boolean[] subspace;
	/**
	 * materialized[i] holds every other object, ordered by ascending distance to i, with the
	 * distance as ranking value and the other object's index as object id.
	 */
	private LinkedList<RankingObject>[] materialized;
	private OutlierRanking factors;
	
	public LocalOutlierFactor(DBStorage _storage, int _lower, int _upper, boolean[] _subspace) {
		data = _storage;
		lowerBound = _lower;
		upperBound = _upper;
		subspace = _subspace;
		
		// A null subspace selects every dimension.
		if (subspace == null) {
			subspace = new boolean[data.getDataSet().getNumDimensions()];
			for (int i = 0; i < subspace.length; i++) {
				subspace[i] = true;
			}
		}
		
		materialized = new LinkedList[data.getSize()];
		factors = new OutlierRanking(data.getSize(), new DescendingComparator());
	}
	
	public OutlierRanking rankOutlier() {
		calculateDists();
		computeLOF();
		factors.sort();
		
		return factors;
	}
	
	private void computeLOF() {
		for (int i = 0; i < data.getSize(); i++) {
			// Each object starts at LOF 0, and the loop below only ever raises that value.
			factors.add(new SimpleRankingObject(0, i, i));
		}
		
		// Requires lowerBound >= 1 and upperBound <= n - 1, because get(i - 1) reads the
		// minPts-th neighbour.
		for (int i = lowerBound; i <= upperBound; i++) {
			double[] lrds = new double[data.getSize()];
			for (int k = 0; k < data.getSize(); k++) {
				lrds[k] = computeLRD(k, i);
			}
			
			for (int k = 0; k < data.getSize(); k++) {
				double lof = 0;
				// When further neighbours lie exactly at the minPts-th distance, they join the
				// neighbourhood; for example, with minPts 2 and distances 1, 3, 3, 5, the
				// reference is 3 and three neighbours are used.
				int numOfNeighbors = i;
				double reference = materialized[k].get(i - 1).getRankingValue();
				
				for (;numOfNeighbors < materialized[k].size() && reference == materialized[k].get(numOfNeighbors).getRankingValue(); numOfNeighbors++);
				
				for (int j = 0; j < numOfNeighbors; j++) {
					// The LOF is the mean ratio of each neighbour's density to the object's own
					// density.
					lof += lrds[materialized[k].get(j).getObjectID()] / lrds[k];
				}
				
				lof /= (double) numOfNeighbors;
				
				// Only a larger value is kept, so the result is the maximum LOF over minPts from
				// lowerBound to upperBound.
				if (lof > factors.get(k).getRankingValue()) {
					((SimpleRankingObject) factors.get(k)).setRankingValue(lof);
				}
			}
		}
	}
	
	private double computeLRD(int obj, int minPts) {
		double result = 0;

		int numOfNeighbors = minPts;
		// Neighbours are chosen with the same tie rule as in computeLOF.
		double reference = materialized[obj].get(minPts - 1).getRankingValue();
		
		for (;numOfNeighbors < materialized[obj].size() && reference == materialized[obj].get(numOfNeighbors).getRankingValue(); numOfNeighbors++);

		for (int i = 0; i < numOfNeighbors; i++) {
			// Reachability distance is the larger of the neighbour's own minPts-th neighbour
			// distance and the distance to it; for example, distances 1 and 2 with neighbour
			// k-distances 2 and 1 give 2 and 2, a mean of 2 and a density of 0.5.
			result += Math.max(materialized[materialized[obj].get(i).getObjectID()].get(minPts - 1).getRankingValue(), materialized[obj].get(i).getRankingValue());
		}

		result /= (double) numOfNeighbors;

		return 1d / result;
	}

	private void calculateDists() {
		System.out.println("Beginning with calculation of " + data.getSize() + "^2 = " + (data.getSize() * data.getSize()) + " double values...");
		int steps = 0;
		
		for (int i = 0; i < data.getSize(); i++) {
			double[] inst = data.readInstance(i).getFeatureArray();
			LinkedList<RankingObject> test = new LinkedList<RankingObject>();

			for (int k = 0; k < data.getSize(); k++) {
				// TODO: Normalize?
				if (k != i) {
					steps++;
					// A progress count is printed after each million distance computations.
					if (steps % 1000000 == 0) System.out.println(steps);
					double[] inst_k = data.readInstance(k).getFeatureArray();
					double dist = computeDistance(inst, inst_k, 2);
					
					RankingObject nb = new SimpleRankingObject(dist, k, k);
					test.add(nb);
				}
			}

			// Ascending order makes index minPts - 1 the minPts-th nearest neighbour.
			Collections.sort(test, new AscendingComparator());
			
			materialized[i] = test;
		}
	}
	
	/**
	 * This is a Minkowski distance of order n over the dimensions flagged in subspace; for
	 * example, (0,0,9) and (3,4,0) with only the first two flagged and n = 2 give sqrt(9 + 16) =
	 * 5.
	 */
	private double computeDistance(double[] a, double[] b, int n) {
		// The length check only runs when assertions are enabled with -ea.
		assert(a.length == b.length);
		
		double result = 0;
		
		for (int i = 0; i < a.length; i++) {
			if (subspace[i]) {
				result += Math.pow(a[i] - b[i], n);
			}
		}
		
		return Math.pow(result, 1.0 / (double) n);
	}
	
	public OutlierRanking getRanking() {
		return factors;
	}
	
	public static void main(String[] args) {
				
		ArffLoader loader = new ArffLoader();
		try {
			loader.setFile(new File("D:\\iris.arff"));
			Instances test = loader.getDataSet();
			test.deleteAttributeAt(test.numAttributes() - 1);
			
			@SuppressWarnings("unused")
			DBStorage store = new ArffStorage(test);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

}
