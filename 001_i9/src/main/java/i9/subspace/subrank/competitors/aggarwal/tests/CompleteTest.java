/*
 * Runs the evolutionary outlier search once, from command-line arguments and an XML configuration,
 * and writes a text report into a new time-stamped subdirectory of the configured output
 * directory. The configuration is parsed into a shared Parameters object and the ParseParameters
 * fields before anything reads them. The data is then loaded, its flagged outliers are counted,
 * and the timed search produces an OutlierRanking. That ranking, the parameters and greedy ranking
 * coefficients go to the result file, and a ResultEmail is built afterwards only if the
 * configuration asks for one.
 */
package i9.subspace.subrank.competitors.aggarwal.tests;

import i9.data.core.DBStorage;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.DBStorageRAM;
import i9.subspace.base.Timer;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingEvaluation;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.subrank.competitors.aggarwal.EvolutionaryOutlierSearch;
import i9.subspace.subrank.competitors.aggarwal.tools.ParseParameters;
import i9.subspace.subrank.tools.Parameters;
import i9.subspace.subrank.tools.ResultEmail;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import weka.core.converters.ArffLoader;

/**
 * Runs the Evolutionary Outlier algorithm from Aggarwal on BinaryStorage or Arff-Files.
 * 
 * The first parameter describes the input file type. So it must be "bin" (for BinaryFiles) or "arff" (for Arff-Files).
 */
public class CompleteTest {

	/**
	 * Runs the whole stuff
	 * 
	 * @param args
	 *            First parameter is the input type, "bin" or "arff". The second is the config file in xml format.
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static void main(String[] args) throws IOException, InstantiationException, IllegalAccessException {
		// Any argument count other than two ends the program with status 1 and no message.
		if (args.length != 2) {
			System.exit(1);
		}

		Parameters pars = new Parameters();
		ParseParameters pp = new ParseParameters(pars, args[1]);

		// The stamp names this run's output subdirectory; "kk" is the hour of day from 1 to 24.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_kk.mm.ss");
		String stamp = sdf.format(new Date(System.currentTimeMillis()));

		Timer timer = new Timer();

		String time = null;
		EvolutionaryOutlierSearch Eos = null;
		OutlierRanking result = null;
		double[] greedyResult = null;

		// This must come before any read of pars or pp fields, because parseXML is what fills
		// them.
		pp.parseXML();

		File test = new File(pars.outputDirectory + "\\" + stamp);

		DBStorage arff = null;

		// Any first argument other than exactly "bin" is loaded as an ARFF file.
		if (args[0].equals("bin")) {
			arff = new DBStorageRAM(new File(pars.file));
		}
		else {
			ArffLoader loader = new ArffLoader();
			loader.setFile(new File(pars.file));

			arff = new ArffStorage(loader.getDataSet());
		}

		arff.getDataSet().setClassIndex(arff.getDataSet().numAttributes() - 1);

		int outlierCount = 0;

		// An object counts as an outlier when the array entry at index getNumDimensions() is
		// nonzero; the report below uses the same test per object.
		for (int k = 0; k < arff.getSize(); k++) {
			if (arff.readInstance(k).getArray()[arff.getDataSet().getNumDimensions()] != 0) {
				outlierCount++;
			}
		}

		test.mkdirs();

		// The timer covers building and running the search only, not loading the data or writing
		// the report.
		timer.start();

		Eos = new EvolutionaryOutlierSearch(arff, pp.phi, pp.pop_size);

		result = Eos.OutlierSearch(pp.p1, pp.p2);

		time = timer.toString();

		// If no thresholds are configured, a single threshold equal to the data size is used, so
		// the greedy evaluation spans the whole ranking.
		if (pars.rankingThreshold.size() == 0) {
			pars.rankingThreshold.add(arff.getSize());
		}

		try {
			File fileAll = new File(test + "\\" + pars.resultFile);
			String header = "Evolutionary Outlier Search for data set ";

			BufferedWriter fwAll = null;

			// An older result file of the same name is deleted and recreated, so the report always
			// starts empty.
			if (fileAll.exists()) {
				fileAll.delete();
				fileAll = new File(test + "\\" + pars.resultFile);
			}

			fileAll.createNewFile();

			fwAll = new BufferedWriter(new FileWriter(fileAll));

			fwAll.write(header);
			fwAll.newLine();
			fwAll.newLine();
			fwAll.write("Parameters:");
			fwAll.newLine();
			fwAll.write("    Size of population: " + pp.pop_size);
			fwAll.newLine();
			fwAll.write("    Probability of mutation1 : " + pp.p1);
			fwAll.newLine();
			fwAll.write("    Probability of mutation2 : " + pp.p2);
			fwAll.newLine();
			fwAll.write("    Number of equidepth Ranges Phi : " + pp.phi);
			fwAll.newLine();
			fwAll.newLine();
			fwAll.write("#Elements: " + arff.getSize());
			fwAll.newLine();
			fwAll.write("Time: " + time);
			fwAll.newLine();
			fwAll.newLine();
			// One greedy value is returned per threshold, and the loop below pairs greedyResult[k]
			// with rankingThreshold.get(k) by index.
			greedyResult = RankingEvaluation.computeGreedyRankingValues(arff, result, outlierCount, pars.rankingThreshold);

			for (int k = 0; k < greedyResult.length; k++) {
				fwAll.write("Ranking-Koefficient at first " + pars.rankingThreshold.get(k) + " Objects (greedy): " + greedyResult[k] + " at " + outlierCount + " Outliers." );
				fwAll.newLine();
			}

			fwAll.newLine();
			fwAll.write("Rankings: (Pos | ObjectID | Value)");
			fwAll.newLine();

			// Each line holds position, object id and ranking value, followed by ";1" for a
			// flagged outlier or ";0" otherwise.
			while (result.hasNext()) {
				RankingObject ro = result.next();
				String line = "    " + ro.getRankingPosition() + "\t" + ro.getObjectID() + "\t";

				line = line + ro.getRankingValue();
				
				if (arff.readInstance(ro.getObjectID()).getArray()[arff.getDataSet().getNumDimensions()] != 0) {
					line = line + ";1";
				}
				else {
					line = line + ";0";
				}

				fwAll.write(line);
				fwAll.newLine();
			}

			fwAll.close();
		}
		catch (IOException e) {
			// A write error is only printed, so the email step below still runs.
			e.printStackTrace();
		}

		if (pars.emailDesired) {
			new ResultEmail(pars, "EOS", stamp, time);
		}
	}
}
