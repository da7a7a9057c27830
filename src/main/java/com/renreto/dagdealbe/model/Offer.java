/*
 * An immutable value: every field is set once by the constructor, which DagDeal.processOffers
 * calls for each feed entry, and is only read back through the getters.
 */
package com.renreto.dagdealbe.model;

/**
 * One deal of the feed: its title, address, HTML description, price, discount in percent, the key
 * of its site and the address of its image ("" when it has none).
 */
public class Offer {
	private String mTitle;
	private String mUrl;
	private String mDescription;
	/**
	 * Price and discount are kept as doubles; the list formats both with two decimals.
	 */
	private double mPrice;
	private double mDiscount;
	private String mSite;
	private String mImage;

	public Offer(String title, String url, String description, double price, double discount, String site, String image) {
		mTitle = title;
		mUrl = url;
		mDescription = description;
		mPrice = price;
		mDiscount = discount;
		mSite = site;
		mImage = image;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public double getPrice() {
		return mPrice;
	}

	public double getDiscount() {
		return mDiscount;
	}

	public String getSite() {
		return mSite;
	}

	public String getImage() {
		return mImage;
	}
}
