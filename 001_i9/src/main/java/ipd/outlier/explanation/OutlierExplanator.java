package ipd.outlier.explanation;

import i9.subspace.base.rankings.OutlierRanking;
import i9.subspace.base.rankings.RankingObject;

import java.io.Serializable;
import java.util.List;

import weka.core.Instances;

/**
 * Base for explanation methods. Parameters are exchanged as string maps through ParametersHandler.
 * Serializable, so that the Outlier tab can give each result its own copy.
 */
public abstract class OutlierExplanator implements ParametersHandler, Serializable {
    public abstract String getName();

    public abstract OutlierExplanation explain(RankingObject i, Instances ins, OutlierRanking ranking);

    /**
     * Explains every object in the ranking, using the same data as the single-object variant.
     */
    public abstract List<OutlierExplanation> explain(OutlierRanking ranking, Instances i);

    /**
     * Defaults to false; PrecomputationOutlierExplanator overrides this to return true.
     */
    public boolean allowsPrecomputation() {
        return false;
    }

}
