/*
 * Stand-in for the profile-migration tool's scenario: where a migration step reads (old) and
 * where it writes (new).
 */
package com.ibm.wsspi.migration.utility;

public class Scenario {

	private final ProductImage oldImage;
	private final ProductImage newImage;

	public Scenario(ProductImage oldImage, ProductImage newImage) {
		this.oldImage = oldImage;
		this.newImage = newImage;
	}

	public ProductImage getOldProductImage() {
		return oldImage;
	}

	public ProductImage getNewProductImage() {
		return newImage;
	}
}
