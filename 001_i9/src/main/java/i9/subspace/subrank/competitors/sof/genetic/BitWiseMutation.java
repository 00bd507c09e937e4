package i9.subspace.subrank.competitors.sof.genetic;

import i9.subspace.subrank.competitors.sof.softools.FitnessCalculator;
import i9.subspace.subrank.competitors.sof.softools.Subspace;
import i9.subspace.subrank.competitors.sof.tools.MTRandom;
import i9.subspace.subrank.competitors.sof.tools.SortTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BitWiseMutation {

	
	/**
	 * Subspaces are changed in place. A set bit is cleared only while the running count is above
	 * 2, so mutation never shrinks a subspace below 2 dimensions; bits can always be set.
	 */
	public static List<Subspace> mutate(List<Subspace> subspaces, double p_m) {
		// every gene is flipped with probability p_m, they are binary encoded
		
		List<Subspace> result = new ArrayList<Subspace>();
		FitnessCalculator fitnessCalc = new FitnessCalculator();
		
		Iterator<Subspace> it = subspaces.iterator();
		while (it.hasNext()){
			MTRandom random = new MTRandom();
			
			// candidate for mutation
			Subspace s = it.next();
			boolean changed = false;
			
			int dim=s.getDim();
			for (int j=0; j<s.dimensions.length; j++){
			
				// Every entry in dimension is decided on his own to toggle state with probability p_mutation
				if (random.nextDouble()<=p_m){
					// only flip, if the subspace is high enough for analysis
					if (s.dimensions[j]){
						// subspace is at least of size 2
						if (dim>2){
							s.dimensions[j]=false;
							dim--;
						}	
					}
					else{
						s.dimensions[j]=true;
						dim++;
					}
					
					// Set even when a clear was refused, so fitness may be recomputed for an
					// unchanged subspace.
					changed=true;
				}
			}
			
			if (changed){
				List<Subspace> tmp = new ArrayList<Subspace>();
				// The dimension count must be refreshed before the fitness uses it.
				s.updateDim();
				tmp.add(s);
				fitnessCalc.computeAccurateFitness(tmp);
			}
		
			
			result.add(SortTools.computePos(result, s), s);
		}
		
		
		return result;
	}
}
