package com.mathworks.instwiz.arch;

/**
 * Reads a version resource of an installed file ("0" where the platform has none).
 */
public interface ProductVersionFinder {

    String getVerResource(String valueAndHex);
}
