package com.mathworks.html;

/**
 * Makes the UrlBuilder of a Url of any kind, typed as that kind.
 */
final class UrlBuilderFactory {

    private UrlBuilderFactory() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Url> UrlBuilder<T> toUrlBuilder(final T url) {
        return (UrlBuilder<T>) url.toUrlBuilder();
    }
}
