/*
 * Runs subspace clustering and outlier ranking experiments configured by a parsed XML document.
 * The constructor reads the data element, an optional sequence file and the log target, and
 * creates a time-stamped output directory that later log and evaluation files are written under.
 * main calls runClustering, runRanking and runOutlierAnalysis in that order. Each run loads the
 * data as a binary file or through Weka's ArffLoader, depending on the format argument, and logs
 * its results.
 */
package i9.subspace.outrank.experiments;

import i9.data.core.DBStorage;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.Cluster;
import i9.subspace.base.DBStorageRAM;
import i9.subspace.base.GlobalCounters;
import i9.subspace.base.Log;
import i9.subspace.base.NodeIterator;
import i9.subspace.base.Timer;
import i9.subspace.base.rankings.AscendingComparator;
import i9.subspace.base.rankings.DescendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingEvaluation;
import i9.subspace.base.rankings.SimpleRankingObject;
import i9.subspace.hdsc.FPFactory;
import i9.subspace.hdsc.Grid_1D;
import i9.subspace.hdsc.Parameters;
import i9.subspace.outrank.data.RankingWriter;
import i9.subspace.outrank.loaded.Loaded;
import i9.subspace.outrank.ranking.DimensionRankingItem;
import i9.subspace.outrank.ranking.Ranking;
import i9.subspace.outrank.ranking.RankingItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import weka.core.converters.ArffLoader;

public class ExperimentXML2 {

	protected Document m_document;
	protected String m_file;
	protected String m_sequence = "";
	protected int m_dimensions;
	protected int m_contDim;
	protected double m_minValue;
	protected double m_maxValue;
	protected int m_clusterCount;
	/**
	 * These per-cluster arrays are indexed [clusterID] or [clusterID][dimension] and are written
	 * by processSubspaceCluster, so they must be allocated before it runs.
	 */
	protected double[][] m_seeds;
	protected boolean[][] m_subspaces;
	protected double[] m_eps;
	protected int[] m_minpoints;
	protected int[] m_corecounts;
	protected int m_outlier = 0; // Anzahl der Outlier
	/**
	 * Holds the parameter summary written by loaded, which runRanking reads as the LOADED
	 * parameter column right after that call.
	 */
	protected String m_loaded_params = "";
	protected Log m_log;

	/**
	 * Holds the configured directory plus the timestamp and a trailing backslash, and is prefixed
	 * to every log and evaluation file name.
	 */
	private String directory = "";
	private String xml = "";
	private String stamp = "";

	
	
	/**
	 * The data and outputDirectory elements are required, because a null from findNode makes
	 * processData or the attribute read throw NullPointerException. The sequence and logfile
	 * elements are optional.
	 */
	public ExperimentXML2(Document doc, String xmlPath) {
		xml = xmlPath;
		m_document = doc;
		Element node = (Element) NodeIterator.findNode(m_document, "data", true);
		this.processData(node);

		node = (Element) NodeIterator.findNode(m_document, "sequence", true);
		if (node != null)
			m_sequence = node.getAttribute("file");

		
		
		Element outputDirElt = (Element) NodeIterator.findNode(m_document, "outputDirectory", true);
		directory = outputDirElt.getAttribute("value");
		// kk prints the hour as 1 to 24, and each doubled quote prints a literal apostrophe. Two
		// runs started within the same second therefore share one folder.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_kk''mm''ss");
		stamp = sdf.format(new Date());
		// The stamp is appended without a separator, so the configured value must end with one for
		// the stamp to become a subfolder.
		directory = directory + stamp + "\\";
		File temp = new File(directory);
		temp.mkdirs();
		

		node = (Element) NodeIterator.findNode(m_document, "logfile", true);
		if (node != null) {
			// With a logfile element the log goes to that file inside the stamped directory;
			// otherwise a Log without a file is used.
			m_log = new Log(directory + node.getAttribute("file"), true, false);
		} else
			m_log = new Log(null, false, true);
	}



	/**
	 * A DOM attribute that is absent reads as the empty string, so a missing numeric attribute
	 * here throws NumberFormatException.
	 */
	protected void processData(Element node) {
		m_file = node.getAttribute("file");
		m_minValue = Double.parseDouble(node.getAttribute("minValue"));
		m_maxValue = Double.parseDouble(node.getAttribute("maxValue"));
		m_dimensions = Integer.parseInt(node.getAttribute("dimensions"));
		m_contDim = Integer.parseInt(node.getAttribute("contDimensions"));
		m_outlier = Integer.parseInt(node.getAttribute("outlier"));
	}
	
	/**
	 * Called once per algorithm element, so each algorithm logs to its own file. Without a logfile
	 * child, the previous log is replaced by a fileless one rather than kept.
	 */
	protected void setLogfile(Node n) {
		Element elem = (Element) NodeIterator.findNode(n, "logfile", true);
		if (elem != null) {
			m_log = new Log(directory + elem.getAttribute("file"), true, false);
		} else
			m_log = new Log(null, false, true);
	}
	
	/**
	 * Returns the empty string when no logfile child exists, and callers pass that on as the
	 * output path.
	 */
	protected String getLogfile(Node n) {
		Element elem = (Element) NodeIterator.findNode(n, "logfile", true);
		if (elem == null)
			return "";
		else
			return directory + elem.getAttribute("file");
	}


	/**
	 * Stores epsilon, minpoints and coreCount in slot clusterID, then marks each seed's dimension
	 * in the subspace and records its value. Every seed dimension must be a valid index into the
	 * row, and a repeated dimension keeps the last value.
	 */
	protected void processSubspaceCluster(Element cluster, int clusterID) {
		m_eps[clusterID] = Double.parseDouble(cluster.getAttribute("epsilon"));
		m_minpoints[clusterID] = Integer.parseInt(cluster.getAttribute("minpoints"));
		m_corecounts[clusterID] = Integer.parseInt(cluster.getAttribute("coreCount"));
		for (Node n : new NodeIterator(cluster, "seed", true)) {
			Element seed = (Element) n;
			double value = Double.parseDouble(seed.getAttribute("value"));
			int dimension = Integer.parseInt(seed.getAttribute("dimension"));
			m_subspaces[clusterID][dimension] = true;
			m_seeds[clusterID][dimension] = value;
		}
	}

	/**
	 * Times and logs each algorithm element in document order, writing the time line before the
	 * cluster lines. Only the name EDSC produces a result list.
	 */
	public void runClustering(String type) throws IOException {
		for (Node n : new NodeIterator(m_document, "algorithm", true)) {
			this.setLogfile(n);
			String algorithm = ((Element) n).getAttribute("name");
			List<Cluster> result = null;
			Timer timer = new Timer();
			timer.start();
			if (algorithm.equals("EDSC")) {
				result = edsc(n,type);
			}
			m_log.log(";TIME=" + timer.stop() + ";\n");
			for (Cluster cluster : result)
				m_log.log(cluster.toString());
		}
	}

	/**
	 * Combines the data settings read by the constructor with the algorithm's parameter children,
	 * builds the grid, and hands storage, grid, parameters and counters to FPFactory.
	 */
	protected List<Cluster> edsc(Node parameters,String type) throws IOException {
		Parameters param = new Parameters();
		param.dimensions = m_dimensions;
		param.file = m_file;
		param.continuousDim = m_contDim;

		assert (((Element) parameters).getAttribute("name")).equals("EDSC");
		// An unknown parameter name fails only when assertions are enabled with -ea; otherwise it
		// is skipped silently.
		for (Node n : new NodeIterator(parameters, "parameter", true)) {
			Element e = (Element) n;
			String name = e.getAttribute("name");
			String value = e.getAttribute("value");
			// Some XML names differ from the fields they set: minCoreCount sets minSupport,
			// minDensity sets density, and minPoints sets tau, parsed as a double. epsilon is
			// parsed as an integer.
			if (name.equals("gridSize"))
				param.gridSize = Integer.parseInt(value);
			else if (name.equals("overlapSize"))
				param.overlapSize = Integer.parseInt(value);
			else if (name.equals("minDimension"))
				param.minDimension = Integer.parseInt(value);
			else if (name.equals("minCoreCount"))
				param.minSupport = Integer.parseInt(value);
			else if (name.equals("minDensity"))
				param.density = Integer.parseInt(value);
			else if (name.equals("minPoints"))
				param.tau = Double.parseDouble(value);
			else if (name.equals("epsilon"))
				param.epsilon= Integer.parseInt(value);
			else if (name.equals("maximalClusters"))
				param.maximalClusterOnly = value.equals("1");
			else if (name.equals("maximalClusterRate"))
				param.maximalClusterRate = Double.parseDouble(value);
			else if (name.equals("pruningVariants"))
				param.pruningVariants = Integer.parseInt(value);
			else if (name.equals("reclusteringVol"))
				param.reclusteringVol = Integer.parseInt(value);
			else if (name.equals("usingKernel"))
				param.usingKernel = Integer.parseInt(value);
			else
				assert false : "unbekannter Parameter: " + name;
		}
		
		m_log.log("EDSC;" + param.toString());

		Grid_1D grid = new Grid_1D(param.gridSize, param.overlapSize, param.dimensions, param.continuousDim);
		DBStorage dbstorage;
		// The format bin reads the binary storage, and any other value is treated as an ARFF file.
		if (type.equals("bin"))
			dbstorage = new DBStorageRAM(new File(param.file));
		else {
			ArffLoader loader = new ArffLoader();
			loader.setFile(new File(param.file));			
			dbstorage = new ArffStorage(loader.getDataSet());
		}
		m_log.log(";SIZE=" + dbstorage.getSize() + ";");
		GlobalCounters counters = new GlobalCounters(param.dimensions);
		// Grids are set only for the first continuousDim dimensions, and they must be in place
		// before FPFactory is created.
		for (int i = 0; i < param.continuousDim; i++)
			grid.setGrid(dbstorage, i);

		FPFactory fpfactory = new FPFactory(dbstorage, grid, param, counters);
		List<Cluster> result = fpfactory.runClustering();
		System.out.println("\n" + counters + "\n");
		return result;
	}




	/**
	 * One evaluation per ranking element, named ranking1 (OutRank), ranking2 (OutRank over eps_meta
	 * neighbourhoods) or loaded (LOADED). OutRank scores the clusters of the element's cluster file,
	 * the data is read as in edsc. The greedy values at the thresholds of rankingValues are
	 * appended to the element's evaluation file, behind the parameters and the time.
	 */
	public void runRanking(String type) throws IOException {
		for (Node n : new NodeIterator(m_document, "ranking", true)) {
			DBStorage db;
			// The data and sequence storages are reloaded for every ranking element, so each
			// element starts from freshly read storages.
			if (type.equals("bin"))
				db = new DBStorageRAM(new File(m_file));
			else {
				ArffLoader loader = new ArffLoader();
				loader.setFile(new File(m_file));
				db = new ArffStorage(loader.getDataSet());
			}
			DBStorage sequence = null;
			if (!m_sequence.isEmpty())
				sequence = new DBStorageRAM(new File(m_sequence));
			String cluster = "";
			Element element = (Element) NodeIterator.findNode(n, "cluster", true);
			if (element != null)
				cluster = element.getAttribute("file");
			LinkedList<Integer> thresholds = new LinkedList<Integer>();
			// Every ranking element needs a rankingValues child. Each values child adds one cutoff
			// in document order, so values 10 and 50 give thresholds [10, 50].
			for (Node v : new NodeIterator(NodeIterator.findNode(n, "rankingValues", true), "values", true))
				thresholds.add(Integer.parseInt(((Element) v).getAttribute("value")));

			String name = ((Element) n).getAttribute("name");
			RankingParams params = new RankingParams();
			RankingItem[] result = null;
			String paramString = "";
			// LOADED gives outliers the highest scores, OutRank the lowest.
			boolean invert = false;
			Timer timer = new Timer();
			timer.start();
			// ranking1 and ranking2 score the clusters from the cluster file. Without a cluster
			// element the path is the empty string.
			if (name.equals("ranking1")) {
				result = ranking1(n, new Ranking(new File(cluster), db, sequence), params);
				paramString = params.toString();
			} else if (name.equals("ranking2")) {
				result = ranking2(n, new Ranking(new File(cluster), db, sequence), params);
				paramString = params.toString();
			} else if (name.equals("loaded")) {
				result = loaded(n, db);
				paramString = m_loaded_params;
				invert = true;
			} else
				assert false : "unbekanntes Ranking: " + name;
			// The measured time covers only the scoring, not the sort and evaluation below.
			long time = timer.stop();

			// Sorts ascending for OutRank scores and descending for LOADED scores, so the scores
			// that mark outliers come first.
			OutlierRanking ranking = new OutlierRanking(result.length, invert ? new DescendingComparator() : new AscendingComparator());
			for (RankingItem item : result)
				ranking.add(new SimpleRankingObject(item.getScore(), item.getID(), item.getID()));
			ranking.sort();
			// greedy holds one value per threshold in the same order, so greedy[k] pairs with
			// thresholds.get(k).
			double[] greedy = RankingEvaluation.computeGreedyRankingValues(db, ranking, m_outlier, thresholds);

			element = (Element) NodeIterator.findNode(n, "evaluation", true);
			Log log = new Log(null, false, true);
			if (element != null)
				log = new Log(directory + element.getAttribute("file"), true, false);
			// An example line is
			// ranking1;<params>;TIME=120;OUTLIER=20;GREEDY@10=0.5;GREEDY@50=0.8. It goes to the
			// evaluation file, or to a fileless Log when the ranking has no evaluation element.
			String line = name + ";" + paramString + ";TIME=" + time + ";OUTLIER=" + m_outlier;
			for (int k = 0; k < greedy.length; k++)
				line += ";GREEDY@" + thresholds.get(k) + "=" + greedy[k];
			log.log(line + "\n");
		}
	}

	/**
	 * Unlike runRanking, loads the storages once and shares them across all rankAnalyse elements.
	 * For each element it scores the clusters, optionally tags items with dimensions from an
	 * outlier file, sorts them, and writes the observation to that element's logfile path.
	 */
	public void runOutlierAnalysis(String format) throws IOException {
		DBStorage db;
		if (format.equals("bin"))
			db = new DBStorageRAM(new File(m_file));
		else {
			ArffLoader loader = new ArffLoader();
			loader.setFile(new File(m_file));
			db = new ArffStorage(loader.getDataSet());
		}
		DBStorage sequence = null;
		if (!m_sequence.isEmpty())
			sequence = new DBStorageRAM(new File(m_sequence));
		
		for (Node n : new NodeIterator(m_document, "rankAnalyse", true)) {
			String cluster = "";
			Element element = (Element) NodeIterator.findNode(n, "cluster", true);
			if (element != null)
				cluster = element.getAttribute("file");
			
			DimensionRankingItem[] result = null;
			boolean invert = false;

			String type = ((Element) n).getAttribute("name");
			Timer timer = new Timer();
			timer.start();

			RankingParams params = new RankingParams();
			String paramString = "";
			if (type.equals("ranking1")) {
				Ranking ranking = new Ranking(new File(cluster), db, sequence);
				result = ranking1Analyse(n, ranking, params);
				paramString = params.toString();
				invert = false;
			} else
				assert false : "unbekanntes Ranking: " + type;

			
			String outlierPath = "";
			element = (Element) NodeIterator.findNode(n, "outlier", true);
			if (element != null)
				outlierPath = element.getAttribute("file");
			// Reads in outlier information for analyzing the ranking values.
			if (!outlierPath.isEmpty())	addOutlierInformation(result, outlierPath);

			
			TreeSet<DimensionRankingItem> sorted = Ranking.sortRanking(result, invert);						
			// The time is taken when this argument is evaluated, so it also includes reading the
			// outlier file and sorting.
			RankingWriter.writeOutlierObservation(this.getLogfile(n), sorted, paramString + ";TIME=" + timer.stop());
		}
	}


	/**
	 * Each line holds four space-separated integers: an item index and three dimensions. For
	 * example, 17 2 5 9 adds {2, 5, 9} to result[17], so the index must lie in 0..result.length-1.
	 * I/O errors are printed and keep the tags already added, while a short or non-numeric line
	 * throws an unchecked exception out of this method.
	 */
	private void addOutlierInformation(DimensionRankingItem[] result, String outlierPath) {
		File file = new File(outlierPath);
		RandomAccessFile raf = null;
		String line = "";
		try {
			// Mode "r" throws FileNotFoundException when the path does not exist.
			raf = new RandomAccessFile(file, "r");
			line = raf.readLine();
			StringTokenizer token;
			while (line != null) {
				token = new StringTokenizer(line);
				int id = Integer.parseInt(token.nextToken(" "));
				int[] dims = new int[3];
				dims[0] = Integer.valueOf(token.nextToken(" "));
				dims[1] = Integer.valueOf(token.nextToken(" "));
				dims[2] = Integer.valueOf(token.nextToken(" "));
				result[id].addManipulatedDims(dims);
				line = raf.readLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	
	/**
	 * Reads the OutRank parameters into params, which the caller prints afterwards. When
	 * withSequences is 1 it runs the sequence-aware variant with eps_sequence, k, minPoints,
	 * minCoreCount, alpha, beta and multiply; otherwise it runs the plain ranking with alpha. An
	 * absent parameter keeps the value a new RankingParams holds.
	 */
	protected RankingItem[] ranking1(Node parameters, Ranking ranking, RankingParams params) {
		for (Node n : new NodeIterator(parameters, "parameter", true)) {
			Element e = (Element) n;
			String name = e.getAttribute("name");
			String value = e.getAttribute("value");
			// withSequences and multiply are true only for the exact value 1.
			if (name.equals("alpha"))
				params.alpha = Double.parseDouble(value);
			else if (name.equals("withSequences"))
				params.withSequences = value.equals("1");
			else if (name.equals("k"))
				params.k = Integer.parseInt(value);
			else if (name.equals("eps_meta"))
				params.eps_m = Double.parseDouble(value);
			else if (name.equals("eps_sequence"))
				params.eps_s = Double.parseDouble(value);
			else if (name.equals("minPoints"))
				params.minPoints = Integer.parseInt(value);
			else if (name.equals("minCoreCount"))
				params.minCoreCount = Integer.parseInt(value);
			else if (name.equals("beta"))
				params.beta = Double.parseDouble(value);
			else if (name.equals("multiply"))
				params.multiply = value.equals("1");

			else
				assert false : "unbekannter Parameter: " + name;
		}
		if (!params.withSequences)
			return ranking.runRanking(params.alpha);

		return ranking.runRankingWithSequences(params.eps_s, params.k, params.minPoints, params.minCoreCount, params.alpha, params.beta, params.multiply);
	}

	
	/**
	 * Accepts the same parameters as ranking1 but calls runRanking(alpha) regardless of
	 * withSequences.
	 */
	protected DimensionRankingItem[] ranking1Analyse(Node parameters, Ranking ranking, RankingParams params) {
		for (Node n : new NodeIterator(parameters, "parameter", true)) {
			Element e = (Element) n;
			String name = e.getAttribute("name");
			String value = e.getAttribute("value");
			if (name.equals("alpha"))
				params.alpha = Double.parseDouble(value);
			else if (name.equals("withSequences"))
				params.withSequences = value.equals("1");
			else if (name.equals("k"))
				params.k = Integer.parseInt(value);
			else if (name.equals("eps_meta"))
				params.eps_m = Double.parseDouble(value);
			else if (name.equals("eps_sequence"))
				params.eps_s = Double.parseDouble(value);
			else if (name.equals("minPoints"))
				params.minPoints = Integer.parseInt(value);
			else if (name.equals("minCoreCount"))
				params.minCoreCount = Integer.parseInt(value);
			else if (name.equals("beta"))
				params.beta = Double.parseDouble(value);
			else if (name.equals("multiply"))
				params.multiply = value.equals("1");

			else
				assert false : "unbekannter Parameter: " + name;
		}
		return ranking.runRanking(params.alpha);
	}

	/**
	 * Uses eps_meta and the number of continuous dimensions in place of alpha, so an alpha
	 * parameter counts as unknown here. withSequences 1 switches to the sequence-aware
	 * neighbourhood ranking.
	 */
	protected RankingItem[] ranking2(Node parameters, Ranking ranking, RankingParams params) {
		for (Node n : new NodeIterator(parameters, "parameter", true)) {
			Element e = (Element) n;
			String name = e.getAttribute("name");
			String value = e.getAttribute("value");
			if (name.equals("eps_meta"))
				params.eps_m = Double.parseDouble(value);
			else if (name.equals("withSequences"))
				params.withSequences = value.equals("1");
			else if (name.equals("k"))
				params.k = Integer.parseInt(value);
			else if (name.equals("eps_sequence"))
				params.eps_s = Double.parseDouble(value);
			else if (name.equals("minPoints"))
				params.minPoints = Integer.parseInt(value);
			else if (name.equals("minCoreCount"))
				params.minCoreCount = Integer.parseInt(value);
			else if (name.equals("beta"))
				params.beta = Double.parseDouble(value);
			else if (name.equals("multiply"))
				params.multiply = value.equals("1");

			else
				assert false : "unbekannter Parameter: " + name;
		}
		if (!params.withSequences)
			return ranking.runRankingEpsNN(params.eps_m, m_contDim);
		return ranking.runRankingEpsNNWithSequences(params.eps_m, m_contDim, params.eps_s, params.k, params.minPoints, params.minCoreCount, params.beta, params.multiply);
	}

	/**
	 * Each of the four thresholds defaults to 0 when its parameter is absent. The summary string
	 * is stored before the run, so runRanking can read it once this call returns.
	 */
	protected RankingItem[] loaded(Node parameters, DBStorage db) {
		int freqTresh = 0;
		int corrTresh = 0;
		double tau = 0;
		int maxlevel = 0;
		for (Node n : new NodeIterator(parameters, "parameter", true)) {
			Element e = (Element) n;
			String name = e.getAttribute("name");
			String value = e.getAttribute("value");
			if (name.equals("frequencyTreshold"))
				freqTresh = Integer.parseInt(value);
			else if (name.equals("correlationTreshold"))
				corrTresh = Integer.parseInt(value);
			else if (name.equals("tau"))
				tau = Double.parseDouble(value);
			else if (name.equals("MAXLEVEL"))
				maxlevel = Integer.parseInt(value);
			else
				assert false : "unbekannter Parameter: " + name;
		}

		m_loaded_params = "FREQUENCY=" + freqTresh + ";CORRELATION=" + corrTresh + ";TAU=" + tau + ";MAXLEVEL=" + maxlevel;
		Loaded loaded = new Loaded(db, freqTresh, corrTresh, tau, maxlevel, m_contDim);
		return loaded.run();
	}

	/**
	 * Expects exactly two arguments: the storage format and the XML path. Any other count prints
	 * the usage line and exits with status 1.
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Usage: java ClassGen  arff|bin generetionFile");
			System.exit(1);
		}

		String xmlPath = args[1];
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Turning off external general and parameter entities stops the parser from pulling
			// entity content from outside the file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			ExperimentXML2 experiment = new ExperimentXML2(builder.parse(new File(xmlPath)),xmlPath);	
			
					
			// The three runs share one experiment and its stamped directory. All three sit in one
			// try block, so an exception in one skips the rest.
			experiment.runClustering(args[0]);
			experiment.runRanking(args[0]);
			experiment.runOutlierAnalysis(args[0]);
		} catch (SAXException sxe) {
			// Error generated during parsing)
			Exception x = sxe;
			// A SAXException may wrap the underlying cause, and that cause's trace is printed
			// instead when present.
			if (sxe.getException() != null)
				x = sxe.getException();
			x.printStackTrace();
		} catch (ParserConfigurationException pce) {
			// Parser with specified options can't be built
			pce.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
