package com.mathworks.mlwidgets.html;

/**
 * Resolves a link followed from a page (parentUrl) to the location to show, e.g. a file link in a
 * page read from a jar file to the same file inside that jar.
 */
public interface JarFileLinkListener
{
    String getRealFilename(String parentUrl, String url);
}
