package i9.subspace.base;

import i9.data.core.DataSet;
import i9.data.core.Instance;
import i9.data.core.MemoryBasedDBStorage;

import weka.core.Instances;

/**
 * storage over the instances of a Weka data set, held in memory
 */
public class ArffStorage extends MemoryBasedDBStorage {

	/**
	 * stores the very instances of data (copied into a DataSet first if data is no DataSet).
	 * If no class is set and the last attribute is nominal or named "class", it becomes the class.
	 */
	public ArffStorage(Instances data) {
		super(data.numInstances(), toDataSet(data));
		for (int i = 0; i < m_DataSet.numInstances(); i++) {
			appendInstance((Instance) m_DataSet.instance(i));
		}
	}

	private static DataSet toDataSet(Instances data) {
		DataSet ds = (data instanceof DataSet) ? (DataSet) data : new DataSet(data);
		weka.core.Attribute last = ds.attribute(ds.numAttributes() - 1);
		if (ds.classIndex() < 0 && (last.isNominal() || last.name().equalsIgnoreCase("class"))) {
			ds.setClassIndex(last.index());
		}
		return ds;
	}
}
