/*
 * Loads a data set and reads found and true clusters from files, then runs F1_P3C five times on
 * the same inputs, printing each result followed by a separator. main calls it with fixed file
 * paths.
 */
package i9.subspace.osclu.EvalMetrics;

import i9.data.core.DBStorage;
import i9.subspace.base.Cluster;
import i9.subspace.osclu.Tools.ClusterReader;

import java.io.File;
import java.util.ArrayList;

import weka.core.Instances;

public class EvalTEster {

	public static void evaluate(String dataFile, String clusterFile, String trueClusterFile) {
		DBStorage dbstorage = new DBStorage(new File(dataFile));
		dbstorage.setDataSet(dbstorage.loadStructure());
		Instances data = dbstorage.getDataSet();

		ClusterReader cReader = new ClusterReader();
		ArrayList<Cluster> clusters = cReader.extractCluster(clusterFile);
		ArrayList<Cluster> trueclusters = cReader.extractCluster(trueClusterFile);

		String log = "";

		F1_P3C f1 = new F1_P3C();

		// The same F1_P3C instance and unchanged inputs are reused in each of the five rounds.
		for (int i = 0; i < 5; i++) {
			log = "";
			f1.calculateQuality(clusters, data, trueclusters);
			log += f1.getResult();
			System.out.println(log);
			System.out.println("----"+i+"---------");
		}

	}

	public static void main(String[] args) {

		// Hard-coded input paths; main only works where these files exist.
		String data = "T:\\users\\jdoe\\Experimente\\OCLU\\conceptNumber\\1\\dim20con2.bin";
		String classes = "T:\\users\\jdoe\\Experimente\\OCLU\\conceptNumber\\1\\dim20con2_trueCluster.txt";
		String cluster = "T:\\users\\jdoe\\Experimente\\OCLU\\conceptNumber\\1\\seeds\\8\\dim20con2_clusters.txt";

		System.out.println("test");
		evaluate(data, cluster, classes);
	}
}
