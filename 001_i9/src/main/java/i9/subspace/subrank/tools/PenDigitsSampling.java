/*
 * Copies a labeled data set from an ARFF file into a new binary storage file, keeping only a
 * random fraction of the instances whose class is 19. Indices are first split into that target
 * class and all others. Then floor(pct × target count) target instances are drawn at random
 * without replacement and written with their label set to -1. Every other instance follows with
 * its original label. The output file is recreated empty before writing and closed at the end.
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

public class PenDigitsSampling {
	
	// Klasse der Zielgruppe (Gewichtung) hier auf 19 eingestellt.
	// Wird aber im Output unverändert gelassen!

	public static void main (String [] args) throws Exception {
		
		// Option 1: (in 10%er Schritten (10, 20, ..., 90, 100))
		// 100 Eingabe, 10 Ausgabe
		
		double pct = 0.1;
		
		String input = "\\\\fileserver.example\\share\\users\\someuser\\pendigits16.arff";
		String output = "\\\\fileserver.example\\share\\users\\someuser\\pendigits16_all.bin";
		
		ArffLoader loader = new ArffLoader();
		loader.setFile(new File(input));
		
		DBStorage old = new ArffStorage(loader.getDataSet());
		
		// Ausgangsdatei vorbereiten
		
		File out = new File(output);
		// Deleting and recreating the file makes the storage start from an empty file instead of
		// adding to a previous run's output.
		if (out.exists()) out.delete();
		
		out = new File(output);
		out.createNewFile();
		
		
		ARFFDataLoader loader2 = new ARFFDataLoader(old.getDataSet().getNumDimensions(), null);
		DataSet DS = loader2.loadStructure();
		DBStorage recent = new DBStorage(out, DS);
		
		System.out.println(old.getDataSet().getNumDimensions());

		// Anzahl der Zielgruppe
		// Nicht-Zielgruppe in Liste abspeichern
		
		LinkedList<Integer> cancers = new LinkedList<Integer>();
		LinkedList<Integer> normal = new LinkedList<Integer>();
		
		
		for(int i=0; i<old.getSize(); i++) {
			// The label sits right after the features, at index numDimensions of the full array.
			if(old.readInstance(i).getArray()[old.getDataSet().getNumDimensions()]==19) {
				cancers.add(i);
			} else {
				normal.add(i);
			}
		}
		System.out.println(cancers.size());
		
		// Berechnen, wieviele Objekte der Zielgruppe in Ausgabedatei geschrieben werden sollen
		
		int size = (int) Math.floor(pct*cancers.size());
		
		Random random = new Random();
		
		int no;
		for(int i=0; i<size; i++) {
			
			// Random is unseeded, so each run picks a different sample; with 100 target instances
			// and pct 0.1, 10 are drawn.
			no = random.nextInt(cancers.size());
			
			double [] inst = old.readInstance(cancers.get(no)).getFeatureArray();
			Instance temp = new Instance(old.getDataSet().getNumDimensions()+old.getDataSet().getNumHeaderFields());
			for(int k=0; k<inst.length; k++){
				temp.setValue(k, inst[k]);
			}
			temp.setValue(old.getDataSet().getNumDimensions(), -1);
			recent.appendInstance(temp);
			// remove(int) drops the entry at the drawn index, so no instance is written twice and
			// the next draw ranges over the remaining ones.
			cancers.remove(no);
		}
						
		// Alle Objekte der Nicht-Zielgruppe
		for(int i=0; i<normal.size(); i++) {
			double [] inst = old.readInstance(normal.get(i)).getFeatureArray();
			Instance temp = new Instance(old.getDataSet().getNumDimensions()+old.getDataSet().getNumHeaderFields());
			for(int k=0; k<inst.length; k++){
				temp.setValue(k, inst[k]);
			}
			temp.setValue(old.getDataSet().getNumDimensions(), old.readInstance(normal.get(i)).getArray()[old.getDataSet().getNumDimensions()]);
			recent.appendInstance(temp);									// Alle Instanz-Informationen uebernehmen
		}
		

		recent.closeFile();
		
	}
}
