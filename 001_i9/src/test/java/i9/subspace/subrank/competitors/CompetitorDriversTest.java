package i9.subspace.subrank.competitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The competitor drivers, each from its main with a parameter file, rank the planted outliers of a
 * small generated set first.
 */
public class CompetitorDriversTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 20 objects near 25 and 20 near 75 in all five dimensions, then the planted outliers 40 and 41
	 * (label -1, the others 0), whose dimensions 1 and 2 lie at the other cluster's level. Every
	 * dimension holds 21 low and 21 high values.
	 */
	private File data() throws IOException {
		StringBuilder sb = new StringBuilder("@relation planted\n");
		for (int d = 0; d < 5; d++)
			sb.append("@attribute x").append(d).append(" numeric\n");
		sb.append("@attribute class numeric\n@data\n");
		Random random = new Random(9);
		for (int i = 0; i < 42; i++) {
			double base = i % 2 == 0 ? 25 : 75;
			for (int d = 0; d < 5; d++) {
				double level = i >= 40 && (d == 1 || d == 2) ? 100 - base : base;
				sb.append(String.format(Locale.ROOT, "%.2f,", level + random.nextDouble() * 10 - 5));
			}
			sb.append(i >= 40 ? "-1\n" : "0\n");
		}
		File f = tmp.newFile("planted.arff");
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** a parameter file in the layout that the driver's ParseParameters reads */
	private String xml(String parameters, String output) throws IOException {
		File f = tmp.newFile();
		String s = "<run><experiment name=\"planted\"/><input file=\"" + data() + "\"/><parameters>" + parameters
				+ "<ranking><values value=\"2\"/><values value=\"21\"/></ranking></parameters><output><directory name=\"" + output + "\"/>"
				+ "<result file=\"result.txt\"/><noise file=\"outlier.txt\"/><subspace file=\"sub.txt\"/></output>"
				+ "<email value=\"false\"><from value=\"a@localhost\"/><recipients><address value=\"b@localhost\"/></recipients>"
				+ "<sendAttachedResults value=\"false\" file=\"r.zip\"/></email></run>";
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** the lines of the one file in dir whose name ends in suffix (the drivers join the stamp with a backslash) */
	private static List<String> output(File dir, String suffix) throws IOException {
		File[] found = dir.listFiles((d, name) -> name.endsWith(suffix));
		assertEquals(1, found.length);
		return Files.readAllLines(found[0].toPath(), StandardCharsets.ISO_8859_1);
	}

	/** the ranking lines (position, tab, object id, ...) of a result file */
	private static String[] ranked(List<String> lines, int position) {
		for (String line : lines) {
			String[] f = line.trim().split("\t");
			if (f.length > 2 && f[0].equals(String.valueOf(position)))
				return f;
		}
		throw new AssertionError("no position " + position);
	}

	@Test
	public void evolutionarySearchRanksAPlantedOutlierFirst() throws Exception {
		String out = tmp.getRoot() + "/eos";
		i9.subspace.subrank.competitors.aggarwal.tests.CompleteTest.main(new String[] { "arff",
				xml("<pop_size value=\"10\"/><phi value=\"2\"/><p1 value=\"0.3\"/><p2 value=\"0.3\"/>", out) });
		String[] first = ranked(output(tmp.getRoot(), "result.txt"), 1);
		assertTrue(first[1].equals("40") || first[1].equals("41"));
		assertTrue(first[2].endsWith(";1"));
	}

	/** phi 9 over 42 objects: ranges of 4 objects, 10 of them, and log_9(42 / 10) < 1 */
	@Test(timeout = 60000)
	public void evolutionarySearchRunsWithFewObjectsPerRange() throws Exception {
		String out = tmp.getRoot() + "/eos";
		i9.subspace.subrank.competitors.aggarwal.tests.CompleteTest.main(new String[] { "arff",
				xml("<pop_size value=\"10\"/><phi value=\"9\"/><p1 value=\"0.3\"/><p2 value=\"0.3\"/>", out) });
		ranked(output(tmp.getRoot(), "result.txt"), 42);
	}

	/** the result lines of the SOF driver, run from its main with stamp "run" and the given range */
	private List<String> sof(String... range) throws Exception {
		File out = tmp.newFolder("sof");
		String[] args = { "arff", xml("<pop_size value=\"10\"/><p_c value=\"0.8\"/><p_m value=\"0.1\"/><k value=\"5\"/>"
				+ "<eps value=\"0.1\"/><n_c value=\"5\"/><n value=\"2\"/>", out.getPath()), "run" };
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			i9.subspace.subrank.competitors.sof.tests.CompleteTest.main(range.length == 0 ? args
					: new String[] { args[0], args[1], args[2], range[0], range[1] });
		} finally {
			System.setOut(stdout);
		}
		String dir = "run/Point_" + (range.length == 0 ? "0_to_42" : range[0] + "_to_" + range[1]) + "_of_42";
		return Files.readAllLines(new File(out, dir + "/result.txt").toPath());
	}

	@Test
	public void sofRanksAPlantedOutlierFirst() throws Exception {
		assertEquals("1", ranked(sof(), 1)[4].trim());
	}

	/** the Classlabel column holds the label, -1 for the outliers and 0 for the others */
	@Test
	public void sofShowsTheClassLabel() throws Exception {
		List<String> lines = sof();
		for (int position = 1; position <= 42; position++) {
			String[] row = ranked(lines, position);
			assertEquals(row[4].trim().equals("1") ? "-1.0" : "0.0", row[3]);
		}
	}

	/** the range 21..42 holds the outliers 40 and 41, which the evaluation of its 21 objects finds */
	@Test
	public void sofEvaluatesAPointRange() throws Exception {
		assertTrue(sof("21", "42").contains("Ranking-Koefficient at first 21 Objects (greedy): 1.0 at 2 Outliers."));
	}

	@Test
	public void lofDriverRanksThePlantedOutliersFirst() throws Exception {
		String out = tmp.getRoot() + "/lof/";
		i9.subspace.subrank.competitors.lof.tests.TestND.main(new String[] { "arff",
				xml("<minEps value=\"3\"/><maxEps value=\"6\"/>", out) });
		List<String> outliers = output(new File(out), "outlier.txt");
		assertEquals(2, outliers.size());
		assertEquals("1", outliers.get(0).split("\t")[0]);
		assertEquals("2", outliers.get(1).split("\t")[0]);
	}

	/** its main reads the ARFF at its fixed path and drops the last attribute */
	@Test
	public void lofMainLoadsItsArff() throws Exception {
		File fixed = new File("D:\\iris.arff");
		Files.copy(data().toPath(), fixed.toPath());
		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err));
		try {
			i9.subspace.subrank.competitors.lof.LocalOutlierFactor.main(new String[0]);
		} finally {
			System.setErr(stderr);
			fixed.delete();
		}
		assertEquals("", err.toString());
	}
}
