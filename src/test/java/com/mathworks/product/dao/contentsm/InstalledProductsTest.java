package com.mathworks.product.dao.contentsm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.instutil.licensefiles.LicenseFileLocation;
import com.mathworks.instutil.licensefiles.OverrideableLicenseLocationFactory;
import com.mathworks.product.Product;
import com.mathworks.product.dao.config.file.AbstractFileDaoConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Licence file locations and the installed-product list of a host root. */
class InstalledProductsTest {

    @Test
    void productsOfAHostRootSortHostFirst(@TempDir Path root) throws Exception {
        Files.createDirectories(root.resolve("toolbox/local"));
        Files.createDirectories(root.resolve("toolbox/matlab/general"));
        Files.createDirectories(root.resolve("toolbox/signal/signal"));
        Files.write(root.resolve("toolbox/local/pathdef.m"), List.of("p = [...", "%%% BEGIN ENTRIES %%%",
                "     '$toolbox/signal/signal:', ...", "     '$toolbox/local:', ...",
                "     '$toolbox/matlab/general:', ...", "%%% END ENTRIES %%%", "];"));
        Files.write(root.resolve("toolbox/matlab/general/Contents.m"),
                List.of("% General purpose commands.", "% Version 7.2 (R2006a) 21-Sep-2026"));
        Files.write(root.resolve("toolbox/signal/signal/Contents.m"),
                List.of("% Signal Processing Toolbox", "% Version 6.5 (R2006a) 3-feb-2006"));

        ContentsmDaoFactory factory = new ContentsmDaoFactory();
        factory.setConfig(new AbstractFileDaoConfig(root.toString()) { });
        List<Product> products = new ArrayList<>(factory.getProductDao().getInstalledProducts());
        Collections.sort(products);
        assertEquals(2, products.size());
        assertEquals(Integer.valueOf(1), products.get(0).getBitNumber());
        assertEquals("21-Sep-2026", products.get(0).getDate());
        assertEquals("Signal Processing Toolbox", products.get(1).getName());
        assertEquals("6.5", products.get(1).getVersion());
        assertEquals("R2006a", products.get(1).getRelease());
        assertEquals("03-Feb-2006", products.get(1).getDate());

        Properties props = new Properties();
        props.setProperty("installLicenseFileName", "site.lic");
        LicenseFileLocation client = new OverrideableLicenseLocationFactory(props)
                .getNetworkClientLicenseLocation(root.toString());
        assertEquals(root + "/licenses", client.getLicenseLocation());
        assertEquals("site.lic", client.getLicenseName());
    }
}
