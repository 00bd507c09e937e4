package i9.subspace.outrank.data;

import i9.subspace.outrank.ranking.DimensionRankingItem;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.TreeSet;

/**
 * Writes sorted rankings.
 */
public class RankingWriter {

	/**
	 * Writes header, then one line per item in the order of sorted: id, class label, number of
	 * clusters, score per dimension (toString3) and the clusters that scored its manipulated
	 * dimensions (toString6).
	 * 
	 * @param path the file, replaced if it exists; empty for standard output
	 */
	public static void writeOutlierObservation(String path, TreeSet<DimensionRankingItem> sorted, String header) {
		try {
			PrintWriter out = path.isEmpty() ? new PrintWriter(System.out) : new PrintWriter(new FileWriter(path));
			out.println(header);
			for (DimensionRankingItem item : sorted)
				out.println(item.toString3() + item.toString6());
			if (path.isEmpty())
				out.flush();
			else
				out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
