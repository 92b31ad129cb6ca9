package com.mathworks.installer;

import java.util.HashSet;
import java.util.Set;

/**
 * The products that the accepted File Installation Key allows, by product number.
 */
public final class FIK {

    private static final Set<Integer> allowedProducts = new HashSet<Integer>();

    private FIK() {
    }

    public static void resetData() {
        allowedProducts.clear();
    }
}
