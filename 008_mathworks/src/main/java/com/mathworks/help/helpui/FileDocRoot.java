/*
 * A doc root backed by a local directory, using the installed doc layout and a file-URL help path
 * builder. The search page is located once at construction and then reused. Base-URL comparisons
 * first remove localization from both URLs through the DocUrlLocalizer.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;

import java.io.File;
import java.util.Locale;

public class FileDocRoot extends DocRoot<FileUrl> {
    private final FileUrl fContentRoot;
    private final FileUrl fSearchUrl;
    private final DocUrlLocalizer fLocalizer;

    public FileDocRoot(FileUrl contentRoot, Locale locale) {
        this(contentRoot, new LocaleDocUrlLocalizer(locale));
    }

    public FileDocRoot(FileUrl contentRoot, DocUrlLocalizer localizer) {
        super(new FileUrlHelpPathBuilder(), DocLocation.INSTALLED);
        fContentRoot = contentRoot;
        fSearchUrl = findSearchResultsPage(contentRoot.getFile());
        fLocalizer = localizer;
    }

    private static FileUrl findSearchResultsPage(File docRootDir) {
        String searchPageRelativePath = DocLocation.INSTALLED.getSearchPageUrl().getRelativePath();
        File docRootDirCandidate = docRootDir;
        int maxHops = 3;
        // Tries the root and at most two parents, so /a/b/c checks /a/b/c, /a/b and /a; the first
        // existing file wins, and the loop also stops at the filesystem top.
        for (int i = 0; i < maxHops && docRootDirCandidate != null; i++, docRootDirCandidate = docRootDirCandidate.getParentFile()) {
            File searchPageCandidate = new File(docRootDirCandidate, searchPageRelativePath);
            if (searchPageCandidate.exists()) {
                return new FileUrl(searchPageCandidate);
            }
        }
        // If no candidate exists, falls back to the installed search location under the root
        // itself, even though that file was not found.
        return (FileUrl) DocLocation.INSTALLED.getSearchPageUrl(new FileUrl(docRootDir));
    }

    @Override
    protected boolean areBaseUrlsEqual(Url url1, Url url2) {
        // Both URLs are unlocalized before comparing, so URLs that differ only in what the
        // localizer adds compare as equal.
        return super.areBaseUrlsEqual(fLocalizer.unlocalize(url1), fLocalizer.unlocalize(url2));
    }

    @Override
    protected FileUrl getDocRootUrl() {
        return fContentRoot;
    }

    @Override
    public FileUrl getSearchUrl() {
        return fSearchUrl;
    }
}
