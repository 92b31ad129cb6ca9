// The host's part for the licence file locations, product identifiers and the installed-product
// list (043_mathworks, 010_util), and no more: an install tree of the host under a root folder
// (made here: toolbox/local/pathdef.m, two Contents.m files and VersionInfo.xml), read as the
// installer reads it.
// Run: jshell -R-Dhost.root=/tmp/hostroot --class-path target/classes:$(cat cp.txt) examples/043_licensefiles.jsh
import com.mathworks.instutil.VersionInfo;
import com.mathworks.instutil.licensefiles.*;
import com.mathworks.product.Product;
import com.mathworks.product.dao.config.file.AbstractFileDaoConfig;
import com.mathworks.product.dao.contentsm.ContentsmDaoFactory;
import com.mathworks.product.util.ProductIdentifier;
import java.nio.file.*;

Path root = Paths.get(System.getProperty("host.root", "/tmp/hostroot"));
Files.createDirectories(root.resolve("toolbox/local"));
Files.createDirectories(root.resolve("toolbox/matlab/general"));
Files.createDirectories(root.resolve("toolbox/signal/signal"));
Files.write(root.resolve("toolbox/local/pathdef.m"), java.util.List.of(
    "function p = pathdef", "p = [...", "%%% BEGIN ENTRIES %%%",
    "     '$toolbox/signal/signal:', ...", "     '$toolbox/local:', ...", "     '$toolbox/matlab/general:', ...",
    "%%% END ENTRIES %%%", "];"));
Files.write(root.resolve("toolbox/matlab/general/Contents.m"), java.util.List.of(
    "% General purpose commands.", "% Version 7.2 (R2006a) 03-Feb-2006"));
Files.write(root.resolve("toolbox/signal/signal/Contents.m"), java.util.List.of(
    "% Signal Processing Toolbox", "% Version 6.5 (R2006a) 3-feb-2006"));

java.util.Properties none = new java.util.Properties();
LicenseLocationFactory f = new OverrideableLicenseLocationFactory(none);
LicenseFileLocation server = f.getNetworkServerLicenseLocation(root.toString());
System.out.println("network server licence: " + server.getLicenseLocation() + "/" + server.getLicenseName());
LicenseFileLocation client = f.getNetworkClientLicenseLocation(root.toString());
System.out.println("network client licence: " + client.getLicenseLocation() + "/" + client.getLicenseName());
LicenseFileLocation trial = f.getStandaloneTSURLicenseLocation(root.toString(), "R2006a", "E1");
System.out.println("trial licence: " + trial.getLicenseLocation() + "/" + trial.getLicenseName());
java.util.Properties over = new java.util.Properties();
over.setProperty("installLicenseFileDir", "/tmp/otherlicences");
System.out.println("overridden folder: " + new OverrideableLicenseLocationFactory(over).getNetworkClientLicenseLocation(root.toString()).getLicenseLocation());

System.out.println("SIGNAL_TOOLBOX bit " + ProductIdentifier.SIGNAL_TOOLBOX.getBitNum() + ", feature " + ProductIdentifier.SIGNAL_TOOLBOX.getFlexName()
    + ", base code " + ProductIdentifier.SIGNAL_TOOLBOX.getBaseCode());

ContentsmDaoFactory factory = new ContentsmDaoFactory();
factory.setConfig(new AbstractFileDaoConfig(root.toString()) {});
java.util.List<Product> products = new java.util.ArrayList<>(factory.getProductDao().getInstalledProducts());
java.util.Collections.sort(products);
for (Product p : products) System.out.println("installed: " + p.getName() + " " + p.getVersion() + " (" + p.getRelease() + ") " + p.getDate() + ", bit " + p.getBitNumber());
Files.write(root.resolve("VersionInfo.xml"), java.util.List.of("<?xml version=\"1.0\"?>", "<productinfo>",
    "<version>7.2</version>", "<release>R1</release>", "<description>Update 3</description>", "</productinfo>"));
System.out.println("release " + VersionInfo.getRelease(root.toString()) + ", update level " + VersionInfo.getCurrentUpdateLevel(root.toString())
    + ", for the download service " + VersionInfo.getUpdateLevelForDWS(root.toString()));
/exit
