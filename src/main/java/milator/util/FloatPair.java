package milator.util;

/**
 * Two floats, such as the bounds of a range.
 */
public class FloatPair {
	public float first;
	public float second;

	public FloatPair(float first, float second) {
		this.first = first;
		this.second = second;
	}
}
