package com.mathworks.html;

/**
 * Transforms a specific type of Url with no knowledge about the current Url.
 * If the business logic user does not need to determine the specific output Url type at runtime,
 * see {@link UrlReplacer} for a simpler interface.
 *
 */
public abstract class UrlTransformer<T> {
    public T transformUrl(final Url url) {
        // A new visitor per call keeps concurrent transforms from sharing the result field.
        TransformerVisitor transformerVisitor = new TransformerVisitor();
        url.accept(transformerVisitor);
        // If accept invokes no visit method, the initial null is returned.
        return transformerVisitor.getTransformedValue();
    }

    protected abstract T transformWebUrl(final WebUrl url);
    protected abstract T transformFileUrl(final FileUrl url);
    protected abstract T transformCustomProtocolUrl(final CustomProtocolUrl url);

    private class TransformerVisitor implements UrlVisitor {
        private T iTransformedValue = null;

        @Override
        public void visitFileUrl(final FileUrl url) {
            iTransformedValue = transformFileUrl(url);
        }

        @Override
        public void visitWebUrl(final WebUrl url) {
            iTransformedValue = transformWebUrl(url);
        }

        @Override
        public void visitCustomProtocolUrl(final CustomProtocolUrl url) {
            iTransformedValue = transformCustomProtocolUrl(url);
        }

        private T getTransformedValue() {
            return iTransformedValue;
        }

    }

}
