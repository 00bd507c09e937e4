package i9.subspace.subrank.competitors.sof.genetic;

import i9.data.core.DBStorage;
import i9.subspace.subrank.competitors.sof.softools.FitnessCalculator;
import i9.subspace.subrank.competitors.sof.softools.Subspace;
import i9.subspace.subrank.competitors.sof.tools.MTRandom;
import i9.subspace.subrank.competitors.sof.tools.SortTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnePointCrossover {

	/**
	 * Pairs are taken in list order; an odd last subspace passes through unchanged.
	 */
	public static List<Subspace> cross(List<Subspace> subspaces, double p_c) {
		// consecutive pairs of subspaces are recombined with probability p_c
		List<Subspace> result = new ArrayList<Subspace>();
		FitnessCalculator fitnessCalc = new FitnessCalculator();
		
		Iterator<Subspace> it = subspaces.iterator();
		while (it.hasNext()){
			
			MTRandom random = new MTRandom();
			
			// first parent
			Subspace s = it.next();
			
			// s is last, crossover is useless
			if (!it.hasNext()){
				result.add(SortTools.computePos(result, s), s);
			}
			else {
				// second parent
				Subspace s2 = it.next();
				
				// parents are not recombined, no cross takes places
				double decider = random.nextDouble();
				// A pair is crossed only when decider <= p_c.
				if (decider > p_c){
					result.add(SortTools.computePos(result, s), s);
					result.add(SortTools.computePos(result, s2), s2);
				}
				else{
					
					List<Subspace> toCross = new ArrayList<Subspace>();
					toCross.add(s);
					toCross.add(s2);
					boolean[] dims1 = s.dimensions.clone();
					boolean[] dims2 = s2.dimensions.clone();
					
					//recombine chromosomes
					toCross = recombine(FitnessCalculator.data, toCross);
					
					// first check, if subspaces are at least of size 3, otherwise cross is useless
					toCross.get(0).updateDim();
					toCross.get(1).updateDim();
					
					// Both children need more than 2 dimensions before their fitness is computed.
					if (toCross.get(0).getDim()>2 && toCross.get(1).getDim()>2){
						// compute the fitness of new subspaces
						fitnessCalc.computeAccurateFitness(toCross);
										
						// insert the new crossed subspaces
						result.add(SortTools.computePos(result,toCross.get(0)), toCross.get(0));
						result.add(SortTools.computePos(result,toCross.get(1)), toCross.get(1));
					}
					else{
						System.arraycopy(dims1, 0, s.dimensions, 0, dims1.length);
						System.arraycopy(dims2, 0, s2.dimensions, 0, dims2.length);
						s.updateDim();
						s2.updateDim();
						result.add(SortTools.computePos(result, s), s);
						result.add(SortTools.computePos(result, s2), s2);
					}
					
				}
			}
	
		}
		
		
		return result;
	}
		/**
		 * Both chromosomes must have the same length. cut lies in [0, length), and every gene from
		 * cut to the end is swapped. Example: with length 5 and cut 2, genes 2, 3 and 4 are
		 * exchanged; with cut 0, the whole chromosomes are exchanged.
		 */
		private static List<Subspace> recombine(DBStorage dbstorage, List<Subspace> toCross){
		MTRandom random = new MTRandom();
		
		Subspace s1 = toCross.get(0);
		Subspace s2 = toCross.get(1);
		
		List<Subspace> result = new ArrayList<Subspace>();
		
		// each dimension of a subspace corresponds to one gene
		// actual size of the subspace is not of interest
		
		// chromosome length is x, randomly select a point 
		int cut = (int) (random.nextDouble()*s1.dimensions.length);
		
		// cut the chromosomes at position cut and swap them
		boolean [] tmp = getSubArray(s1.dimensions, cut, s1.dimensions.length);
		boolean [] tmp2 = getSubArray(s2.dimensions, cut, s2.dimensions.length);	
		
		for (int i=cut, j=0; i<s1.dimensions.length; i++, j++){
			s1.dimensions[i]=tmp2[j];
			s2.dimensions[i]=tmp[j];
		}
				
		result.add(s1);
		result.add(s2);
		
		return result;
	}
	
	/**
	 * Copies array[start, end) into a new array of length end-start.
	 */
	private static boolean[] getSubArray(boolean[] array, int start, int end){
		
		boolean[] result = new boolean[end-start];
		
		 for (int i=start, j=0; i<end && j<end; i++,j++){
			 result[j]=array[i];
		 }
		 return result;
	}
}
