/*
 * Ranks every stored point by a subspace outlier score. For each point a genetic algorithm evolves
 * subspaces: an initial population, then per generation roulette selection, one-point crossover
 * and bitwise mutation, with offspring merged into a map of all individuals keyed by ID. The best
 * candidates are refined by exact fitness, and the score is the fitness-weighted sum of the
 * point's LOF values in the kept subspaces. Data, kNN lookup and the current point live in static
 * FitnessCalculator fields, so the constructor must run first and each point overwrites the
 * previous one's values.
 */
package i9.subspace.subrank.competitors.sof;

import i9.data.core.DBStorage;
import i9.subspace.base.rankings.DescendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.base.rankings.SimpleRankingObject;
import i9.subspace.subrank.competitors.sof.genetic.BitWiseMutation;
import i9.subspace.subrank.competitors.sof.genetic.OnePointCrossover;
import i9.subspace.subrank.competitors.sof.genetic.RouletteWheelSelection;
import i9.subspace.subrank.competitors.sof.knnsearch.KNNLookup;
import i9.subspace.subrank.competitors.sof.rankingtools.OnePointLOF;
import i9.subspace.subrank.competitors.sof.softools.FitnessCalculator;
import i9.subspace.subrank.competitors.sof.softools.Subspace;
import i9.subspace.subrank.competitors.sof.tools.SortTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// Employ a genetic algorithm to detect subspace outliers
// Genetic algorithm outputs several candidate subspaces, each of which is used to compute the LOF's. 
public class SubspaceOutlyingFactor {

	/**
	 * Both assignments are static, so a second instance replaces the storage and lookup used by
	 * every existing instance.
	 */
	public SubspaceOutlyingFactor(DBStorage dbstorage){
		KNNLookup kNNLookup = new KNNLookup(dbstorage);
		
		FitnessCalculator.data = dbstorage;
		FitnessCalculator.kNNLookup = kNNLookup;
		
	}
	
	
	/**
	 * Produces one score per point, with position and id both set to the point's index. The
	 * ranking is sorted with a descending comparator before return.
	 */
	public OutlierRanking run(int pop_size, double p_c, double p_m,  int k, double eps, int n_c, int n, int gen) {
		
		OutlierRanking result = new OutlierRanking(FitnessCalculator.data.getSize(),new DescendingComparator());
		
		for (int i=0; i<FitnessCalculator.data.getSize(); i++){
			
			List<Subspace> subspaces = oSDetection(i, pop_size, p_c, p_m, k, eps, n_c, n,  gen);
			
			RankingObject ro = createRanking(subspaces, i, i);
			
			// Printed value is the raw weighted LOF sum, before any normalisation.
			System.out.println("...Not normed result: "+ro.getRankingValue());
			
			result.add(createRanking(subspaces, i, i));
		}
		// Sort the ranking for further computations
		result.sort();
		
		return result;
		
	}
	
	
	private List<Subspace> oSDetection(int id_p, int pop_size, double p_c, double p_m,  int k, double eps, int n_c, int n, int gen){
		// whole number of subspaces is 2^d
		
		System.out.println("Point: "+id_p);

		
		// Index, features, k and eps are stored before the initial population's fitness is
		// computed; the next point overwrites them.
		FitnessCalculator.id_p=id_p;
		// store point feature array
		FitnessCalculator.p=FitnessCalculator.data.readInstance(id_p).getFeatureArray();
		
		// p is the point how interest is in. 
		FitnessCalculator.k=k;
		FitnessCalculator.eps=eps;
		
		// Compute a sorted candidate list
		System.out.println("...init");
		// Individuals get IDs 0 to pop_size-1, each scored when created and inserted at its
		// SortTools position.
		List<Subspace> sPop = initialPopulation(pop_size);
		
		// store the whole population
		// a map keyed by id is used for fast identification of individual
		HashMap<Integer, Subspace> completeSet = initMap(sPop);
		
		// Filled after the loop with the last n_c entries of the sorted map, the ones treated as
		// best; n_c above the map size makes subList throw. Example: 20 stored individuals and
		// n_c=5 keep positions 15 to 19.
		List<Subspace> candidateSet = new ArrayList<Subspace>();
		
		
		// Each generation selects from all individuals seen so far; a put with an existing ID
		// replaces that entry, so the map grows only by new IDs.
		for (int i=0; i<gen; i++){
			System.out.println("...generation: "+i);

			sPop=RouletteWheelSelection.select(createSortedList(completeSet));

			sPop=OnePointCrossover.cross(sPop, p_c);

			sPop=BitWiseMutation.mutate(sPop, p_m);

			Iterator<Subspace> it = sPop.iterator();
			while (it.hasNext()){
				Subspace s = it.next();
				completeSet.put(s.getID(), s);
			}
			
		}
		
		// obtain best n_c subspaces
		candidateSet=createSortedList(completeSet).subList(completeSet.size()-n_c, completeSet.size());
		
		// compute result
		candidateSet=subspaceRefine(candidateSet, n);
		
		return candidateSet;
		
	}
	
	
	private List<Subspace> initialPopulation(int pop_size){
		// Create pop_size initial subspaces (individuals)
		
		// create empty list
		List<Subspace> result = new ArrayList<Subspace>();
		
		FitnessCalculator fitnessCalc = new FitnessCalculator();
		
		// obtain dimensions
		int dim=FitnessCalculator.data.getDataSet().getNumDimensions();
		
		for (int i =0; i<pop_size; i++){
			
			List<Subspace> tmp = new ArrayList<Subspace>();
			Subspace s = new Subspace(i, dim);
			tmp.add(s);
			
			fitnessCalc.computeAccurateFitness(tmp);
					
			result.add(SortTools.computePos(result, s), s);
		}
	
		
		return result;
		
	}
	
	private HashMap<Integer, Subspace> initMap(List<Subspace> sPop){
		
		HashMap<Integer, Subspace> result = new HashMap<Integer, Subspace>();
		
		Iterator<Subspace> it = sPop.iterator();
		while(it.hasNext()){
			
			Subspace s = it.next();
			
			result.put(s.getID(), s);
		}
		return result;
	}
	
	private List<Subspace> createSortedList(HashMap<Integer, Subspace> map){
		List<Subspace> result = new ArrayList<Subspace>();
		
		Set<Integer> keys = map.keySet();
		Iterator<Integer> i = keys.iterator();
		while(i.hasNext()){
			Integer key = i.next();
			result.add(SortTools.computePos(result, map.get(key)), map.get(key));
		}
		return result;
	}
	
	/**
	 * Exact fitness is computed for the last n candidates, then for those among the first n-1
	 * whose getSOFMax reaches the threshold; all are merged in sorted order. Example: n_c=5 and
	 * n=3 score positions 2 to 4 and check positions 0 and 1. n must lie between 1 and the
	 * candidate count, else get(0) or subList throws.
	 */
	private List<Subspace> subspaceRefine(List<Subspace> candidateSet, int n){
		// refine best n_c-set down to n for being ready to use in ranking
		FitnessCalculator fitnessCalc = new FitnessCalculator();
		
		// calculate, n subspaces are analyzed
		List<Subspace> result = fitnessCalc.computeAccurateFitness(candidateSet.subList(candidateSet.size()-n, candidateSet.size()));
		// calculated fitness have to be considered for intersection comparison
		List<Subspace> secondCandidates = new ArrayList<Subspace>();
		// Threshold is the fitness of the first subspace computeAccurateFitness returned.
		double minSOF = result.get(0).getFitness();
		Iterator<Subspace> it = candidateSet.iterator();
		for (int i=0; it.hasNext() && i<n-1; i++){
			Subspace s = it.next();
			if (s.getSOFMax()>= minSOF)
				secondCandidates.add(s);
		}
		secondCandidates=fitnessCalc.computeAccurateFitness(secondCandidates);
		
		Iterator<Subspace> it1 = secondCandidates.iterator();
		while (it1.hasNext()){
			Subspace s = it1.next();
			result.add(SortTools.computePos(result, s), s);
		}
		
		// Keeps the last n after merging, the same tail used elsewhere as best.
		return result.subList(result.size()-n, result.size());
	}
	
	private SimpleRankingObject createRanking(List<Subspace> result, int pos, int id){
		
		SimpleRankingObject rankingObj;

		double lofs [] = computeLofs(result);

		double weights [] = computeWeights(result);

		double rankingValue=0;

		rankingValue=computeRankingValue(lofs, weights);

		rankingObj = new SimpleRankingObject(rankingValue, pos, id);
		
		return rankingObj;

	}
	
	private double[] computeLofs(List<Subspace> subspaces){
		double[] result = new double[subspaces.size()];

		Iterator<Subspace> it = subspaces.iterator();

		for (int i = 0; it.hasNext() && i < result.length; i++) {
			OnePointLOF tmp = new OnePointLOF(it.next());
			result[i] = tmp.computeLOF();
		}
		return result;
	}
	
	private double[] computeWeights(List<Subspace> subspaces){
		double[] result = new double[subspaces.size()];

		double fitnessSum=sumUpFitnesses(subspaces);

		Iterator<Subspace> it = subspaces.iterator();

		for (int i = 0; it.hasNext() && i < result.length; i++) {

			// Weight is the subspace's share of total fitness, so weights sum to 1; a zero total
			// gives NaN or infinite weights. Example: fitnesses 1 and 3 give 0.25 and 0.75.
			result[i] = subspaces.get(i).getFitness()/fitnessSum;
		}
		
		return result;
	}
	
	private double sumUpFitnesses(List<Subspace> subspaces){
		double fitnessSum=0;

		Iterator<Subspace> it = subspaces.iterator();

		while (it.hasNext()) {
			fitnessSum+=it.next().getFitness();
		}
		
		return fitnessSum;
	}

	/**
	 * Continuing the example, LOFs 2 and 4 give 0.25*2 + 0.75*4 = 3.5. The loop runs over lofs, so
	 * weights must be at least as long.
	 */
	private double computeRankingValue(double[] lofs, double[] weights){
		double result=0;

		// weighted sum of the LOF values
		for (int i = 0; i < lofs.length; i++) {
			result+=lofs[i]*weights[i];
		}
		return result;

	}
	
}
