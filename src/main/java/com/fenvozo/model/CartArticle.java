/*
 * One cart line: article id, title, exact decimal price, and quantity.
 */
package com.fenvozo.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class CartArticle implements Serializable {

	public String id;

	public String title;

	public BigDecimal price;

	public int count;
}
