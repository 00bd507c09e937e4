/*
 * Builds an in-memory data set with one numeric attribute per dimension, named x0, x1 and so on,
 * and appends new instances bound to it for callers to fill.
 */
package i9.data.core.memory;

import i9.data.core.DataSet;
import i9.data.core.Instance;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instances;

public class VectorDataSet extends DataSet {
  private static final long serialVersionUID = 1L;

  public VectorDataSet(int numDimensions) throws Exception {
    super(initInstance(numDimensions));
  }

  /**
   * Static because the header must exist before the superclass constructor runs; numDimensions of
   * 0 yields no attributes.
   */
  private static Instances initInstance(int numDimensions) throws Exception {

    FastVector attributes = new FastVector(numDimensions);
    for (int i = 0; i < numDimensions; ++i) {
      attributes.addElement(new Attribute("x" + i));
    }

    return new DataSet("vectordata", attributes);
  }

  /**
   * Adds new instance to dataset
   * 
   * @return Instance
   */
  public Instance addNew() {
    Instance newInstance = new Instance(numAttributes());

    newInstance.setDataset(this);
    // keep this very instance in the backing list
    m_Instances.addElement(newInstance);

    return newInstance;
  }

} // VectorDataSet
