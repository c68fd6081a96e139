package at.quarario.quadtree;

import android.graphics.Point;

import com.fenvozo.utils.Dimension;

import java.util.Map;

/**
 * Quad tree node covering the area from startCoordinates over bounds; subclasses hold the elements
 * and split into four sub-nodes, one per Cell.
 */
public abstract class AbstractNode {

	/**
	 * getSubNodes is keyed by these values, one sub-node per quadrant.
	 */
	public enum Cell {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	protected Point startCoordinates;
	protected Dimension bounds;

	/**
	 * Depth of this node, the root being 0; a node splits only while depth < maxDepth, once it holds
	 * more than maxElements.
	 */
	protected int depth;
	/**
	 * Defaults for the three-argument constructor: at most four levels below the root, and a split
	 * once a node holds a second element.
	 */
	protected int maxDepth = 4;
	protected int maxElements = 1;

	public AbstractNode(Point startCoordinates, Dimension bounds, int depth) {
		this.startCoordinates = startCoordinates;
		this.bounds = bounds;
		this.depth = depth;
	}

	public AbstractNode(Point startCoordinates, Dimension bounds, int depth, int maxDepth, int maxElements) {
		this(startCoordinates, bounds, depth);
		this.maxDepth = maxDepth;
		this.maxElements = maxElements;
	}

	public Dimension getBounds() {
		return bounds;
	}

	public abstract void subdivide();

	public abstract void clear();

	public abstract Map<Cell, ? extends AbstractNode> getSubNodes();
}
