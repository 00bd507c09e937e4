package i9.subspace.subrank.competitors.sof.tools;

/**
 * The Mersenne-Twister generator of the aggarwal tools, under the name that the
 * SOF classes import.
 */
public class MTRandom extends i9.subspace.subrank.competitors.aggarwal.tools.MTRandom {
	private static final long serialVersionUID = 1L;
}
