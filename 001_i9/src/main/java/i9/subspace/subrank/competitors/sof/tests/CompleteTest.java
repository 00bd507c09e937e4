package i9.subspace.subrank.competitors.sof.tests;

import i9.data.core.DBStorage;
import i9.data.core.DataSet;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.DBStorageRAM;
import i9.subspace.base.Timer;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingEvaluation;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.subrank.competitors.sof.SubspaceOutlyingFactor;
import i9.subspace.subrank.competitors.sof.softools.FitnessCalculator;
import i9.subspace.subrank.competitors.sof.tools.ParseParameters;
import i9.subspace.subrank.tools.Parameters;
import i9.subspace.subrank.tools.ResultEmail;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import weka.core.converters.ArffLoader;

/**
 * The testing environment for the subspace outlying factor algorithm. The
 * first parameter is the type of the data file: "bin" loads a binary data
 * file, anything else loads a (Weka) arff file. The data file itself is named
 * in the XMLFile, whose location is the second parameter. In the third
 * position stands the stamp of the output directory; if it is missing, the
 * current date and time is used. The fourth and fifth parameters optionally
 * restrict the evaluation to a range of points.
 * 
 */
 
public class CompleteTest {
	public static void main(String[] args) throws IOException {
		// Fewer than two arguments end the run with exit status 1 and no message.
		if (args.length < 2) {
			System.exit(1);
		}
		
		Parameters pars = new Parameters();
		ParseParameters pp = new ParseParameters(pars, args[1]);
		

		// kk gives hours 1 to 24. The stamp becomes a directory name, so the pattern holds no path
		// separators.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_kk.mm.ss");
		String stamp = "";
		Timer timer = new Timer();
		String time = null;
		int points_start = 0;
		int points_end = 0;
		SubspaceOutlyingFactor sof = null;
		OutlierRanking result = null;
		double[] greedyResult = null;

		// Fills pars.file, the output settings and the ranking thresholds, so it must run before
		// any of them is read.
		pp.parseXML();

		File test = null;

		if (args.length > 2) {
			stamp = args[2];
		} else {
			stamp = sdf.format(new Date(System.currentTimeMillis()));
		}

		
		DBStorage arff;
		if (args[0].equals("bin")) {
			arff = new DBStorageRAM(new File(pars.file));
		} else {
			ArffLoader loader = new ArffLoader();
			loader.setFile(new File(pars.file));
			arff = new ArffStorage(loader.getDataSet());
		}
		
		// The last column is taken as the class label for both input formats.
		arff.getDataSet().setClassIndex(arff.getDataSet().numAttributes()-1);
		
		// Only exactly five arguments set the range; with four, the fourth is ignored. The range
		// is half-open, so points_end is excluded.
		if (args.length == 5) {
			points_start = Integer.valueOf(args[3]);
			points_end = Integer.valueOf(args[4]);
		} else {
			points_start = 0;
			points_end = arff.getSize();
		}

		// Example: points 0 to 100 of 100 give <outputDirectory>/<stamp>/Point_0_to_100_of_100.
		test = new File(pars.outputDirectory + "/" + stamp + "/" + "Point_" + points_start
				+ "_to_" + points_end + "_of_" + arff.getSize());
		test.mkdirs();
		sof = new SubspaceOutlyingFactor(arff);
		
		int outlierCount = 0;
		for (int k = points_start; k < points_end; k++) {
			// The class column marks an outlier when non-zero. Only rows
			// inside the range are counted.
			if (arff.readInstance(k).getArray()[arff.getDataSet().getNumDimensions()] != 0d) {
				outlierCount++;
			}
		}
		
		timer.start();
		// run works on the full storage passed to the constructor. The range only limits outlier
		// counting and evaluation.
		result = sof.run(pp.pop_size, pp.p_c, pp.p_m, pp.k, pp.eps, pp.n_c, pp.n, 25);
		time = timer.toString();
		
		// Without thresholds in the XML, a single threshold covering the whole range is used.
		if ( pars.rankingThreshold.size() == 0){
			pars.rankingThreshold.add(points_end-points_start);
		}	

		
		

		try {
			
			File fileAll = new File( test + "/" + pars.resultFile);
			String header = "Subspace Outlying Factor for data set " + pp.dbName;
			BufferedWriter fwAll = null;
			
			// split data for equal lengths from rankings output
			
			DBStorage arff_rankingEval = splitData(arff, points_start, points_end);
			// the ranking entries of the range, their ids mapped to the rows of the split data
			OutlierRanking result_rankingEval = new OutlierRanking(points_end - points_start, null);
			for (RankingObject ro : result) {
				if (ro.getObjectID() >= points_start && ro.getObjectID() < points_end) {
					result_rankingEval.add(new RankingObject(ro.getObjectID() - points_start, ro.getRankingPosition(), ro.getRankingValue()));
				}
			}

			// A result file from an earlier run with the same stamp and range is replaced.
			if (fileAll.exists()) {
				fileAll.delete();
				fileAll = new File( test + "/" + pars.resultFile);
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
			fwAll.write("    Probability of crossover: " + pp.p_c);
			fwAll.newLine();
			fwAll.write("    Probability of mutation: " + pp.p_m);
			fwAll.newLine();
			fwAll.write("    Number of nearest neighbors: " + pp.k);
			fwAll.newLine();
			fwAll.write("    Startvalue and steps of the convergence factor epsilon: " + FitnessCalculator.eps);
			fwAll.newLine();
			fwAll.write("    Number of candidate subspaces: " + pp.n_c);
			fwAll.newLine();
			fwAll.write("    Number of subspaces to find: " + pp.n);
			fwAll.newLine();
			fwAll.newLine();
			fwAll.write("#Elements: " + (points_end - points_start));
			fwAll.newLine();
			fwAll.write("Time: " + time);
			fwAll.newLine();
			fwAll.newLine();
			
			// Returns one value per threshold, in the same order as pars.rankingThreshold, which
			// the loop below relies on.
			greedyResult = RankingEvaluation.computeGreedyRankingValues(arff_rankingEval,result_rankingEval,outlierCount,pars.rankingThreshold);
			
			for ( int k = 0; k < greedyResult.length; k++) {
				fwAll.write("Ranking-Koefficient at first "+pars.rankingThreshold.get(k)+
						" Objects (greedy): "+greedyResult[k]+" at "+ outlierCount + " Outliers.");				
				fwAll.newLine();
			}

			
			fwAll.newLine();
			fwAll.write("Rankings: (Pos | ObjectID | Value | Classlabel | Was Outlier)");
			fwAll.newLine();
			while (result.hasNext()) {
				RankingObject ro = result.next();
				String t = "    " + ro.getRankingPosition() + "\t"
						+ ro.getObjectID() + "\t";
				t += ro.getRankingValue() + "\t"
						+ arff.readInstance(ro.getObjectID()).getArray()[arff
								.getDataSet().classIndex()];
				if (arff.readInstance(ro.getObjectID()).getArray()[arff
						.getDataSet().getNumDimensions()] != 0d) {
					t += "\t 1";
				} else {
					t += "\t 0";
				}
				fwAll.write(t);
				fwAll.newLine();
			}

			fwAll.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (pars.emailDesired)
			new ResultEmail(pars, "SubspaceOutlyingFactor", stamp, time);
	}

	
	/**
	 * splits the data and only return the wanted part of the original data set
	 * @param arff original data set
	 * @param start
	 * @param end
	 * @return data set with starting point start and endpoint end
	 */
	private static DBStorage splitData(DBStorage arff, int start, int end) {
		
		DBStorage result = null;
		DataSet set = new DataSet(arff.getDataSet());
		for (int i=0; i < start; i++) {
			set.delete(0);
		}
		end -= start;
		for (int i = end; i < arff.getSize() - start; i++) {
			set.delete(end);
		}
		result = new ArffStorage(set);
		result.getDataSet().setClassIndex(result.getDataSet().numAttributes()-1);
		return result;
	}
}
