package at.quarario.quadtree.spacial;

import at.quarario.quadtree.AbstractNodeElement;

/**
 * Element of a given width and height; x/y are set where SpatialNode places it.
 */
public class SpatialNodeElement<T> extends AbstractNodeElement<T> {

	protected int width;
	protected int height;

	public SpatialNodeElement(T element, int width, int height) {
		// Sits at 0/0 until SpatialNode places it, so x/y mean nothing before insertion.
		super(0, 0, element);
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
