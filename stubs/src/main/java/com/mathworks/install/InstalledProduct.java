package com.mathworks.install;

/* Stand-in for the host's installer library (not in any part, no registry): a product of an installation. */
public interface InstalledProduct {
    /** The product's number in the installer's catalogue. */
    int getNumber();
}
