package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.product.MWProductFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The installed-file list of a destination, {@code <dest>/uninstall/installed.txt}: one entry a
 * line, {@code product;number;version;name[;needed numbers, comma-separated[;release;install date]]},
 * {@code file;product number;path} or {@code dir;path}.
 */
public final class InstalledList implements InstalledListIntf {

    static final String FILE_NAME = "uninstall" + File.separator + "installed.txt";

    private static boolean readFailed;
    private static Thread writer;

    private final InstalledListHandler fHandler;
    private final File fFile;
    private final List<MWProduct> fProducts = new ArrayList<MWProduct>();
    private final List<ProductRelationship> fDependencies = new ArrayList<ProductRelationship>();
    private final List<String> fFiles = new ArrayList<String>();
    private final List<String> fDirs = new ArrayList<String>();

    private InstalledList(InstalledListHandler handler, File file) {
        fHandler = handler;
        fFile = file;
    }

    public static void resetData() {
        readFailed = false;
        writer = null;
    }

    /**
     * The list of the destination; where it cannot be read, an empty one (and {@link #readFailed()}).
     */
    public static InstalledListIntf readIn(InstalledListHandler handler, String destDir) {
        InstalledList list = new InstalledList(handler, destDir.isEmpty() ? new File(FILE_NAME) : new File(destDir, FILE_NAME));
        readFailed = false;
        try {
            for (String line : Files.readAllLines(list.fFile.toPath(), Charset.defaultCharset())) {
                String[] f = line.split(";", 3);
                if (line.startsWith("product;")) {
                    MWProduct product = parseProduct(line.substring("product;".length()), list.fDependencies);
                    if (product != null) {
                        list.fProducts.add(product);
                    }
                } else if (f.length == 3 && "file".equals(f[0])) {
                    list.fFiles.add(f[1] + ";" + f[2]);
                } else if (f.length == 2 && "dir".equals(f[0])) {
                    list.fDirs.add(f[1]);
                }
            }
        } catch (IOException e) {
            readFailed = true;
            handler.exception(e, false);
        }
        return list;
    }

    public static boolean readFailed() {
        return readFailed;
    }

    /**
     * Waits until the last {@link #updateFile()} has written the list.
     */
    public static void join() {
        Thread t = writer;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A product line, {@code number;version;name[;needed numbers[;release;install date]]}; its needs
     * go to {@code deps} where given. Null for a line that is no product.
     */
    static MWProduct parseProduct(String line, List<ProductRelationship> deps) {
        String[] f = line.trim().split(";");
        if (f.length < 3) {
            return null;
        }
        try {
            int number = Integer.parseInt(f[0].trim());
            if (deps != null && f.length > 3) {
                for (String needed : f[3].split(",")) {
                    if (needed.trim().length() > 0) {
                        deps.add(new ProductRelationship(number, Integer.parseInt(needed.trim())));
                    }
                }
            }
            return MWProductFactory.getInstance().create(number, f[2].trim(), f[1].trim(),
                    f.length > 4 ? f[4].trim() : "", f.length > 5 ? f[5].trim() : "");
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public List<MWProduct> getProductList() {
        return fProducts;
    }

    public MWProduct getProductByName(String legalName) {
        for (MWProduct product : fProducts) {
            if (product.getLegalName().equalsIgnoreCase(legalName)) {
                return product;
            }
        }
        return null;
    }

    public MWProduct getProductByID(int productNumber) {
        for (MWProduct product : fProducts) {
            if (product.getProductNumber() == productNumber) {
                return product;
            }
        }
        return null;
    }

    public List<ProductRelationship> getDependenciesByProductID(int productNumber) {
        List<ProductRelationship> deps = new ArrayList<ProductRelationship>();
        for (ProductRelationship dep : fDependencies) {
            if (dep.getSoftwareProduct() == productNumber) {
                deps.add(dep);
            }
        }
        return deps;
    }

    public synchronized void addFileToList(String path, int offset) {
        fFiles.add(offset + ";" + path);
    }

    public synchronized void addDirToList(String path) {
        fDirs.add(path);
    }

    public void updateFile() {
        final List<String> lines = new ArrayList<String>();
        synchronized (this) {
            for (MWProduct p : fProducts) {
                StringBuilder needs = new StringBuilder();
                for (ProductRelationship dep : getDependenciesByProductID(p.getProductNumber())) {
                    needs.append(needs.length() == 0 ? "" : ",").append(dep.getRelatedSoftwareProduct());
                }
                lines.add("product;" + p.getProductNumber() + ";" + p.getVersionNumber() + ";" + p.getLegalName() + ";" + needs
                        + ";" + p.getRelease() + ";" + p.getInstallDate());
            }
            for (String file : fFiles) {
                lines.add("file;" + file);
            }
            for (String dir : fDirs) {
                lines.add("dir;" + dir);
            }
        }
        synchronized (InstalledList.class) {
        final Thread previous = writer;
        writer = new Thread(new Runnable() {
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                try {
                    fFile.getParentFile().mkdirs();
                    Files.write(fFile.toPath(), lines, Charset.defaultCharset());
                } catch (IOException e) {
                    fHandler.exception(e, false);
                }
            }
        }, "InstalledList");
        writer.start();
        }
    }

    public synchronized void deleteAllFiles() {
        for (String file : fFiles) {
            deleteListed(file);
        }
    }

    public synchronized void removeProducts(List<String> legalNames) {
        for (String name : legalNames) {
            MWProduct product = getProductByName(name);
            if (product != null) {
                int number = product.getProductNumber();
                fProducts.remove(product);
                fDependencies.removeIf(dep -> dep.getSoftwareProduct() == number);
                for (String file : new ArrayList<String>(fFiles)) {
                    if (file.startsWith(number + ";")) {
                        deleteListed(file);
                        fFiles.remove(file);
                    }
                }
            }
        }
    }

    private void deleteListed(String file) {
        File f = new File(file.substring(file.indexOf(';') + 1));
        if (f.isFile() && !f.delete()) {
            fHandler.exception(new IOException("not deleted: " + f), false);
        }
    }

    /**
     * Removes the listed folders that are empty, the deepest first.
     */
    public synchronized void deleteEmptyDirs() {
        List<String> dirs = new ArrayList<String>(fDirs);
        dirs.sort((a, b) -> b.length() - a.length());
        for (String dir : dirs) {
            String[] left = new File(dir).list();
            if (left != null && left.length == 0) {
                new File(dir).delete();
            }
        }
    }
}
