/*
 * A quadtree node over integer coordinates that stores elements and keeps a running mean of the
 * latitude and longitude of the pins inserted through it. insert adds each pin to the totals of
 * every node on its path, then either passes it to the matching child quadrant or appends it to
 * the local list. When a leaf holds more than maxElements and is above maxDepth, it splits into
 * four children and moves its elements down. getElements(Point) descends to the leaf covering a
 * point, and clear resets the subtree and restores the cell-centre position.
 */
package at.quarario.quadtree.point;

import android.graphics.Point;

import at.quarario.quadtree.AbstractNode;

import com.google.android.gms.maps.model.LatLng;
import com.fenvozo.utils.Dimension;
import com.fenvozo.utils.MapPin;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * LatLng Quad Tree Node.
 */
public class PointNode<T> extends AbstractNode
{
	/**
	 * Starts at the cell centre and is replaced by the mean of the inserted pins on every insert.
	 */
	protected LatLng latLng;

	/**
	 * Sums over every pin inserted through this node, including pins since passed on to children,
	 * so the mean covers the whole subtree.
	 */
	protected double totalLat, totalLng;

	protected int totalCount;

	protected Map<Cell, PointNode<T>> nodes = new HashMap<Cell, PointNode<T>>();

	protected Vector<PointNodeElement<T>> elements = new Vector<PointNodeElement<T>>();

	public PointNode(
			Point startCoordinates,
			Dimension bounds,
			int depth)
	{
		super(startCoordinates, bounds, depth);
		initLatLng(startCoordinates, bounds);

	}

	public PointNode(
		Point startCoordinates,
		Dimension bounds,
		int depth,
		int maxDepth,
		int maxElements
		)
{
	super(startCoordinates, bounds, depth, maxDepth, maxElements);
	initLatLng(startCoordinates, bounds);

}

	private void initLatLng(
						Point startCoordinates,
						Dimension bounds)
	{
		// The y coordinate becomes latitude and the x coordinate longitude in the LatLng below.
		int centerX = startCoordinates.x + (bounds.width / 2);
		int centerY = startCoordinates.y + (bounds.height / 2);

		this.latLng = new LatLng(Dimension.toDouble(centerY), Dimension.toDouble(centerX));

		totalCount = 0;
		totalLat = 0;
		totalLng = 0;
	}

	public LatLng getLatLng()
	{
		return latLng;
	}

	@Override
	public Map<Cell, PointNode<T>> getSubNodes()
	{
		return nodes;
	}

	protected Cell findIndex(Point coordinates)
	{

		// A point exactly on the midline counts as left or top: with start x 0 and width 10 the
		// midline is 5, so x 5 is left and x 6 is right.
		boolean left = coordinates.x > (startCoordinates.x + (bounds.width / 2)) ? false : true;
		boolean top = coordinates.y > (startCoordinates.y + (bounds.height / 2)) ? false : true;

		Cell index = Cell.TOP_LEFT;
		if (left)
		{
			if (!top)
			{
				index = Cell.BOTTOM_LEFT;
			}
		} else
		{
			if (top)
			{
				index = Cell.TOP_RIGHT;
			} else
			{
				index = Cell.BOTTOM_RIGHT;
			}
		}

		return index;
	}

	public Vector<PointNodeElement<T>> getElements()
	{
		return elements;
	}

	public Vector<PointNodeElement<T>> getElements(Point coordinates)
	{
		// Children exist only as the full set of four made by subdivide, so the map lookup finds a
		// node for any Cell value.
		if (nodes.size() > 0)
		{
			Cell index = findIndex(coordinates);
			PointNode<T> node = nodes.get(index);
			return node.getElements(coordinates);
		} else
		{
			return elements;
		}
	}

	public void insert(PointNodeElement<T> element)
	{
		// The element's payload must be a MapPin, otherwise the cast throws ClassCastException
		// before any state changes.
		MapPin castedElement = (MapPin) element.getElement();
		totalLat += castedElement.lat;
		totalLng += castedElement.lng;
		totalCount++;
		// Example: pins at lat 10 and lat 20 give totalLat 30 and totalCount 2, so the stored
		// latitude is 15.
		latLng = new LatLng(totalLat / totalCount, totalLng / totalCount);

		if (nodes.size() != 0)
		{
			Cell index = findIndex(element);
			nodes.get(index).insert(element);

		} else
		{
			elements.add(element);
			// Splits only when the count strictly exceeds maxElements, so a leaf may hold exactly
			// maxElements.
			if (depth < maxDepth && elements.size() > maxElements)
			{
				subdivide();

				for (PointNodeElement<T> current : elements)
				{
					// Moved straight into their sub-node, as this node's totals already count them.
					nodes.get(findIndex(current)).insert(current);
				}
				// Every element now lives in a child, and a subdivided node keeps its list empty.
				elements.clear();
			}
		}
	}

	@Override
	public void subdivide()
	{
		// Shadows the field, so each child gets one level deeper than this node.
		int depth = this.depth + 1;

		int bx = startCoordinates.x;
		int by = startCoordinates.y;

		// Integer halving: width 10 gives two children of width 5, starting at x and x plus 5.
		Dimension newBounds = new Dimension(bounds.width / 2, bounds.height / 2);
		int newXStartCoordinate = bx + newBounds.width;
		int newYStartCoordinate = by + newBounds.height;

		// Top Left Node
		PointNode<T> cellNode = new PointNode<T>(new Point(bx, by), newBounds, depth, maxDepth, maxElements);
		nodes.put(Cell.TOP_LEFT, cellNode);

		// Top Right Node
		cellNode = new PointNode<T>(new Point(newXStartCoordinate, by), newBounds, depth, maxDepth, maxElements);
		nodes.put(Cell.TOP_RIGHT, cellNode);

		// Bottom Left Node
		cellNode = new PointNode<T>(new Point(bx, newYStartCoordinate), newBounds, depth, maxDepth, maxElements);
		nodes.put(Cell.BOTTOM_LEFT, cellNode);

		// Bottom Right Node
		cellNode = new PointNode<T>(new Point(newXStartCoordinate, newYStartCoordinate), newBounds, depth, maxDepth, maxElements);
		nodes.put(Cell.BOTTOM_RIGHT, cellNode);

	}

	@Override
	public void clear()
	{

		for (PointNode<T> node : nodes.values())
		{
			node.clear();
		}

		elements.clear();
		nodes.clear();
		// Resets the totals to zero and moves latLng back to the cell centre.
		initLatLng(startCoordinates, bounds);
	}

}
