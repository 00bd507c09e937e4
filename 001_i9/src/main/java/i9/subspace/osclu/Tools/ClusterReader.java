package i9.subspace.osclu.Tools;

import i9.subspace.base.Cluster;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cluster files that the clusterers and the data generator write: a header line that
 * holds "DIM=d", then one line per cluster of d flags 0/1, the number of objects and the object
 * ids, all separated by blanks.
 */
public class ClusterReader {

	/**
	 * @return the clusters below the last header of file; a LogFile appends each run with its
	 *         own header, so the clusters of earlier runs are dropped
	 */
	public ArrayList<Cluster> extractCluster(String file) {
		ArrayList<Cluster> clusters = new ArrayList<Cluster>();
		int dims = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.isEmpty()) {
						continue;
					}
					if (!Character.isDigit(line.charAt(0))) {
						int start = line.indexOf("DIM=");
						if (start >= 0) {
							clusters.clear();
							start += 4;
							int end = start;
							while (end < line.length() && Character.isDigit(line.charAt(end))) {
								end++;
							}
							dims = Integer.parseInt(line.substring(start, end));
						}
						continue;
					}
					String[] tokens = line.split("\\s+");
					boolean[] subspace = new boolean[dims];
					for (int d = 0; d < dims; d++) {
						subspace[d] = tokens[d].equals("1");
					}
					int size = Integer.parseInt(tokens[dims]);
					List<Integer> objects = new ArrayList<Integer>(size);
					for (int i = 0; i < size; i++) {
						objects.add(Integer.parseInt(tokens[dims + 1 + i]));
					}
					clusters.add(new Cluster(subspace, objects));
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return clusters;
	}
}
