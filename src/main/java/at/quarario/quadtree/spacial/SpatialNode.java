/*
 * A quadtree that packs sized elements, at most one per node, into cells whose bounds match the
 * element's size exactly. insert places an element in an empty, undivided node of its exact size,
 * otherwise splits the node when the element is smaller in both dimensions and depth is below 4,
 * and tries each child until one accepts. It returns false when no free cell of the right size is
 * reached. Children are built with the three-argument constructor, so maxDepth and maxElements are
 * not passed down.
 */
package at.quarario.quadtree.spacial;

import android.graphics.Point;

import at.quarario.quadtree.AbstractNode;

import com.fenvozo.utils.Dimension;

import java.util.HashMap;
import java.util.Map;

public class SpatialNode<T> extends AbstractNode {

	protected SpatialNodeElement<T> element;
	protected Map<Cell, SpatialNode<T>> nodes;

	public SpatialNode(Point startCoordinates, Dimension bounds, int depth) {
		super(startCoordinates, bounds, depth);
		nodes = new HashMap<Cell, SpatialNode<T>>();
	}

	public SpatialNode(Point startCoordinates, Dimension bounds, int depth, int maxDepth, int max_elements) {
		super(startCoordinates, bounds, depth, maxDepth, max_elements);
		nodes = new HashMap<Cell, SpatialNode<T>>();
	}

	/**
	 * Returns true once the element is stored in this node or a descendant.
	 */
	public boolean insert(SpatialNodeElement<T> element) {
		boolean hasTheSameWidth = (element.getWidth() == getBounds().width);
		boolean hasTheSameHeight = (element.getHeight() == getBounds().height);
		boolean hasTheSameSizeAsNode = hasTheSameWidth && hasTheSameHeight;

		boolean hasSmallerWidth = element.getWidth() < getBounds().width;
		boolean hasSmallerHeight = element.getHeight() < getBounds().height;
		boolean hasSmallerDimensionsthanNode = hasSmallerWidth && hasSmallerHeight;

		// An occupied node rejects everything, and its element is never subdivided around.
		if (this.element != null) {
			return false;
		} else if (hasTheSameSizeAsNode && nodes.size() == 0) {
			// Snaps the element's position to this node's corner, so callers read the placement
			// back from the element.
			element.x = startCoordinates.x;
			element.y = startCoordinates.y;
			this.element = element;
		} else if (depth < 4 && nodes.size() == 0 && hasSmallerDimensionsthanNode) {
			subdivide();
			for (SpatialNode<T> current : nodes.values()) {
				if (current.insert(element)) {
					return true;
				}
			}
			return false;
		} else {
			// Covers nodes that already have children and elements that fit neither branch; with
			// no children the loop is empty and the result is false, as for an element wider than
			// this node.
			for (SpatialNode<T> current : nodes.values()) {
				if (current.insert(element)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void subdivide() {
		int depth = this.depth + 1;

		int bx = startCoordinates.x;
		int by = startCoordinates.y;

		Dimension newBounds = new Dimension(bounds.width / 2, bounds.height / 2);
		int newXStartCoordinate = bx + newBounds.width;
		int newYStartCoordinate = by + newBounds.height;

		// Top Left Node
		SpatialNode<T> cellNode = new SpatialNode<T>(new Point(bx, by), newBounds, depth);
		nodes.put(Cell.TOP_LEFT, cellNode);

		// Top Right Node
		cellNode = new SpatialNode<T>(new Point(newXStartCoordinate, by), newBounds, depth);
		nodes.put(Cell.TOP_RIGHT, cellNode);

		// Bottom Left Node
		cellNode = new SpatialNode<T>(new Point(bx, newYStartCoordinate), newBounds, depth);
		nodes.put(Cell.BOTTOM_LEFT, cellNode);

		// Bottom Right Node
		cellNode = new SpatialNode<T>(new Point(newXStartCoordinate, newYStartCoordinate), newBounds, depth);
		nodes.put(Cell.BOTTOM_RIGHT, cellNode);
	}

	@Override
	public void clear() {

		for (SpatialNode<T> node : nodes.values()) {
			node.clear();
		}
		// Drops the stored element so the cell can be filled again.
		element = null;
		nodes.clear();
	}

	public SpatialNodeElement<T> getElement() {
		return element;
	}

	@Override
	public Map<Cell, SpatialNode<T>> getSubNodes() {
		return nodes;
	}

}
