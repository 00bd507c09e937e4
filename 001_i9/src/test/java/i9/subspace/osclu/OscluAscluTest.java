package i9.subspace.osclu;

import static org.junit.Assert.assertArrayEquals;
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

	private static String cluster(String flags, int from) {
		StringBuilder line = new StringBuilder(flags + " 50");
		for (int id = from; id < from + 50; id++)
			line.append(' ').append(id);
		return line.toString();
	}

	/** writes the data, its true clusters and an experiment XML, optionally with a given clustering */
	private String experiment(String name, String given) throws Exception {
		DBStorage db = new DBStorage(new File(dir() + "data.bin"), new ARFFDataLoader(5, null).loadStructure());
		Random rand = new Random(1);
		for (int id = 0; id < 150; id++) {
			double[] row = new double[6];
			for (int d = 0; d < 5; d++)
				row[d] = 100 * rand.nextDouble();
			for (int d = 0; d < 2 && id < 100; d++)
				row[d + (id < 50 ? 0 : 2)] = (id < 50 ? 20 : 60) + 5 * rand.nextDouble();
			db.appendInstance(new Instance(1, row));
		}
		db.closeFile();
		write("data_trueCluster.txt", "planted;DIM=5\n" + cluster(A, 0) + "\n" + cluster(B, 50) + "\n");
		String input = "";
		if (given != null) {
			write("given.txt", "given;DIM=5\n" + given + "\n");
			input = "<input file=\"" + dir() + "given.txt\"/>";
		}
		write("exp.xml", "<experiment name=\"" + name + "\"><data file=\"" + dir() + "data.bin\"/><logfile path=\"" + dir()
				+ "\" console=\"0\"/><VariableEpsilon startEps=\"1.5\" startDim=\"1\"/><clusterer minpoints=\"10\"/>"
				+ "<interestingness a=\"1\" b=\"1\" alpha=\"0.5\" beta=\"0.5\"/>" + input + "<evaluation log=\"" + dir()
				+ "eval.txt\"/></experiment>");
		return dir() + "exp.xml";
	}

	private void write(String file, String text) throws Exception {
		Files.write(new File(dir() + file).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** @return share of the objects of c in ids from..from+49 and the share of those ids that c holds */
	private static double[] overlap(Cluster c, int from) {
		int shared = 0;
		for (int id : c.m_objects)
			if (id >= from && id < from + 50)
				shared++;
		return new double[] { (double) shared / c.m_objects.size(), shared / 50.0 };
	}

	private static boolean hasCluster(List<Cluster> clusters, String flags, int from) {
		for (Cluster c : clusters)
			if (i9.subspace.osclu.Tools.AuxFunctions.arrayToString(c.m_subspace, " ").equals(flags)
					&& overlap(c, from)[0] >= 0.9 && overlap(c, from)[1] >= 0.8)
				return true;
		return false;
	}

	@Test
	public void oscluFindsThePlantedSubspaceClustersAndEvaluatesThem() throws Exception {
		osclu_clusterer.main(new String[] { experiment("osclu", null) });
		List<Cluster> found = new ClusterReader().extractCluster(dir() + "osclu_clusters.txt");
		assertTrue(hasCluster(found, A, 0));
		assertTrue(hasCluster(found, B, 50));
		String eval = new String(Files.readAllBytes(new File(dir() + "eval.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(eval.startsWith("Evaluation;"));
		assertTrue(eval.contains("CE: "));

		readParametersXML xml = new readParametersXML();
		xml.loadParameters(dir() + "exp.xml", "");
		osclu_clusterer clus = new osclu_clusterer(xml.m_toProcess.get(0));
		clus.runclustering();
		// examined: 5 dims, {0,1} and {2,3}, then the 6 extensions of these by one dim; pruned by
		// orthogonality: the 8 other pairs that share a dim with {0,1} or {2,3}; no 3-d subspace
		// holds a cluster, so the 6 subspaces of 4 and 5 dims are cut; the 4 other triples remain
		assertArrayEquals(new long[] { 31, 13, 8, 6, 4 }, clus.getPruningStatistics());
	}

	@Test
	public void ascluGivenTheFirstConceptReturnsTheOtherOne() throws Exception {
		asclu_clusterer.main(new String[] { experiment("asclu", cluster(A, 0)) });
		List<Cluster> found = new ClusterReader().extractCluster(dir() + "asclu_clusters.txt");
		assertTrue(hasCluster(found, B, 50));
		// no cluster in dims 0 or 1 is mostly made of the given cluster's objects
		for (Cluster c : found)
			if (c.m_subspace[0] || c.m_subspace[1])
				assertTrue(c.toString(), overlap(c, 0)[0] < 0.5);
	}
}
