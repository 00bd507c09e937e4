/*
 * Pairs an attribute index with the value an instance holds for it.
 */
package i9.subspace.outrank.loaded;

class AttrValPair {
	protected int m_attribute;
	protected double m_value;
	public AttrValPair(int attribute, double value){
		m_attribute = attribute;
		m_value = value;
	}
	
	public void setAttribute(int attribute) { m_attribute = attribute; }
	public void setValue(double value) { m_value = value; }
	public int getAtttribute(){ return m_attribute; }
	public double getValue(){ return m_value; }
	
	/**
	 * Tests both fields for exact equality, with doubles compared by !=. It stands apart from
	 * equals, which this class does not override.
	 */
	public boolean compare(AttrValPair pair){
		if(m_attribute != pair.m_attribute) return false;
		if(m_value != pair.m_value) return false;
		return true;
	}
}
