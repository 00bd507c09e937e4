/*
 * Scores subspaces for one query point; data, kNNLookup, k, p, id_p and eps are static settings
 * that must be assigned before use. For each subspace it estimates lower and upper bounds on the
 * k-nearest-neighbour distance from per-dimension neighbour lists on a view of the lookup. It
 * averages those bounds over a random sample of objects and divides p's bounds by the averages to
 * get SOF minimum and maximum, whose mean is the fitness. For any object, the lower bound must run
 * before the upper bound, since it fills ubSet, which the upper bound reads.
 * computeAccurateFitness instead computes exact distances by full scans.
 */
package i9.subspace.subrank.competitors.sof.softools;

import i9.data.core.DBStorage;
import i9.subspace.subrank.competitors.sof.knnsearch.Entry;
import i9.subspace.subrank.competitors.sof.knnsearch.KNNLookup;
import i9.subspace.subrank.competitors.sof.tools.MTRandom;
import i9.subspace.subrank.competitors.sof.tools.SortTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The fitness calculator determines the quality of each subspace by given
 * parameters and the dataset.
 */
public class FitnessCalculator {
	
	public static DBStorage data;
	public static KNNLookup kNNLookup;
	public static int k;
	public static double[] p;
	public static int id_p;
	public static double eps;
	
	/**
	 * Bound sums from the last sampling round of computeOptimalNSample, or for _ub_sum a resample
	 * in computeAverageLb, later divided into averages.
	 */
	private double _lb_sum;
	private double _ub_sum;
	
	/**
	 * Per selected dimension, the distinct-valued neighbour entries gathered while computing a
	 * lower bound.
	 */
	private List<List<Entry>> ubSet;
	/**
	 * Per selected dimension, the data values already in ubSet, used to skip duplicates.
	 */
	private List<HashMap<Double, Double>> _entriesInserted;
	private KNNLookup _actual_kNNLookup;
	/**
	 * Ids drawn since the last reset, so one sample never repeats an id.
	 */
	private HashMap<Integer, Integer> _samplingUsedIDs;
			
	
	public List<Subspace> computeFitness(List<Subspace> subspaces) {
		List<Integer> indices = new ArrayList<Integer>();
		for(int i=0; i<subspaces.size(); i++)
			indices.add(i);
		return computeFitness(subspaces, indices);
	}
	
	/**
	 * Only subspaces at the given indices are scored; they are returned in the order
	 * SortTools.computePos gives, and the input list keeps its order.
	 */
	public List<Subspace> computeFitness(List<Subspace> subspaces, List<Integer> indices) {
		List<Subspace> result = new ArrayList<Subspace>();
								
			
		Iterator<Integer> it = indices.iterator();
		while(it.hasNext()) {
			Subspace s = subspaces.get(it.next());
			double lb = 0, ub = 0;
			double lb_p = 0, ub_p = 0;
			double sof_min = 0, sof_max = 0;
			double fitness = 0;					
			
			// use a view on table
			_actual_kNNLookup = kNNLookup.getView(s);
			
			// Average Upper/ Lower Bound for upper/ lower constraint
			lb = computeAverageLb(s, result);
			// Must follow computeAverageLb: it reads the sample size and _ub_sum that call leaves.
			ub = computeAverageUb(s, result);					
			
			// Upper/ Lower Bounds for p for calculating the FitnessValue of the subspace
			lb_p = computeLowerBound(s, id_p, p);				
			ub_p = computeUpperBound(s, id_p, p);								
			
			// Example: lb_p 2, ub_p 6, averages lb 3 and ub 4 give sof_min 0.5, sof_max 2 and
			// fitness 1.25.
			sof_min = lb_p/ub;
			sof_max = ub_p/lb;									
										
			// calculate scores
			s.setSOFMin(sof_min);
			s.setSOFMax(sof_max);
			fitness = (sof_min + sof_max)/2;
			s.setFitness(fitness);
			
			// add to resulting list
			result.add(SortTools.computePos(result, s), s);										
		}
		
		return result;
	}
	
	/**
	 * Picks a sample size for s. If it is below the size used by the first already-scored
	 * subspace, a fresh sample of that larger size is drawn so the averages use equal sizes;
	 * otherwise all scored subspaces are set to the new size. Either way s records the size used.
	 */
	private double computeAverageLb(Subspace s, List<Subspace> subspaces) {
    	int n_sample_tmp = computeOptimalNSample(s);
		int n_sample = 0;
		if(subspaces.size() > 0)
			n_sample = subspaces.get(0).getNSample();
				
		if(n_sample_tmp < n_sample) {
			// Clearing used ids lets this fresh sample overlap the one drawn by
			// computeOptimalNSample.
			_samplingUsedIDs = new HashMap<Integer, Integer>();
			double lb_sum = 0.0;
			_ub_sum = 0.0;
			List<Integer> samplingData = generateSamplingData(n_sample);
			s.setNSample(n_sample);
	    	
	    	Iterator<Integer> it = samplingData.iterator();
	    	while(it.hasNext()) {
	    		int id = it.next();
				double[] feature = data.readInstance(id).getFeatureArray();							
				lb_sum += computeLowerBound(s, id, feature);
				_ub_sum += computeUpperBound(s, id, feature);
	    	}
			return lb_sum / n_sample;
		} else {
			updateNSample(subspaces, n_sample_tmp);
			s.setNSample(n_sample_tmp);
			// _lb_sum still holds sums over exactly n_sample_tmp objects from the final round of
			// computeOptimalNSample.
			return _lb_sum / n_sample_tmp;
		}
	}
	
	private double computeAverageUb(Subspace s, List<Subspace> subspaces) {
    	int n_sample_tmp = s.getNSample();
		int n_sample = 0;
		if(subspaces.size() > 0)
			n_sample = subspaces.get(0).getNSample();		
		
		if(n_sample_tmp < n_sample) {			
			_samplingUsedIDs = new HashMap<Integer, Integer>();
			double ub_sum = 0.0;
			List<Integer> samplingData = generateSamplingData(n_sample);
			s.setNSample(n_sample);
	    	
	    	Iterator<Integer> it = samplingData.iterator();
	    	while(it.hasNext()) {
	    		int id = it.next();	
				double[] feature = data.readInstance(id).getFeatureArray();							
				ub_sum += computeUpperBound(s, id, feature);
			}
			return ub_sum / n_sample; 
		} else {
			return _ub_sum / n_sample_tmp; 
		}
	}
	
	/**
	 * Grows a random sample, starting at 2 objects, until its size reaches the estimate
	 * computeNSample makes from the spread of the sampled bounds. Each round draws only the extra
	 * ids, then recomputes both bound sums over the whole sample. When the estimate reaches
	 * percentOfData of the data set, eps_new is widened by eps until it drops below; every 50th
	 * try adds 5 percent to that threshold, wrapping to 5 percent at 100. The process exits with
	 * status 3 if an estimate reaches the data size.
	 */
	private int computeOptimalNSample(Subspace s) {
		_samplingUsedIDs = new HashMap<Integer, Integer>();
		int n_sample = 0;
		int n_sample_new = 2;
		List<Integer> samplingData = new ArrayList<Integer>();
		double[] lbs, ubs;
		double eps_new = eps;
		double percentOfData = 0.05;
		
		// keep sampling until the estimated sample size is reached
		while(n_sample_new > n_sample) {						
			int count = 1;
			
			// sample n_sample_new points				
			lbs = new double[n_sample_new];
			ubs = new double[n_sample_new];
			
			samplingData.addAll(generateSamplingData(n_sample_new-n_sample));
			n_sample = samplingData.size(); 
				
	    	_lb_sum = 0;
	    	_ub_sum = 0;
	    	Iterator<Integer> it = samplingData.iterator();
	    	for(int i=0; it.hasNext() && i<n_sample; i++) {
	    		int id = it.next();
				double[] feature = data.readInstance(id).getFeatureArray();					
	    		    				
				lbs[i] = computeLowerBound(s, id, feature);
				ubs[i] = computeUpperBound(s, id, feature);
				_lb_sum += lbs[i];
				_ub_sum += ubs[i];
			}
				    				    	
			// sort the bounds to estimate the needed number of samples
	    	lbs = SortTools.mergeSort(lbs);
	    	ubs = SortTools.mergeSort(ubs);
	    	
	    	n_sample_new = computeNSample(lbs, ubs, eps_new);
	    	
	    	// check Threshold
	    	while(n_sample_new >= percentOfData*data.getSize()) {
	    		if(count%50 == 0)
	    			percentOfData += 0.05;
	    		if(percentOfData >= 1)
	    			percentOfData = 0.05;
	    		
	    		eps_new += eps;
	    		n_sample_new = computeNSample(lbs, ubs, eps_new);
	    		count++;
	    	}
	    		    	
	    	if(n_sample_new >= data.getSize()) {
	    		System.err.println("n_sample_new >= data.getSeize() !!!");
	    		System.exit(3);
	    	}
	    	    	
		}
		
		return n_sample;
	}
	
	/**
	 * Draws ids uniformly in [0, data size) and redraws any id already in _samplingUsedIDs; size
	 * must not exceed the number of unused ids, or the redraw loop cannot end.
	 */
	private List<Integer> generateSamplingData(int size) {
		List<Integer> ids = new ArrayList<Integer>();
		MTRandom random = new MTRandom();
		int id;
		
		for(int i=0; i<size; i++) {
			id = (int) (random.nextDouble() * data.getSize());
			while(_samplingUsedIDs.get(id) != null)
				id = (int) (random.nextDouble() * data.getSize());
			ids.add(id);
			_samplingUsedIDs.put(id, id);
		}
		
		return ids;
	}

	/**
	 * Expects ascending arrays: takes the larger of the max-to-min ratios of the lower and upper
	 * bounds, minus 1, divides by eps_new, floors and adds 1. Example: lower bounds 2 and 3, upper
	 * bounds 4 and 5, eps_new 0.25: max(1.5, 1.25) - 1 = 0.5, and 0.5/0.25 = 2 gives 3 samples.
	 */
	private int computeNSample(double[] lbs, double[] ubs, double eps_new) {
		double max = Math.max(lbs[lbs.length-1]/lbs[0], ubs[ubs.length-1]/ubs[0]) - 1;
    	int n_sample = (int)Math.floor(max/eps_new) + 1;
    	
    	return n_sample;
	}
	
	private double computeLowerBound(Subspace s, int id_p, double[] p) {		
		int dim = s.getDim();
		// alpha and beta spread k-1 neighbours over dim dimensions as k-1 = dim*(alpha-1) + beta.
		// Example: k=6, dim=2 gives alpha 3 and beta 1, so one dimension later uses its 4th
		// neighbour and the other its 3rd.
		int alpha = ((k-1)/dim) + 1;
		int beta = (k-1)%dim;		
		
		// Resets ubSet, so the upper bound for this object sees only neighbours gathered in this
		// call.
		initUbSet(dim);
		
		// get alpha neighbours
		List<List<Entry>> alphaNeighbours = _actual_kNNLookup.kNNSearch(p, id_p, alpha, s.dimensions);		
		
		ubSet = unionKNNSets(ubSet, alphaNeighbours, s.dimensions);		
		
		// get distance of alpha-th neighbour in every subdimension
		List<Entry> alphaDistances = getAlphaThDistances(alphaNeighbours, alpha, s.dimensions);					
				
		// get the beta dimensions
		double[] betaDims = getBetaDimensions(alphaDistances, alpha, beta);	
		
		// position of the e-th neighbours in every dimension in the kNNLookup
		int[] eThNeighborPosis = computeEThNeighborPosis(betaDims, alpha, beta, dim);
		
		return computeLowerBoundResult(eThNeighborPosis, id_p, p, s.dimensions, dim);
	}
	
	private void initUbSet(int dim) {
		// create a list of arrays to store the subspace neighbours for upper bound
		ubSet = new ArrayList<List<Entry>>();
		_entriesInserted = new ArrayList<HashMap<Double, Double>>(); 
		for(int i=0; i<dim; i++) {
			ubSet.add(new ArrayList<Entry>());
			_entriesInserted.add(new HashMap<Double, Double>());
		}
	}
	
	/**
	 * Entry is reused as (selected-dimension index, alpha-th distance) pairs, kept in ascending
	 * distance order.
	 */
	private List<Entry> getAlphaThDistances(List<List<Entry>> alphaNeighbours, int alpha, boolean[] dims) {
		List<Entry> result = new ArrayList<Entry>();
		int subspace_dim = -1;
		
		for(int i=0; i<dims.length; i++) {
			if(dims[i]) {
				subspace_dim++;
				// distance of the alpha-th neighbor in the i-th dimension
				double dist = computeKThDistance(p, alphaNeighbours.get(subspace_dim), alpha, i);
				Entry entry = new Entry(subspace_dim, dist);
				result.add( SortTools.computePos(result, dist), entry);
			}
		}
		
		return result;
	}
	
	/**
	 * Takes the indices of the beta dimensions with the smallest alpha-th distances and sorts them
	 * so computeEThNeighborPosis can match them in one pass.
	 */
	private double[] getBetaDimensions(List<Entry> tmp, int alpha, int beta) {		
		double[] betaDims = new double[beta];				
		
		Iterator<Entry> it = tmp.iterator();
		for(int i=0; i<beta && it.hasNext(); i++) {
			betaDims[i] = it.next().id();
		}	
		
		betaDims = SortTools.mergeSort(betaDims);
		
		return betaDims;
	}
	
	/**
	 * Example: dim 3, alpha 2, beta 1 and betaDims [1] give ei [2, 3, 2].
	 */
	private int[] computeEThNeighborPosis(double[] betaDims, int alpha, int beta, int dim) {
		int ei[] = new int[dim];
		int pos = 0;
		
		for(int i=0; i<dim; i++) {
			if(pos<beta && i==betaDims[pos]) {
				ei[i] = alpha+1;
				pos++;
			} else {
				ei[i] = alpha;
			}
		}
		
		return ei;
	}
	
	private double computeLowerBoundResult(int[] ei, int id_p, double[] p, boolean[] dims, int dim) {		
		List<List<Entry>> kNNSets = new ArrayList<List<Entry>>();
		double result = 0, dist;				
		int subspace_dim = -1;	
		
		for(int i=0; i<dims.length; i++)
			if(dims[i]) {
				subspace_dim++;
				// get e-th neighbour in every dimension
				List<Entry> neighbors = _actual_kNNLookup.kNNSearch(p, id_p, ei[subspace_dim], subspace_dim, i);
				// add up the distances to the e-th neighbour
				dist = computeKThDistance(p, neighbors, ei[subspace_dim], i);
				result += (dist*dist);
				kNNSets.add(neighbors);									
			}
		
		// The e-th neighbour lists are also merged into ubSet for the upper bound.
		ubSet = unionKNNSets(ubSet, kNNSets, dims);						
		
		// Square root of the summed squared e-th one-dimensional distances divided by dim-1.
		// Example: dim 2 with distances 3 and 4 gives sqrt(25/1) = 5.
		return Math.sqrt(result/(dim-1));
	}
	
	private List<List<Entry>> unionKNNSets(List<List<Entry>> set, List<List<Entry>> sets, boolean[] dims) {
		List<List<Entry>> result = set;
		int subspace_dim = -1;
		
		for(int i=0; i<dims.length; i++)
			if(dims[i]) {
				subspace_dim++;
				result.set(subspace_dim, unionKNNSets(set.get(subspace_dim), sets.get(subspace_dim), i, subspace_dim));
			}
		
		return result;
	}
	
	/**
	 * Duplicates are found by data value, not id, so of two objects with equal values in a
	 * dimension only the first is kept. setDim runs on every entry before that check, and these
	 * entries are the lookup table's own objects, so their dim field is overwritten with the real
	 * dimension.
	 */
	private List<Entry> unionKNNSets(List<Entry> set, List<Entry> set2, int dim, int subspace_dim) {		
		HashMap<Double, Double> entriesInserted_tmp = _entriesInserted.get(subspace_dim);
		List<Entry> result = set;
		
		Iterator<Entry> it = set2.iterator();
		while(it.hasNext()) {
			// insert every point in the set
			Entry entry = it.next();			
			
			// check if already in the set
			Double control = entriesInserted_tmp.get(entry.data());
			entry.setDim(dim);
			if(control == null) {
				result.add( SortTools.computePos(result, entry.data()), entry);
				entriesInserted_tmp.put(entry.data(), entry.data());
			}
		}
		
		_entriesInserted.set(subspace_dim, entriesInserted_tmp);
		
		return result;
	}
	
	private double computeUpperBound(Subspace s, int id_p, double[] p) {
		// Reads ubSet, so computeLowerBound for the same object must run first.
		return computeKThDistance(p, ubSet, k);
	}
	
	/**
	 * Each list's real dimension comes from the dim that unionKNNSets stamped on its first entry;
	 * the result is the Euclidean norm of the per-dimension k-th distances.
	 */
	private double computeKThDistance(double[] p, List<List<Entry>> neighbors, int k) {						
		double result = 0, dist;
		
		Iterator<List<Entry>> it = neighbors.iterator();
		while(it.hasNext()) {
			List<Entry> tmp = it.next();
			dist = computeKThDistance(p, tmp, k, tmp.get(0).dim());
			result += (dist*dist);
		}
		return Math.sqrt(result);
	}
	
	/**
	 * Builds an ascending list of distances to p in dimension dim, skipping a distance equal to
	 * the value at its insertion point. It returns the k-th, or the largest when fewer than k
	 * remain. Example: values 1, 4, 6 and p 3 give [1, 2, 3]; k=2 returns 2 and k=5 returns 3.
	 */
	private double computeKThDistance(double[] p, List<Entry> neighbors, int k, int dim) {				
		double dist;
		List<Double> distances = new ArrayList<Double>();
		
		Iterator<Entry> it = neighbors.iterator();		
		while(it.hasNext()) {			
			dist = Math.abs(it.next().data() - p[dim]);
			int pos = SortTools.computePos(distances, Double.valueOf(dist));
			if(pos >= distances.size() || distances.get(pos) != dist)
				distances.add(pos, dist);
		}
		
		if(k <= distances.size())
			return distances.get(k-1);
		else
			return distances.get(distances.size()-1);
	}
		
	/**
	 * Exact fitness: the distance from object id_p to its k-th nearest neighbour in s, divided by
	 * the mean k-th nearest distance over all objects. That mean takes one full scan per object,
	 * so each subspace costs distance work quadratic in the data size.
	 */
	public List<Subspace> computeAccurateFitness(List<Subspace> subspaces) {
		List<Subspace> result = new ArrayList<Subspace>();
		double distPK, averagedDist;
				
		Iterator<Subspace> it = subspaces.iterator();
		while(it.hasNext()) {
			Subspace s = it.next();
			distPK = getDistancesToP(id_p, s)[k-1];
			averagedDist = getAverageDistance(s);
						
			s.setFitness(distPK/averagedDist);
			
			result.add(SortTools.computePos(result, s), s);
		}
				
		return result;
	}
	
	private double[] getDistancesToP(int id_p, Subspace s) {
		// One slot per other object, since id_p is skipped; after sorting, index k-1 is the k-th
		// nearest distance.
		double result[] = new double[data.getSize()-1];
		double dist;
		double[] p = data.readInstance(id_p).getFeatureArray();
		
		int j=0;
		for(int i=0; i<data.getSize(); i++) {
			if(i != id_p) {
				double[] feature = data.readInstance(i).getFeatureArray();
				dist = computeDistance(p, feature, s.dimensions);
				result[j] = dist;
				j++;
			}
		}
		
		result = SortTools.mergeSort(result);
		
		return result;
	}
	
	private double getAverageDistance(Subspace s) {
		double sumKThDist = 0.0;
				
		for(int i=0; i<data.getSize(); i++) {
			sumKThDist += getDistancesToP(i, s)[k-1];
		}
		
		return sumKThDist / data.getSize();
	}
	
	private double computeDistance(double[] a, double[] b, boolean[] dims) {
		assert a.length == b.length;
		double result = 0;
		for(int i=0; i<a.length; i++)
			if(dims[i])
				result += (a[i]-b[i])*(a[i]-b[i]);
		
		return Math.sqrt(result);
	}
	
	/**
	 * Only the recorded sample size changes; bounds already stored for these subspaces are not
	 * recomputed.
	 */
	private void updateNSample(List<Subspace> subspaces, int n_sample) {
    	for(int i=0; i<subspaces.size(); i++) {
    		subspaces.get(i).setNSample(n_sample);
    	}	
	}
}
