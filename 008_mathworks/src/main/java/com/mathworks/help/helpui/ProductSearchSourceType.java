/*
 * Names the two sources a product search result can come from, each with a short identifier that
 * also serves as its toString text. fromValue matches constant names and fromIdentifier matches
 * identifiers, both ignoring case. Both throw IllegalArgumentException on null, empty or unknown
 * input.
 */
package com.mathworks.help.helpui;

import java.util.Locale;

public enum ProductSearchSourceType {

    MATH_WORKS("mw"),
    CUSTOM_DOC("3p");

    private final String fIdentifier;
    private ProductSearchSourceType(String identifier) {
        fIdentifier = identifier;
    }

    public String getIdentifier() {
        return fIdentifier;
    }

    public static ProductSearchSourceType fromValue(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                // Example: "custom_doc" upper-cases to CUSTOM_DOC; Locale.ENGLISH keeps the case
                // mapping the same under any default locale.
                return ProductSearchSourceType.valueOf(value.toUpperCase(Locale.ENGLISH));
            }
            catch (Exception e) {
            }
        }
        throw new IllegalArgumentException((value == null || value.isEmpty()) ? "Empty value string." : "Invalid value string: " + value);
    }

    public static ProductSearchSourceType fromIdentifier(String value) {
        if (value != null && !value.isEmpty()) {
            for (ProductSearchSourceType productSearchSourceType : ProductSearchSourceType.values()) {
                // Example: "MW" and "mw" both return MATH_WORKS.
                if (productSearchSourceType.getIdentifier().equalsIgnoreCase(value)) {
                    return productSearchSourceType;
                }
            }
        }
        throw new IllegalArgumentException((value == null || value.isEmpty()) ? "Empty identifier string." : "Invalid identifier string: " + value);
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}
