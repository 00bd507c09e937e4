/*
 * Runs Local Outlier Factor over every dimension of one dataset and writes the ranking to a
 * timestamped output folder. The first argument picks the loader: "bin" reads the binary format
 * into RAM, and anything else goes through Weka's ArffLoader. The second argument is an XML file
 * that fills a Parameters object. Objects whose label column is negative count as known outliers,
 * and that count and the ranking feed a greedy ranking evaluation. One pass over the ranking then
 * writes a full report, the outlier lines, the formatted scores and a 1/0 precision-recall trace,
 * and an email follows if the parameters ask for one.
 */
package i9.subspace.subrank.competitors.lof.tests;

import i9.data.core.DBStorage;
import i9.subspace.base.ArffStorage;
import i9.subspace.base.DBStorageRAM;
import i9.subspace.base.Timer;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingEvaluation;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.subrank.competitors.lof.LocalOutlierFactor;
import i9.subspace.subrank.competitors.lof.tools.ParseParameters;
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

public class TestND
{
	public static void main(String[] args) throws IOException
	{
		DBStorage arff;
		// Exactly two arguments are required; otherwise the process exits with status 1 before
		// anything is read.
		if( args.length != 2 )
			System.exit(1);
		Parameters pars = new Parameters();
		ParseParameters pp = new ParseParameters( pars, args[1] );
		// parseXML must run before pars.file, outputDirectory and the LOF bounds are read below.
		pp.parseXML();
		if(args[0].equals("bin"))
			arff = new DBStorageRAM( new File(pars.file) );
		else
		{
			ArffLoader loader = new ArffLoader();
			loader.setFile( new File(pars.file) );
			arff = new ArffStorage( loader.getDataSet() );
		}
		
		// kk is the hour of day from 1 to 24. The stamp is appended directly to outputDirectory,
		// so that setting must end with its own separator.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy.MM.dd_kk.mm.ss" );
		String stamp = sdf.format( new Date(System.currentTimeMillis()) );
		File test = new File( pars.outputDirectory+stamp );
		test.mkdirs();
		
		int outlierCount = 0;
		for( int i=0; i<arff.getSize(); i++ )
		{
			// The label sits one past the last feature, at index getNumDimensions(), and a
			// negative label marks a known outlier. With 3 dimensions, the array {0.1, 0.4, 0.9,
			// -1} is counted.
			if( arff.readInstance(i).getArray()[arff.getDataSet().getNumDimensions()] < 0 )
				outlierCount++;
		}
		
		double[] temp = arff.readInstance(0).getFeatureArray();
		for( int i=0; i<temp.length; i++)
			System.out.print( temp[i] + ";" );
		System.out.print("\n");

		// Every flag is set to true, so LOF works on the full space rather than on a projection.
		boolean[] subspace = new boolean[arff.getDataSet().getNumDimensions()];
		for( int i = 0; i < subspace.length; i++ )
			subspace[i] = true;
		
		Timer timer = new Timer();
		
		timer.start();
		
		// minEpsLOF and maxEpsLOF are reported in the output as the MinPts range.
		LocalOutlierFactor lof = new LocalOutlierFactor( arff, pars.minEpsLOF, pars.maxEpsLOF, subspace );
		lof.rankOutlier();
		// The time is read straight after rankOutlier, so it covers only the ranking step and not
		// getRanking or the file output.
		String time = timer.toString();
		OutlierRanking result = lof.getRanking();
		
		double binaryResult = 0;

		double editResult = 0;

		// Wenn keine Grenzwerte gesetzt...
		if( pars.rankingThreshold.size() == 0 )
			pars.rankingThreshold.add( arff.getSize() );
		// The dataset size is always appended as the last threshold, so the final greedy value
		// covers the whole ranking. With an empty list and 1000 objects, the thresholds become
		// [1000, 1000].
		pars.rankingThreshold.add( arff.getSize() );
		
		// The report loop indexes rankingThreshold by position in greedyResult, so it needs at
		// least as many thresholds as greedy values.
		double[] greedyResult = RankingEvaluation.computeGreedyRankingValues( arff, result, outlierCount, pars.rankingThreshold );
		System.out.println("Länge von greedyResult: "+greedyResult.length);
		
		double greedyUniform = 0;
		
		String header = "Local Outlier Factor fuer Datensatz " + pars.file + "\n";
		String precRecall = "precisionRecall.txt";
		String values = "rankingValues.txt";
		
		FileWriter fwAll = null, fwOutliers = null, fwValues = null, fwPR = null;
		
		try
		{
			// Each output file is deleted if present and then opened afresh, so every writer
			// starts from an empty file.
			File fileAll = new File( pars.outputDirectory+stamp+"\\"+pars.resultFile );
			if( fileAll.exists() ) {
				fileAll.delete();
			}
			fileAll = new File( pars.outputDirectory+stamp+"\\"+pars.resultFile );
			fwAll = new FileWriter( fileAll );
			fwAll.write( header );
			fwAll.write( "Parameter: MinPts " + pars.minEpsLOF + " - " + pars.maxEpsLOF + "\n" );
			fwAll.write( "Anzahl: " + arff.getSize() + "\n" );
			fwAll.write( "Dauer: " + time + "\n" );
			fwAll.write( "Ranking-Koeffizient (binär): " + binaryResult + " bei " + outlierCount + " Outliers.\n" );
			fwAll.write( "Ranking-Koeffizient (Edit): " + editResult + " bei " + outlierCount + " Outliers.\n" );
			for( int i=0; i<greedyResult.length; i++ )
				fwAll.write( "Ranking-Koeffizient bei ersten "+pars.rankingThreshold.get(i)+" Objekten (Greedy): " + greedyResult[i] + " bei " + outlierCount + " Outliers.\n" );
			fwAll.write( "Ranking-Koeffizient (Greedy vs. Uniform): " + greedyUniform + " bei " + outlierCount + " Outliers.\n" );

			File fileOutliers = new File( pars.outputDirectory+stamp+"\\"+pars.noiseFile );
			if( fileOutliers.exists() )
				fileOutliers.delete();
			fileOutliers = new File(  pars.outputDirectory+stamp+"\\"+pars.noiseFile );
			fwOutliers = new FileWriter( fileOutliers );
			
			File fileValues = new File( pars.outputDirectory+stamp+"\\"+values );
			if( fileValues.exists() )
				fileValues.delete();
			fileValues = new File( pars.outputDirectory+stamp+"\\"+values );
			fwValues = new FileWriter( fileValues );
			
			File filePR = new File(  pars.outputDirectory+stamp+"\\"+precRecall );
			if( filePR.exists() )
				filePR.delete();
			filePR = new File( pars.outputDirectory+stamp+"\\"+precRecall );
			fwPR = new FileWriter( filePR );
			
			// The pattern gives two to seven decimals: 0.5 becomes "0.50" and 1.23456789 becomes
			// "1.2345679".
			NumberFormat format = new DecimalFormat("#0.00#####");
			// A single pass in rank order feeds all four writers. The same tab-separated line goes
			// to the full report and, for labelled outliers, also to the noise file.
			while( result.hasNext() )
			{
				RankingObject ro = result.next();
				String line = ro.getRankingPosition() + "\t" + ro.getObjectID() + "\t";
				line += ro.getRankingValue();
				fwAll.write( line + "\n" );
				if( arff.readInstance(ro.getObjectID()).getArray()[arff.getDataSet().getNumDimensions()] < 0 )
				{
					fwOutliers.write( line + "\n" );
					// A rank-3 object with a negative label gives "3;1", and an inlier at rank 4
					// gives "4;0".
					fwPR.write( ro.getRankingPosition() + ";1" + "\n");
				}
				else
					fwPR.write( ro.getRankingPosition() + ";0" + "\n");
				fwValues.write( ro.getRankingPosition() + ";" + format.format(ro.getRankingValue()) + "\n" );
			}
			// The writers are closed only on the normal path. An IOException is printed, and the
			// run still reaches the email step.
			fwAll.close();
			fwOutliers.close();
			fwValues.close();
			fwPR.close();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		
		// The folder stamp and the timing string are passed along so the mail can refer to this
		// run.
		if( pars.emailDesired ) new ResultEmail(pars, "LOF", stamp, time);
	} // end main
} // end class
