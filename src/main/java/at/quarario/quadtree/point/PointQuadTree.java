package at.quarario.quadtree.point;

import android.graphics.Point;

import com.fenvozo.utils.Dimension;

import java.util.Vector;

/**
 * Point quad tree over the area from startCoordinates over size; a node splits once it holds more
 * than maxElements, down to maxDepth.
 */
public class PointQuadTree<T> {

	/**
	 * Set once in the constructor; this class never replaces it, so getRootNode always returns the
	 * same node.
	 */
	protected PointNode<T> rootNode;

	public PointQuadTree(Point startCoordinates, Dimension size, int maxDepth, int maxElements) {
		// Depth 0 marks this node as the root; maxDepth and maxElements pass down with it.
		rootNode = new PointNode<T>(startCoordinates, size, 0, maxDepth, maxElements);
		// The map draws the root's sub-nodes only, so the root starts divided and even a lone
		// element lies in one of them.
		rootNode.subdivide();
	}

	public void insert(int x, int y, T element) {
		rootNode.insert(new PointNodeElement<T>(x, y, element));
	}

	/**
	 * The elements of the leaf the point falls in.
	 */
	public Vector<PointNodeElement<T>> getElements(Point coordinates) {
		return rootNode.getElements(coordinates);
	}

	public PointNode<T> getRootNode() {
		return rootNode;
	}
}
