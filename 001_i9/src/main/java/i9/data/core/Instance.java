package i9.data.core;

/**
 * instance for DataSet handling
 */
public class Instance extends weka.core.Instance {

	private static final long serialVersionUID = 1L;
	
	/**
	 * create new instance from other instance
	 */
	public Instance(weka.core.Instance inst) {
		super(inst);
	}
	
	/**
	 * create new instance by weight and attribute values
	 */
	public Instance(double d, double[] v) {
		super(d,v);
	}

	/**
	 * create a new empty instance
	 * @param attNum number of attributes
	 */
	public Instance(int attNum) {
		super(attNum);
	}

	/**
	 * @return the wrapped attribute values
	 */
	public double[] getArray() {
		// The backing array, not a copy; writes change this instance.
		return m_AttValues;
	}
	
	/**
	 * more efficient getValue() for double arrays
	 */
	public double getElement(int d) {
		return m_AttValues[d];
	}

	/**
	 * more efficient setValue() for double arrays
	 */
	public void setElement(int d, double v) {
		m_AttValues[d] = v;
	}
	
	public double[] getFeatureArray() {
		if (getDataSet()==null) {
			return this.toDoubleArray();
		}

		int dim = this.getDataSet().getNumDimensions();
		double[] clone = new double[dim];
		System.arraycopy(m_AttValues, 0, clone, 0, dim);
		return clone;
	}
	
	public boolean equals(Object o) {
		// A null argument or any other non-Instance returns false.
		if (!(o instanceof Instance)) {
			return false;
		}
		Instance comp = (Instance)o;
		if (comp == null) {
			return false;
		}

		// Compares only attribute values, not weight or data set; a comp with fewer values is
		// not equal.
		if (comp.m_AttValues.length < m_AttValues.length) {
			return false;
		}
		for (int i = 0; i < m_AttValues.length; i++) {
			if (m_AttValues[i] != comp.m_AttValues[i]) {
				return false;
			}
		}

		return true;
	}
	

	public DataSet getDataSet() {
		return (DataSet)dataset();
	}
	

	public Object copy() {
		Instance result = new Instance(this);
		// The copy refers to the same data set as this instance.
		result.m_Dataset = this.m_Dataset;
		return result;
	}
}
