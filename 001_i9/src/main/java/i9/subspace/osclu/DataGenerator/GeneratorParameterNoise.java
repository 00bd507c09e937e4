package i9.subspace.osclu.DataGenerator;

import java.util.LinkedList;
import java.util.List;

/**
 * create parameter files for the EXP-group which varies the number of noisy
 * vectors
 * 
 * 
 */
public class GeneratorParameterNoise {
	private DataGenParams m_params;

	public GeneratorParameterNoise(String originalFile) {
		ReadParametersXML xml = new ReadParametersXML();
		xml.loadParameters(originalFile, "");
		m_params = xml.datagen_params;
	}

	private void expGroup(String newPath, double start, double end, double steps) {
		int dbSize = m_params.m_dbSize;
		int conceptNb = m_params.m_subspaces.size();
		List<Integer> clusterNb = new LinkedList<Integer>();
		// Cluster counts per concept are read from the loaded objcounts before the loop replaces
		// them.
		for (int i = 0; i < conceptNb; i++)
			clusterNb.add(m_params.m_objcounts.get(i).size());

		int i = 0;
		double noise = start;
		while (start + i * steps <= end) {
			// Noise is computed from the step index, so the last file is at end, which is
			// 40 with the values in main.
			noise = start + i * steps;
			// calculate new size of clusters in the concepts
			List<List<Integer>> objInConcepts = new LinkedList<List<Integer>>();
			// The noise share is split as the conceptNb-th root of the noise fraction, e.g. 25
			// percent noise over 2 concepts gives 0.5 per concept.
			double noisePerConcept = Math.pow(noise / 100, 1.0 / conceptNb);

			for (int con = 0; con < conceptNb; con++) {
				List<Integer> objInClusters = new LinkedList<Integer>();
				// The non-noise part is split evenly over the clusters and truncated, e.g. dbSize
				// 1000, share 0.5 and 2 clusters give 250 points each.
				int pointsPerCluster = (int) ((dbSize - noisePerConcept * dbSize) / clusterNb.get(con));
				for (int clu = 0; clu < clusterNb.get(con); clu++)
					objInClusters.add(pointsPerCluster);
				objInConcepts.add(objInClusters);
			}

			m_params.m_objcounts = objInConcepts;
			// The file name uses noise truncated to an int.
			m_params.m_file = newPath + "noise=" + Integer.toString((int) noise) + ".bin";
			m_params.writeXML(newPath + "noise=" + Integer.toString((int) noise) + ".xml");
			i++;
		}
	}

	public static void main(String[] args) {
		String originalFile = "T:\\users\\user\\Experimente\\OCLU\\noise\\1\\test.xml";
		String newPath = "//fileserver.example/inf9/Tmp/users/user/Experimente/OCLU/noise/1/";
		double start = 0;
		double end = 40;
		double steps = 1;
		GeneratorParameterNoise writer = new GeneratorParameterNoise(originalFile);
		writer.expGroup(newPath, start, end, steps);
	}
}
