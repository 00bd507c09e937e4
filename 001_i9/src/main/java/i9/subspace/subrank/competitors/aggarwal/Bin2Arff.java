/*
 * Converts the data file given as the first argument into an ARFF file at the path given second.
 */
package i9.subspace.subrank.competitors.aggarwal;

import i9.data.core.DBStorage;
import i9.subspace.base.DBStorageRAM;

import java.io.File;
import java.io.IOException;

public class Bin2Arff {
	public static void main (String args[]) throws IOException
	{
		DBStorage dbstorage = new DBStorageRAM(new File(args[0]));
		dbstorage.export2ArffFile(args[1]);
	}
}
