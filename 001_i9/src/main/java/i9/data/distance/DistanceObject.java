package i9.data.distance;

import i9.data.core.Instance;

/**
 * distance between two instances
 */
public interface DistanceObject {

	double distance(Instance a, Instance b);
}
