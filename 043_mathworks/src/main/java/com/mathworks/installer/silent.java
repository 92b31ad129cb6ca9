package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;

/**
 * A run without a user (-if): the input file's settings, the products to install or remove, and
 * the output file (-of) to which the run's log is also written.
 * <p>
 * The input file holds one setting a line, {@code name=value}, named as the command line's options
 * without their dash: {@code destdir}, {@code fik}, {@code license} (yes), {@code prod} (product
 * names, or all), {@code lfile}, {@code of}; lines starting with # are comments.
 */
public final class silent {

    private static String inputFile;
    private static String logFile;
    private static boolean allProducts;
    private static String[] productList;
    private static Handler outputHandler;

    static {
        resetData();
    }

    private silent() {
    }

    public static void resetData() {
        inputFile = null;
        logFile = null;
        allProducts = true;
        productList = new String[100];
        if (outputHandler != null) {
            outputHandler.close();
            outputHandler = null;
        }
    }

    public static void setInputFile(String file) {
        inputFile = file;
    }

    public static void setLogFile(String file) {
        logFile = file;
    }

    public static void setAllProducts(boolean all) {
        allProducts = all;
    }

    public static boolean isAllProducts() {
        return allProducts;
    }

    /**
     * The product names given, the first null ending them.
     */
    public static String[] getProductList() {
        return productList;
    }

    public static boolean productListIsEmpty() {
        return productList[0] == null;
    }

    /**
     * Whether the input file is there; where it is not, says so.
     */
    public static boolean checkforInputFile() {
        if (inputFile != null && new File(inputFile).isFile()) {
            return true;
        }
        Installer installer = Installer.getInstance();
        InstUtilResourceBundle res = installer.getResources();
        installer.logSevere(res.getString("inputfile.missing") + ": " + inputFile);
        installer.setFatalError(true);
        return false;
    }

    /**
     * Reads the input file's settings into the run; a line that is no setting is logged and left out.
     */
    public static boolean openArgInputFile() {
        Installer installer = Installer.getInstance();
        try (BufferedReader in = Files.newBufferedReader(Paths.get(inputFile), Charset.defaultCharset())) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String text = line.trim();
                int eq = text.indexOf('=');
                if (text.length() == 0 || text.startsWith("#")) {
                    continue;
                }
                if (eq < 1) {
                    installer.logWarning(inputFile + ": " + line);
                    continue;
                }
                apply(text.substring(0, eq).trim(), text.substring(eq + 1).trim(), installer);
            }
            return true;
        } catch (IOException e) {
            installer.exception(e, false);
            installer.setFatalError(true);
            return false;
        }
    }

    private static void apply(String name, String value, Installer installer) {
        if ("destdir".equalsIgnoreCase(name)) {
            util.cleanAndSetDestinationPath(value);
        } else if ("fik".equalsIgnoreCase(name)) {
            licenseUtil.setFIKstr(value);
        } else if ("license".equalsIgnoreCase(name)) {
            util.setAgreeToLicense("yes".equalsIgnoreCase(value));
        } else if ("lfile".equalsIgnoreCase(name)) {
            util.setLicenseFileName(value);
        } else if ("of".equalsIgnoreCase(name)) {
            logFile = value;
        } else if ("prod".equalsIgnoreCase(name)) {
            productList = new String[100];
            allProducts = "all".equalsIgnoreCase(value);
            if (!allProducts) {
                String[] names = value.split("\\s+");
                System.arraycopy(names, 0, productList, 0, Math.min(names.length, productList.length));
            }
            validateProducts(Installer.getProductContainer());
        } else {
            installer.logWarning(inputFile + ": " + name);
        }
    }

    /**
     * Opens the output file, where one is named, and logs the run's arguments to it.
     */
    public static boolean initializeOutputFile(String[] args) {
        Installer installer = Installer.getInstance();
        if (logFile != null && outputHandler == null) {
            try {
                outputHandler = new FileHandler(logFile, true);
                outputHandler.setFormatter(installer.getLogger().getHandlers().length > 0
                        ? installer.getLogger().getHandlers()[0].getFormatter() : new java.util.logging.SimpleFormatter());
                installer.getLogger().addHandler(outputHandler);
            } catch (IOException e) {
                installer.exception(e, false);
                installer.setFatalError(true);
                return false;
            }
        }
        installer.logInfo("Arguments: " + String.join(" ", args));
        return true;
    }

    /**
     * A run without a user selects the products named (or all); a name that is not offered is logged.
     */
    public static void validateProducts(ProductContainer container) {
        if (Installer.getInstance().isInteractive()) {
            return;
        }
        for (String name : names()) {
            if (!container.selectProduct(name)) {
                Installer.getInstance().logWarning(Installer.getInstance().getResources().getString("product.notfound") + ": " + name);
            }
        }
        if (allProducts) {
            container.selectAll();
        }
    }

    /**
     * For an uninstall: a named product that is not installed is logged and dropped from the list.
     */
    public static void validateProducts() {
        InstalledListIntf installed = Installer.getInstalledList();
        List<String> kept = new ArrayList<String>();
        for (String name : names()) {
            if (installed.getProductByName(name) != null) {
                kept.add(name);
            } else {
                Installer.getInstance().logWarning(Installer.getInstance().getResources().getString("product.notfound") + ": " + name);
            }
        }
        productList = kept.toArray(new String[100]);
    }

    private static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (String name : productList) {
            if (name == null) {
                break;
            }
            names.add(name);
        }
        return names;
    }
}
