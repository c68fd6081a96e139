/*
 * Cart contents: its articles with their counts, and the total price.
 */
package com.fenvozo.model;

import java.io.Serializable;
import java.util.List;

public class Cart implements Serializable {

	public List<CartArticle> articles;

	public float total_price;
}
