/*
 * Converts a binary instance store into an incremental ARFF file and a text file with one instance
 * string per line, recoding the column right after the features into a 0/1 label.
 */
package i9.subspace.subrank.tools;

import i9.data.core.Instance;
import i9.subspace.base.DBStorageRAM;
import i9.subspace.data.arff.ARFFDataLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import weka.core.converters.ArffSaver;

public class Bin2Arff {

	public static void main(String[] args) {
		
		// All three paths are required; otherwise the process exits with status 1.
		if (args.length < 3) {
			System.err.println( "Parameters: <input>.bin <output>.arff <output>.txt" );
			System.exit(1);
		}
		
		DBStorageRAM input = new DBStorageRAM( new File(args[0]) );
		
		ArffSaver output = new ArffSaver();
		try {
			output.setStructure( new ARFFDataLoader(input.getDataSet().getNumDimensions(), null).loadStructure() );
			output.setFile(new File(args[1]));
			output.setRetrieval(ArffSaver.INCREMENTAL);
			// Prints the instance count before conversion starts.
			System.out.println(input.getSize());
			
			FileWriter fw = new FileWriter(new File(args[2]));
			
			for (int i = 0; i < input.getSize(); i++) {
				double[] vector = input.readInstance(i).getArray();
				Instance instance = new Instance(vector.length);
				for (int j = 0; j < vector.length; j++) {
					// Index getNumDimensions is the column just past the features; a negative
					// value there becomes 1 and anything else 0, e.g. -2 gives 1 and 0.5 gives 0.
					if (j != input.getDataSet().getNumDimensions()) instance.setValue(j, vector[j]);
					else
					{
						if (vector[j] < 0) instance.setValue(j, 1);
						else instance.setValue(j, 0);
					}
				}
				fw.write(instance.toString() + "\n");
				if (i == input.getSize()-1) System.out.println("Alle Instanzen durchlaufen...");
				// Each instance goes to both outputs in the same order, so line k of the text file
				// matches the k-th ARFF data row.
				output.writeIncremental(instance);
			}
			
			// null ends the incremental ARFF and writes the instances still buffered
			output.writeIncremental(null);
			fw.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
