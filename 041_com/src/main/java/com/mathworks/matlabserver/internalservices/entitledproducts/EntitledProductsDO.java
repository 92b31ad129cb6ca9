/*
 * Holds the products, license numbers and terms-of-use status for a user, and decides whether that
 * user may run MATLAB. isEntitled first calls isValid, which rejects a null or empty product array
 * or one with a null entry. Only after that does it search the array for the exact string MATLAB.
 * Equality, hashing and the string form look at the product array alone.
 */
package com.mathworks.matlabserver.internalservices.entitledproducts;

import com.mathworks.matlabserver.msscommon.annotations.ExposeClass;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@ExposeClass
public class EntitledProductsDO implements Serializable {

    /**
     * List.contains matches whole entries and is case-sensitive, so an entry such as matlab or
     * MATLAB Online does not count.
     */
    private static final String MATLAB_ENTRY = "MATLAB";

    private String[] entitledProducts;
    private String[] licenseNumbers;
    private String termsOfUseStatus;

    public String[] getEntitledProducts() {
        // Returns the stored array itself, not a copy, so changes a caller makes to it alter this
        // object and its equality.
        return this.entitledProducts;
    }

    public void setEntitledProducts(String[] entitledProducts) {
        this.entitledProducts = entitledProducts;
    }

    public String[] getLicenseNumbers() {
        return licenseNumbers;
    }

    public void setLicenseNumbers(String[] licenseNumbers) {
        this.licenseNumbers = licenseNumbers;
    }

    public void setTermsOfUseStatus(String termsOfUseStatus) {
        this.termsOfUseStatus = termsOfUseStatus;
    }

    public String getTermsOfUseStatus() { return this.termsOfUseStatus; }

    /**
     * Returns true if this DO is valid and its entitled products contain MATLAB.
     */
    public boolean isEntitled() {
        boolean isValid = this.isValid();
        if (isValid) {
            // isValid has already ruled out a null array here. For example, [Simulink, MATLAB]
            // returns true, while [MATLAB, null] fails isValid and returns false without reaching
            // this search.
            List<String> productList = Arrays.asList(this.entitledProducts);
            return productList.contains(MATLAB_ENTRY);
        } else {
            return isValid;
        }
    }

    /**
     * Returns true if the entitled products are set, non-empty and contain no null entries.
     * Note that it does not check whether the user is entitled to a product or not.
     */
    public boolean isValid() {
        boolean isValid = true;

        // Check if entitledProducts is valid
        if ((this.entitledProducts == null) || (this.entitledProducts.length < 1)) {
            isValid = false;
        }
        if (isValid) {
            for (String item : this.entitledProducts) {
                if (item == null) {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if ((other == null) || (this.getClass() != other.getClass())) {
            return false;
        }

        EntitledProductsDO that = (EntitledProductsDO) other;
        // Two objects with equal product arrays are equal even when their license numbers or
        // terms-of-use status differ; hashCode keeps this consistent by hashing the same array.
        return Arrays.equals(this.entitledProducts, that.entitledProducts);
    }

    @Override
    public int hashCode() {
        return (this.entitledProducts != null ? Arrays.hashCode(this.entitledProducts) : 0);
    }

    @Override
    public String toString() {
        return Arrays.toString(this.entitledProducts);
    }
}
