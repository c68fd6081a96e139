package com.fenvozo.model;

import java.io.Serializable;
import java.util.List;

/**
 * Totals prepared before ordering: the articles, the sum, shipping, discount, grand total, item
 * count and voucher status.
 */
public class OrderPrepare implements Serializable {

	public List<CartArticle> articles;

	public float total_sum;

	public float total_shipping;

	public float total_discount;

	public float total_sum_total;

	public int total_count;

	public int voucher_status;
}
