package at.quarario.quadtree;

import android.graphics.Point;

/**
 * A point of the tree carrying its element.
 */
public class AbstractNodeElement<T> extends Point {

	/**
	 * x/y and Point's equals and hashCode come from Point, so the element plays no part in
	 * equality.
	 */
	protected T element;

	public AbstractNodeElement(int x, int y, T element) {
		super(x, y);
		this.element = element;
	}

	public T getElement() {
		return element;
	}
}
