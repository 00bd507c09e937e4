package i9.subspace.subrank.competitors.aggarwal;

import i9.data.core.DBStorage;
import i9.data.core.Instance;
import i9.subspace.base.rankings.DescendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.SimpleRankingObject;
import i9.subspace.subrank.competitors.aggarwal.genetic.RouletteWheelSelection;
import i9.subspace.subrank.competitors.aggarwal.genetic.Subspace;
import i9.subspace.subrank.competitors.aggarwal.tools.MTRandom;
import i9.subspace.subrank.competitors.aggarwal.tools.Tupel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class is the implementation of 
 * the evolutionary algorithm for outlier detection in high dimensional spaces
 * see Aggarwal and Yu: "Outlier detection for high dimensional data"
 * 
 */
public class EvolutionaryOutlierSearch {
	/**
	 * These fields are static, so building a second instance replaces the data and parameters seen
	 * by every instance.
	 */
	private static DBStorage _dbstorage; 
	static int phi;
	static int k;
	static double[][] depthPoints;
	static int popSize;
	
	/**
	 * Constructor and Starter of the Algorithm
	 * Stores the parameters, starts pre-Processing and calculates the dimensional depth
	 * 
	 * @param arff The data set to evaluate
	 * @param Phi parameter see Aggarwal
	 * @param PopSize the size of the resulting population
	 */
	public EvolutionaryOutlierSearch(DBStorage arff,int Phi, int PopSize){
		_dbstorage = arff;       
		_dbstorage.getDataSet().setClassIndex(_dbstorage.getDataSet().numAttributes()-1);
		preProcessing(Phi, PopSize);
		calculateDimDepth();
	}
	/**
	 * Parameter Setting and calculating k
	 * @param Phi parameter of the algorithm
	 * @param PopSize size of the population
	 */
	public void preProcessing(int Phi, int PopSize) {
		phi = Phi;
		// One row per feature with phi+1 range boundaries. Range r of a gene covers values in
		// (depthPoints[d][r-1], depthPoints[d][r]].
		depthPoints = new double[_dbstorage.readInstance(0).getFeatureArray().length][phi+1];
		k = calcK(phi);
		popSize = PopSize;
	}

	/**
	 * the search heuristic
	 * genetic algorithm with roulette wheel selection and crossover
	 *											
	 * @param p1 Percent of Mutation
	 * @param p2 Percent of Swap within Mutation
	 * @return the outlier ranking built from the best subspaces after convergence
	 * 
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public OutlierRanking OutlierSearch(double p1,double p2) throws InstantiationException, IllegalAccessException {
		// The starting population is twenty times popSize; BestSol holds at most popSize
		// subspaces.
		TreeSet<Subspace> pop = initialPopulation(k,popSize * 20);
		Iterator<Subspace> tmp;
		TreeSet<Subspace> BestSol  = new TreeSet<Subspace>();
		do {
			pop = Selection(pop);
			pop = Crossover(pop);
			pop = Mutate(pop ,p1,p2);	
			
			BestSol.addAll(pop);
			tmp = BestSol.iterator();
			TreeSet<Subspace> tmp2 = new TreeSet<Subspace>();
			int i = 0;
			// Subspaces scoring the same as the all-zero gene are dropped from the best set.
			double nullfitt = fitness(new double[_dbstorage.readInstance(0).getFeatureArray().length]);
			while(i < popSize && tmp.hasNext()){
				Subspace tmp3 = tmp.next();
				if(tmp3.fitness != nullfitt){
					tmp2.add(tmp3);
					i++;
				}
			}
			BestSol = tmp2;
		} while(!checkConverged(pop));
		return postProcessing(BestSol);
	}

	/**
	 * Each point is scored by the first subspace in bestSol that covers it, as 1/(j+1) for the
	 * j-th subspace, so points of the sparsest subspace score 1.0 and rank first. Uncovered
	 * points score 0.
	 */
	private static OutlierRanking postProcessing(TreeSet<Subspace> bestSol) {
		TreeSet<Integer> contained = new TreeSet<Integer>();
		for(int i = 0; i < _dbstorage.getSize(); i++){
			contained.add(i);
		}
		TreeSet<Integer> CovertPoints = new TreeSet<Integer>();
		ArrayList<ArrayList<Integer>> points = new ArrayList<ArrayList<Integer>>();
		int i = 0;
		Iterator<Subspace> it1 = bestSol.iterator();
		ArrayList<Integer> tmp; 
		while(it1.hasNext()){
			Subspace current = it1.next();
			tmp = getCovertPoints(current);
			points.add(i,tmp);
			i++;
			CovertPoints.addAll(tmp);
		}
		OutlierRanking result = new OutlierRanking(_dbstorage.getSize(),new DescendingComparator());
		int pos = 0;
		for(int j = 0; j < points.size(); j++){
			for(int k = 0; k < points.get(j).size(); k++){	
				if(CovertPoints.contains(points.get(j).get(k)) ){
					// Removing the point here ranks it only once, under its earliest covering
					// subspace.
					CovertPoints.remove(points.get(j).get(k));
					contained.remove(points.get(j).get(k));
					SimpleRankingObject s = new SimpleRankingObject(1.0/(double)(j+1), pos,points.get(j).get(k));
					result.add(s);
					pos++;
				}
			}
		}
		Iterator<Integer> it2 = contained.iterator();
		Integer tmp2;
		while(it2.hasNext()){
			tmp2 = it2.next();
			result.add(new SimpleRankingObject(0,pos,tmp2));
			pos++;
		}
		result.sort();
		return result;
	}

	/**
	 * A point is covered when every non-zero gene k from 1 to length-2 puts its feature inside
	 * that range. A gene with no non-zero range covers nothing.
	 */
	private static ArrayList<Integer> getCovertPoints(Subspace current) {
		ArrayList<Integer> currentPoints = new ArrayList<Integer>();		
		for(int i = 0; i < _dbstorage.getSize();i++){
			double[] rep = current.data;
			Instance instance = _dbstorage.readInstance(i);
			double[] features = instance.getFeatureArray();
			boolean contained = false;
			for(int j = 0; j < rep.length; j++){
				for(int k = 1; k < rep.length-1; k++){	 
					if((rep[k]) != 0){
						if(((features[k] > depthPoints[k][(int)(rep[k]-1)])) && (features[k] <=depthPoints[k][(int)(rep[k])])){
							contained = true;
						}else{
							contained = false;
							break;
						}
					}
				}
			}
			if(contained){
				currentPoints.add(i);
			}	
		}
		return currentPoints;
	}

	/**
	 * Each dimension is kept sorted by binary insertion, and a boundary is stored after every
	 * N/phi values. For example, N=100 and phi=5 give the minimum, then the 20th, 40th, ..., 100th
	 * smallest value. phi must be non-zero.
	 */
	private static void calculateDimDepth() {
		Instance instance = _dbstorage.readInstance(0);
		double[] features = instance.getFeatureArray();
		int dim = features.length;
		ArrayList<ArrayList<Double>> dims = new ArrayList<ArrayList<Double>>();
		for(int i = 0; i < dim; i++){
			dims.add(i,new ArrayList<Double>());
		}
		for(int i = 0; i < _dbstorage.getSize(); i++){
			instance = _dbstorage.readInstance(i);
			features = instance.getFeatureArray();
			for(int j = 0; j < dim; j++){
				ArrayList<Double> tmp = dims.get(j);
				tmp.add(computePos(tmp,features[j]), features[j]);
			}
		}
		int grenze = _dbstorage.getSize()/phi;
		for(int i = 0; i < dims.size(); i++){
			ArrayList<Double> tmp = dims.get(i);
			Iterator<Double> tmp2 = tmp.iterator();
			int z = 0;
			double tmp3 = 0;
			int index = 1;
			depthPoints[i][0] = tmp.get(0);
			while((z < grenze) && tmp2.hasNext() && index <= phi){
				tmp3 = tmp2.next();
				if(++z == grenze){
					z = 0;
					depthPoints[i][index] = tmp3;
					index++;
				}
			}
		}
	}

	/**
	 * Builds a sorted pool of gene values per position. A population of zero or one member counts
	 * as converged.
	 */
	private static boolean checkConverged(TreeSet<Subspace> pop) {
		boolean result = true;

		if(pop.size() > 1){
			Iterator<Subspace> it1 = pop.iterator();
			ArrayList<ArrayList<Double>> genepool = new ArrayList<ArrayList<Double>>();

			for(int i = 0; i < pop.first().data.length; i++){
				genepool.add(i, new ArrayList<Double>());
			}
			while(it1.hasNext()){
				Subspace cursub = it1.next();
				for(int i = 0; i < cursub.data.length; i++){
					genepool.get(i).add(computePos(genepool.get(i), cursub.data[i]),cursub.data[i]);
				}
			}
			Iterator<ArrayList<Double>> it2 = genepool.iterator();
			while(it2.hasNext()){
				ArrayList<Double> tmp = it2.next();
				if(!tmp.get((int) (tmp.size()*0.0)).equals(tmp.get((int) (tmp.size()*0.95)))) result = false;
				if(!tmp.get((int) (tmp.size()*0.1)).equals(tmp.get((int) (tmp.size()*0.96)))) result = false;
				if(!tmp.get((int) (tmp.size()*0.2)).equals(tmp.get((int) (tmp.size()*0.97)))) result = false;
				if(!tmp.get((int) (tmp.size()*0.3)).equals(tmp.get((int) (tmp.size()*0.98)))) result = false;
				if(!tmp.get((int) (tmp.size()*0.4)).equals(tmp.get((int) (tmp.size()*0.99)))) result = false;
				if(!tmp.get((int) (tmp.size()*0.5)).equals(tmp.get((tmp.size()*1)-1))) result = false;
				if(result == false) break;
			}
		}	
		return result;
	}


	private static int calcK(int phi) {
		double s = -3.0;		
		// k = floor(log_phi(N / 10)), because s squared plus one is 10. For example, N=1000 and
		// phi=10 give log10(100) = 2.
		int k = (int) (Math.log(_dbstorage.getSize()/(Math.pow(s,2)+1))/Math.log(phi));
		return Math.max(k, 1);
	}

	/**
	 * generates the initial population for the genetic algorithm
	 * 
	 * @param dim dimensionality of each subspace
	 * @param popsize size of population
	 * @return a TreeSet with random subspaces and their corresponding fitness
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	public static TreeSet<Subspace> initialPopulation(int dim, int popsize) 
	throws InstantiationException, IllegalAccessException {
		Instance instance = _dbstorage.readInstance(0);
		double[] features = instance.getFeatureArray();
		int dim2 = features.length;
		double worstfit = fitness(new double[dim2]);
		TreeSet<Subspace> result = new TreeSet<Subspace>();
		int i = 0;
		 
		// Each candidate gets dim distinct positions, each with a range from 1 to phi. dim must
		// not exceed the feature count, or this loop never ends.
		while(i < popsize){	 
			double[] tmp = new double[dim2]; 
			int z;
			int tmp2 = dim;
			MTRandom randomizer = MTRandom.class.newInstance();
			while(tmp2 > 0){
				z = (int) (randomizer.nextDouble() *dim2);
				if(tmp[z] == 0){
					tmp[z] = (int) (Math.random() * phi + 1);
					tmp2--;
				}
			}
			for(int j = 0; j < dim2; j++){
				if(tmp[j] == 0){
					tmp[j] = 0;
				}
			}
			// Candidates scoring like the all-zero gene are redrawn rather than counted.
			if(fitness(tmp) != worstfit){
				result.add(new Subspace(fitness(tmp),tmp));
				i++;
			}
		}
		return result;
	}


	/**
	 * makes crossover between two Subspaces see also {@link EvolutionaryOutlierSearch#recombine(Subspace, Subspace)}
	 * @param pop the list of subspaces to cross over
	 * @return the resulting list of Subspaces
	 */
	public TreeSet<Subspace> Crossover(TreeSet<Subspace> pop) {
		Tupel tmp = new Tupel();
		Subspace[] tmp2 = new Subspace[pop.size()];
		tmp2 = pop.toArray(tmp2);
		TreeSet<Subspace> result = new TreeSet<Subspace>();

		int i = 0;
		// Consecutive members are paired; an odd last member is passed on unchanged.
		while(i < (tmp2.length/2)*2){
			tmp = recombine(tmp2[i],tmp2[i+1]);
			i = i+2;
			result.add(new Subspace(fitness(tmp.getData1().data),tmp.getData1().data));
			result.add(new Subspace(fitness(tmp.getData2().data),tmp.getData2().data));
		}

		if((tmp2.length%2)==1){
			result.add(tmp2[tmp2.length-1]);
		}
		return result;
	}
	/**
	 * crossover between two Subspaces
	 * @param Data1
	 * @param Data2
	 * @return Tupel of two crossovered Subspaces
	 */
	public static Tupel recombine(Subspace Data1, Subspace Data2) {
		
		TreeSet<Integer> Q =  new TreeSet<Integer>();
		TreeSet<Integer> R =  new TreeSet<Integer>();
		for(int i = 0; i < Data1.data.length; i++){
			if(Data1.data[i] == 0 && Data2.data[i] != 0){
				Q.add(i);
			}
			if(Data2.data[i] == 0 && Data1.data[i] != 0){
				Q.add(i);
			}				
			if( Data2.data[i] != 0 && Data1.data[i] != 0){
				R.add(i);	
			}
		}
				
		TreeSet<Subspace> tmp2 = new TreeSet<Subspace>();
		Iterator<Integer> tmp3 = R.iterator();
		Subspace[] tmp4;
		// Starts from an empty gene. For each position set in both parents, every partial child
		// splits into one copy taking Data1's range and one taking Data2's.
		tmp2.add(new Subspace(0,new double[Data1.data.length]));
		while(tmp3.hasNext()){
			int index = tmp3.next();
			
			tmp4 = new Subspace[tmp2.size()];
			tmp4 = tmp2.toArray(tmp4);
			for(int i = 0; i < tmp4.length; i++){
				double[] Mod1 = tmp4[i].data.clone();
				double[] Mod2 = tmp4[i].data.clone();
				Mod1[index] = Data1.data[index];
				Mod2[index] = Data2.data[index];
				tmp2.add(new Subspace(i+tmp4.length, Mod1));
				tmp2.add(new Subspace((tmp4.length+i)*2, Mod2));
				tmp2.remove(tmp4[i]);				
			}
		}
		tmp4 = new Subspace[tmp2.size()];
		tmp4 = tmp2.toArray(tmp4);
		for(int i = 0; i < tmp4.length; i = i +1){
			tmp2.add(new Subspace(fitness(tmp4[i].data),tmp4[i].data));
			tmp2.remove(tmp4[i]);
		}
		// After rescoring, the first member is the combination taken as the base child.
		double[] best2R = tmp2.first().data;
		// Half of Q, the positions set in exactly one parent, are added greedily. For example,
		// |Q|=5 adds 2. Each step takes the lowest fitness that differs from the all-zero score.
		int k2 = Q.size()/2;
		int pos = 0;
		int data = 0;
		double worstfit = fitness(new double[Data1.data.length]);
		double bestfit = worstfit;
		while(k2 > 0){
			double[] Mod1 = best2R.clone();
			double[] Mod2 = best2R.clone();
			tmp3 = Q.iterator();
			// 1200000 marks that no candidate has been accepted yet; the last position then serves
			// as a fallback.
			bestfit = 1200000;
			while(tmp3.hasNext()){
				int index = tmp3.next();
				Mod1 = best2R.clone();
				Mod2 = best2R.clone();
				Mod1[index] = Data1.data[index];					
				Mod2[index] = Data2.data[index];					
				
				double currentfit1 = fitness(Mod1);
				double currentfit2 = fitness(Mod2);
								
				if((currentfit1 < bestfit) && (Mod1[index] != 0) && (currentfit1 != worstfit)){
					pos = index;
					data = 1;
					bestfit = currentfit1;
				}
				if((currentfit2 < bestfit) && (Mod2[index] != 0) && (currentfit2 != worstfit)){
					pos = index;
					data = 2;
					bestfit = currentfit2;
				}
				if(bestfit == 1200000 && !tmp3.hasNext()){
					if(currentfit1 <= currentfit2 && Mod1[index] != 0){
						pos = index;
						data = 1;
						bestfit = currentfit1;
					}else{
						if(Mod2[index] != 0){
						pos = index;
						data = 2;
						bestfit = currentfit2;
						}
					}	
					
				}
			}
			k2--;
			Q.remove(pos);
			if(data == 1){
				best2R[pos] = Data1.data[pos];
			}
			if(data == 2){
				best2R[pos] = Data2.data[pos];
			}
		}
		// The second child takes the other parent's value wherever the first child matches Data1.
		double[] comp = new double[Data1.data.length];
		for(int i = 0; i < Data1.data.length; i++){
			if(best2R[i] == Data1.data[i]){
				comp[i] = Data2.data[i];
			}else{
				comp[i] = Data1.data[i];
			}
		}
		return new Tupel(new Subspace(fitness(best2R),best2R),new Subspace(fitness(comp),comp));
	}

	/**
	 * makes mutation on a list of subspaces<br />
	 * 
	 * @param pop the list of subspaces to mutate
	 * @param perc1 percent of mutation 
	 * @param perc2  percent of swap within mutation
	 * @return the resulting list
	 * 
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static TreeSet<Subspace> Mutate(TreeSet<Subspace> pop, double perc1, double perc2) 
		throws InstantiationException, IllegalAccessException {
		// Each member is mutated on a copy of its genes: the best set may hold the same member.
		TreeSet<Subspace> Mutations = new TreeSet<Subspace>();
		TreeSet<Integer> Q = new TreeSet<Integer>();
		TreeSet<Integer> R = new TreeSet<Integer>();
		Subspace[] tmp = new Subspace[pop.size()];
		tmp = pop.toArray(tmp);
		for(int j = 0; j < tmp.length; j++){
			tmp[j] = new Subspace(tmp[j].fitness, tmp[j].data.clone());
			Q.clear();
			R.clear();
			for(int i = 0; i < tmp[j].data.length;i++){
				if(tmp[j].data[i] == 0){
					Q.add(i);
				}else{
					R.add(i);
				}
			}
			MTRandom randomizer = MTRandom.class.newInstance();
			// With chance perc1 a random unset position gets a range, then a random set position
			// is cleared. That may be the same position, and the dimensionality stays the same.
			if(randomizer.nextDouble() <= perc1 && Q.size() > 0){ //Mutation 
				Integer[] tmp3 = new Integer[Q.size()];
				tmp3 = Q.toArray(tmp3);
				int z = tmp3[(int) (randomizer.nextDouble() * tmp3.length)];
				tmp[j].data[z] = (int) (phi * randomizer.nextDouble() +1);
				Q.remove(z);
				R.add(z);
				tmp3 = new Integer[R.size()];
				tmp3 = R.toArray(tmp3);
				z = tmp3[(int) (randomizer.nextDouble() * tmp3.length)];
				tmp[j].data[z] = 0;
				Q.add(z);
				R.remove(z);
			}
			// With chance perc2 one set position draws a new range from 1 to phi.
			if(Math.random() <= perc2 && R.size() > 0){ //swap within
				Integer[] tmp3 = new Integer[R.size()];
				tmp3 = R.toArray(tmp3);
				int z = tmp3[(int) (randomizer.nextDouble() * tmp3.length)];
				tmp[j].data[z] = (int) (phi * randomizer.nextDouble() +1);
			}
			Mutations.add(new Subspace(fitness(tmp[j].data),tmp[j].data));			
		}
		return Mutations;
	}

	/**
	 * roulette wheel selection
	 * 
	 * @param pop the list with at least one Subspace
	 * @return the resulting list of fitter members
	 * 
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static TreeSet<Subspace> Selection(TreeSet<Subspace> pop)
		throws InstantiationException, IllegalAccessException {
		return RouletteWheelSelection.selection(pop);
	} 


	/**
	 * calculates the fitness of one single subspace
	 *
	 * @param rep the gene of a subspace as double array
	 * @return the resulting fit value
	 */
	public static double fitness(double[] rep) {
		// Sparsity coefficient (nD - N f^k) / sqrt(N f^k (1 - f^k)); lower means fewer points than
		// expected. For example, N=1000, phi=10, k=2 and nD=0 give -10/3.146, about -3.18.
		double f = (1/(double)phi);
		int N = _dbstorage.getSize();
		int nD = calcPoints(rep);
		double tmp = Math.pow(f, k);
		double sC = (nD - N*tmp)/(Math.sqrt(N*tmp*(1.0-tmp)));
		
		return sC;
	}


	/**
	 * Uses the same coverage test as getCovertPoints and counts the covered points.
	 */
	private static int calcPoints(double[] rep) {
		int numPoints = 0;		
		for(int i = 0; i < _dbstorage.getSize();i++){
			Instance instance = _dbstorage.readInstance(i);
			double[] features = instance.getFeatureArray();
			boolean contained = false;
			for(int j = 0; j < rep.length-1; j++){
				for(int k = 1; k < rep.length-1; k++){	 
					if((rep[k])!=0){
						if(((features[k] > depthPoints[k][(int)(rep[k]-1)])) && (features[k] <=depthPoints[k][(int)(rep[k])])){
							contained = true;
						}else{
							contained = false;
							break;
						}
					}
				}
			}
			if(contained){
				numPoints++;
			}	
		}			
		return numPoints;
	}

	/**
	 * Returns the index of an equal element, or the first larger one, so the list stays ascending.
	 * An empty list gives 0, and [1,3,5] with 4 gives 2.
	 */
	private static int computePos(ArrayList<Double> arrayList, double d) {
		int first = 0;
		int last = arrayList.size()-1;
		int middle = first + (last - first) / 2;
        while (first <= last) {
            if (arrayList.get(middle) < d) {
                first = middle + 1;    
            }
            else if (arrayList.get(middle) > d) {
                last = middle - 1;
            } else {
                return middle;
            }
            middle = first + (last - first) / 2;
        }				
		return middle;
	}
}
