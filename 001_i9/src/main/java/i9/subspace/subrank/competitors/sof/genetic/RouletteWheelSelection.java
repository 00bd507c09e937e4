package i9.subspace.subrank.competitors.sof.genetic;

import i9.subspace.subrank.competitors.sof.softools.Subspace;
import i9.subspace.subrank.competitors.sof.tools.MTRandom;
import i9.subspace.subrank.competitors.sof.tools.SortTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouletteWheelSelection {
	
	/**
	 * 
	 * @param subspaces is expected to be sorted
	 * @return the selected subspaces without duplicates, sorted
	 */
	public static List<Subspace> select(List<Subspace> subspaces) {
		
		List<Subspace> result = new ArrayList<Subspace>();
		
		// Cumulative probabilities follow the input order, while j later indexes the list after
		// mergeSortSubspaces. The input must therefore already be in that order, or j picks a
		// different individual.
		double[] pSValues = calcPS(subspaces);
		
		MTRandom random = new MTRandom();
		// must assure, that different classes have different ids!
		List<Integer> addedIDs = new ArrayList<Integer>();
		
		// sort to determine the highest fitness afterwards delivered
		subspaces=SortTools.mergeSortSubspaces(subspaces, 1);
		// spin the wheel once per individual
		for (int i=0; i<subspaces.size(); i++){
			
			// get a random number in the interval [0,1)
			double roulette = random.nextDouble();
			
			Subspace s = null;
			
			// determine the individual at the end of the interval the roulette value lies in
			int j=0;
			// Picks the first index whose cumulative value reaches roulette. It is capped at the
			// last index, so a final sum rounded slightly below 1 still selects the last
			// individual. Example: fitnesses 1, 1, 2 give 0.25, 0.5, 1.0, so roulette 0.3 picks
			// index 1.
			while (j<pSValues.length-1 && roulette>pSValues[j]){
				j++;
			}
			
			s=subspaces.get(j);
				
			// check, if an individual is already contained, if not, add it (prior sorted)
			if (!addedIDs.contains(s.getID())){
				addedIDs.add(s.getID());
				result.add(SortTools.computePos(result, s), s);
			}
		}
		
		return result;
	}
	
	private static double[] calcPS(List<Subspace> subspaces){
		
		double fSum = 0;
		double pSValues[] = new double[subspaces.size()];
		
		// accumulate the fitness values
		Iterator<Subspace> it = subspaces.iterator();
		while (it.hasNext()){
			
			fSum+=it.next().getFitness();
		}
		
		// calculate the selection probability p_s(x) for all individuals
		int j=0;
		Iterator<Subspace> it1 = subspaces.iterator();
		while (it1.hasNext()){
			// A zero fitness sum makes every value NaN.
			pSValues[j]=(it1.next().getFitness()/fSum);
			if (j>0)
				pSValues[j]+=pSValues[j-1];
			j++;
		}
		return pSValues;
	}
}
