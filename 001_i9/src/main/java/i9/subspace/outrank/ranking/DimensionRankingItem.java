/*
 * Extends a ranking item with per-dimension score totals, per-cluster score records and the
 * cluster IDs that touched it. Callers feed scores through addScoreInDimension and register
 * clusters through addClusterID. The toString variants render this state in different layouts. The
 * manipulated dimensions, once set, restrict what toString6 reports and are shown by toString5 for
 * items labelled -1.
 */
package i9.subspace.outrank.ranking;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Vector;

/**
 * 
 * Ranking item that also keeps its score per dimension.
 * 
 *
 */
public class DimensionRankingItem extends RankingItem{

	/**
	 * Indexed by dimension. The list grows on demand, and gaps hold 0.0.
	 */
	protected List<Double> m_scoreInDimension = new Vector<Double>();
	/**
	 * Keeps cluster IDs in insertion order, each at most once.
	 */
	protected List<Integer> m_ClusterIDs = new Vector<Integer>();
	protected ScoreInClusters m_scoreInCluster = new ScoreInClusters();
	
	/**
	 * Holds the array exactly as passed to addManipulatedDims. It stays null until then.
	 */
	protected int[] m_manipulatedDimensions;
	
	public DimensionRankingItem(int ID) {
		super(ID);
	}
	
	/**
	 * Each score is recorded twice: once in the dimension total and once under its cluster.
	 */
	public void addScoreInDimension(int clusterID, double score, int dim){
		addScoreInDimension(score, dim);
		m_scoreInCluster.add(clusterID, score, dim);
	}
	
	/**
	 * Pads with zeros so dim becomes a valid index. For example, size 2 and dim 4 add 3 zeros,
	 * giving size 5.
	 */
	private void addScoreInDimension(double score, int dim){
		if(m_scoreInDimension.size() <= dim){
			// add unused dimension 
			int dimsToAdd = dim - m_scoreInDimension.size() + 1;
			for(int i = 0; i < dimsToAdd; i++){
				m_scoreInDimension.add(0.0);
			}
		}
		m_scoreInDimension.set(dim, (m_scoreInDimension.get(dim) + score));
	}
	
	public void addClusterID(int id){
		if(!m_ClusterIDs.contains(id)){
			m_ClusterIDs.add(id);
		}		
	}
	
	/**
	 * Prints ID, class label, #clusterCount and each dimension total. The pattern "0.0#" with '.'
	 * as separator prints 1.234 as "1.23" and 2 as "2.0" in any locale.
	 */
	public String toString3(){
		StringBuffer buff = new StringBuffer();
		
		DecimalFormat df = new DecimalFormat("0.0#");
		DecimalFormatSymbols newSymbols = new DecimalFormatSymbols();
		newSymbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(newSymbols);
		
		buff.append(m_ID).append(" ");
		buff.append(m_classLabel).append(" ");
		buff.append("#").append(m_clusterCount);
		buff.append(" ");
		for(int dim = 0; dim < m_scoreInDimension.size(); dim++){
			buff.append(df.format(m_scoreInDimension.get(dim))).append(" ");
		}
		
		return buff.toString();
	}
	
	
	/**
	 * Prints ID, class label, #clusterCount and the cluster IDs in insertion order.
	 */
	public String toString4(){
		StringBuffer buff = new StringBuffer();
		
		DecimalFormat df = new DecimalFormat("0.0#");
		DecimalFormatSymbols newSymbols = new DecimalFormatSymbols();
		newSymbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(newSymbols);
		
		buff.append(m_ID).append(" ");
		buff.append(m_classLabel).append(" ");
		buff.append("#").append(m_clusterCount);
		buff.append(" ");
		for(int i = 0; i < m_ClusterIDs.size(); i++){
			buff.append(m_ClusterIDs.get(i)).append(" ");
		}
		
		return buff.toString();
	}
	
	public String toString5(){
		StringBuffer buff = new StringBuffer();
		
		DecimalFormat df = new DecimalFormat("0.0#");
		DecimalFormatSymbols newSymbols = new DecimalFormatSymbols();
		newSymbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(newSymbols);
		
		for(int dim = 0; dim < m_scoreInDimension.size(); dim++){
			buff.append(df.format(m_scoreInDimension.get(dim))).append(" ");
		}
		
		// The manipulated dimensions are listed only for items whose class label is -1.
		if(m_manipulatedDimensions != null && m_classLabel == -1){
			buff.append("manipulated Dimension: ");
			for( int i=0; i < m_manipulatedDimensions.length;i++){
				buff.append(m_manipulatedDimensions[i]).append(" ");
			}
		}
		
		return buff.toString();
	}
	
	/**
	 * For each scoring cluster, lists which of the manipulated dimensions it scored in. The result
	 * is empty when none are set.
	 */
	public String toString6(){
		if(m_manipulatedDimensions == null) return "";
		
		StringBuffer buff = new StringBuffer();
		
		DecimalFormat df = new DecimalFormat("0.0#");
		DecimalFormatSymbols newSymbols = new DecimalFormatSymbols();
		newSymbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(newSymbols);
		
		buff.append("--- Scored by: ");
		for(ScoreInClusters.ScoreInCluster sco:m_scoreInCluster.getScoreInCluster()){
			buff.append(" "+sco.getClusterID()+": ");
			
			for(int i = 0; i < m_manipulatedDimensions.length; i++){
				if(sco.scoredInDimension(m_manipulatedDimensions[i])){
					buff.append(m_manipulatedDimensions[i]+" ");
				}
			}
			
			
			buff.append("; ");
		}
		
		return buff.toString();
	}
	
	public void addManipulatedDims(int[] manipulatedDimensions) {
		m_manipulatedDimensions = manipulatedDimensions;
	}
}
