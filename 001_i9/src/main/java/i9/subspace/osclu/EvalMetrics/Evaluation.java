/*
 * Evaluates one clustering run and appends a report to a log file. Each constructor stores the run
 * statistics and calls evaluate, so building an Evaluation does all the work. evaluate loads the
 * data and reads found and true clusters. It runs BCubed, F1_multiLabel, EquivalenceMultiLabel, CE
 * and RNIA, then adds local interest totals, execution time, pruning ratios and replacement
 * counts. writeLog then appends the header and report. evaluate2 and main give a shorter path that
 * prints only the F1 result.
 */
package i9.subspace.osclu.EvalMetrics;

import i9.data.core.DBStorage;
import i9.subspace.base.Cluster;
import i9.subspace.osclu.Interestingness.Interestingness2;
import i9.subspace.osclu.Tools.ClusterReader;
import i9.subspace.osclu.Tools.FormatTools;
import i9.subspace.osclu.Tools.LogFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import weka.core.Instances;

public class Evaluation {

	private String m_logFile;
	private double m_equiv_threshold;
	private Interestingness2 m_interest;
	private long m_executionTime;
	private long[] m_pruningStatistics;
	private int m_ersetzendeCluster;
	private int m_ersetzteCluster;
	private String m_header;

	/**
	 * The replacement counts are logged only when both are non-negative.
	 */
	public Evaluation(long executionTime, long[] pruningStatistics, int ersetzteCluster, int ersetzendeCluster,
			ParametersEval params, double equiv_threshold, Interestingness2 interest, String header) {
		m_logFile = params.m_evalLog;
		m_equiv_threshold = equiv_threshold;
		// The logged header joins the parameter header and the caller's header with a semicolon.
		m_header = params.getHeader() + ";" + header;
		m_interest = interest;
		m_executionTime = executionTime;
		m_pruningStatistics = pruningStatistics;
		m_ersetzendeCluster = ersetzendeCluster;
		m_ersetzteCluster = ersetzteCluster;
		// Runs last, because evaluate reads every field set above.
		evaluate(params.m_dataFile, params.m_clusterFile, params.m_trueClusterFile);
	}

	public Evaluation(long executionTime, long[] pruningStatistics, ParametersEval params, double equiv_threshold,
			Interestingness2 interest, String header) {
		m_logFile = params.m_evalLog;
		m_equiv_threshold = equiv_threshold;
		m_header = params.getHeader() + ";" + header;
		m_interest = interest;
		m_executionTime = executionTime;
		m_pruningStatistics = pruningStatistics;
		// -1 keeps the replacement lines out of the report.
		m_ersetzendeCluster = -1;
		m_ersetzteCluster = -1;
		evaluate(params.m_dataFile, params.m_clusterFile, params.m_trueClusterFile);
	}

	public void evaluate(String dataFile, String clusterFile, String trueClusterFile) {
		DBStorage dbstorage = new DBStorage(new File(dataFile));

		dbstorage.setDataSet(dbstorage.loadStructure());
		Instances data = dbstorage.getDataSet();

		ClusterReader cReader = new ClusterReader();
		ArrayList<Cluster> clusters = cReader.extractCluster(clusterFile);
		ArrayList<Cluster> trueclusters = cReader.extractCluster(trueClusterFile);

		String log = "";

		BCubed cubed = new BCubed();
		cubed.calculateQuality(clusters, data, trueclusters);
		log += cubed.getResult();

		F1_multiLabel f1 = new F1_multiLabel();
		f1.calculateQuality(clusters, data, trueclusters);
		log += f1.getResult();

		EquivalenceMultiLabel equiv = new EquivalenceMultiLabel(m_equiv_threshold);
		equiv.calculateQuality(clusters, data, trueclusters);
		log += equiv.getResult() + "\n";

		CE ce = new CE();
		ce.calculateQuality(clusters, data, trueclusters);
		log += ce.getResult() + "\n";

		RNIA rnia = new RNIA();
		rnia.calculateQuality(clusters, data, trueclusters);
		log += rnia.getResult() + "\n";

		double locInterest = 0;
		for (Cluster cluster : clusters) {
			locInterest += m_interest.getLocalInterest(cluster);
		}

		log += "gesamte lokale Interessantheit: " + locInterest + "\n";
		// An empty cluster list divides 0 by 0 here and prints NaN.
		log += "durchschnittl. lokale Interessantheit: " + locInterest / clusters.size() + "\n";
		// Nanoseconds converted to seconds, e.g. 2500000000 becomes 2.5.
		log += "Execution Time [sec]: " + FormatTools.formatFixUp2(m_executionTime * Math.pow(10, -9)) + "\n";
		// Entry 0 is the divisor for entries 3, 2 and 4, so the array needs at least five entries.
		// Example: 25 over 100 prints 0.25.
		if (m_pruningStatistics != null) {
			log += "pruned Sprungheuristik [%]: "
					+ Double.toString(((double) m_pruningStatistics[3]) / m_pruningStatistics[0]) + "\n";
			log += "pruned Orth [%]: " + Double.toString(((double) m_pruningStatistics[2]) / m_pruningStatistics[0])
					+ "\n";
			log += "pruned Estimator [%]: "
					+ Double.toString(((double) m_pruningStatistics[4]) / m_pruningStatistics[0]) + "\n";
		}
		if ((m_ersetzendeCluster >= 0) && (m_ersetzteCluster >= 0)) {
			log += "ersetzte Cluster: " + Integer.toString(m_ersetzteCluster) + "\n";
			log += "ersetzende Cluster: " + Integer.toString(m_ersetzendeCluster) + "\n";
		}

		writeLog(log);
	}

	/**
	 * Writes the header line, then the report. An IOException is printed and swallowed, so the
	 * caller never learns the report was not written.
	 */
	private void writeLog(String line) {
		try {
			LogFile log = new LogFile(m_logFile);
			log.appendLine(m_header);
			log.appendLine(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static path that computes only the multi-label F1 and prints it instead of logging it.
	 */
	public static void evaluate2(String dataFile, String clusterFile, String trueClusterFile) {
		DBStorage dbstorage = new DBStorage(new File(dataFile));
		dbstorage.setDataSet(dbstorage.loadStructure());
		Instances data = dbstorage.getDataSet();

		ClusterReader cReader = new ClusterReader();
		ArrayList<Cluster> clusters = cReader.extractCluster(clusterFile);
		ArrayList<Cluster> trueclusters = cReader.extractCluster(trueClusterFile);

		F1_multiLabel f1 = new F1_multiLabel();
		f1.calculateQuality(clusters, data, trueclusters);
		System.out.println(f1.getResult());
	}

	public static void main(String[] args) {
		// Selects which numbered variant of the data, class and cluster files is read.
		int nr = 5;
		String path_osclu = "T:\\users\\jdoe\\Experimente\\OCLU\\real_einfach\\iris\\";
		String path_asclu = "T:\\users\\jdoe\\Experimente\\ASCLU\\iris\\";

		String data = path_osclu + "iris_" + nr + ".bin";
		String classes = path_asclu + "iris_" + nr + "_trueCluster_1.txt";
		String cluster = path_osclu + "seeds\\7\\iris_" + nr + "_clusters.txt";
		evaluate2(data, cluster, classes);
	}
}
