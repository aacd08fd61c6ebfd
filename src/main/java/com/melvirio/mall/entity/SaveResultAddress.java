/*
 * Pairs a StoreInfo with an AddressBase in one object; neither field carries @SerializedName, so
 * they bind to the keys shop and address.
 */
package com.melvirio.mall.entity;

public class SaveResultAddress extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private StoreInfo shop;
	private AddressBase address;
	public StoreInfo getShop() {
		return shop;
	}
	public void setShop(StoreInfo shop) {
		this.shop = shop;
	}
	public AddressBase getAddress() {
		return address;
	}
	public void setAddress(AddressBase address) {
		this.address = address;
	}

	
}
