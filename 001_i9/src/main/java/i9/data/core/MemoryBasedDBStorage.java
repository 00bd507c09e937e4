/*
 * Holds instances in an in-memory list instead of a file: appendInstance adds to the list and
 * returns a running counter as the instance's index, and readInstance fetches by that index. File,
 * raw-vector and structure operations throw UnsupportedOperationException, while flushFile and
 * closeFile do nothing.
 */
package i9.data.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A memory based storage.
 */
public class MemoryBasedDBStorage extends DBStorage {

	private List<Instance> m_instances;
	
	public MemoryBasedDBStorage(int initialSize, DataSet dataSet) {
		super();
		m_elementCounter = 0;
		m_instances = new ArrayList<Instance>(initialSize);
		m_DataSet = dataSet;
	}
	
	public MemoryBasedDBStorage() {
		// The constructors without a data set start with capacity 10 and a null data set, which
		// setDataSet can fill in later.
		this(10, null);
	}
	
	public MemoryBasedDBStorage(int initialSize) {
		this(initialSize, null);
	}
	
	public MemoryBasedDBStorage(DataSet dataSet) {
		this(10, dataSet);
	}
	
	public String getId() {
		throw new UnsupportedOperationException();
	}

	public void setDataSet(DataSet ds) {
		m_DataSet = ds;
	}
	
	public void createFile(File f, DataSet ds) {
		throw new UnsupportedOperationException();
	}

	public void openFile(File f) {
		throw new UnsupportedOperationException();
	}
	
	public void flushFile() throws Exception {
	}
	
	public void closeFile() {
	}
	
	protected int append(double[] vector) {
		throw new UnsupportedOperationException();
	}

	protected double[] read(int setNumber) {
		throw new UnsupportedOperationException();
	}

	public DataSet loadStructure() {
		throw new UnsupportedOperationException();
	}

	public void storeStructure(DataSet dataset) {
		throw new UnsupportedOperationException();
	}

	public int appendInstance(Instance instance) {
		m_instances.add(instance);
		// The returned index matches the list position because the counter starts at 0 and grows
		// with each add; e.g. the third append returns 2.
		return m_elementCounter++;
	}

	public Instance readInstance(int setNumber) {
		return m_instances.get(setNumber);
	}

	protected int readInteger() {
		throw new UnsupportedOperationException();
	}

	protected void writeInteger(int data) {
		throw new UnsupportedOperationException();
	}

	protected void readDoubleArray(double[] output) {
		throw new UnsupportedOperationException();
	}

	protected void writeDoubleArray(double[] input) {
		throw new UnsupportedOperationException();
	}
	
	protected void loadDataSet(int setNumber) {
		throw new UnsupportedOperationException();
	}

	protected void storeDataSet(int setNumber) {
		throw new UnsupportedOperationException();
	}

}
