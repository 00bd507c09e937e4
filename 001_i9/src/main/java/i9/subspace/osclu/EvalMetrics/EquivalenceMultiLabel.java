/*
 * Scores a multi-label clustering by matching true classes to found clusters and counting
 * per-object label disagreements. getClusterClassAssignment scores each class–cluster pair as the
 * product of subspace and object Jaccard ratios. It then matches classes greedily to clusters
 * above the squared threshold and gives matched pairs a shared label and everything else a unique
 * one. getPointAssignment turns those labels into per-object sets, and getEquivalence sums their
 * symmetric differences into 1 / (1 + sum). These three steps must run in that order, and only the
 * three-argument calculateQuality runs them.
 */
package i9.subspace.osclu.EvalMetrics;

import i9.subspace.base.Cluster;
import i9.subspace.osclu.Tools.setTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import weka.core.Instances;

public class EquivalenceMultiLabel implements ClusterQualityMeasure {

	private double m_Equivalence;
	/**
	 * Compared squared against the product score in assign, e.g. 0.5 demands a product above 0.25.
	 */
	private double m_threshold;
	/**
	 * When true, the matching matrix and chosen pairs are printed to standard output.
	 */
	private boolean testausgaben = true;

	private List<Set<Integer>> m_classLabelSet = null; // Speichert fuer jedes Objekt seine Klassenzugehoerigkeiten
														// via der ID's
	private List<Set<Integer>> m_clusterLabelSet = null; // Speichert fuer jedes Objekt seine
															// Clusterzugehoerigkeiten via der ID's
	private int[] m_classLabels = null; // muss Index == Klassen-ID besitzen
	/**
	 * Per cluster index, the label shared with its matched class, or a label no class has.
	 */
	private int[] m_clusterLabels = null; // muss Index == Cluster-ID besitzen

	public EquivalenceMultiLabel(double threshold) {
		m_threshold = threshold;
	}

	/**
	 * Leaves m_Equivalence at its default 0, so getValue returns 0 afterwards.
	 */
	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data) {
		// nicht moeglich ohne Klassenlabels
	}

	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data,
			ArrayList<Cluster> m_trueClusters) {
		getClusterClassAssignment(m_clusterList, m_trueClusters);
		getPointAssignment(m_clusterList, m_trueClusters, m_data.numInstances());
		getEquivalence();
	}

	/**
	 * Equivalence = 1 / (1 + Summe der symmetrischen Differenzen von Klassen- und
	 * Clusterlabels je Objekt)
	 */
	private void getEquivalence() {
		// Example: class labels {1} and cluster labels {1, 3} leave {3}, adding 1. A total of 2
		// over all objects gives 1/3, and a perfect match gives 1.
		m_Equivalence = 0;
		for (int instID = 0; instID < m_classLabelSet.size(); instID++) {
			Set<Integer> differenceSet = setTools.union(m_classLabelSet.get(instID), m_clusterLabelSet.get(instID));
			differenceSet.removeAll(setTools.intersect(m_classLabelSet.get(instID), m_clusterLabelSet.get(instID)));
			m_Equivalence += differenceSet.size();
		}
		m_Equivalence += 1;
		m_Equivalence = 1 / m_Equivalence;
	}

	/***
	 * Zuordnung der Labels zu den Objekten
	 */
	private void getPointAssignment(ArrayList<Cluster> clusterList, ArrayList<Cluster> classList, int dbSize) {
		// dbSize must exceed every object ID in both lists, since IDs index these lists.
		m_classLabelSet = new ArrayList<Set<Integer>>(dbSize);
		m_clusterLabelSet = new ArrayList<Set<Integer>>(dbSize);
		for (int i = 0; i < dbSize; i++) {
			m_classLabelSet.add(new HashSet<Integer>());
			m_clusterLabelSet.add(new HashSet<Integer>());
		}

		// An object in several clusters collects the label of each one.
		for (int clusterID = 0; clusterID < clusterList.size(); clusterID++)
			for (Integer obj : clusterList.get(clusterID).m_objects)
				m_clusterLabelSet.get(obj).add(m_clusterLabels[clusterID]);

		for (int classID = 0; classID < classList.size(); classID++)
			for (Integer obj : classList.get(classID).m_objects)
				m_classLabelSet.get(obj).add(m_classLabels[classID]);
	}

	/***
	 * Zuordnung der Labels zu den Clustern anhand der Bewertungsfunktion und des
	 * Threshold (schon gegeben)
	 */
	private void getClusterClassAssignment(ArrayList<Cluster> clusters, ArrayList<Cluster> classes) {
		// Both ratios are intersection over union; two empty subspaces give 0/0 = NaN, which
		// assign never picks because comparisons with NaN are false.
		double[][] ssIntersect = new double[classes.size()][clusters.size()];// normierter Schnitt der Subspaces
		double[][] objIntersect = new double[classes.size()][clusters.size()];// normierer Schnitt der Objekte

		for (int i = 0; i < classes.size(); i++) {
			Set<Integer> subspaceI = getSubspace(classes.get(i));
			Set<Integer> objectsI = new HashSet<Integer>(classes.get(i).m_objects);
			for (int j = 0; j < clusters.size(); j++) {
				Set<Integer> subspaceJ = getSubspace(clusters.get(j));
				Set<Integer> objectsJ = new HashSet<Integer>(clusters.get(j).m_objects);
				ssIntersect[i][j] = (double) setTools.intersect(subspaceI, subspaceJ).size()
						/ (double) setTools.union(subspaceI, subspaceJ).size();
				objIntersect[i][j] = (double) setTools.intersect(objectsI, objectsJ).size()
						/ (double) setTools.union(objectsI, objectsJ).size();
			}
		}

		// Maps cluster index to the class currently holding it.
		HashMap<Integer, Integer> assigned = new HashMap<Integer, Integer>((int) (clusters.size() * 1.5));
		for (int i = 0; i < classes.size(); i++) {
			int curClass = i;
			int bestCluster = assign(curClass, ssIntersect, objIntersect);
			// If the current class scores higher on the taken cluster, it takes it over and the
			// displaced class becomes the one searching. Example: class 0 holds cluster 2 at 0.5
			// and class 1 scores 0.7 there, so class 1 takes it and class 0 looks again.
			while (assigned.containsKey(bestCluster)) {
				if (getEquiv(ssIntersect[curClass][bestCluster],
						objIntersect[curClass][bestCluster]) > getEquiv(
								ssIntersect[assigned.get(bestCluster)][bestCluster],
								objIntersect[assigned.get(bestCluster)][bestCluster])) {
					int reassignClass = assigned.get(bestCluster);
					assigned.remove(bestCluster);
					assigned.put(bestCluster, curClass);
					curClass = reassignClass;
				}
				// Zeroing the loser's score stops it from picking this cluster again, so the loop
				// ends; it also changes the matrices printed below.
				ssIntersect[curClass][bestCluster] = 0;
				objIntersect[curClass][bestCluster] = 0;

				bestCluster = assign(curClass, ssIntersect, objIntersect);
			}
			// -1 means no cluster beat the threshold, so the class stays unmatched.
			if (bestCluster >= 0)
				assigned.put(bestCluster, curClass);
			// else: Klasse wurde nicht gefunden
		}

		if (testausgaben) {
			System.out.println("Die Matrix zu Berechung der Cluster-Klassen \u00c4hnlichkeiten:");
			for (int i = 0; i < objIntersect.length; i++) {
				for (int j = 0; j < objIntersect[0].length; j++)
					System.out.print(objIntersect[i][j] * ssIntersect[i][j] + " ");
				System.out.println();
			}
			Set<Integer> keys = assigned.keySet();
			for (Integer key : keys)
				System.out.println("Zuordnung: Klasse " + assigned.get(key) + " : "
						+ getSubspace(classes.get(assigned.get(key))) + " #"
						+ classes.get(assigned.get(key)).m_objects.size() + "    zu Cluster " + key + " : "
						+ getSubspace(clusters.get(key)) + " #" + clusters.get(key).m_objects.size());
		}

		// hier brauchen die Eintraege nicht bei 0 zu beginnen
		int curLabel = 1;
		// 0 marks an entry with no label yet, which is why labels start at 1.
		m_classLabels = new int[classes.size()];
		m_clusterLabels = new int[clusters.size()];
		Set<Integer> keys = assigned.keySet();
		for (Integer key : keys) {
			m_classLabels[assigned.get(key)] = curLabel;
			m_clusterLabels[key] = curLabel;
			curLabel++;
		}

		// Unmatched classes, then unmatched clusters, take fresh labels past all matched ones, so
		// they never coincide with any other label.
		for (int i = 0; i < m_classLabels.length; i++)
			if (m_classLabels[i] == 0) {
				m_classLabels[i] = curLabel;
				curLabel++;
			}

		for (int i = 0; i < m_clusterLabels.length; i++)
			if (m_clusterLabels[i] == 0) {
				m_clusterLabels[i] = curLabel;
				curLabel++;
			}
	}

	/**
	 * Returns the cluster with the highest product score for class i, or -1 if that score does not
	 * exceed threshold². Starting from Double.MIN_VALUE, the smallest positive double, means a
	 * product of 0 is never chosen. Ties go to the lower index.
	 */
	private int assign(int i, double[][] ssIntersect, double[][] objIntersect) {
		double maxValue = Double.MIN_VALUE;
		int maxIndex = -1;

		for (int j = 0; j < ssIntersect[i].length; j++)
			if (getEquiv(ssIntersect[i][j], objIntersect[i][j]) > maxValue) {
				maxValue = getEquiv(ssIntersect[i][j], objIntersect[i][j]);
				maxIndex = j;
			}
		if (maxValue > m_threshold * m_threshold)
			return maxIndex;
		else {
			return -1;
		}
	}

	private double getEquiv(double ssIntersect, double objIntersect) {
		return ssIntersect * objIntersect;
	}

	/**
	 * Collects the indices of the true entries in m_subspace.
	 */
	private Set<Integer> getSubspace(Cluster cluster) {
		Set<Integer> subspace = new HashSet<Integer>();
		for (int i = 0; i < cluster.m_subspace.length; i++) {
			if (cluster.m_subspace[i]) {
				subspace.add(i);
			}
		}
		return subspace;
	}

	public String getName() {
		return "Equivalence for the multi-Labeling case";
	}

	/**
	 * Ignores i and always returns the single equivalence value.
	 */
	public double getValue(int i) {
		return m_Equivalence;
	}

	public String getResult() {
		return "Equivalence: " + getValue(0);
	}

	public boolean isSingleClusterResultCapable() {
		return false;
	}

}
