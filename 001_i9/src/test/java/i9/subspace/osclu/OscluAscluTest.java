package i9.subspace.osclu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import i9.data.core.DBStorage;
import i9.data.core.Instance;
import i9.subspace.base.Cluster;
import i9.subspace.data.arff.ARFFDataLoader;
import i9.subspace.osclu.Tools.ClusterReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OscluAscluTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/** planted: A = ids 0..49 in dims {0,1}, B = ids 50..99 in dims {2,3}, of 5 dims and 150 objects */
	private static final String A = "1 1 0 0 0", B = "0 0 1 1 0";

	private String dir() {
		return m_folder.getRoot().getPath() + File.separator;
	}

	private static String cluster(String flags, int from, int size) {
		StringBuilder line = new StringBuilder(flags + " " + size);
		for (int id = from; id < from + size; id++)
			line.append(' ').append(id);
		return line.toString();
	}

	/** planted: A in dims {0,1} (ids 0..49), B in dims {2,3} (ids 50..99), of 5 dims and 150 objects */
	private static double[][] twoConcepts() {
		Random rand = new Random(1);
		double[][] rows = new double[150][6];
		for (int id = 0; id < 150; id++) {
			for (int d = 0; d < 5; d++)
				rows[id][d] = 100 * rand.nextDouble();
			for (int d = 0; d < 2 && id < 100; d++)
				rows[id][d + (id < 50 ? 0 : 2)] = (id < 50 ? 20 : 60) + 5 * rand.nextDouble();
		}
		return rows;
	}

	/** writes the data, its true clusters and an experiment XML, optionally with a given clustering */
	private String experiment(String name, String given) throws Exception {
		write("data_trueCluster.txt", "planted;DIM=5\n" + cluster(A, 0, 50) + "\n" + cluster(B, 50, 50) + "\n");
		return experiment(name, given, twoConcepts(), 10);
	}

	private String experiment(String name, String given, double[][] rows, int minPoints) throws Exception {
		DBStorage db = new DBStorage(new File(dir() + "data.bin"), new ARFFDataLoader(rows[0].length - 1, null).loadStructure());
		for (double[] row : rows)
			db.appendInstance(new Instance(1, row));
		db.closeFile();
		String input = "";
		if (given != null) {
			write("given.txt", "given;DIM=" + (rows[0].length - 1) + "\n" + given + "\n");
			input = "<input file=\"" + dir() + "given.txt\"/>";
		}
		write("exp.xml", "<experiment name=\"" + name + "\"><data file=\"" + dir() + "data.bin\"/><logfile path=\"" + dir()
				+ "\" console=\"0\"/><VariableEpsilon startEps=\"1.5\" startDim=\"1\"/><clusterer minpoints=\"" + minPoints
				+ "\"/><interestingness a=\"1\" b=\"1\" alpha=\"0.5\" beta=\"0.5\"/>" + input + "<evaluation log=\"" + dir()
				+ "eval.txt\"/></experiment>");
		return dir() + "exp.xml";
	}

	private void write(String file, String text) throws Exception {
		Files.write(new File(dir() + file).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** @return share of the objects of c in ids from..from+size-1 and the share of those ids that c holds */
	private static double[] overlap(Cluster c, int from, int size) {
		int shared = 0;
		for (int id : c.m_objects)
			if (id >= from && id < from + size)
				shared++;
		return new double[] { (double) shared / c.m_objects.size(), (double) shared / size };
	}

	private static boolean hasCluster(List<Cluster> clusters, String flags, int from, int size) {
		for (Cluster c : clusters)
			if (i9.subspace.osclu.Tools.AuxFunctions.arrayToString(c.m_subspace, " ").equals(flags)
					&& overlap(c, from, size)[0] >= 0.9 && overlap(c, from, size)[1] >= 0.8)
				return true;
		return false;
	}

	private static osclu_clusterer osclu(String xml) {
		readParametersXML reader = new readParametersXML();
		reader.loadParameters(xml, "");
		osclu_clusterer clus = new osclu_clusterer(reader.m_toProcess.get(0));
		clus.runclustering();
		return clus;
	}

	@Test
	public void oscluFindsThePlantedSubspaceClustersAndEvaluatesThem() throws Exception {
		osclu_clusterer.main(new String[] { experiment("osclu", null) });
		List<Cluster> found = new ClusterReader().extractCluster(dir() + "osclu_clusters.txt");
		assertTrue(hasCluster(found, A, 0, 50));
		assertTrue(hasCluster(found, B, 50, 50));
		String eval = new String(Files.readAllBytes(new File(dir() + "eval.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(eval.startsWith("Evaluation;"));
		assertTrue(eval.contains("CE: "));

		osclu_clusterer clus = osclu(dir() + "exp.xml");
		// examined: 5 dims, 8 pairs and the 6 extensions of {0,1} and {2,3} by one dim; pruned by
		// orthogonality: {0,4} and {1,4}, which share a dim with {0,1} and where even the objects
		// clustered in their dims would not be interesting; no 3-d subspace holds a cluster, so the
		// 6 subspaces of 4 and 5 dims are cut; the 4 other triples remain
		assertArrayEquals(new long[] { 31, 19, 2, 6, 4 }, clus.getPruningStatistics());
	}

	@Test
	public void ascluGivenTheFirstConceptReturnsTheOtherOne() throws Exception {
		asclu_clusterer.main(new String[] { experiment("asclu", cluster(A, 0, 50)) });
		List<Cluster> found = new ClusterReader().extractCluster(dir() + "asclu_clusters.txt");
		assertTrue(hasCluster(found, B, 50, 50));
		// no cluster in dims 0 or 1 is mostly made of the given cluster's objects
		for (Cluster c : found)
			if (c.m_subspace[0] || c.m_subspace[1])
				assertTrue(c.toString(), overlap(c, 0, 50)[0] < 0.5);
	}

	/**
	 * A = ids 0..59 in three clusters of dims {0,2,4}, B = ids 60..99 in two clusters of dims {1,3},
	 * C = ids 100..109 in dims {0,1,2}, 10 objects of noise
	 */
	@Test
	public void everyConceptComesBackWhateverClusteredSubspacesResembleIt() throws Exception {
		Random rand = new Random(2);
		double[][] rows = new double[120][6];
		for (int id = 0; id < 120; id++)
			for (int d = 0; d < 5; d++)
				if (id < 60 && d % 2 == 0)
					rows[id][d] = 20 + 30 * (id / 20) + 2 * rand.nextDouble();
				else if (id >= 60 && id < 100 && d % 2 == 1)
					rows[id][d] = 30 + 40 * (id / 80) + 2 * rand.nextDouble();
				else
					rows[id][d] = id >= 100 && id < 110 && d < 3 ? 40 + 2 * rand.nextDouble() : 100 * rand.nextDouble();
		List<Cluster> found = osclu(experiment("osclu", null, rows, 6)).getResults();
		for (int a = 0; a < 3; a++)
			assertTrue(hasCluster(found, "1 0 1 0 1", 20 * a, 20));
		assertTrue(hasCluster(found, "0 1 0 1 0", 60, 20) && hasCluster(found, "0 1 0 1 0", 80, 20));
		assertTrue(hasCluster(found, "1 1 1 0 0", 100, 10));

		readParametersXML reader = new readParametersXML();
		reader.loadParameters(experiment("asclu", cluster("0 1 0 1 0", 60, 20) + "\n" + cluster("0 1 0 1 0", 80, 20), rows, 6), "");
		asclu_clusterer asclu = new asclu_clusterer(reader.m_toProcess.get(0), reader.m_toProcess.get(0).m_inputFile);
		asclu.runclustering();
		found = asclu.getResults();
		for (int a = 0; a < 3; a++)
			assertTrue(hasCluster(found, "1 0 1 0 1", 20 * a, 20));
		assertTrue(hasCluster(found, "1 1 1 0 0", 100, 10));
	}

	/** one cluster in dims {0,1} of 16: the search ends at level 3, and the subspaces above it are counted */
	@Test
	public void pruningStatisticsCountTheSubspacesOfSixteenDimensions() throws Exception {
		Random rand = new Random(3);
		double[][] rows = new double[60][17];
		for (int id = 0; id < 60; id++)
			for (int d = 0; d < 16; d++)
				rows[id][d] = id < 30 && d < 2 ? 20 + 2 * rand.nextDouble() : 100 * rand.nextDouble();
		long[] stats = osclu(experiment("osclu", null, rows, 10)).getPruningStatistics();
		// all subspaces less those of 1, 2 and 3 dims
		assertEquals(65535 - 16 - 120 - 560, stats[3]);
	}

	/** as above in 32 dims, where 32! overflows a long and 2^32 an int */
	@Test
	public void pruningStatisticsCountTheSubspacesOfThirtyTwoDimensions() throws Exception {
		Random rand = new Random(3);
		double[][] rows = new double[60][33];
		for (int id = 0; id < 60; id++)
			for (int d = 0; d < 32; d++)
				rows[id][d] = id < 30 && d < 2 ? 20 + 2 * rand.nextDouble() : 100 * rand.nextDouble();
		long[] stats = osclu(experiment("osclu", null, rows, 10)).getPruningStatistics();
		assertEquals(4294967295L, stats[0]);
		assertEquals(4294967295L - 32 - 496 - 4960, stats[3]);
	}
}
