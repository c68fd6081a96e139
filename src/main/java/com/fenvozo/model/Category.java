/*
 * Shop category with its articles and a flag that hides it from the shop list.
 */
package com.fenvozo.model;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {

	public int article_category_id;

	public String article_category;

	public boolean shop_list_hidden;

	public List<Article> articles;
}
