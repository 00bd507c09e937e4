/*
 * Scores a clustering against reference labels with B-Cubed precision, B-Cubed recall and a
 * multiplicity score. Either calculateQuality builds one label set per object for the reference
 * classes and one for the found clusters, then runs computeBCubed on them. The class sets come
 * from the data's class attribute or from a list of true clusters. The three results stay in
 * fields that getValue and getResult read, so a calculateQuality call must come first; before it,
 * all three read 0.
 */
package i9.subspace.osclu.EvalMetrics;

import i9.subspace.base.Cluster;
import i9.subspace.osclu.Tools.setTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import weka.core.Instance;
import weka.core.Instances;

public class BCubed implements ClusterQualityMeasure {

	private double BCubed_Precision; // Precision Measure
	private double BCubed_Recall; // Recall Measure
	/**
	 * Equals 1 / (1 + mean squared difference between an object's class count and its cluster
	 * count), so it is 1 exactly when every object has as many classes as clusters.
	 */
	private double Multiplicity; // Multiplicity Measure

	// Indizierung der Eintraege dieser Listen mit den Objekt-ID'a
	ArrayList<Set<Integer>> m_classLabels; // fuer jedes Eingabe-Objekt die Klassenzugehoerigkeit (hier nach Linie
											// angeordnet)
	ArrayList<Set<Integer>> m_clusterLabels; // wie oben, nur fuer die gefundenen Gruppierungen

	/**
	 * Zeroes the scores, so getValue and getResult report 0 until calculateQuality runs.
	 */
	public BCubed() {
		BCubed_Precision = 0;
		BCubed_Recall = 0;
		Multiplicity = 0;
	}

	/**
	 * Reads the class sets from the class attribute of m_data rather than from reference clusters.
	 */
	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data) {

		m_classLabels = this.extractClassLabels(m_data);
		m_clusterLabels = this.extractClusterLabels(m_data, m_clusterList);
		computeBCubed(m_data.numInstances());
	}

	/**
	 * Uses the position of each true cluster in m_trueClusters as the class label for its objects.
	 */
	public void calculateQuality(ArrayList<Cluster> m_clusterList, Instances m_data, ArrayList<Cluster> m_trueClusters) {

		m_classLabels = this.extractClassLabels(m_data, m_trueClusters);
		m_clusterLabels = this.extractClusterLabels(m_data, m_clusterList);
		computeBCubed(m_data.numInstances());
	}

	/**
	 * For each object i, gathers the other objects that share at least one class with it and those
	 * that share at least one cluster. Precision adds the share of cluster-mates that are also
	 * class-mates, and recall adds the share of class-mates that are also cluster-mates; both are
	 * then averaged over dbSize. This takes O(dbSize²) set intersections. Both label lists need at
	 * least dbSize entries, and a dbSize of 0 divides by zero.
	 */
	private void computeBCubed(int dbSize) {
		int class_cluster_countDiff = 0;
		BCubed_Precision = 0;
		BCubed_Recall = 0;

		for (int i = 0; i < dbSize; i++) {
			// Squared difference in label counts, e.g. an object in 2 classes but 1 cluster adds
			// (2-1)² = 1.
			class_cluster_countDiff += (m_classLabels.get(i).size() - m_clusterLabels.get(i).size())
					* (m_classLabels.get(i).size() - m_clusterLabels.get(i).size());
			Set<Integer> class_equal = new HashSet<Integer>();
			Set<Integer> cluster_equal = new HashSet<Integer>();
			for (int j = 0; j < dbSize; j++) {
				// Skipping i itself means an object alone in all its labels ends with empty sets.
				if (j != i) {
					if (!setTools.intersect(m_classLabels.get(i), m_classLabels.get(j)).isEmpty())
						class_equal.add(j);
					if (!setTools.intersect(m_clusterLabels.get(i), m_clusterLabels.get(j)).isEmpty())
						cluster_equal.add(j);
				}
			}

			// An object with class-mates but no cluster-mates adds nothing here and 0 to recall,
			// so it counts as a full miss on both.
			if (cluster_equal.size() != 0)
				BCubed_Precision += (double) (setTools.intersect(class_equal, cluster_equal).size())
						/ cluster_equal.size();
			if (class_equal.size() != 0)
				BCubed_Recall += (double) (setTools.intersect(class_equal, cluster_equal).size()) / class_equal.size();

			if (cluster_equal.size() == 0 && class_equal.size() == 0) { // Objekt teilt weder Klasse noch Cluster mit
																		// einem anderen Objekt: kein Fehler, daher
																		// volle Precision und volles Recall
				BCubed_Recall += 1;
				BCubed_Precision += 1;
			}
		}

		BCubed_Precision = (BCubed_Precision / dbSize);
		BCubed_Recall = (BCubed_Recall / dbSize);
		// Example: dbSize 4 and a summed difference of 2 give 1 / (1 + 0.5) ≈ 0.667.
		Multiplicity = 1 / (1 + (double) (class_cluster_countDiff) / dbSize);
	}

	/**
	 * Splits the rounded class value into its decimal digits, each weighted by its place, so one
	 * value can encode several classes. Example: 120 gives 1*100 = 100, 2*10 = 20 and 0*1 = 0, and
	 * removing 0 leaves {100, 20}. When no class index is set, the last attribute is used.
	 */
	private ArrayList<Set<Integer>> extractClassLabels(Instances data) {
		ArrayList<Set<Integer>> classLabels = new ArrayList<Set<Integer>>(data.numInstances());

		int classIndex = data.classIndex();
		if (classIndex < 0)
			classIndex = data.numAttributes() - 1;

		for (int i = 0; i < data.numInstances(); i++) {
			Instance obj = data.instance(i);
			int classlabel = (int) Math.round(obj.value(classIndex)); // class: an unique number for each class cluster
																		// (shifted by one digit)
			String classLabel = Integer.toString(classlabel);
			Set<Integer> classLabelsI = new HashSet<Integer>();
			while (classLabel.length() > 0) {
				int exp = classLabel.length() - 1;
				classLabelsI.add(
						Integer.valueOf(classLabel.substring(0, 1)) * ((int) Math.round(java.lang.Math.pow(10, exp))));
				classLabel = classLabel.substring(1);
			}
			// Zero digits carry no class, so 0 is never kept as a label.
			classLabelsI.remove(0);
			classLabels.add(classLabelsI);
		}
		return classLabels;
	}

	/**
	 * Object IDs in each true cluster index the result list and must lie in [0, numInstances). An
	 * object in several clusters gets several labels, and one in none gets an empty set.
	 */
	private ArrayList<Set<Integer>> extractClassLabels(Instances data, ArrayList<Cluster> trueClusters) {
		ArrayList<Set<Integer>> classLabels = new ArrayList<Set<Integer>>(data.numInstances());
		for (int i = 0; i < data.numInstances(); i++) {
			classLabels.add(new HashSet<Integer>());
		}
		int classID = -1;
		Iterator<Cluster> clusterIt = trueClusters.iterator();
		while (clusterIt.hasNext()) {
			classID++;
			Cluster cluster = clusterIt.next();
			Iterator<Integer> objIDIt = cluster.m_objects.iterator();
			while (objIDIt.hasNext()) {
				Integer inst = objIDIt.next();
				classLabels.get(inst).add(classID);
			}
		}
		return classLabels;
	}

	/**
	 * Cluster labels are positions in clusterList; object IDs follow the same range rule as the
	 * true-cluster version.
	 */
	private ArrayList<Set<Integer>> extractClusterLabels(Instances data, ArrayList<Cluster> clusterList) {
		ArrayList<Set<Integer>> clusterLabels = new ArrayList<Set<Integer>>(data.numInstances());
		for (int i = 0; i < data.numInstances(); i++) {
			clusterLabels.add(new HashSet<Integer>());
		}

		int clusterID = -1;
		Iterator<Cluster> clusterIt = clusterList.iterator();
		while (clusterIt.hasNext()) {
			clusterID++;
			Cluster cluster = clusterIt.next();
			Iterator<Integer> objIDIt = cluster.m_objects.iterator();
			while (objIDIt.hasNext()) {
				Integer inst = objIDIt.next();
				clusterLabels.get(inst).add(clusterID);
			}
		}
		return clusterLabels;
	}

	/**
	 * 1 gives precision, 2 recall and 3 multiplicity; any other value prints an error and returns
	 * negative infinity.
	 */
	public double getValue(int i) {
		switch (i) {
		case 1:
			return BCubed_Precision;
		case 2:
			return BCubed_Recall;
		case 3:
			return Multiplicity;
		default:
			System.err.println("Kein g\u00fcltiger \u00dcebrgabe-Parameter: '" + i
					+ "' != [1,2,3]: getValue(int i) in BCubed!!!");
		}
		return Double.NEGATIVE_INFINITY;
	}

	public String getName() {
		return "BCubed";
	}

	public boolean isSingleClusterResultCapable() {
		return false;
	}

	public String getResult() {
		String result = "";
		result += "BCubed-Precision: " + BCubed_Precision + "\n";
		result += "BCubed-Recall: " + BCubed_Recall + "\n";
		result += "Multiplicity: " + Multiplicity + "\n";
		return result;
	}

}
