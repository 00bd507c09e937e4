/*
 * Drives subspace clustering: SpaceAdmin supplies subspaces in turn, the configured IClusterer
 * labels all objects in each one, and every cluster that Interestingness2 accepts is added to the
 * shared result handler once the clusters it supersedes are removed. SpaceAdmin and the loop share
 * one measure instance, and SpaceAdmin is told to update after each subspace that produced an
 * accepted cluster. After runclustering, the remaining methods read the handler and counters to
 * export, print, log and summarise pruning; main runs them in that order and passes the outcome to
 * Evaluation.
 */
package i9.subspace.osclu;

import i9.subspace.osclu.ClusterAlgorithms.IClusterer;
import i9.subspace.osclu.EvalMetrics.Evaluation;
import i9.subspace.osclu.EvalMetrics.ParametersEval;
import i9.subspace.osclu.Interestingness.IInterestingness;
import i9.subspace.osclu.Interestingness.Interestingness2;
import i9.subspace.osclu.Tools.AuxFunctions;
import i9.subspace.osclu.Tools.LogFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Diese Klasse ist der Main-Punkt von OSCLU, wird dieses Programm ausgeführt,
 * startet es hier
 */
public class osclu_clusterer {

	private boolean m_console;
	private IResultHandler m_results;
	private SpaceAdmin m_subspaces;
	private IInterestingness m_interest;
	private IClusterer m_clusterer;
	private List<double[]> m_data;
	private int m_fullDimensionality;
	/**
	 * Counts the subspaces clustered in the last run; entry 1 of getPruningStatistics reports it.
	 */
	private long m_numberEvaluatedSS;
	private String m_logFile;
	private String m_header;

	/**
	 * Sum of clusters dropped through replacement, across all runs of this instance.
	 */
	public int m_gelöschteCluster;
	/**
	 * Number of accepted clusters whose acceptance removed one or more earlier clusters.
	 */
	public int m_ersetzungsCluster;

	
	public osclu_clusterer(Parameters params) {
		m_console = params.m_console;
		m_results = params.results;
		m_clusterer = params.getClusterer();
		m_interest = new Interestingness2(params);
		// The measure must exist before SpaceAdmin, which is handed this same instance.
		m_subspaces = new SpaceAdmin(params, m_interest);
		m_data = params.m_data;
		m_fullDimensionality = params.getDims();
		m_logFile = params.m_logfilePath + params.m_expName + "_clusters.txt";
		m_header = params.getHeader();
	}

	/**
	 * Führt das Clustern in OSCLU durch
	 */
	public void runclustering() {
		String debug = "";
		m_numberEvaluatedSS = 0;
		while (m_subspaces.hasNext()) {
			m_numberEvaluatedSS++;
			// subspace auswählen
			Set<Integer> ss = m_subspaces.nextSS();
			if (m_console)
				System.out.println(ss);
			// alle Punkte in eine Liste überführen
			List<Integer> data = new ArrayList<Integer>(m_data.size());
			// All object indexes go to the clusterer, so every subspace is clustered over the
			// whole data set.
			for (int id = 0; id < m_data.size(); id++)
				data.add(id);
			// Clustering starten
			HashMap<Integer, Integer> result = m_clusterer.runClustering(data, ss);
			// Clustering auswerten
			List<Cluster> resultCluster = new LinkedList<Cluster>();
			// Only labels 1 through getClassCount() form clusters; an unlabeled object or one
			// labeled otherwise, such as 0, is left out. A label with no members still produces an
			// empty Cluster that is judged.
			for (int k = 1; k <= m_clusterer.getClassCount(); k++) {
				List<Integer> objects = new LinkedList<Integer>();
				for (int i = 0; i < m_data.size(); i++) {
					if (result.get(i) != null && result.get(i) == k){
						objects.add(i);
					}
				}
				resultCluster.add(new Cluster(ss, objects));
			}
			// Ergebnis bewerten
			boolean newRes = false; // ergebnis interessant?
			for (Cluster cluster : resultCluster) {
				// The removal set belongs to the cluster just accepted, so it is read after
				// isInteresting and applied before the add.
				if (m_interest.isInteresting(cluster)) {
					// Cluster aus dem Ergebnis entfernen
					m_results.remove(m_interest.getToRemove());
					
					if(m_interest.getToRemove()!= null && m_interest.getToRemove().size()>0){
						m_gelöschteCluster += m_interest.getToRemove().size();
						m_ersetzungsCluster++;
					}
					
					// cluster in das Ergebnis einfügen
					m_results.add(cluster);
					// One flag per subspace keeps SpaceAdmin.update to a single call after all of
					// that subspace's clusters have been judged.
					newRes = true;
				}
			}
			// dmis updaten wenn ergebnis eintrat
			if (newRes)
				m_subspaces.update();
		}
		if (m_console)
			System.out.println(debug);
	}

	/**
	 * Liefert das Ergebnis als Liste von Clustern zur weiteren Auswertung
	 */
	public ArrayList<i9.subspace.base.Cluster> getResults() {
		// Exports in the handler's order, widening each subspace to the full dimensionality.
		ArrayList<i9.subspace.base.Cluster> result = new ArrayList<i9.subspace.base.Cluster>(m_results.size());
		for (Cluster cluster : m_results) 
			result.add(cluster.exportCluster(m_fullDimensionality));
		return result;
	}
	
	/**
	 * Liefert folgende Statistiken über das Subspace-Pruning:
	 * <p>[0] = # alle Subspaces
	 * <p>[1] = # ausgewertete Subspaces
	 * <p>[2] = # durch Orthogonalitäts-Beziehung geprunte Subspaces
	 * <p>[3] = # durch Upward-Downward-Pruning geprunte Subspaces
	 * <p>[4] = geschätzte Anzahl von in beiden Phasen geprunten Subspaces
	 * @return
	 */
	public long[] getPruningStatistics(){
		// Every non-empty dimension subset; e.g. 4 dimensions give 2^4 - 1 = 15.
		long totalSS = (long)Math.pow(2,m_fullDimensionality)-1;
		long examinedSS = m_numberEvaluatedSS; 
		// Sums subspaces from getSprungPruned()+1 dimensions up to all of them; e.g. 3 dimensions
		// and a value of 1 give C(3,2) + C(3,3) = 3 + 1 = 4.
		long sprungPrunedSS = getAllSS(m_fullDimensionality, m_subspaces.getSprungPruned()+1);
		long orthPrunedSS = m_subspaces.getOrthPruned();
		// The estimate absorbs the remainder, so the evaluated and pruned figures always add up to
		// the total.
		long estimationPrunedSS = totalSS-examinedSS-orthPrunedSS-sprungPrunedSS;
		long[] result = new long[5];
		result[0]=totalSS;result[1]=examinedSS;result[2]=orthPrunedSS;
		result[3]=sprungPrunedSS;result[4]=estimationPrunedSS;
		return result;
	}
	
	/**
	 * Berechnet die Anzahl aller Subspaces mit Dimensionalität zwischen leftDims und allDims
	 * @param allDims  dims im gesammten Datensatz
	 * @param leftDims niedrigste Dimensionalität
	 * @return Anzahl der Subspaces von Dimensionalität leftDims bis allDims
	 */
	private long getAllSS(int allDims, int leftDims){
		long result = 0;
		// Counts downward from allDims; a leftDims above allDims yields 0.
		for (int i=allDims; i>=leftDims; i--)
			result+= binomial(allDims, i);
		return result;
	}

	/**
	 * Fakultät
	 * @param n
	 */
	private static long fac(int n) {
		// Multiplies n by each lower number down to 1, e.g. 3 gives 3 * 2 * 1 = 6.
		if (n == 0)
			return 1;
		long fac = n;
		while (n > 1) {
			fac *= --n;
		}
		return fac;
	}

	/**
	 * Binomialkoefficient (n über k)
	 */
	private static long binomial(int n, int k) {
		// k above n gives 0; e.g. (4 over 2) = 3 / 1 * 4 / 2 = 6.
		if (n < k)
			return 0;
		// C(n, k) equals C(n, n-k), so the shorter side is used; e.g. (5 over 4) loops once,
		// giving 5.
		k = Math.min(k, n - k);
		long result = 1;
		for (int i = 1; i <= k; i++)
			result = result * (n - k + i) / i;
		return result;
	}

	public void writeLog() {
		ArrayList<i9.subspace.base.Cluster> result = getResults();
		
		try {
			String line = "";
			LogFile log = new LogFile(m_logFile);
			if (m_console)
				System.out.println(m_logFile);
			log.appendLine(m_header);
			for (i9.subspace.base.Cluster cluster : result) {
				// Subspace | Anzahl Objekte | Objekt1 | Objekt2 ...
				line = AuxFunctions.arrayToString(cluster.m_subspace, " ") + " " + cluster.m_objects.size() + " ";
				// Copied before sorting so the ids can be written in ascending order without
				// touching the cluster's own collection.
				List<Integer> points = new ArrayList<Integer>(cluster.m_objects);
				Collections.sort(points);
				for (Integer inst : points)
					line += inst + " ";
				log.appendLine(line);
			}
		} catch (IOException e) {
			// A write failure is printed only; the method still returns normally.
			e.printStackTrace();
		}
	}

	public String resultsToString(){
		String results = "";
		// Parallel lists: index i of clusterInSS holds the clusters of the subspace at index i of
		// consideredSS, in order of first appearance.
		List<Set<Integer>> consideredSS = new LinkedList<Set<Integer>>();
		List<List<Cluster>> clusterInSS = new LinkedList<List<Cluster>>();
		for(Cluster cluster:m_results){
			if(!consideredSS.contains(cluster.m_subspace)){
				consideredSS.add(cluster.m_subspace);
				List<Cluster> toAd = new LinkedList<Cluster>();
				toAd.add(cluster);
				clusterInSS.add(toAd);
			}
			else {
				int index = consideredSS.indexOf(cluster.m_subspace);
				clusterInSS.get(index).add(cluster);
			}
		}
		int counter = 0;
		for(Set<Integer> ss:consideredSS){
			results += "Subspace: "+ss+"\n";
			for(Cluster cluster:clusterInSS.get(counter)){
				results += cluster.toString2();
			}
			results +="\n";
			counter++;
		}
		results += "\ndurchschnittliche lokale Interessantheit der Ergebnisse: ";
		results += m_interest.getResultInterest();
		results += "\nGesamte lokale Interessantheit der Ergebnisse: ";
		// The total is the average interest times the number of results; e.g. 0.25 over 8 clusters
		// prints 2.0.
		results += m_interest.getResultInterest()*m_results.size();
		return results;
	}
	public static void main(String[] args) {
		// Reads only the first parameter set from the XML file named by args[0].
		String file = args[0];
		readParametersXML xml = new readParametersXML();
		xml.loadParameters(file, "");
		
		osclu_clusterer clus = new osclu_clusterer(xml.m_toProcess.get(0));
		// The measured time covers runclustering alone.
		long startTime = System.nanoTime();
		clus.runclustering();
		long estimatedTime = System.nanoTime()-startTime;
		if(xml.m_toProcess.get(0).m_console){
			System.out.println("gesammte Clusteranzahl: " + clus.getResults().size());
			System.out.println(clus.resultsToString());
		}
		clus.writeLog();
		// Evaluation re-reads the file with its own reader and gets a new Interestingness2;
		// constructing it is the whole step.
		Double threshold = .9;
		i9.subspace.osclu.EvalMetrics.readParametersXML reader = new i9.subspace.osclu.EvalMetrics.readParametersXML();
		ParametersEval params = reader.loadParameters(file,"");
		Interestingness2 interest = new Interestingness2(xml.m_toProcess.get(0));
		new Evaluation(estimatedTime,clus.getPruningStatistics(),clus.m_gelöschteCluster,clus.m_ersetzungsCluster, params, threshold,interest, xml.m_toProcess.get(0).getHeader());
	}
	
}
