package at.quarario.quadtree.point;

import at.quarario.quadtree.AbstractNodeElement;

/**
 * Element of a PointQuadTree, placed at its x/y.
 */
public class PointNodeElement<T> extends AbstractNodeElement<T> {

	/**
	 * Placed at the x/y given here, unlike SpatialNodeElement, which starts at 0/0.
	 */
	public PointNodeElement(int x, int y, T element) {
		super(x, y, element);
	}
}
