/*
 * Resolves a URL to a DocPage by asking each resolver in collection order, returning the first
 * non-null answer, or null when none answers; the resolvers are copied at construction.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.Url;

import java.util.ArrayList;
import java.util.Collection;

public class DocUrlParser {
    private final Collection<DocUrlResolver> fDocUrlResolvers = new ArrayList<>();

    public DocUrlParser(Collection<DocUrlResolver> docUrlResolvers) {
        if (docUrlResolvers != null) {
            fDocUrlResolvers.addAll(docUrlResolvers);
        }
    }

    public DocPage resolve(Url url) {
        for (DocUrlResolver docUrlResolver : fDocUrlResolvers) {
            DocPage docPage = docUrlResolver.resolve(url);
            if (docPage != null) return docPage;
        }
        return null;
    }
}
