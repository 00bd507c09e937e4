/*
 * Finds the minPts nearest neighbours of one object by Euclidean distance over only the attributes
 * set in the subspace mask, and returns them with the k-distance.
 */
package ipd.outlier.explanation.outrules.rule.calculation;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.TreeSet;

import weka.core.Instance;
import weka.core.Instances;

public class KNeighborhoodFactory {
	
	public static KNeighborhood createKNeighborhood(Instances objects, boolean[] subspace, int objID, int minPts) {
		
		ArrayList<ObjDist> potNeighbors = new ArrayList<ObjDist>();
		TreeSet<Double> neighborDistances = new TreeSet<Double>(new NEDoubleComparator());
		
		for(int id = 0; id < objects.numInstances(); id ++) {
			
			if(id != objID) {
				double dist = distance(objects, subspace, objID, id);
				
				// The TreeSet keeps the minPts smallest distances seen so far. Its comparator
				// never returns 0, so equal distances stay as separate entries. With minPts 2 and
				// distances 5, 3, 4, 3 the set goes {5}, {3,5}, {3,4}, {3,3}.
				if( neighborDistances.size() < minPts || (dist <= neighborDistances.last()) ) {
					
					if(neighborDistances.size() >= minPts)
						neighborDistances.pollLast();
					
					neighborDistances.add(dist);
					potNeighbors.add(new ObjDist(id, dist));
				}
			}
		}
		
		// Needs at least one object besides objID; otherwise the set is empty and last() throws
		// NoSuchElementException.
		double kDist = neighborDistances.last();
		BitSet neighbors = new BitSet(objects.numInstances());
		
		for(int i = 0; i < potNeighbors.size(); i ++) {
			
			// Candidates are added when admitted and never removed, so this filter drops the ones
			// evicted later. Ties at kDist all stay, so the neighbour set can hold more than
			// minPts objects. In the example above kDist is 3, and both objects at distance 3
			// remain.
			if(potNeighbors.get(i).getDistance() <= kDist) {
				neighbors.set(potNeighbors.get(i).getId());
			}
		}
		
		KNeighborhood kn = new KNeighborhood(neighbors, kDist);
		
		return kn;
	}
	
	private static double distance(Instances objects, boolean[] subspace, int o1, int o2) {

		double dist = 0;
		Instance a = objects.instance(o1);
		Instance b = objects.instance(o2);
	
		for(int i = 0; i < subspace.length; i ++) {
			
				if(subspace[i]) {

					dist += Math.pow((a.value(i) - b.value(i)), 2);
				}
			}
		
		// Euclidean distance: square root of the sum of squared differences. Differences 3 and 4
		// give 25^(1/2) = 5.
		dist = Math.sqrt(dist);
		
		return dist;
	}

}
