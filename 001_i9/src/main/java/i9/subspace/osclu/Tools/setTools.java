package i9.subspace.osclu.Tools;

import java.util.HashSet;
import java.util.Set;

/**
 * Set operations. Each returns a new HashSet and leaves its arguments unchanged.
 */
public class setTools {

	public static <T> Set<T> intersect(Set<T> a, Set<T> b) {
		HashSet<T> result = new HashSet<T>(a);
		result.retainAll(b);
		return result;
	}

	public static <T> Set<T> union(Set<T> a, Set<T> b) {
		HashSet<T> result = new HashSet<T>(a);
		result.addAll(b);
		return result;
	}

	/**
	 * @return the elements of a that are not in b
	 */
	public static <T> Set<T> minus(Set<T> a, Set<T> b) {
		HashSet<T> result = new HashSet<T>(a);
		result.removeAll(b);
		return result;
	}

	/**
	 * @return the elements of universe that are not in s
	 */
	public static <T> Set<T> complement(Set<T> universe, Set<T> s) {
		return minus(universe, s);
	}
}
