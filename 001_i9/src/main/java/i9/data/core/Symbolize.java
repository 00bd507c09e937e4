package i9.data.core;

/**
 * Subclasses fill m_symbolIntervals with rows ordered by upper bound at index 1, since the first
 * matching row wins.
 */
public abstract class Symbolize {

    protected double[][] m_symbolIntervals;

    /**
     * symbolizes a given sequence
     *
     * @param x time sequence
     * @return sax symbols
     */
    public int[] symbolize(double[] x) {

        int[] sax = new int[x.length];

        /*
         * build simple SAX-Repräsentation
         */
        for (int i = 0; i < sax.length; i++) {
            int j = -1;
            for (j = 0; j < m_symbolIntervals.length; j++) {
                // Strict comparison: with upper bounds 0 and 1, x = 0 gets symbol 1.
                if (x[i] < m_symbolIntervals[j][1]) {
                    sax[i] = j;
                    break;
                }
            }

            // values above all intervals get the last symbol
            if (j == m_symbolIntervals.length) {
                // With no intervals every value gets -1; the byte cast keeps the symbol only up to
                // 128 intervals.
                sax[i] = (byte) (j - 1);
            }
        }

        return sax;
    }

    public double[][] getSymbolIntervals() {
        return m_symbolIntervals;
    }

    /**
     * @return number of symbols
     */
    public int getNumSymbols() {
        return m_symbolIntervals.length;
    }

    /**
     * @param i
     *            index of symbol
     * @return interval of symbol
     */
    public double[] getSymbolInterval(int i) {
        return m_symbolIntervals[i];
    }
}
