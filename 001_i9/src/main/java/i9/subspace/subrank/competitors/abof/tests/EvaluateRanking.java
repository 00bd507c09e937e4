/*
 * Rebuilds an outlier ranking from a result file in the tab-separated format TestNDimSet writes.
 * It then writes per-position label files and greedy ranking scores into a fixed directory. An
 * object's label is the value just after its last feature dimension in the storage loaded from
 * args[0]. The object IDs in the result file must index that storage. The outlier count passed to
 * the evaluation is the fixed value 120.
 */
package i9.subspace.subrank.competitors.abof.tests;

import i9.subspace.base.DBStorageRAM;
import i9.subspace.base.rankings.AscendingComparator;
import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingEvaluation;
import i9.subspace.base.rankings.RankingObject;
import i9.subspace.base.rankings.SimpleRankingObject;
import i9.subspace.subrank.tools.Parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

public class EvaluateRanking {
	

	public static void main(String[] args) {
		

		int outliers = 120;

	
		File file = new File("\\\\fileserver.example\\data\\users\\user1\\Ergebnis ABOF\\4123\\result.txt");

		String directory  = "\\\\fileserver.example\\data\\users\\user1\\Ergebnis ABOF\\4123\\";
		String recallValues = "recallValuesSub.txt";
		String recall = "recallNew.txt";
		String coefficients = "werte.txt";
		FileInputStream fis = null;
		BufferedReader br = null;
		
		try {
			fis = new FileInputStream(file);
	
			br = new BufferedReader(new InputStreamReader(fis));
			
			DBStorageRAM storage = new DBStorageRAM(new File(args[0]));
			System.out.println(storage.getSize());
			
			OutlierRanking ranking = new OutlierRanking(storage.getSize(), new AscendingComparator());
			
			String read = br.readLine();
			int count = 1;
			while(read != null){
				// Lines starting with A, R, D or F are skipped as header lines. This covers the
				// header lines TestNDimSet writes ("Angle-Based...", "Anzahl", "Dimensionen",
				// "Dauer", "Ranking-Koeffizient"). Every other line must be non-empty and contain
				// at least two tabs.
				if(read.substring(0,1).equals("A") || read.substring(0,1).equals("R") || read.substring(0,1).equals("D") || read.substring(0,1).equals("F")){
					read = br.readLine();
					continue;
				}
		
				
				// The object ID is the field between the last two tabs: for "3\t17\t0.52", first
				// is "3\t17" and toUse is "17". The score itself is not read, so each object gets
				// value 0, and count numbers the data lines from 1 in file order.
				String first = read.substring(0, read.lastIndexOf("\t"));
				String toUse = first.substring(first.lastIndexOf("\t")+1);
				System.out.println(toUse);
				
				ranking.add(new SimpleRankingObject(0, count++, Integer.parseInt(toUse)));
				
				read = br.readLine();
			}
				
			fis.close();
			
			br.close();
			FileWriter fw = null;
			FileWriter fwRec = null;
			try {
					
				File out = new File(directory + recallValues);
				if (out.exists()) {
					out.delete();
				}
				out = new File(directory + recallValues);
				fw = new FileWriter(out);
				
				File rec = new File(directory + recall);
				if (rec.exists()){
					rec.delete();
				}
				rec = new File(directory + recall);
				fwRec = new FileWriter(rec);

				RankingObject ro;
				while (ranking.hasNext()) {
					
					
					ro = ranking.next();
					fw.write(ro.getRankingPosition() + ";");
					fwRec.write(ro.getRankingPosition() + ";");
					// recallValuesSub.txt marks a position with 1 only when the label is below -1.
					// recallNew.txt uses the looser test below 0, so a label of -1 counts in the
					// second file only.
					if (storage.readInstance(ro.getObjectID()).getArray()[storage.getDataSet().getNumDimensions()] < -1) {
						fw.write("1\n");
					} else {
						fw.write("0\n");
					}
					if (storage.readInstance(ro.getObjectID()).getArray()[storage.getDataSet().getNumDimensions()] < 0) {
						fwRec.write("1\n");
					} else {
						fwRec.write("0\n");
					}
				}
					
				fw.close();
				fwRec.close();
					
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { if (fw != null) fw.close(); } catch (IOException e) { e.printStackTrace(); }
				try { if (fwRec != null) fwRec.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			
			Parameters pars = new Parameters();
			pars.rankingThreshold = new LinkedList<Integer>();
			// The only threshold is the storage size, so the greedy evaluation covers the whole
			// ranking. Its values are printed and written to werte.txt below.
			pars.rankingThreshold.add(storage.getSize());
			RankingEvaluation.computeBinaryRankingValue(storage, ranking, outliers);
			RankingEvaluation.computeEditRankingValue(storage, ranking, outliers);
			double[] greedyResult = RankingEvaluation.computeGreedyRankingValues(storage, ranking, outliers, pars.rankingThreshold);
			RankingEvaluation.computeGreedyRankingValueVsUniform(storage, ranking, outliers);

			
			File werte = new File(directory + coefficients);
			if (werte.exists()) {
				werte.delete();
			}
			werte = new File(directory + coefficients);
			FileWriter fwW = new FileWriter(werte);
			
			for (int i = 0; i < greedyResult.length; i++) {
				System.out.println("Für " + pars.rankingThreshold.get(i) + " erste Objekte: " + greedyResult[i]);
				fwW.write("Für " + pars.rankingThreshold.get(i) + " erste Objekte: " + greedyResult[i] + "\n");
			}
				
			fwW.close();
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
