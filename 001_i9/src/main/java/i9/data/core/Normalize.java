package i9.data.core;

/**
 * Subclasses supply normalize(); this class holds no state.
 */
public abstract class Normalize {

    /**
     * method which normalize given data
     * @param in values
     * @return normed values
     */
    public abstract double[] normalize(double in[]);
}
