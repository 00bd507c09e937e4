/*
 * Represents one subspace of the data and computes LOF scores and a kernel density for objects
 * within it. Neighbourhoods and local reachability densities are computed lazily for each object
 * and cached in arrays sized to the data set, so repeated lof calls reuse earlier work.
 * getNeighborsDown supplies the subspaces one level lower for the lattice walk.
 */
package ipd.outlier.explanation.outrules.rule.calculation;

import java.util.ArrayList;
import java.util.BitSet;

import weka.core.Instance;
import weka.core.Instances;

public class Node {

	private boolean[] subspace;
	private Instances objects;
	
	private KNeighborhood[] kNeighbors;
	private double[] lrds;
	
	private int dimensionality = -1;
	
	private int minPts = 30;
	
	private double alpha = 1.0;

	public Node(boolean[] subspace, Instances objects, int minPts, double alpha) {
		this.subspace = subspace;
		this.objects = objects;
		this.minPts = minPts;
		this.alpha = alpha;
		
		kNeighbors = new KNeighborhood[this.objects.numInstances()];
		lrds = new double[this.objects.numInstances()];
	}

	public boolean[] getSubspace() {
		return subspace;
	}

	/**
	 * Each result drops one set attribute: {T,T,F} gives {F,T,F} and {T,F,F}. A node with one
	 * attribute or none returns an empty list.
	 */
	public ArrayList<boolean[]> getNeighborsDown() {

		ArrayList<boolean[]> neighbors = new ArrayList<boolean[]>();

		if (getDimensionality() > 1) {
			for (int i = 0; i < subspace.length; i++) {
				if (subspace[i]) {
					boolean[] neighbor = subspace.clone();
					neighbor[i] = false;
					neighbors.add(neighbor);
				}
			}

			return neighbors;
		} else
			return neighbors;
	}
	
	/**
	 * Averages the ratio lrd(neighbour) / lrd(object), then scales by alpha^(dimensionality-1);
	 * for example, alpha 0.9 with 3 attributes multiplies the average by 0.81. The divisor starts
	 * at 1, so with 30 neighbours it is 31. Any neighbour with an infinite or NaN lrd makes the
	 * result 1.0.
	 */
	public double lof(int objID) {
		
		/* kdist(p,o) */
		kNeighborhood(objID).getKDistance();
		double lrdP = lrd(objID);
		
		BitSet neighbors = getNeighbors(objID);
		
		int neighborhoodSize = 1;
		double lof = 0.0;
		
		for(int id = 0; id < objects.numInstances(); id ++) {
				
			if(neighbors.get(id) && id != objID){
					
				double lrd = lrd(id);
				
				if(Double.isInfinite(lrd) || Double.isNaN(lrd))
					return 1.0;
					
				lof += (lrd / lrdP );
				neighborhoodSize ++;
			}
		}
		
		lof = lof / ((double) neighborhoodSize);
		
		lof = lof * Math.pow(alpha, (getDimensionality() - 1));
		
		return lof;
	}

	/**
	 * Inverse of the mean reachability distance to the neighbours, again dividing by the neighbour
	 * count plus one. A cached 0.0 is read as not yet computed. If every reachability distance is
	 * 0 the result is infinite, which lof handles as described above.
	 */
	private double lrd(int objID) {
		
		/* lrd_minPts(o) */
		
		if(lrds[objID] != 0.0)
			return lrds[objID];
		
		double sum = 0;
		
		int neighborhoodSize = 1;
		
		BitSet neighbors = getNeighbors(objID);
		
		for(int id = 0; id < objects.numInstances(); id ++) {
			
			if(neighbors.get(id) && id != objID){
				sum += (reachDist(objID, id));
				neighborhoodSize++;
			}
		}
		
		double lrd = 1 / (sum / (double) neighborhoodSize);
		
		lrds[objID] = lrd;
		
		return lrd;
	}
	
	/**
	 * Reachability distance: the larger of id2's k-distance and the actual distance between the
	 * two objects.
	 */
	private double reachDist(int id1, int id2) {
		
		return( Math.max( kNeighborhood(id2).getKDistance(), distance(id1, id2) ) );
		
	}
	
	private KNeighborhood kNeighborhood(int objID) {

		if(kNeighbors[objID] != null)
			return kNeighbors[objID];
		
		KNeighborhood kn = KNeighborhoodFactory.createKNeighborhood(objects, subspace, objID, minPts);
		
		kNeighbors[objID] = kn;
		
		return kn;
	}
	
	public double distance(int o1, int o2) {
		
		double dist = 0;
		Instance a = objects.instance(o1);
		Instance b = objects.instance(o2);
	
		for(int i = 0; i < subspace.length; i ++) {
			
				if(subspace[i]) {

					dist += Math.pow((a.value(i) - b.value(i)), 2);
				}
			}
		
		dist = Math.sqrt(dist);
		
		return dist;
	}

	public int getDimensionality() {
		
		if(dimensionality != -1)
			return dimensionality;
		
		int dimensionality = 0;
		
		for(boolean d : subspace)
			if(d)
				dimensionality ++;
		
		this.dimensionality = dimensionality;
		
		return dimensionality;
	}

	public BitSet getNeighbors(int objID) {
		return kNeighborhood(objID).getNeighbors();
	}
	
/**
 * Mean kernel value over all objects, including objId itself, which adds 1 because its distance is
 * 0. The radius is 0.05 for one attribute; otherwise it is 0.3 scaled by adapativeEpsilon.
 */
public double calcDensitiy(int objId) {
		
		double sum = 0.0;
		double epsilon = 0.0;
		
		if(getDimensionality() >= 2)
			epsilon = adapativeEpsilon(0.3);
		else
			epsilon = 0.05;
		
		for(int id = 0; id < objects.numInstances(); id ++) {
			
			sum += kernel(distance(objId, id) / epsilon);
		}
		
		return sum / objects.numInstances();
	}
	
	/**
	 * Gives 1 - x^2 inside the unit radius and 0 outside; x = 0.5 gives 0.75.
	 */
	private double kernel(double x) {
		
		double value = 0.0;
		
		if(x < 1)
			value = 1 - (x * x);
		
		return value;
	}
	
	private double optimalBandwidth(int d, int n) {
		
		double value = 8 * gamma((d / 2.0) + 1) / Math.pow(Math.PI, d / 2.0) * (d + 4);
		value *= Math.pow(2 * Math.sqrt(Math.PI), d);
		value *= Math.pow(n, -1/((double)(d + 4)));
		
		return value;
	}
	
	/**
	 * The recursion steps down by 1 and stops only at 1 or 0.5, so it handles the integer and
	 * half-integer arguments that d/2 + 1 produces: gamma(2.5) = 1.5 * 0.5 * sqrt(pi).
	 */
	private double gamma(double x) {
		
		if(x == 1)
			return 1.0;
		
		if(x == 0.5)
			return Math.sqrt(Math.PI);
		
		return ((x - 1) * gamma(x-1));
	}
	
	/**
	 * Scales epsilon by the ratio of the bandwidth for this dimensionality to the bandwidth for 2
	 * attributes, so 2-attribute nodes keep exactly 0.3.
	 */
	private double adapativeEpsilon(double epsilon) {
		
		double e = optimalBandwidth(getDimensionality(), objects.numInstances()) / optimalBandwidth(2, objects.numInstances());
		
		return epsilon * e;
	}
}
