/*
 * Holds the lattice of subspace nodes and collects, for each outlier object, its LOF in each
 * subspace. Rules derived from those scores are collected here as well. findOutliers runs one task
 * per initial node over the outlier ranking, and those tasks call addOutlier. generateRules then
 * splits the collected ObjLOF entries into batches for rule tasks. Nodes below the initial ones
 * are created on demand by getNodesToLevel and kept in addedNodes, so each subspace maps to a
 * single Node object.
 */
package ipd.outlier.explanation.outrules.rule.calculation;

import i9.subspace.base.rankings.OutlierRanking;

import ipd.outlier.explanation.outrules.rule.Rule;

import java.util.ArrayList;
import java.util.HashMap;

import weka.core.Instances;

public class Lattice {
	
	private double alpha = 1.0;
	private double beta = 1.0;
	private int minPts = 30;
	
	private ArrayList<Node> initialNodes = new ArrayList<Node>();
	private ArrayList<Node> addedNodes = new ArrayList<Node>();
	
	private Instances objects = null;
	
	private HashMap<Integer, ArrayList<Rule>> rules = new HashMap<Integer, ArrayList<Rule>>();
	private HashMap<Integer, ArrayList<ObjLOF>> outliers = new HashMap<Integer, ArrayList<ObjLOF>>();
	
	public Lattice(ArrayList<boolean[]> subspaces, Instances objects, int minPts, double alpha, double beta) {
		
		this.objects = objects;
		this.minPts = minPts;
		this.alpha = alpha;
		this.beta = beta;
		
		for(boolean[] s : subspaces) {
			Node n = new Node(s, objects, this.minPts, this.alpha);
			initialNodes.add(n);
		}
	}
	
	/**
	 * Linear search, initial nodes first and then added ones, comparing masks position by position
	 * over subspace.length; returns null when no node matches.
	 */
	private synchronized Node getNode(boolean[] subspace) {
		
		for(Node n : initialNodes) {
			
			boolean equals = true;
			
			for(int i = 0; i < subspace.length; i ++) {
				if(!(n.getSubspace()[i] == subspace[i])) {
					equals = false;
					break;
				}
			}
			
			if(equals)
				return n;
		}
			
		for(Node n : addedNodes) {
			
			boolean equals = true;
			
			for(int i = 0; i < subspace.length; i ++) {
				if(!(n.getSubspace()[i] == subspace[i])) {
					equals = false;
					break;
				}
			}
			
			if(equals)
				return n;
		}
		
		return null;
	}
	
	private ArrayList<Node> getStartNodes() {
		return initialNodes;
	}
	
	/**
	 * Walks l levels down from node, each level dropping one more attribute, and returns every
	 * node found below node but not node itself. From a 3-attribute node with l = 2 it returns
	 * three 2-attribute nodes and three 1-attribute nodes. A missing subspace gets a new Node
	 * stored in addedNodes, so later calls reuse it.
	 */
	public synchronized ArrayList<Node> getNodesToLevel(Node node, int l) {
		
		assert(l > 0);
		
		ArrayList<Node> nodes = new ArrayList<Node>();
		ArrayList<Node> currentLevel = new ArrayList<Node>();
		currentLevel.add(node);
		ArrayList<Node> nextLevel = new ArrayList<Node>();
		
		for(int i = 0; i < l; i ++) {
			
			for(Node n : currentLevel) {
				
				ArrayList<boolean[]> neighbors = n.getNeighborsDown();
				
				for(boolean[] subspace : neighbors) {
					
					Node neighborNode = getNode(subspace);
					
					if(neighborNode == null) {
						neighborNode = new Node(subspace, objects, minPts, alpha);
						addedNodes.add(neighborNode);
					}
					
					// getNode returns the same object for the same mask, so this contains check
					// drops a subspace reached from two parents.
					if(!nextLevel.contains(neighborNode))
						nextLevel.add(neighborNode);
				}
			}
			
			// Copied because nextLevel is cleared just below and would otherwise empty the next
			// level too.
			currentLevel = (ArrayList<Node>) nextLevel.clone();
			nodes.addAll(nextLevel);
			nextLevel.clear();
		}
		
		return nodes;
	}
	
	/**
	 * For a new id the passed list itself is stored, so later additions for that id go into the
	 * caller's list object.
	 */
	protected synchronized void addRules(int id, ArrayList<Rule> r) {
		if(rules.containsKey(id)) {
			rules.get(id).addAll(r);
		} else {
			rules.put(id, r);
		}
	}
	
	public HashMap<Integer, ArrayList<Rule>> getRules() {
		return rules;
	}
	
	protected synchronized void addOutlier(int id, ObjLOF out) {
		
		if(outliers.containsKey(id)) {
			outliers.get(id).add(out);
		} else {
			ArrayList<ObjLOF> o = new ArrayList<ObjLOF>();
			o.add(out);
			outliers.put(id, o);
		}
	}
	
	public HashMap<Integer, ArrayList<ObjLOF>> getOutliers() {
		return outliers;
	}
	
	public void findOutliers(OutlierRanking ranking) {
		
		ArrayList<Node> startNodes = getStartNodes();
		
		ArrayList<OutlierCalculationThread> threads = new ArrayList<OutlierCalculationThread>();
		
		CalcThreadPoolExecutor tpe = new CalcThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
		
		int id = 1;
		
		for(Node n : startNodes) {
			
			OutlierCalculationThread c = new OutlierCalculationThread(id, n, this, ranking);
			tpe.runTask(c);
			threads.add(c);
			id++;
		}
		
		tpe.shutDown();
	}
	
	public void generateRules() {
		
		ArrayList<RuleCalculationThread> threads = new ArrayList<RuleCalculationThread>();
		
		CalcThreadPoolExecutor tpe = new CalcThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
		
		ArrayList<ObjLOF> slice = new ArrayList<ObjLOF>();
		
		// Entries are gathered across object ids into slices, and a task starts once a slice holds
		// 100 or more.
		for(int id : outliers.keySet()) {
			
			slice.addAll(outliers.get(id));
			
			// Each task gets at least 100 ObjLOF entries; the remainder is sent after the loop.
			if(slice.size() < 100)
				continue;
			
			// Cloned because slice is cleared and reused for the next batch.
			RuleCalculationThread c = new RuleCalculationThread(this, (ArrayList<ObjLOF>) slice.clone(), beta);
			slice.clear();

			tpe.runTask(c);
			threads.add(c);			
		}
		
		// The final partial batch of under 100 entries gets the slice itself, since the slice is
		// not reused.
		if(!slice.isEmpty()) {
			RuleCalculationThread c = new RuleCalculationThread(this, slice, beta);
			tpe.runTask(c);
			threads.add(c);
		}
		
		tpe.shutDown();
	}

}
