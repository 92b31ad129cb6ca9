/*
 * Receives one callback for each concrete Url kind passed to Url.accept.
 */
package com.mathworks.html;

public interface UrlVisitor {
    void visitFileUrl(final FileUrl url);
    void visitWebUrl(final WebUrl webUrl);
    void visitCustomProtocolUrl(final CustomProtocolUrl customProtocolUrl);
}
