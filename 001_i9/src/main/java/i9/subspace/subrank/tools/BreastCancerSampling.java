/*
 * Builds a down-sampled copy of an ARFF data set: rows whose label column equals 1 are sampled
 * without replacement down to the fraction pct, all other rows are kept, and the result is written
 * to a binary store with labels set to 1 and 0.
 */
package i9.subspace.subrank.tools;

import i9.data.core.DBStorage;
import i9.data.core.DataSet;
import i9.data.core.Instance;
import i9.subspace.base.ArffStorage;
import i9.subspace.data.arff.ARFFDataLoader;

import java.io.File;
import java.util.LinkedList;
import java.util.Random;

import weka.core.converters.ArffLoader;

public class BreastCancerSampling {

	public static void main(String[] args) throws Exception {
	
		double pct = 0.3;
		String input = "\\\\fileserver.example\\shared\\data\\breast.arff";
		String output = "\\\\fileserver.example\\shared\\data\\breast_" + pct + ".bin";
		ArffLoader loader = new ArffLoader();
		loader.setFile( new File(input) );
		DBStorage old = new ArffStorage( loader.getDataSet() );
		File out = new File(output);
		// Deleting and recreating the file makes the appends below start from an empty store.
		if( out.exists() ) out.delete();
		out = new File(output);
		out.createNewFile();
		
		DataSet DS = new ARFFDataLoader( old.getDataSet().getNumDimensions(), null ).loadStructure();
		DBStorage recent = new DBStorage(out, DS);
		
		LinkedList<Integer> cancers = new LinkedList<Integer>();
		LinkedList<Integer> normal = new LinkedList<Integer>();
		for (int i = 0; i < old.getSize(); i++) {
			// The label sits at index getNumDimensions, just past the features; only an exact 1
			// counts as the sampled class.
			if( old.readInstance(i).getArray()[ old.getDataSet().getNumDimensions() ] == 1 ) cancers.add(i);
			else normal.add(i);
		}
		
		// With 100 labelled rows and pct 0.3 this keeps floor(30.0) = 30 of them.
		int size = (int)Math.floor( pct * cancers.size() );
		// Unseeded, so each run draws a different subset.
		Random random = new Random();
		
		for (int i = 0; i < size; i++) {
			int no = random.nextInt( cancers.size() );
			double[] inst = old.readInstance( cancers.get(no) ).getFeatureArray();
			Instance temp = new Instance( old.getDataSet().getNumDimensions() + old.getDataSet().getNumHeaderFields() );
			
			for (int k = 0; k < inst.length; k++) temp.setValue(k, inst[k]);
		
			temp.setValue( old.getDataSet().getNumDimensions(), 1 );
			
			recent.appendInstance(temp);
			
			// no is an int, so this removes by position, which keeps the same row from being drawn
			// twice.
			cancers.remove( no );
		}
		
		for (int i = 0; i < normal.size(); i++) {
			double[] inst = old.readInstance( normal.get(i) ).getFeatureArray();
			Instance temp = new Instance( old.getDataSet().getNumDimensions() + old.getDataSet().getNumHeaderFields() );
			
			for (int k = 0; k < inst.length; k++) temp.setValue(k, inst[k]);
		
			temp.setValue( old.getDataSet().getNumDimensions(), 0 );
			
			recent.appendInstance(temp);
		}
		
		recent.closeFile();
	}
}
