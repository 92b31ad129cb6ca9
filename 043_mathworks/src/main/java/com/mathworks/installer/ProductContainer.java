package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The products offered in this run, read from the source's product list
 * ({@code <archives>/products.txt}: one product a line, {@code number;version;name}), and which of
 * them are selected.
 */
public final class ProductContainer implements ProductContainerIntf {

    static final int MATLAB = 1;
    static final int LICENSE_MANAGER = 25;

    private final List<MWProduct> fProducts = new ArrayList<MWProduct>();
    private UninstallerSizeCalculator fSizeCalculator;

    /**
     * Adds the products of the source's product list; where there is none, none are offered.
     */
    public void addProductsFromArea() {
        File list = new File(util.getArchivePath(), "products.txt");
        if (!list.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(list.toPath(), Charset.defaultCharset())) {
                MWProduct product = InstalledList.parseProduct(line, null);
                if (product != null && !fProducts.contains(product)) {
                    fProducts.add(product);
                }
            }
            Collections.sort(fProducts);
        } catch (IOException e) {
            Installer.getInstance().exception(e, false);
        }
    }

    /**
     * Works out, in the background, how much room the uninstaller will take.
     */
    public void startUninstallerCalculation() {
        fSizeCalculator = new UninstallerSizeCalculator();
        Thread thread = new Thread(fSizeCalculator, "UninstallerSizeCalculator");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A typical install selects every product offered.
     */
    public void refresh() {
        if (util.isTypical()) {
            selectAll();
        }
    }

    public void selectAll() {
        for (MWProduct product : fProducts) {
            product.setSelected(true);
        }
    }

    /**
     * Selects the product of that name; false where none is offered.
     */
    boolean selectProduct(String legalName) {
        for (MWProduct product : fProducts) {
            if (product.getLegalName().equalsIgnoreCase(legalName)) {
                product.setSelected(true);
                return true;
            }
        }
        return false;
    }

    public void resetSelection() {
        for (MWProduct product : fProducts) {
            product.setSelected(false);
        }
    }

    /**
     * Installing replaces installed copies again, for a new destination.
     */
    public void resetOverwriteFlags() {
        for (MWProduct product : fProducts) {
            product.setOverwrite(true);
        }
    }

    public List<MWProduct> getSoftwareProductsToDisplay() {
        List<MWProduct> shown = new ArrayList<MWProduct>();
        for (MWProduct product : fProducts) {
            if (product.getProductNumber() != LICENSE_MANAGER) {
                shown.add(product);
            }
        }
        return shown;
    }

    public MWProduct getSelectedProduct(int productNumber) {
        for (MWProduct product : fProducts) {
            if (product.getProductNumber() == productNumber && product.isSelected()) {
                return product;
            }
        }
        return null;
    }

    public boolean isProductSelected(int productNumber) {
        return getSelectedProduct(productNumber) != null;
    }

    public boolean isMatlabSelected() {
        return isProductSelected(MATLAB);
    }

    public boolean isLicenseManagerSelected() {
        return isProductSelected(LICENSE_MANAGER);
    }

    /**
     * Whether the download service, where it is reached, offers new or updated products.
     */
    public boolean hasDownloadableProductsAvailable() {
        return Installer.webServicesEnabled() && !DownloadServiceWrapper.couldNotConnect()
                && DownloadServiceWrapper.newOrUpdatedProductsAvailable();
    }
}
