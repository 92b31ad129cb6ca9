package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

import java.util.List;

/**
 * What is installed in a destination: its products, their dependencies, and the files and folders
 * the installer wrote (so that the uninstaller removes them).
 */
public interface InstalledListIntf {

    List<MWProduct> getProductList();

    MWProduct getProductByName(String legalName);

    MWProduct getProductByID(int productNumber);

    List<ProductRelationship> getDependenciesByProductID(int productNumber);

    /**
     * A file written; {@code offset} is the number of the product that wrote it.
     */
    void addFileToList(String path, int offset);

    void addDirToList(String path);

    /**
     * Writes the list to the destination (in the background; {@link InstalledList#join()} waits).
     */
    void updateFile();

    void deleteAllFiles();

    /**
     * Deletes the files of the products named, and takes them, their needs and files off the list.
     */
    void removeProducts(List<String> legalNames);

    void deleteEmptyDirs();
}
