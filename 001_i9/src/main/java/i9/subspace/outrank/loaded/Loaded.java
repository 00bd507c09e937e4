/*
 * Scores every stored instance as an outlier by examining combinations of its categorical
 * attribute values. Feature indices below m_contDim are continuous and the rest are categorical.
 * For each pattern, run counts the other instances that match it exactly. If too few match, or if
 * the instance's continuous covariance products stray from the matching group's too often, the
 * instance earns 1/|pattern| and the pattern's one-smaller subsets are queued. Covariance matrices
 * are cached per pattern in m_matrix and shared across instances.
 */
package i9.subspace.outrank.loaded;

import i9.data.core.DBStorage;
import i9.data.core.DataSet;
import i9.data.core.Instance;
import i9.data.core.Matrix;
import i9.data.core.Vector;
import i9.data.core.statistic.CovarianceMatrix;
import i9.subspace.outrank.ranking.RankingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

import weka.core.Attribute;
import weka.core.FastVector;

public class Loaded {

	protected DBStorage m_dbstorage;
	
	/**
	 * An instance whose pattern is shared by fewer than this many others is scored at once.
	 */
	protected int m_frequencyTreshold;
	/**
	 * The maximum number of continuous dimension pairs that may break correlation before the
	 * pattern scores.
	 */
	protected int m_correlationTreshold;
	/**
	 * The number of standard deviations a covariance product may stray before its pair counts as a
	 * violation.
	 */
	protected double m_tau;
	/**
	 * Patterns longer than this are first split into subsets of this size.
	 */
	protected int MAXLEVEL; 
	protected int m_contDim; 
	
	protected HashMap<List<AttrValPair>, List<Integer>> m_frequencyCount;
	protected HashMap<List<AttrValPair>, Matrix> m_matrix;
	
	public Loaded(DBStorage dbstorage, int frequencyTreshold, int correlationTreshold, double tau, int maxlevel, int contDim){
		m_dbstorage = dbstorage;
		m_frequencyTreshold = frequencyTreshold;
		m_correlationTreshold = correlationTreshold;
		m_tau = tau;
		MAXLEVEL = maxlevel;
		m_contDim = contDim;
		
		m_frequencyCount = new HashMap<List<AttrValPair>, List<Integer>>();
		m_matrix = new HashMap<List<AttrValPair>, Matrix>();
	}
	
	public RankingItem[] run(){
		RankingItem[] result = new RankingItem[m_dbstorage.getSize()];
		for(int i = 0; i < m_dbstorage.getSize(); i++){
			result[i] = new RankingItem(i);
			
			Instance inst = m_dbstorage.readInstance(i);
			// The class label sits in the raw array one slot past the last feature dimension.
			int classLabel = (int) inst.getArray()[inst.getDataSet().getNumDimensions()];
			result[i].setClassLabel(classLabel);
		}
		
		System.out.println("MAXLEVEL: "+MAXLEVEL);
		
		int pos = 0;
		for(Instance inst: m_dbstorage){
			System.out.println("Actual position: "+pos);
			
			List<AttrValPair> itemset = instance2AttrValPairs(inst);
			for(AttrValPair tmp: itemset){
				System.out.print(" - " + tmp.m_attribute + ":" + tmp.m_value+" ");
			}
			System.out.println();
			
			List<List<AttrValPair>> G = itemsets(itemset,MAXLEVEL);			
			System.out.println(" - G: "+G.size() +" Attribute-Value-Pairs of size "+G.get(0).size());
			// G acts as a worklist. Subsets appended below are not deduplicated, so a subset
			// reachable from several parents is examined, and may score, once per parent.
			while(!G.isEmpty()){
				
				List<AttrValPair> g = G.remove(0);
				List<Integer> frequentItems;
				if(m_frequencyCount.containsKey(g)){
					frequentItems = m_frequencyCount.get(g);
				}
				else{
					frequentItems = getFrequentItems(g, pos);
				}
				int frequency = frequentItems.size();
				
				if(frequency < m_frequencyTreshold){
					// For example, an infrequent pattern of 2 pairs adds 0.5, so shorter patterns
					// weigh more.
					double score = 1.0 / g.size();
					result[pos].addScore(score);
					
					// Recursing on subsets ends at single pairs, because subsets returns nothing
					// for size ≤ 1.
					List<List<AttrValPair>> subsets = subsets(g);
					G.addAll(subsets);
				}
				else{
					int disagree = correlation(pos, frequentItems, g);
					
					if(disagree > m_correlationTreshold){
						double score = 1.0 / g.size();
						result[pos].addScore(score);
						
						List<List<AttrValPair>> subsets = subsets(g);
						G.addAll(subsets);
					}
				}
			}
			pos++;
		}
		
		return result;
	}
	
	/**
	 * Returns how many continuous dimension pairs instance p violates, measured against the
	 * covariance of the instances matching g.
	 */
	private int correlation(Integer p, List<Integer> frequentItems, List<AttrValPair> g){
		Matrix matrix;
		
		if(m_matrix.containsKey(g)){
			matrix = m_matrix.get(g);
		}
		else{
			DataSet ds = buildDataset(g, frequentItems);
			matrix = new CovarianceMatrix(ds, true);
			m_matrix.put(g, matrix);
		}
		
		return violationScore(p, matrix, frequentItems);
	}
	
	/**
	 * Builds a dataset of only the continuous features of the matching instances, with attributes
	 * named X0 through X(m_contDim-1).
	 */
	private DataSet buildDataset(List<AttrValPair> g, List<Integer> frequentItems){
		FastVector attInfo = new FastVector(m_contDim);
		for(int i = 0; i < m_contDim; i++){
			attInfo.addElement(new Attribute("X"+i));
		}
		DataSet ds = new DataSet("DataSet", attInfo);
		for(Integer id: frequentItems){
			ds.add(getContinuousPart(id));
		}
		
		return ds;
	}
	
	/**
	 * Checks each unordered pair i<j once. For example, m_contDim 3 checks (0,1), (0,2) and (1,2),
	 * so the score ranges from 0 to 3.
	 */
	private int violationScore(int p, Matrix matrix, List<Integer> frequentItems){
		int score = 0;
		double violation, sigma;
		for(int i = 0; i < m_contDim; i++){
			for(int j = (i+1); j < m_contDim; j++){
				violation = (c(p,i, j, matrix) - matrix.get(i, j));
				sigma = sigma(i, j, frequentItems, matrix);
				violation /= sigma;
				
				if(Math.abs(violation) > m_tau){
					score++;
				}
			}
		}
		return score;
	}
	
	/**
	 * Gives the sample standard deviation, dividing by n-1, of the matching instances' products
	 * around the covariance entry (i,j).
	 */
	private double sigma(int i, int j, List<Integer> frequentItems, Matrix matrix){
		double sig = 0;
		
		for(Integer p: frequentItems){
			sig += Math.pow((c(p,i,j, matrix) - matrix.get(i, j)), 2);
		}
		sig /= frequentItems.size()-1;
		
		return Math.sqrt(sig);
	}
	
	/**
	 * Gives the product of p's deviations from the group means in dimensions i and j. The cast
	 * holds because correlation only stores CovarianceMatrix instances.
	 */
	private double c(int p, int i, int j, Matrix matrix){		
		Vector means = ((CovarianceMatrix)matrix).getMean();
		
		double[] feature = m_dbstorage.readInstance(p).getFeatureArray();
		
		return (feature[i] - means.getElement(i)) * (feature[j] - means.getElement(j));		
	}
	
	private Instance getContinuousPart(int id){
		Instance inst = m_dbstorage.readInstance(id);
		Instance newInst = new Instance(m_contDim);
		for(int i = 0; i < m_contDim; i++){
			newInst.setValue(i, inst.getFeatureArray()[i]);
		}
		
		return newInst;
	}
	
	/**
	 * Makes one full pass over the storage, returning the positions of every other instance that
	 * matches g. The instance itself is excluded.
	 */
	private List<Integer> getFrequentItems(List<AttrValPair> g, int itemPos){
		List<Integer> frequentItems = new LinkedList<Integer>();
		
		int pos = -1;
		for(Instance inst: m_dbstorage){
			pos++;
			if(pos == itemPos) continue;
			
			if(containsPattern(inst, g)){
				frequentItems.add(pos);
			}
		}
		
		return frequentItems;
	}
	
	/**
	 * Continuous attributes are skipped and categorical values must match exactly, so an empty
	 * pattern matches every instance.
	 */
	private boolean containsPattern(Instance inst, List<AttrValPair> g){
		for(AttrValPair pair: g){
			int attribute = pair.getAtttribute();
			
			if(attribute < m_contDim) continue;
			
			if(pair.getValue() != inst.getFeatureArray()[attribute]) {
				return false;
			}			
		}
		
		return true;
	}
	
	/**
	 * A list of n pairs yields n lists of n-1 pairs, each dropping one position in turn.
	 */
	private List<List<AttrValPair>> subsets(List<AttrValPair> g){
		if(g.size() <= 1) {
			return new LinkedList<List<AttrValPair>>();
		}
		
		List<List<AttrValPair>> subsets = new LinkedList<List<AttrValPair>>();
		List<AttrValPair> subset;
		for(int i = 0; i < g.size(); i++){
			subset = new ArrayList<AttrValPair>(g.size() - 1);
			for(int p = 0; p < g.size(); p++){
				if(p == i) continue;
				subset.add(g.get(p));
			}
			subsets.add(subset);
		}
		
		return subsets;
	}
	
	/**
	 * Splits the superset into every attribute combination of exactly maxSize. The comparator
	 * keeps the largest list first, and lists with identical attribute sequences collapse into
	 * one. For example, 4 pairs with maxSize 2 give 4 triples and then 6 distinct pairs.
	 */
	private List<List<AttrValPair>> itemsets(List<AttrValPair> superset, int maxSize){
		List<List<AttrValPair>> G = new LinkedList<List<AttrValPair>>();
		
		if(superset.size() <= maxSize){
			G.add(superset);
			return G;
		}
		
		
		ConcurrentSkipListSet<List<AttrValPair>> result = new ConcurrentSkipListSet<List<AttrValPair>>(new AttrValListComparator());
		List<AttrValPair> first;
		List<List<AttrValPair>> tmp;
		
		result.add(superset);
		while(result.first().size() > maxSize){
			first = result.pollFirst();
			tmp = subsets(first);
			result.addAll(tmp);
		}
		
		G.addAll(result);
		
		return G;
	}
	
	/**
	 * Attribute indices stay absolute, starting at m_contDim, so they line up with feature
	 * positions in containsPattern.
	 */
	private List<AttrValPair> instance2AttrValPairs(Instance inst) {
		int dim = inst.getDataSet().getNumDimensions();
		List<AttrValPair> pairs = new ArrayList<AttrValPair>(dim - m_contDim);
		double[] feature = inst.getFeatureArray();
		for (int i = m_contDim; i < dim; i++) {
			double val = feature[i];
			AttrValPair pair = new AttrValPair(i, val);
			pairs.add(pair);
		}		
		return pairs;		
	}
	
	
	
}
