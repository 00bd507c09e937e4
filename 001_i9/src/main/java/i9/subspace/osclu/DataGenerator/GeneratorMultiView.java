/*
 * Builds a synthetic data set in which several concepts, each a set of dimensions with its own
 * eps, minPts and cluster sizes, group the same points into different clusters. It writes the
 * points with class labels to a binary file and the clusters to a log. The constructor turns the
 * parameters into concepts. generate then places each concept's cluster points on shared centres
 * and its noise points outside the cluster boxes, and moves clustered points at random; each
 * concept's eps-neighbour counters limit every move so that the moved point and its neighbours
 * keep minPts neighbours. It then reruns DBSCAN per concept and pushes out noise points that
 * DBSCAN wrongly clusters, until none are left. All steps share the coordinate list, the
 * point-to-concept map and the concepts' counters and point sets.
 */
package i9.subspace.osclu.DataGenerator;

import i9.data.core.Attribute;
import i9.data.core.DBStorage;
import i9.data.core.DataSet;
import i9.data.core.Instance;
import i9.subspace.data.arff.ARFFDataLoader;
import i9.subspace.osclu.Cluster;
import i9.subspace.osclu.ClusterAlgorithms.DBSCAN_Stephan;
import i9.subspace.osclu.Tools.AuxFunctions;
import i9.subspace.osclu.Tools.LogFile;
import i9.subspace.osclu.Tools.setTools;
import i9.subspace.osclu.varEps.VariableEpsilon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;

public class GeneratorMultiView {
	
	// storages
	private List<Concept> m_concepts;
	/**
	 * Indexed by point id; holds the indices of the concepts whose clusters contain that point. A
	 * noise point of every concept has an empty set. Filled in generateInitialCoordinates and read
	 * by movableDimensions.
	 */
	private List<HashSet<Integer>> m_PointsToConcepts;
	/**
	 * One group per size passed to findAllConcepts2, in increasing order until distributePoints
	 * reverses the list in place.
	 */
	private List<ConceptItemsets> m_ConceptItemsetGroups;
	
	// globals
	private int m_fullDimensionality;
	private int m_dbSize;
	private String m_file;
	private String m_clusterLog;
	private VariableEpsilon m_varEps;
	private double m_minValue;
	private double m_maxValue;
	
	/**
	 * One row of length m_fullDimensionality per point, where the row index is the point id. NaN
	 * marks a coordinate not yet assigned while the rows are being built.
	 */
	private ArrayList<double[]> m_data;
	/**
	 * Per-point label that generateClassLabels rebuilds before each file write.
	 */
	private int[] m_dataClasses;
	
	/**
	 * Random moves per itemset and per point in distributePoints. It is static, so main's override
	 * applies to every instance.
	 */
	private static int m_iterationFaktor = 25;
	
	public GeneratorMultiView(DataGenParams params){
		this.m_file = params.m_file;
		this.m_clusterLog = params.m_clusterFile;
		this.m_fullDimensionality = params.m_dimensions;
		this.m_dbSize = params.m_dbSize;
		this.m_concepts = new LinkedList<Concept>();
		this.m_PointsToConcepts = new LinkedList<HashSet<Integer>>();
		this.m_ConceptItemsetGroups = new LinkedList<ConceptItemsets>();
		this.m_minValue = params.m_minValue;
		this.m_maxValue = params.m_maxValue;
		this.m_varEps = params.varEps;
		// Must run after m_concepts exists, because it fills that list and records each concept's
		// overlapping dimensions.
		extractConcepts(params);
	}

	
	/**
	 * Order matters: itemset groups and initial coordinates, including cluster point sets and the
	 * point-to-concept map, must exist before points are moved. checkPoints repeats until a pass
	 * moves nothing, and only then are the final labels, file and log written.
	 */
	public void generate() {
		generateConceptItemsets();
		generateInitialCoordinates();
		distributePoints();
		boolean stable = false;
		while (stable == false){
			stable = checkPoints();
		}
		generateClassLabels();
		generateBinFile();
		generateClusterLog();
	}
	
	private void distributePoints() {
		for (Concept curConcept : m_concepts){
			curConcept.initializeNNCount(m_dbSize);
		}
		Random randItemset = new Random();
		Random randPoints = new Random();	
		// Reverses the field itself, so groups run from the last one built to the first.
		Collections.reverse(m_ConceptItemsetGroups);
		for (ConceptItemsets curItemsetGroup : m_ConceptItemsetGroups){
			// Example: 3 itemsets, 1000 points and factor 25 give 75000 random moves for this
			// group.
			for (int t = 0; t < curItemsetGroup.m_Itemsets.size()*m_dbSize*m_iterationFaktor; t++){
				LinkedList<Integer> curItemset = new LinkedList<Integer>(curItemsetGroup.m_Itemsets.get(randItemset.nextInt(curItemsetGroup.m_Itemsets.size())));
				// Only points in every concept of the itemset are candidates; an empty list makes
				// nextInt throw IllegalArgumentException.
				List<Integer> relPoints = relevantPoints(curItemset);
				int index = randPoints.nextInt(relPoints.size());
				int pointIndex = relPoints.get(index);
				// Moves touch only dimensions of these concepts that none of the point's other
				// concepts use, so its placement in those other concepts stays unchanged.
				List<Integer> movableDims = movableDimensions(curItemset, pointIndex);
				List<HashSet<Integer>> toAdjust = new LinkedList<HashSet<Integer>>();
				// Fills toAdjust with each concept's current eps-neighbours, in itemset order;
				// adjustNNCounter relies on that order.
				double movableDist = movableDist(curItemset, pointIndex, toAdjust);
				// Example: a bound of 0.2 becomes 0.198, so no neighbour ends up exactly at eps.
				movableDist = movableDist*0.99;
				double minMove = 0.01;
				if (movableDist > minMove){
					// toAdd[d] pairs with the d-th entry of movableDims in iteration order; the
					// vector's Euclidean length equals movableDist.
					double[] toAdd = AufteilungDerDistanz(movableDims.size(), movableDist);
					int d = -1;
					for (Integer dim : movableDims){
						d++;
						m_data.get(pointIndex)[dim] += toAdd[d];
					}
					adjustNNCounter(toAdjust, pointIndex, curItemset);
				}
			}
		}
	}
	
	private boolean checkPoints() {
		boolean stable = true;
		// The file must reflect the current coordinates before DBSCAN reads it back.
		generateClassLabels();
		generateBinFile();
		DBStorage db = new DBStorage(new File(m_file));
		db.setDataSet(db.loadStructure());
		List<Integer> allData = new ArrayList<Integer>(m_data.size());
		for (int i = 0; i < m_data.size(); i++){
			allData.add(i);
		}
		HashMap<Integer, Integer> result;
		int conceptID = -1;
		for (Concept concept : m_concepts){
			conceptID++;
			System.out.println("Untersuchung von Konzept: " + conceptID);
			DBSCAN_Stephan clusterer = new DBSCAN_Stephan(m_varEps, concept.m_minPoints, db, 20);
			clusterer.onlyCoreObjects = false;
			result = clusterer.runClustering(allData, concept.m_dimensions);
			List<Cluster> resultCluster = new LinkedList<Cluster>();
			// Found cluster labels run from 1 to getClassCount(); points with no entry in result
			// are left out of every cluster.
			for (int k = 1; k <= clusterer.getClassCount(); k++){
				List<Integer> objects = new LinkedList<Integer>();
				for (int i = 0; i < m_data.size(); i++){
					if (result.get(i) != null){	
						if (result.get(i) == k) objects.add(i);
					}	
				}
				resultCluster.add(new Cluster(concept.m_dimensions, objects));
			}
			
			int i = -1;
			HashMap<Integer, Integer> assignedClusters = new HashMap<Integer, Integer>(concept.m_ConceptClusters.size()*2);
			
			// Matches each ground-truth cluster to the found cluster it overlaps most. Ties keep
			// the earlier found cluster, and a cluster with no overlap stays unmatched.
			for (ConceptCluster classI : concept.m_ConceptClusters){
				i++;
				int bestIntersect = 0;
				int bestCluster = -1;
				int j = -1;
				for (Cluster clusterJ : resultCluster){
					j++;
					int intersect = setTools.intersect(classI.m_points, new HashSet<Integer>(clusterJ.m_objects)).size();
					if (intersect > bestIntersect){
						bestIntersect = intersect;
						bestCluster = j;
					}
				}
				if (bestCluster >= 0){	
					// When two ground-truth clusters pick the same found cluster, the first one
					// keeps it and the second is only reported.
					if (assignedClusters.containsKey(bestCluster)){
						System.out.print("!!! Ahhhhhhh!!! Die Cluster sind vermutlich verschmolzen !!!"+"Klasse "+i+" "+"Cluster "+bestCluster);
						System.out.println(assignedClusters.get("Klasse " + assignedClusters.containsKey(bestCluster)));
					}
					else assignedClusters.put(bestCluster, i);
				}
			}
			// Keys are indices into resultCluster; values are indices into the concept's cluster
			// list.
			Set<Integer> clusters = assignedClusters.keySet();
			for (int cluster : clusters){
				// False negatives are only printed; nothing is moved for them.
				Set<Integer> falseNegatives = setTools.minus(concept.m_ConceptClusters.get(assignedClusters.get(cluster)).m_points, new HashSet<Integer>(resultCluster.get(cluster).m_objects));
				System.out.println("FN: " + falseNegatives);	
			}
			for (int cluster : clusters){
				Set<Integer> falsePositives = setTools.minus(new HashSet<Integer>(resultCluster.get(cluster).m_objects), concept.m_ConceptClusters.get(assignedClusters.get(cluster)).m_points);
				System.out.println("FP: " + falsePositives);
				// A false positive that belongs to another cluster of this concept is only
				// reported, never moved. Noise points of the concept are moved out.
				if (!(falsePositives.isEmpty())){
					Set<Integer> movable = new HashSet<Integer>(falsePositives);
					for (ConceptCluster classI : concept.m_ConceptClusters) {
						if (!(setTools.intersect(classI.m_points, falsePositives).isEmpty())) {
							movable.removeAll(classI.m_points);
							System.out.println("schon vergeben");
						}
					}
					if (!movable.isEmpty()) {
						this.moveOut(conceptID,
								movable,
								concept.m_ConceptClusters.get(assignedClusters
										.get(cluster)));
						stable = false;
					}
				}
			}
		}
		// Closed here because the next generateBinFile deletes and rewrites the same file.
		db.closeFile();
		return stable;
	}


	/**
	 * Uses a one-element itemset, so a point keeps its coordinates in dimensions shared with any
	 * other concept it belongs to.
	 */
	private void moveOut(int conceptID, Set<Integer> falsePositives,
			ConceptCluster cluster) {
		LinkedList<Integer> conceptItemset = new LinkedList<Integer>();
		conceptItemset.add(conceptID);
		for (Integer objID : falsePositives) {
			List<Integer> moveableDims = movableDimensions(conceptItemset, objID);
			// Recomputed for each point, so a point moved earlier in this loop can raise the upper
			// border the next one sees.
			double[][] clusterBorders = clusterBorders(cluster);
			for (int dim = 0; dim < moveableDims.size(); dim++) {
				// Example: eps 0.5 and two movable dimensions set each of them to the upper border
				// + 0.5 / sqrt(2). Dimensions shared with the point's other concepts stay fixed.
				m_data.get(objID)[moveableDims.get(dim)] = clusterBorders[moveableDims.get(dim)][1]
						+ m_concepts.get(conceptID).m_eps
						/ Math.sqrt(moveableDims.size());
			}
		}
	}


	/**
	 * Returns [dim][0] as the minimum and [dim][1] as the maximum over every row of m_data. The
	 * sentinels let the first value replace them, and they stay as they are when m_data is empty.
	 */
	private double[][] clusterBorders(ConceptCluster cluster) {
		double[][] borders = new double[m_fullDimensionality][2];
		for (int i = 0; i < borders.length; i++) {
			borders[i][0] = Double.MAX_VALUE;
			borders[i][1] = -Double.MAX_VALUE;
		}
		for (double[] obj : m_data) {
			for (int dim = 0; dim < m_fullDimensionality; dim++) {
				if (obj[dim] < borders[dim][0]){
					borders[dim][0] = obj[dim];
				}
				if (obj[dim] > borders[dim][1]){
					borders[dim][1] = obj[dim];
				}	
			}
		}
		return borders;
	}


	/**
	 * Updates a concept's eps-neighbour counts after a point has moved, and exits the process if
	 * any count falls below minPts.
	 */
	private void adjustNNCounter(List<HashSet<Integer>> toAdjust,
			int point, LinkedList<Integer> itemset) {
		double[] pointToMove = m_data.get(point);
		// index walks the itemset in the same order movableDist used, so toAdjust.get(index) is
		// this concept's set of neighbours from before the move.
		int index = -1;
		for (Integer conceptID : itemset){
			index++;
			Concept curConcept = m_concepts.get(conceptID);
			
			ConceptCluster curCluster = curConcept.getCluster(point);
			double curEps = curConcept.m_eps;
			
			HashSet<Integer> curToAdjust = toAdjust.get(index);
			for (Integer pointID : curToAdjust){
				double[] curPoint = m_data.get(pointID);
				double euclidDist = 0;
				double tempDist = 0;
				// Distance counts only this concept's dimensions; dimensions outside it do not
				// affect its neighbourhoods.
				for (Integer dim : curConcept.m_dimensions){
					tempDist = curPoint[dim] - pointToMove[dim];
					euclidDist += tempDist*tempDist;
				}
				euclidDist = Math.sqrt(euclidDist);
				// A neighbour that moved out of range loses the moved point from its count.
				if (euclidDist > curEps){
					curConcept.m_NepsCount[pointID]--;
					if (curConcept.m_NepsCount[pointID] < curConcept.m_minPoints){
						System.out.println("ahh1");
						System.exit(-1);
					}
					
				}			
			}	
			
			// The moved point's own count is rebuilt from scratch over its cluster.
			curConcept.m_NepsCount[point] = 0;
			for (Integer pointID : curCluster.m_points){
				double[] curPoint = m_data.get(pointID);
				double euclidDist = 0;
				double tempDist = 0;
				for (Integer dim : curConcept.m_dimensions){
					tempDist = curPoint[dim] - pointToMove[dim];
					euclidDist += tempDist*tempDist;
				}
				euclidDist = Math.sqrt(euclidDist);
				if (euclidDist <= curEps){
					curConcept.m_NepsCount[point]++;
					// Neighbours that were in range before and still are already count the moved
					// point, so only new ones are incremented.
					if (!curToAdjust.contains(pointID)){
						curConcept.m_NepsCount[pointID]++;
					}				
				}			
			}
			
			if (curConcept.m_NepsCount[point] < curConcept.m_minPoints){
				System.out.println("ahh2");
				System.out.println(curConcept.getAllPoints());
				System.out.println(point);
				System.exit(-1);
			}
		}
	}


	/**
	 * Returns how far the point may move so that, in every concept of the itemset, it keeps minPts
	 * neighbours within eps and no neighbour whose count is at most minPts loses it. Example: eps
	 * 1, minPts 3, neighbour distances 0, 0.2, 0.5 and 0.9, and only the neighbour at 0.9 has a
	 * count of at most 3. The point bound is 1 - 0.5 = 0.5, the neighbour bound is 1 - 0.9 = 0.1,
	 * and the result is 0.1.
	 */
	private double movableDist(LinkedList<Integer> itemset, int point,
			List<HashSet<Integer>> toAdjust) {
		double maxMovableDist = Double.MAX_VALUE;
		String ausgabe = "";
		Boolean ausgeben = false;
		double[] pointToMove = m_data.get(point);
		for (Integer conceptID : itemset){
			HashSet<Integer> epsPoints = new HashSet<Integer>();
			Concept curConcept = m_concepts.get(conceptID);
			ausgabe += "Counter in konzept " + conceptID + " Counter: " + curConcept.m_NepsCount[point] + "\n"; 
			double curEps = curConcept.m_eps;
			int curMinPts = curConcept.m_minPoints;
			List<Double> nnDistances = new LinkedList<Double>();
			List<Double> distToConsider = new LinkedList<Double>();
			ConceptCluster curCluster = curConcept.getCluster(point);
			// Only members of the point's own cluster in this concept are considered as
			// neighbours.
			for (Integer pointID : curCluster.m_points){
				double[] curPoint = m_data.get(pointID);
				double euclidDist = 0;
				double tempDist = 0;
				for (Integer dim : curConcept.m_dimensions){
					tempDist = curPoint[dim] - pointToMove[dim];
					euclidDist += tempDist*tempDist;
				}
				euclidDist = Math.sqrt(euclidDist);
				if (euclidDist <= curEps){
					epsPoints.add(pointID);
					// Such a neighbour would drop below minPts if the moved point left its range,
					// so its distance limits the move.
					if (curConcept.m_NepsCount[pointID] <= curMinPts){
						distToConsider.add(euclidDist);
					}
					
					// Keeps the minPts smallest distances in sorted order, so the last entry is
					// the minPts-th nearest distance.
					if (nnDistances.size() < curMinPts) {
						nnDistances.add(euclidDist);
						Collections.sort(nnDistances);
					}
					else if (euclidDist < nnDistances.get(nnDistances.size()-1)){
						nnDistances.remove(nnDistances.size()-1);
						nnDistances.add(euclidDist);
						Collections.sort(nnDistances);
					}
				}			
			}
			ausgabe += "NN und eps: \n";
			ausgabe += nnDistances + "\n";
			ausgabe += epsPoints +  "\n";
			// Sets the flag that prints the diagnostic text when the point has fewer than minPts
			// neighbours.
			if (nnDistances.size() < curMinPts) ausgeben = true;
			// Requires at least one neighbour within eps; with none, get(-1) throws
			// IndexOutOfBoundsException.
			double pointMovableDist = curEps - nnDistances.get(nnDistances.size()-1);
			Collections.sort(distToConsider);
			double effectedPointsMovableDist = pointMovableDist;
			assert effectedPointsMovableDist >= 0;
			if (!distToConsider.isEmpty()){
				effectedPointsMovableDist = curEps - distToConsider.get(distToConsider.size()-1);
			}
			double conceptMovableDist = Math.min(pointMovableDist, effectedPointsMovableDist);
			assert conceptMovableDist >= 0;
			maxMovableDist = Math.min(maxMovableDist, conceptMovableDist);
			// One set per concept, in itemset order, passed on to adjustNNCounter.
			toAdjust.add(epsPoints);
		}
		if (ausgeben == true) System.out.println(ausgabe);
		return maxMovableDist;
	}


	/**
	 * Union, over the group's itemsets, of the points that belong to every concept of an itemset.
	 */
	private HashSet<Integer> relevantPoints(ConceptItemsets itemsetgroup) {
		HashSet<Integer> allPointIndices = new HashSet<Integer>();
		for(int i = 0; i < m_dbSize; i++){
			allPointIndices.add(i);
		}
		
		HashSet<Integer> relevantPoints = new HashSet<Integer>();
		HashSet<Integer> temp = new HashSet<Integer>();
		for (HashSet<Integer> itemset : itemsetgroup.m_Itemsets){
			temp.addAll(allPointIndices);
			for (Integer conceptID : itemset){
				temp = (HashSet<Integer>) setTools.intersect(temp, m_concepts.get(conceptID).getAllPoints());
			}
			relevantPoints.addAll(temp);
		}
		return relevantPoints;
	}
	
	/**
	 * Points that belong to all concepts in the itemset, starting from ids 0 to m_dbSize-1. The
	 * casts assume setTools returns a HashSet.
	 */
	private List<Integer> relevantPoints(LinkedList<Integer> itemset) {
		HashSet<Integer> allPointIndices = new HashSet<Integer>();
		for(int i = 0; i < m_dbSize; i++){
			allPointIndices.add(i);
		}
		
		HashSet<Integer> relevantPoints = new HashSet<Integer>();
		relevantPoints.addAll(allPointIndices);
		for (Integer conceptID : itemset){
			relevantPoints = (HashSet<Integer>) setTools.intersect(relevantPoints, m_concepts.get(conceptID).getAllPoints());
		}
		List<Integer> result = new LinkedList<Integer>();
		result.addAll(relevantPoints);
		return result;
	}


	/**
	 * Union of the itemset's dimensions minus the dimensions of the point's other concepts.
	 * Example: a point in concept 0 {0,1,2} and concept 1 {2,3}, with itemset {0}, gives {0,1}.
	 */
	private List<Integer> movableDimensions(LinkedList<Integer> ConceptItemset, int pointIndex) {
		HashSet<Integer> temp = new HashSet<Integer>();
		for (Integer conceptID : ConceptItemset){
			temp.addAll(m_concepts.get(conceptID).m_dimensions);
		}
	
		HashSet<Integer> otherConcepts = (HashSet<Integer>) setTools.minus(m_PointsToConcepts.get(pointIndex), new HashSet<Integer>(ConceptItemset));
		for (Integer conceptID : otherConcepts){
			temp.removeAll(m_concepts.get(conceptID).m_dimensions);
		}
		
		List<Integer> result = new LinkedList<Integer>();
		result.addAll(temp);
		return result;
	}


	private void generateInitialCoordinates() {
		for (int i = 0; i < m_dbSize; i++){
			m_PointsToConcepts.add(new HashSet<Integer>());
		}
		HashSet<Integer> allPointIndices = new HashSet<Integer>();
		m_data = new ArrayList<double[]>();
		//generate empty data set
		double[] dummy = new double[m_fullDimensionality];
		// A boxed NaN is needed because Double.equals matches NaN with NaN, while == on primitives
		// never does.
		Double nan = new Double(Double.NaN);
		for (int i = 0; i < m_fullDimensionality; i++){
			dummy[i] = Double.NaN;
		}
		
		for (int i = 0; i < m_dbSize; i++){
			// Each row gets its own copy, so rows never share one array.
			m_data.add(dummy.clone());
			allPointIndices.add(i);
		}

		// generate initial coordinates	
		for (Concept curConcept : m_concepts){
			// Example: 1000 points, 200 noise and range 0 to 100 give rangePerPoint 0.125 and
			// rangePerPoint2 0.1.
			int clusteredPoints = m_dbSize - curConcept.m_noise;
			double range = m_maxValue - m_minValue;
			double rangePerPoint = range / clusteredPoints; 
			double rangePerPoint2 = range / m_dbSize; 
			for (Integer d : curConcept.m_dimensions){
				// On a dimension shared with another concept, all clusters of this concept get the
				// same centre at half the range width.
				if (curConcept.m_overlappingDims.contains(d)){
					for (ConceptCluster curCluster : curConcept.m_ConceptClusters){
						curCluster.m_initialKoordinates[d] = (m_maxValue - m_minValue) / 2.0;
					}
				}						
				else {				
					HashSet<Integer> usedConceptClusters = new HashSet<Integer>();
					int newConceptcluster;
					Random rand = new Random();
					double curMaxBorder = 0;
					for (int i = 0; i < curConcept.m_ConceptClusters.size(); i++){
						// Rejection sampling draws a random order of the clusters, each used once.
						newConceptcluster = rand.nextInt(curConcept.m_ConceptClusters.size());
						while (usedConceptClusters.contains(newConceptcluster)){
							newConceptcluster = rand.nextInt(curConcept.m_ConceptClusters.size());
						}
						usedConceptClusters.add(newConceptcluster);
						ConceptCluster chosenConceptCluster = curConcept.m_ConceptClusters.get(newConceptcluster);

						// Clusters sit side by side from 0, each with a width proportional to its
						// size. Example: with 0.125 per point, a first cluster of 400 points is
						// centred at 25 and ends at 50, and the next 400 are centred at 75.
						// m_range is then 0.1 * 400 * 0.5 = 20.
						double center = curMaxBorder + rangePerPoint * chosenConceptCluster.m_noPoints * 0.5;
						curMaxBorder = curMaxBorder + rangePerPoint * chosenConceptCluster.m_noPoints;
						chosenConceptCluster.m_range = rangePerPoint2 * chosenConceptCluster.m_noPoints * 0.5;
						chosenConceptCluster.m_initialKoordinates[d] = center;
					}	
				}	
			}
			System.out.println("ConceptID: " + curConcept.m_id);
			for (ConceptCluster cluster : curConcept.m_ConceptClusters){
				System.out.println("ClusterID: " + cluster.m_clusterID + " range: " + cluster.m_range);
			}
		}
	
		
		// generate cluster point coordinates
		int curConceptIndex = -1;
		for (Concept curConcept: m_concepts){
			curConceptIndex++;
			Random rand = new Random();
			// Tracks use per concept only, so one point can join a cluster in each of several
			// concepts but at most one cluster per concept.
			HashSet<Integer> usedPoints = new HashSet<Integer>();
			for (ConceptCluster curCluster : curConcept.m_ConceptClusters){
				HashSet<Integer> pointsInCurCluster = new HashSet<Integer>();
				// The cluster sizes of one concept must sum to at most m_dbSize, or the rejection
				// loop below cannot end.
				for (int i = 0; i < curCluster.m_noPoints; i++){
					int newPoint = rand.nextInt(m_dbSize);
					while ((pointsInCurCluster.contains(newPoint)) || (usedPoints.contains(newPoint))){
						newPoint = rand.nextInt(m_dbSize);
					}
					usedPoints.add(newPoint);
					pointsInCurCluster.add(newPoint);
					m_PointsToConcepts.get(newPoint).add(curConceptIndex);
					for (Integer d : curConcept.m_dimensions){
						// All points of a cluster start on the same centre; distributePoints
						// spreads them later.
						m_data.get(newPoint)[d] = curCluster.m_initialKoordinates[d];
					}
				}
				curCluster.m_points = pointsInCurCluster;
			}
			// Points outside every cluster of this concept become its noise.
			Set<Integer> outlier = setTools.complement(allPointIndices, usedPoints);
			curConcept.m_noisyPoints.addAll(outlier);
			boolean inCluster = true;
			double[] temp = new double[m_fullDimensionality];
			boolean changeable = true;
			// temp is shared across outliers, but only dimensions still NaN for the current
			// outlier are read or written.
			for (Integer curOutlier : outlier){
				inCluster = true;
				changeable = false;
				// draw new coordinates until the outlier lies outside every cluster's range
				while (inCluster == true){
					for (Integer d : curConcept.m_dimensions){
						if (nan.equals(m_data.get(curOutlier)[d])){
							changeable = true;
							temp[d] = rand.nextDouble()*(m_maxValue - m_minValue) + m_minValue;
						}
					}
					// If other concepts' clusters already fixed every dimension of this concept,
					// the outlier keeps those coordinates.
					if (changeable == false) break;
					for (ConceptCluster curCluster : curConcept.m_ConceptClusters){
						inCluster = true;
						for (Integer d : curConcept.m_dimensions){
							if (nan.equals(m_data.get(curOutlier)[d])){
								// A draw counts as inside a cluster only if every freshly drawn
								// dimension lies within centre plus or minus m_range; any such
								// cluster forces a redraw.
								if ((temp[d] < (curCluster.m_initialKoordinates[d]-curCluster.m_range)) || (temp[d] > (curCluster.m_initialKoordinates[d]+curCluster.m_range))) {
									inCluster = false;
								}	
							}
						}
						if (inCluster == true) break;
					}	
				}
				for (Integer d : curConcept.m_dimensions){
					if (nan.equals(m_data.get(curOutlier)[d])){
						m_data.get(curOutlier)[d] = temp[d];
					}
				}
			}
		}	
		
		
		//fill not yet used dimensions with random data
		Random rand = new Random();
		// Remaining NaN coordinates get uniform values in [m_minValue, m_maxValue).
		for (double[] vals : m_data){
			for (int d = 0; d < vals.length; d++){
				if (nan.equals(vals[d])){
					vals[d] = rand.nextDouble()*(m_maxValue - m_minValue) + m_minValue;
				}			
			}
		}
	}	


	private void generateConceptItemsets() {	
		for (int i = 1; i <= m_concepts.size(); i++){
			// Sizes 1 up to the number of concepts are tried; groups that come back null are
			// skipped.
			ConceptItemsets itemsets = ConceptItemsets.findAllConcepts2(i, m_concepts);
			if (itemsets != null) m_ConceptItemsetGroups.add(itemsets);
		}
		for (ConceptItemsets itemsets : m_ConceptItemsetGroups){
			System.out.println(itemsets.toString());
		}
	}	


	private void extractConcepts(DataGenParams params) {
		for (int conceptID = 0; conceptID < params.m_subspaces.size(); conceptID++){
			List<ConceptCluster> conceptClusters = new LinkedList<ConceptCluster>();
			int noclusteredPoints = 0;
			int clusterID = 0;
			for (Integer noPoints : params.m_objcounts.get(conceptID)){
				clusterID++;
				conceptClusters.add(new ConceptCluster(params.m_subspaces.get(conceptID), noPoints, clusterID));
				noclusteredPoints += noPoints;
			}
			// Noise is whatever the clusters of this concept leave out of m_dbSize.
			int noise = params.m_dbSize - noclusteredPoints;
			m_concepts.add(new Concept(conceptID, params.m_subspaces.get(conceptID),
					params.m_eps.get(conceptID), params.m_minpoints.get(conceptID),
					noise, conceptClusters));
		}
	    
		for (Concept curConcept : m_concepts){
			// Each ordered pair of distinct concepts is compared, so both concepts of an
			// overlapping pair record each other and the shared dimensions.
			for (Concept comConcept : m_concepts){
				if (curConcept.m_id != comConcept.m_id) {
					Set<Integer> intersectingDims = setTools.intersect(curConcept.m_dimensions, comConcept.m_dimensions);
					if (!intersectingDims.isEmpty()){
						curConcept.m_overlappingConcepts.add(comConcept.m_id);
						for (Integer i : intersectingDims){
							assert !(i==null);
						}
						curConcept.m_overlappingDims.addAll((HashSet<Integer>) intersectingDims);
					}
				}		
			} 
		}
	}
	
	/***
	 * Splits the distance eps into anzahl random components with random signs
	 * whose Euclidean length is eps.
	 * 
	 * @param anzahl number of components
	 * @param eps total distance
	 * @return the components
	 */
	private double[] AufteilungDerDistanz(int anzahl, double eps) {
		double[] returnVals = new double[anzahl];
        Random rand = new Random();
        PriorityQueue<Double> vals = new PriorityQueue<Double>();
        double dist = 0;
        for (int i = 0; i < anzahl; i++){
               // Draws lie in (-eps, 0], so the queue head is the component with the largest
               // magnitude.
               Double neu = -1*rand.nextDouble()*eps;
               vals.add(neu);
               dist += neu*neu;
        }
        // Replaces the largest-magnitude component until the squared length is at most eps
        // squared. Example: eps 1, draws -0.9 and -0.8 give 1.45, so -0.9 is redrawn, say as -0.3,
        // giving 0.73.
        while (dist > eps*eps){
               Double greatest = vals.poll();
               dist -= greatest*greatest;
               Double neu = -1*rand.nextDouble()*eps;
               vals.add(neu);
               dist += neu*neu;
        }
        // Continuing the example: factor 1/sqrt(0.73), about 1.170, gives components of about
        // 0.936 and 0.351.
        double factor = eps/Math.sqrt(dist); // werden verlaengert
      
       
        HashSet<Integer> index = new HashSet<Integer>();
        Integer next = null;
        // Each index gets one component, in random order and with a random sign.
        while (index.size() < anzahl){
               next = rand.nextInt(anzahl);
               while (index.contains(next)){
                      next = rand.nextInt(anzahl);
               }
               index.add(next);
               returnVals[next] = factor*vals.poll();
               if (rand.nextInt(2) == 0) returnVals[next] = -1*returnVals[next];
        }              
        return returnVals;
	}
	
	/**
	 * Encodes the 1-based cluster number in concept i as the decimal digit at 10^i. Example:
	 * cluster 2 in concept 0 plus cluster 3 in concept 1 give 32; noise adds 0. Ten or more
	 * clusters carry into the next digit.
	 */
	private void generateClassLabels(){
		m_dataClasses = new int[m_dbSize];
		int i = -1;
		for (Concept concept : m_concepts){
			i++;
			int j = 0;
			for (ConceptCluster cluster : concept.m_ConceptClusters){
				j++;
				for (Integer inst : cluster.m_points){
					m_dataClasses[inst] += j*Math.pow(10, i);
				}
			}
		}
	}
	
	/**
	 * Writes a header with the dimensionality, then one line per cluster: subspace, size and
	 * sorted point ids. An IOException is printed, not rethrown.
	 */
	private void generateClusterLog(){
		try {
			String line = "";
			LogFile log = new LogFile(this.m_clusterLog);
			log.appendLine("ClusterGeneratorMultiView;DIM="+this.m_fullDimensionality);
			for (Concept concept : m_concepts){
				for (ConceptCluster cluster : concept.m_ConceptClusters){
					line = AuxFunctions.arrayToString(concept.m_subspace, " ") + " " + cluster.m_noPoints + " ";
					List<Integer> points = new ArrayList<Integer>(cluster.m_points); 
					Collections.sort(points);
					for (Integer inst : points){
						line += inst+" ";
					}
					log.appendLine(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Recreates the output file from scratch on every call; checkPoints and generate both depend
	 * on it matching the current coordinates.
	 */
	private DBStorage generateBinFile(){

		File output = new File(m_file);
		try {
			if (output.exists()){
				output.delete();
			}
			output = new File(m_file);
			output.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		DataSet DS = new ARFFDataLoader(m_fullDimensionality-1, null).loadStructure();
		DS.setClass(new Attribute("class"));
		// The class label is stored after the coordinates, at index m_fullDimensionality.
		DS.setClassIndex(m_fullDimensionality);
		DS.setNumHeaderFields(1);
		
		// One instance is reused as a template; each row adds a copy, so later setValue calls
		// don't change rows already added.
		Instance newInst = new Instance(m_fullDimensionality+1);
		newInst.setDataset(DS);
	
		for (int index = 0; index < m_data.size(); index++){ // data
			for (int i = 0; i < m_fullDimensionality; i++){
				newInst.setValue(i, m_data.get(index)[i]);
			}
			newInst.setValue(m_fullDimensionality, m_dataClasses[index]);
			DS.add(new Instance(newInst));
		}
		
			
		DBStorage dbstorage = new DBStorage(output, DS);
		dbstorage.loadStructure();
		System.out.println("--------------------------");
		System.out.println(m_fullDimensionality);
		System.out.println(DS.getNumDimensions());
		Instance next;
		int inst = -1;
		for (double[] obj : m_data){
			inst++;
			next = new Instance(DS.getNumDimensions()+DS.getNumHeaderFields());
			next.setDataset(DS);
			for (int i = 0; i < m_fullDimensionality; i++)
				next.setValue(i, obj[i]);
			
			next.setValue(DS.getNumDimensions(), m_dataClasses[inst]);
			dbstorage.appendInstance(next);
		}
		// Closing makes the file readable by the DBStorage that checkPoints opens next.
		dbstorage.closeFile();
		return dbstorage;
	}

    /**
     * Prints each point's coordinates on one line, separated by two spaces.
     */
    public void outputAllPoints(){
    	for (double[] point : m_data){
    		for (int i = 0; i < point.length; i++){
    			System.out.print(point[i]+"  ");
    		}
    		System.out.println();
    	}
    }
    
	/**
	 * Reads the generation parameters from an XML file, runs the generator and writes the
	 * parameter log.
	 */
	public static void main(String[] args){
		String file = "T:\\users\\example\\Experimente\\ASCLU\\conceptNumber\\1\\seeds\\10\\dim16con5.xml";
		int iterationFaktor = 10;
	    ReadParametersXML xml = new ReadParametersXML();
	    xml.loadParameters(file,"");
	    DataGenParams params = xml.datagen_params;
	    GeneratorMultiView generator = new GeneratorMultiView(params);
	    // Factors of 5 or below leave the default of 25; the override must happen before generate,
	    // which reads the static field.
	    if (iterationFaktor > 5){
	    	m_iterationFaktor = iterationFaktor;
	    }
	    
	    generator.generate();
	    params.writeLog();
	}


}
