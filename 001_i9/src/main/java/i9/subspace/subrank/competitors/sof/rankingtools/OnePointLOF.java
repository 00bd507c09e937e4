/*
 * Computes the local outlier factor of the query point held in FitnessCalculator's static fields,
 * using Euclidean distance restricted to the subspace given at construction. Each neighbour set
 * comes from a full scan of the data that skips the point itself, so one computeLOF call makes
 * about (k+1) squared such scans.
 */
package i9.subspace.subrank.competitors.sof.rankingtools;

import i9.subspace.subrank.competitors.sof.knnsearch.Entry;
import i9.subspace.subrank.competitors.sof.softools.FitnessCalculator;
import i9.subspace.subrank.competitors.sof.softools.Subspace;
import i9.subspace.subrank.competitors.sof.tools.SortTools;

import java.util.ArrayList;
import java.util.List;

public class OnePointLOF {

	private Subspace _subspace;
	
	public OnePointLOF(Subspace s) {
		_subspace = s;
	}
	
	/**
	 * LOF is the mean, over p's k nearest neighbours, of lrd(neighbour)/lrd(p); returning 0 when
	 * lrd(p) is 0 avoids dividing by zero. p's neighbours use the static p vector, while lrd(p)
	 * rereads p's features by id.
	 */
	public double computeLOF() {	
		double LOF;
		List<Entry> distances = calculateDistances(FitnessCalculator.id_p, FitnessCalculator.p);
		double sumLRDs = 0.0;
		double lrdOfP = computeLRD(FitnessCalculator.id_p);
		if(lrdOfP == 0)
			return 0;
		
		for(int i=0; i<FitnessCalculator.k; i++) {
			sumLRDs += computeLRD(distances.get(i).id()) / lrdOfP;
		}
			
		LOF = sumLRDs / (FitnessCalculator.k);
		
		return LOF;
	}
	
	/**
	 * Every other object becomes an (id, distance) Entry inserted at its sorted position, so index
	 * k-1 holds the k-th nearest distance.
	 */
	private List<Entry> calculateDistances(int id, double[] p) {
		List<Entry> result = new ArrayList<Entry>();
		
		for(int i=0; i<FitnessCalculator.data.getSize(); i++) {
			if(i != id) {
				double dist = computeDistance(p, FitnessCalculator.data.readInstance(i).getFeatureArray());
				Entry entry = new Entry(i, dist);
				result.add( SortTools.computePos(result, dist), entry);
			}
		}
					
		return result;
	}

	private double computeLRD(int id_p) {
		List<Entry> distances = calculateDistances(id_p, FitnessCalculator.data.readInstance(id_p).getFeatureArray());
		double sumReachDistances = 0.0;		
				
		// Reachability distance: the larger of the neighbour's k-distance and its distance. Example:
		// k=2, neighbour distances 1 and 3, both k-distances 2 give max(2,1)+max(2,3) = 5, so the
		// lrd is 2/5 = 0.4.
		for(int i=0; i<FitnessCalculator.k; i++)
			sumReachDistances += Math.max(calculateDistances(distances.get(i).id(), FitnessCalculator.data.readInstance(distances.get(i).id())
					.getFeatureArray()).get(FitnessCalculator.k - 1).data(), distances.get(i).data());
		if(sumReachDistances == 0) 	
			return 0;
		
		// lrd is k divided by the summed reachability distances of the k nearest neighbours.
		return FitnessCalculator.k / sumReachDistances;
	}
	
	private double computeDistance(double[] a, double[] b) {
		assert a.length == b.length;
		double result = 0;
		for(int i=0; i<a.length; i++)
			if(_subspace.dimensions[i])
				result += (a[i]-b[i])*(a[i]-b[i]);
		
		return Math.sqrt(result);
	}
}
