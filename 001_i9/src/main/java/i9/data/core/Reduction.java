package i9.data.core;

import i9.data.distance.DistanceObject;
import i9.data.distance.InstSquareEuclideanDist;
import i9.data.specific.arff.ArffDataSet;

import java.io.File;
import java.io.Serializable;

/**
 * Abstract reduction class
 * Implement your own reduction class
 */
public abstract class Reduction implements Serializable {

    /** reduced dimension of vectors */
    protected short m_reducedDimension;


    /**
     * creates a new Reduction instance
     * @param reducedDimension explicit value of reduced dimension of output vectors
     */
    public Reduction(short reducedDimension) {
        // Stored as a short, so at most 32767 reduced dimensions.
        m_reducedDimension = reducedDimension;
    }

    public short getReducedDimension() {
        return m_reducedDimension;
    }

    public abstract double[] reduce(double[] in);

    /**
     * testing of reduction class by computing distance
     * between all instances of given arff file and compute the same
     * distance in reduced space
     * (write to stdout if reduced distance is not smaller than real)
     *
     * @param arffFile file to be tested
     * @param red reduction to be tested
     * @throws Exception if read dataset fails
     */
    public static void testEuclid(File arffFile, Reduction red) throws Exception {
        // The file is read twice so the outer and inner loops each use their own data set.
        ArffDataSet ds1 = new ArffDataSet(arffFile);
        ArffDataSet ds2 = new ArffDataSet(arffFile);

        for (Instance i1 : ds1) {
            InstSquareEuclideanDist euDist = new InstSquareEuclideanDist(i1.numAttributes());
            InstSquareEuclideanDist reDist = new InstSquareEuclideanDist(red.getReducedDimension());

            // Reduces the whole value array, including any class attribute.
            Vector v1 = new Vector(red.reduce(i1.getArray()));

            // Compares every pair, each instance with itself too, so the test is quadratic in the
            // instance count.
            for (Instance i2 : ds2) {
                Vector v2 = new Vector(red.reduce(i2.getArray()));

                double dist1 = ((DistanceObject) euDist).distance(i1, i2);
                double dist2 = ((DistanceObject) reDist).distance(v1, v2);

                // Prints unless the reduced distance is below the original plus 0.0001; a
                // reduction is expected not to increase distances.
                if (!(dist2 - 0.0001 < dist1)) {
                    System.out.println("Distance to big");
                }
            }
        }
    }

}
