package com.mathworks.install;

import java.util.ArrayList;
import java.util.Collection;

/* Stand-in for the host's installer library (not in any part, no registry): the products that the installer
 * recorded under an installation root. Its product check passes nothing: this build has no installer records, so
 * no root holds an installed product. */
public final class InstalledProductFactory {
    private InstalledProductFactory() {
    }

    public static Collection<InstalledProduct> getInstalledProducts(String root) {
        return new ArrayList<InstalledProduct>();
    }
}
