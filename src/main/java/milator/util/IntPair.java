package milator.util;

/**
 * Two ints, such as the bounds of a range.
 */
public class IntPair {
	public int first;
	public int second;

	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
