/*
 * Builds lookup tables over every ProductIdentifier constant: one by uppercased flex name or name,
 * one by bit number. When keys collide, the constant put later wins.
 */
package com.mathworks.product.util;

import java.util.HashMap;
import java.util.Map;

class ProductIdentifierMap {
	private final Map<String, ProductIdentifier> map = new HashMap<String, ProductIdentifier>();
	private final Map<Integer, ProductIdentifier> idmap = new HashMap<Integer, ProductIdentifier>();

	private ProductIdentifierMap() {
		for (final ProductIdentifier identifier : ProductIdentifier.class.getEnumConstants()) {
			map.put(canonicalizeKey(identifier.getFlexName()), identifier);
			map.put(canonicalizeKey(identifier.getName()), identifier);
			idmap.put(identifier.getBitNum(), identifier);
		}
	}
	
	ProductIdentifier get(final String key) {
		return map.get(canonicalizeKey(key));
	}

	ProductIdentifier get(final int bitNumber) {
		return idmap.get(bitNumber);
	}
	
	/**
	 * A null key maps to the empty string, so get(null) looks up the empty key instead of failing.
	 */
	private static String canonicalizeKey(final String key) {
		return (key == null) ? "" : key.toUpperCase();
	}
	
	/**
	 * Each call builds a new instance and rescans all enum constants.
	 */
	static ProductIdentifierMap createProductIdentifierMap() {
		return new ProductIdentifierMap();
	}
}
