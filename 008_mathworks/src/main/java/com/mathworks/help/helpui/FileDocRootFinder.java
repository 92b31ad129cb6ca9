/*
 * Finds a file-based doc root, the product home page and the documentation center home page from a
 * content directory. The home page lookups and the tree search use an existing default file when
 * there is one. Otherwise they walk from a start directory up through its parents looking for a
 * fixed file name, and fall back to the default when nothing is found. The constructor finds the
 * root directory first and builds the FileDocRoot from it; the two home pages are then resolved
 * independently.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.FileUrl;

import java.io.File;
import java.util.Locale;

public class FileDocRootFinder implements DocRootFinder<FileUrl> {

    private static final String DOC_CENTER_HOME_PAGE_FILENAME = "documentation-center.html";
    private static final String PRODUCT_HOME_PAGE_FILENAME = "index.html";
    private final DocRoot<FileUrl> fDocRoot;
    private final FileUrl fHomePage;
    private final FileUrl fDocCenterHomePage;

    public FileDocRootFinder(File contentDir, Locale locale, String defaultHomePageRelativePath) {
        File docRootDir = findDocRootDir(contentDir);
        fDocRoot = new FileDocRoot(new FileUrl(docRootDir), locale);
        fHomePage = findHomePage(contentDir, defaultHomePageRelativePath);
        fDocCenterHomePage = findDocCenterHomePage(docRootDir);
    }

    @Override
    public DocRoot<FileUrl> getDocRoot() {
        return fDocRoot;
    }

    @Override
    public FileUrl getHomePage() {
        return fHomePage;
    }

    @Override
    public FileUrl getDocCenterHomePage()
    {
        return fDocCenterHomePage;
    }

    private File findDocRootDir(File dir) {
        // A content directory holding index.html is itself the root; otherwise its parent is the
        // root if that parent holds documentation-center.html.
        if (new File(dir, PRODUCT_HOME_PAGE_FILENAME).exists()) return dir;
        if (new File(dir.getParentFile(), DOC_CENTER_HOME_PAGE_FILENAME).exists()) return dir.getParentFile();

        // Otherwise walks up from dir looking for index.html and then documentation-center.html,
        // taking the directory of the first one found; if neither is found the result is null.
        File docRootDir = findDocRootDir(dir, PRODUCT_HOME_PAGE_FILENAME, DOC_CENTER_HOME_PAGE_FILENAME);
        return docRootDir;
    }

    private static File findDocRootDir(File start, String... fileNames) {
        for (String fileName : fileNames) {
            File searchResult = findFile(start, (String) null, fileName).getFile();
            // When the name is absent, findFile falls back to start itself, so a non-directory
            // result means the file was found or start is itself a file.
            if (!searchResult.isDirectory()) {
                return searchResult.getParentFile();
            }
        }
        return null;
    }
    private static FileUrl findHomePage(File docRootDir, String defaultProductRelativePath)
    {
        return findFile(docRootDir, defaultProductRelativePath, PRODUCT_HOME_PAGE_FILENAME);
    }

    private static FileUrl findDocCenterHomePage(File docDir)
    {
        FileUrl defaultDocCenterHomePage = new FileUrl(new File(docDir, DOC_CENTER_HOME_PAGE_FILENAME));
        return findFile(docDir, defaultDocCenterHomePage, DOC_CENTER_HOME_PAGE_FILENAME);
    }

    private static FileUrl findFile(File docRootDir, String defaultProductRelativePath, String fileNameToLookFor)
    {
        // A null or empty default path makes the start directory the default, so the tree walk
        // runs unless that start is itself a file.
        File defaultProductPathFile = ((defaultProductRelativePath != null) && !defaultProductRelativePath.isEmpty()) ? new File(defaultProductRelativePath) : docRootDir;
        return findFile(docRootDir, new FileUrl(defaultProductPathFile), fileNameToLookFor);
    }

    private static FileUrl findFile(File docRootDir, FileUrl defaultPageUrl, String fileNameToLookFor) {
        // An existing default file wins without any search.
        if (defaultPageUrl.getFile().isFile()) {
            return defaultPageUrl;
        }

        File realFile = findFileInTree(docRootDir, fileNameToLookFor);
        return (realFile != null) ? new FileUrl(realFile) : defaultPageUrl;
    }

    private static File findFileInTree(File dir, String fileName) {
        File curDir = dir;
        // Checks dir and each ancestor up to the filesystem top, such as a/b/c/index.html, then
        // a/b/index.html, then a/index.html; a directory that does not exist is skipped but its
        // parent is still tried.
        while (curDir != null) {
            if (curDir.exists()) {
                File fileCandidate = new File(curDir, fileName);
                if (fileCandidate.exists()) return fileCandidate;
            }
            curDir = curDir.getParentFile();
        }
        return null;
    }
}
