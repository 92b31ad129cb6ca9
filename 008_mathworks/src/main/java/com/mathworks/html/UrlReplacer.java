package com.mathworks.html;

/**
 * See {@link UrlTransformer}. This class provides a simpler interface for transforming urls when there is
 * no business logic required to determine the return type.
 *
 */
public abstract class UrlReplacer {
    private final UrlTransformer<Url> fTransformer = new InternalTransformer();

    /**
     * Transform a url of the specific type given. Only the transformed url is returned.
     *
     * @param url the url to be transformed
     * @return a url of the type returned by this function
     */
    public <T extends Url> T transformUrl(final T url) {
        // Unchecked cast. If a transform returns a different Url subtype than T, the
        // ClassCastException surfaces at the caller's assignment.
        return (T) fTransformer.transformUrl(url);
    }

    protected abstract WebUrl transformWebUrl(final WebUrl url);
    protected abstract FileUrl transformFileUrl(FileUrl url);
    protected abstract CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl url);

    /**
     * Adapts the three abstract methods to UrlTransformer so that dispatch on the Url kind is done
     * by the visitor.
     */
    private class InternalTransformer extends UrlTransformer<Url> {
        @Override
        protected Url transformWebUrl(final WebUrl url) {
            return UrlReplacer.this.transformWebUrl(url);
        }

        @Override
        protected Url transformFileUrl(final FileUrl url) {
            return UrlReplacer.this.transformFileUrl(url);
        }

        @Override
        protected Url transformCustomProtocolUrl(final CustomProtocolUrl url) {
            return UrlReplacer.this.transformCustomProtocolUrl(url);
        }
    }

}
