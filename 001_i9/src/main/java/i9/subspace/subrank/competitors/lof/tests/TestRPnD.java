/*
 * Runs Local Outlier Factor separately on many subspace projections of a binary dataset and writes
 * one ranking file per projection. The single argument is an XML parameter file.
 * DimensionGenerator enumerates the dimension combinations of each size k, for k from 5 up to one
 * less than the dimension count. The first 2909 combinations of each size are skipped, and the
 * rest are numbered by a counter shared across all sizes. One Timer is started and paused around
 * each LOF run, and its final reading goes into the result email.
 */
package i9.subspace.subrank.competitors.lof.tests;

import i9.subspace.base.DBStorageRAM;
import i9.subspace.base.Timer;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.subrank.competitors.lof.LocalOutlierFactor;
import i9.subspace.subrank.competitors.lof.tools.ParseParameters;
import i9.subspace.subrank.grid.DimensionGenerator;
import i9.subspace.subrank.tools.Parameters;
import i9.subspace.subrank.tools.ResultEmail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TestRPnD
{
	public static void main(String[] args) throws IOException
	{
		// Exactly one argument, the XML parameter path, is required; otherwise the process exits
		// with status 1.
		if( args.length != 1 )
			System.exit(1);
		Parameters pars = new Parameters();
		ParseParameters pp = new ParseParameters( pars, args[0] );
		pp.parseXML();
		DBStorageRAM arff = new DBStorageRAM( new File(pars.file) );	
		
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy.MM.dd_kk.mm.ss" );
		String stamp = sdf.format( new Date(System.currentTimeMillis()) );
		File test = new File( pars.outputDirectory+stamp );
		test.mkdirs();
		test = new File( pars.outputDirectory+stamp+"\\1\\" );
		test.mkdirs();
		test = new File( pars.outputDirectory+stamp+"\\2\\" );
		test.mkdirs();
		
		int outlierCount = 0;
		for( int i=0; i<arff.getSize(); i++ )
		{
			if( arff.readInstance(i).getArray()[arff.getDataSet().getNumDimensions()] < 0 )
				outlierCount++;
		}

		String time = "";
		Timer timer = new Timer();
		// The counter is incremented before each file is written, so the first file is 4850.txt
		// and numbering continues across every k.
		long counter = 4849l;
		// With d dimensions, sizes 5 to d-1 are run and the full space never is. For d = 8 that
		// means sizes 5, 6 and 7, and for d of 5 or less nothing runs.
		for ( int k = 5; k < arff.getDataSet().getNumDimensions(); k++ )
		{
			DimensionGenerator dg = new DimensionGenerator( arff.getDataSet().getNumDimensions(), k );
			System.gc();
			int subs = 0;
			while( dg.hasNext() )
			{
				ArrayList<Integer> dims = dg.next();
				subs++;
				// subs counts every combination of the current size, skipped ones included, and
				// restarts at 0 for each k. Only combination 2910 onward is ranked, so a size with
				// at most 2909 combinations produces no files.
				if( subs <= 2909 ) continue;
				counter++;
				// Only the generated indices are set to true; every other flag keeps its default
				// of false.
				boolean[] subspace = new boolean[arff.getDataSet().getNumDimensions()];
				for( int i=0; i<dims.size(); i++ )
					subspace[dims.get(i)] = true;
				
				timer.start();
				
				LocalOutlierFactor lofPN = new LocalOutlierFactor( arff, pars.minEpsLOF, pars.maxEpsLOF, subspace );
				lofPN.rankOutlier();
				// Pausing right after rankOutlier keeps the file writing out of the timed span.
				// The header records timer.getTime() as read at this point.
				timer.pause();
				OutlierRanking result = lofPN.getRanking();
				System.out.println("Done with projection "+dims);
				
				FileWriter fw = null;
				
				try
				{
					File file = new File(pars.outputDirectory+stamp+"\\"+counter+".txt");
					if(file.exists()) file.delete();
					file = new File(pars.outputDirectory+stamp+"\\"+counter+".txt");
					fw = new FileWriter(file);
					fw.write("# "+dims+"\n");
					fw.write("# Time: "+timer.getTime()+"\n");
					fw.write("# Iteration: k="+k+" Subspace="+subs+"\n");
					// Each following line holds the rank, the object ID, the LOF value, and 1 if
					// the object's label is negative or 0 otherwise.
					fw.write("# Line Interpretation: No.;ID;Value;Outlier?\n");
					while( result.hasNext() )
					{
						RankingObject ro = result.next();
						fw.write(ro.getRankingPosition()+";"+ro.getObjectID()+";"+ro.getRankingValue()+";");
						if( arff.readInstance(ro.getObjectID()).getArray()[arff.getDataSet().getNumDimensions()] < 0 )
							fw.write("1\n");
						else
							fw.write("0\n");
					}
					fw.close();
				}
				catch(Exception e )
				{
					e.printStackTrace();
				}
			}// while subspaces
		}//for k
		
		time = timer.toString();
		new ResultEmail(pars, "RPLOF", stamp, time);
		
	} // end main
} // end class
