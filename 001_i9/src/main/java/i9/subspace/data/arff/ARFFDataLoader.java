package i9.subspace.data.arff;

import i9.data.specific.arff.ArffDataSet;
import i9.data.core.DataSet;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import weka.core.Attribute;
import weka.core.FastVector;

/**
 * structure of i9 data sets: numDimensions features followed by one header field, the label
 */
public class ARFFDataLoader {

	private int m_numDimensions;
	private File m_arffFile;

	/**
	 * @param arffFile file to take the structure from, or null for numeric features x0.. and a numeric label
	 */
	public ARFFDataLoader(int numDimensions, File arffFile) {
		m_numDimensions = numDimensions;
		m_arffFile = arffFile;
	}

	/**
	 * @return empty data set whose class is the last attribute
	 */
	public DataSet loadStructure() {
		DataSet structure;
		if (m_arffFile == null) {
			FastVector attributes = new FastVector(m_numDimensions + 1);
			for (int d = 0; d < m_numDimensions; d++) {
				attributes.addElement(new Attribute("x" + d));
			}
			attributes.addElement(new Attribute("label"));
			structure = new DataSet("data", attributes);
		} else {
			try {
				structure = new DataSet(new ArffDataSet(m_arffFile), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		structure.setClassIndex(structure.numAttributes() - 1);
		structure.setNumHeaderFields(structure.numAttributes() - m_numDimensions);
		return structure;
	}
}
