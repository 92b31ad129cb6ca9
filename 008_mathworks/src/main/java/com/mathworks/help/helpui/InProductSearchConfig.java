/*
 * Extends SearchConfig so callers can read index directories per ProductSearchSourceType and learn
 * which types have any.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.SearchConfig;

import java.io.File;
import java.util.Collection;
import java.util.Set;

public interface InProductSearchConfig extends SearchConfig  {

    Collection<File> getIndexDirectories(ProductSearchSourceType productOrOrganization);

    public Set<ProductSearchSourceType> getProductSearchSourceTypes();
}
