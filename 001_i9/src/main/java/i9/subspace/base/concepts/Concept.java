package i9.subspace.base.concepts;

import java.awt.Color;
import java.util.List;

/**
 * One clustering of a data set, seen as a concept: a name, the colour that
 * the views show it in, and its clusters.
 */
public class Concept {

	private String _name;
	private Color _color = Color.BLACK;
	private List<ConceptCluster> _clusters;

	/**
	 * @param name the name of the concept
	 * @param clusters its clusters
	 */
	public Concept(String name, List<ConceptCluster> clusters) {
		_name = name;
		_clusters = clusters;
	}

	/**
	 * @return the name of the concept
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return the colour of the concept
	 */
	public Color getColor() {
		return _color;
	}

	/**
	 * @param color the new colour of the concept
	 */
	public void setColor(Color color) {
		_color = color;
	}

	/**
	 * @return the clusters of the concept
	 */
	public List<ConceptCluster> getConceptClusters() {
		return _clusters;
	}
}
