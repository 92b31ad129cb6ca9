package com.mathworks.installer.product;

import java.io.Serializable;

/**
 * A product with no steps of its own before or after it is installed.
 */
public class MWProductDefault implements MWProduct, Serializable {

    private static final long serialVersionUID = 1L;

    private final int fNumber;
    private String fLegalName = "";
    private String fVersion = "";
    private String fRelease = "";
    private String fInstallDate = "";
    private boolean fSelected;
    private boolean fOverwrite = true;

    public MWProductDefault(int productNumber) {
        fNumber = productNumber;
    }

    void setData(String legalName, String version, String release, String installDate) {
        fLegalName = legalName;
        fVersion = version;
        fRelease = release;
        fInstallDate = installDate;
    }

    public int getProductNumber() {
        return fNumber;
    }

    public int getProductDataIndex() {
        return fNumber;
    }

    public String getLegalName() {
        return fLegalName;
    }

    public String getVersionNumber() {
        return fVersion;
    }

    public String getRelease() {
        return fRelease;
    }

    public String getInstallDate() {
        return fInstallDate;
    }

    public boolean isSelected() {
        return fSelected;
    }

    public void setSelected(boolean selected) {
        fSelected = selected;
    }

    public boolean getOverwrite() {
        return fOverwrite;
    }

    public void setOverwrite(boolean overwrite) {
        fOverwrite = overwrite;
    }

    /**
     * Runs after its files are written; true when it succeeded.
     */
    public boolean postInstall() {
        return true;
    }

    /**
     * Runs before its files are removed.
     */
    public void preUninstall() {
    }

    public int compareTo(MWProduct other) {
        if ((fNumber == 1) != (other.getProductNumber() == 1)) {
            return fNumber == 1 ? -1 : 1;
        }
        return fLegalName.compareToIgnoreCase(other.getLegalName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MWProduct && ((MWProduct) o).getProductNumber() == fNumber;
    }

    @Override
    public int hashCode() {
        return fNumber;
    }

    @Override
    public String toString() {
        return fLegalName + " " + fVersion;
    }
}
