/*
 * Claims browser requests whose URL ends in one of a configured set of extensions and passes them
 * to a FileOpener. A UrlTransformer dispatches on the kind of URL: web URLs are checked by their
 * base URL, file URLs by the file name, and custom-protocol URLs are never claimed. The opener is
 * fixed at construction, and the static default affects only handlers created later through the
 * extensions-only constructor.
 */
package com.mathworks.html;

import java.awt.Desktop;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileExtensionHandler implements RequestHandler, LightweightRequestHandler {
    private final ExtensionDetector fExtensionDetector;
    /**
     * Shared default opener; replacing it with setDefaultFileOpener does not change handlers that
     * already exist.
     */
    private static FileOpener sDefaultFileOpener = new DefaultFileOpener();

    public FileExtensionHandler(final String... extensions) {
        this(sDefaultFileOpener, extensions);
    }

    public FileExtensionHandler(final FileOpener fileOpener, final String... extensions) {
        fExtensionDetector = new ExtensionDetector(fileOpener, extensions);
    }

    @Override
    public boolean handleRequest(final BrowserRequest request) {
        return handled(request.getUrl());
    }

    @Override
    public boolean handled(final Url url) {
        // A null URL is reported as not handled instead of being passed to the transformer.
        if (url == null) {
            return false;
        }
        return fExtensionDetector.transformUrl(url);
    }

    private static class ExtensionDetector extends UrlTransformer<Boolean> {
        /**
         * Captures the word characters after the last dot at the end of the name. For example,
         * "report.PDF" yields "PDF", which matches only if "PDF" itself was registered, because
         * the set lookup is case-sensitive.
         */
        private static final Pattern EXTENSION_PATTERN = Pattern.compile("\\.(\\w+)$");

        private final Set<String> iExtensions = new HashSet<String>();
        private final FileOpener iFileOpener;

        private ExtensionDetector(final FileOpener fileOpener, final String... handledExtensions) {
            iFileOpener = fileOpener;
            for (String extension : handledExtensions) {
                // Strips one leading dot, so ".pdf" and "pdf" both register as "pdf"; an empty
                // string throws from charAt(0).
                if (extension.charAt(0) == '.') {
                    extension = extension.substring(1);
                }
                iExtensions.add(extension);
            }
        }

        @Override
        protected Boolean transformWebUrl(final WebUrl url) {
            // The opener runs only on a match, and true reports the request as handled.
            if (hasMatchingExtension(url.getBaseUrl())) {
                iFileOpener.openWebUrl(url);
                return true;
            }
            return false;
        }

        @Override
        protected Boolean transformFileUrl(final FileUrl url) {
            final File file = url.getFile();
            if (hasMatchingExtension(file.getName())) {
                iFileOpener.openFile(file);
                return true;
            }
            return false;
        }

        @Override
        protected Boolean transformCustomProtocolUrl(final CustomProtocolUrl url) {
            return false;
        }

        private boolean hasMatchingExtension(final String fileName) {
            final Matcher matcher = EXTENSION_PATTERN.matcher(fileName);

            if (matcher.find()) {
                final String foundExtension = matcher.group(1);
                return iExtensions.contains(foundExtension);
            }
            return false;
        }
    }

    public interface FileOpener {
        public void openWebUrl(WebUrl url);
        public void openFile(File file);
    }

    private static class DefaultFileOpener implements FileOpener {
        /**
         * Any exception from the desktop call is swallowed, including the one thrown when Desktop
         * is unsupported, so the request still counts as handled.
         */
        @Override public void openWebUrl(final WebUrl url) {
            try {
                Desktop.getDesktop().browse(url.toURL().toURI());
            } catch (Exception ignore) { }
        }

        @Override public void openFile(final File file) {
            try {
                Desktop.getDesktop().open(file);
            } catch (Exception ignore) { }
        }
    }

    public static void setDefaultFileOpener(final FileOpener fileOpener) {
        FileExtensionHandler.sDefaultFileOpener = fileOpener;
    }
}
