/*
 * Runs AngleBasedOutlierFactor on one data set and writes the ranking and its evaluation into a
 * new timestamped folder under the configured output directory. Parameters come from the XML file
 * in args[1]. The data is read from pars.file, either as binary storage ("bin") or through Weka's
 * ArffLoader. An object counts as an outlier when the value just after its last feature dimension
 * is negative. That count feeds the greedy evaluation and decides which output lines are marked as
 * outliers. The run ends by handing the parameters, stamp and timing to ResultEmail.
 */
package i9.subspace.subrank.competitors.abof.tests;

import i9.data.core.DBStorage;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.DBStorageRAM;
import i9.subspace.base.Timer;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingEvaluation;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.subrank.competitors.abof.AngleBasedOutlierFactor;
import i9.subspace.subrank.competitors.abof.tools.ParseParameters;
import i9.subspace.subrank.tools.Parameters;
import i9.subspace.subrank.tools.ResultEmail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import weka.core.converters.ArffLoader;

/**
 * Test the ABOF algorithm on different data sets.
 */
public class TestNDimSet {

	
	public static final String directory = "\\\\fileserver.example/data/users/user1/Ergebnis ABOF/";
	
	/**
	 * @param args - "bin" for a binary data file or anything else for an arff file,
	 * 				 followed by the XML parameter file.
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		
		// Any argument count other than two ends the program with exit status 1 before anything is
		// read.
		if(args.length != 2)
			System.exit(1);
		
		// ParseParameter
		Parameters pars = new Parameters();
		ParseParameters pp = new ParseParameters(pars, args[1]);
		pp.parseXML();
		
		// kk gives the hour as 1 to 24. The stamp names the output folder, so runs started in the
		// same second share one folder.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_kk.mm.ss");
		String stamp = sdf.format(new Date(System.currentTimeMillis()));
		// create output directory if it does not exist
		File test = new File(pars.outputDirectory + stamp);
		test.mkdirs();

		DBStorage storage;
		if(args[0].equals("bin")){
			storage = new DBStorageRAM(new File(pars.file));
		}
		else{
			ArffLoader a = new ArffLoader();
			a.setFile(new File(pars.file));
			storage = new ArffStorage(a.getDataSet());
		}
		
		Timer timer = new Timer();		
		AngleBasedOutlierFactor abof = new AngleBasedOutlierFactor(storage);
		
		// run with timer
		timer.start();
		abof.runABOF();
		// The timer covers only runABOF, not loading the data or writing the output.
		String time = timer.toString();
		
		OutlierRanking result = abof.getResult();
		
		// count outliers for evaluation
		int outlierCount = 0;
		for (int i = 0; i < storage.getSize(); i++) {
			if(storage.readInstance(i).getArray()[storage.getDataSet().getNumDimensions()] < 0){
				outlierCount++;
			}
		}
		// The storage size is appended after any thresholds from the parameter file, so the last
		// threshold spans the whole ranking. The loop below pairs greedyResult[i] with the i-th
		// threshold.
		pars.rankingThreshold.add(storage.getSize());
		// evaluate ranking high = good, low = bad
		double binaryResult = 0.0d;
		double editResult = 0.0d;
		double[] greedyResult = RankingEvaluation.computeGreedyRankingValues(storage, result, outlierCount, pars.rankingThreshold);
		double greedyUniform = 0.0d;

		// file output
		FileWriter fwAll = null;
		FileWriter fwOutliers = null;
		FileWriter fwSubspace = null;
		FileWriter fwPR = null;
		FileWriter fwRV = null;
		String precRecall = "precisionRecall.txt";
		String header = "Angle-Based Local Outlier Factor";
		
		try{
			
			// create a new file to write the whole ranking to
			File fileAll = new File(pars.outputDirectory + stamp + "/" + pars.resultFile);
			
			if(fileAll.exists())
				fileAll.delete();
			fileAll = new File(pars.outputDirectory + stamp + "/" + pars.resultFile);
			fwAll = new FileWriter(fileAll);
			
			fwAll.write(header + "\n");
			fwAll.write("Anzahl Objekte: " + storage.getSize() + "\n");
			fwAll.write("Dimensionen: " + storage.getDataSet().getNumDimensions() + "\n");
			fwAll.write("Dauer: " + time + "\n");
			fwAll.write("Ranking-Koeffizient (binär): " + binaryResult + " bei " + outlierCount + " Outliers.\n");
			fwAll.write("Ranking-Koeffizient (Edit): " + editResult + " bei " + outlierCount + " Outliers.\n");
			for (int i = 0; i < greedyResult.length; i++) {
				fwAll.write("Ranking-Koeffizient bei ersten " + pars.rankingThreshold.get(i) + " Objekten (Greedy): " + greedyResult[i] + " bei " + outlierCount + " Outliers.\n");
			}
			fwAll.write("Ranking-Koeffizient (Greedy vs. Uniform): " + greedyUniform + " bei " + outlierCount + " Outliers.\n");

			File fileOutliers = new File(pars.outputDirectory + stamp + "/" + pars.noiseFile);
			if (fileOutliers.exists())
				fileOutliers.delete();
			fileOutliers = new File(pars.outputDirectory + stamp + "/" + pars.noiseFile);
			fwOutliers = new FileWriter(fileOutliers);
			
			File fileSubspace = new File(pars.outputDirectory + stamp + "/" + pars.subOutlierFile);
			if (fileSubspace.exists())
				fileSubspace.delete();
			fileSubspace = new File(pars.outputDirectory + stamp + "/" + pars.subOutlierFile);
			fwSubspace = new FileWriter(fileSubspace);
			
			File filePR = new File(pars.outputDirectory + stamp + "\\" + precRecall);
			if (filePR.exists())
				filePR.delete();
			filePR = new File(pars.outputDirectory + stamp + "\\" + precRecall);
			fwPR = new FileWriter(filePR);
			
			File fileRV = new File(pars.outputDirectory + stamp + "/rankingValues.txt");
			if (fileRV.exists())
				fileRV.delete();
			fileRV = new File(pars.outputDirectory + stamp + "/rankingValues.txt");
			fwRV = new FileWriter(fileRV);

			// Writes at least two and at most seven decimals: 0.5 becomes 0.50 and 1.23456789
			// becomes 1.2345679.
			NumberFormat format = new DecimalFormat("#0.00#####");
			RankingObject ro;
			String line;
			while(result.hasNext()){
				ro = result.next();
				// Each ranking line holds position, object ID and score separated by tabs, the
				// format EvaluateRanking parses. Labeled outliers are also copied to the noise
				// file and marked 1 in the precision-recall file; all others are marked 0.
				line = ro.getRankingPosition() + "\t" + ro.getObjectID() + "\t" ;
				line += ro.getRankingValue();
				fwAll.write(line + "\n");
				if((storage.readInstance(ro.getObjectID()).getArray()[storage.getDataSet().getNumDimensions()]) < 0){
					fwOutliers.write(line + "\n");
					fwPR.write(ro.getRankingPosition() + ";1\n");
				}
				else
					fwPR.write(ro.getRankingPosition() + ";0\n");
				fwRV.write(ro.getRankingPosition() + ";" + format.format(ro.getRankingValue()) + "\n");
			}
			fwPR.close();
			fwAll.close();
			fwOutliers.close();
			fwSubspace.close();
			fwRV.close();
			
		}catch(IOException e){
			e.printStackTrace();
		}
		
		// send the result by e-mail
		new ResultEmail(pars, "ABOF", stamp, time);
	}

}
