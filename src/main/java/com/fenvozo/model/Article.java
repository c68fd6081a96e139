/*
 * Shop article as received in JSON; SerializedName maps the keys "image" and "abstract", the
 * latter a Java keyword, onto renamed fields.
 */
package com.fenvozo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Article implements Serializable{
	
	public String id;
	
	public String article_number;
	
	public String title;
	
	public String subtitle;
	
	public String price;
	
	public String ean_code;
	
	public int article_category_id;
	
	public String article_category;
	
	public String description;
	
	@SerializedName(value = "image")
	public String image_url;
	
	@SerializedName(value = "abstract")
	public String abstract_;
}
