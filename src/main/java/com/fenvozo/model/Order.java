/*
 * Result of placing an order: its identifier and a URL.
 */
package com.fenvozo.model;

public class Order {

	public String order_id;

	public String url;
}
