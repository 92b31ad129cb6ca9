/*
 * Describes a page of the documentation as the doc set item it belongs to, its path relative to
 * that item, and a help location. At construction it records whether the item lives under the
 * primary doc root: true for no item or a product, false for add-ons and custom toolboxes. Only
 * pages under the primary root can report a path relative to the doc root.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemVisitor;
import com.mathworks.html.RelativeUrl;

public class DocPage {

    private final DocSetItem fDocSetItem;
    private final RelativeUrl fRelativePath;
    private final boolean fUnderPrimaryDocRoot;

    private final HelpLocation fHelpLocation;

    public DocPage(DocSetItem docSetItem, String relativePath) {
        this(docSetItem, RelativeUrl.fromString(relativePath));
    }

    /**
     * The help location is taken from the item, or is null when there is no item.
     */
    public DocPage(DocSetItem docSetItem, RelativeUrl relativePath) {
        this(docSetItem, relativePath, getHelpLocationForDocSetItem(docSetItem));
    }

    private static HelpLocation getHelpLocationForDocSetItem(DocSetItem docSetItem) {
        return docSetItem == null ? null : docSetItem.getHelpLocation();
    }

    /**
     * This constructor lets a caller supply a help location other than the item's own.
     */
    public DocPage(DocSetItem docSetItem, RelativeUrl relativePath,
            HelpLocation helpLocation) {
        fDocSetItem = docSetItem;
        fRelativePath = relativePath;
        fHelpLocation = helpLocation;
        fUnderPrimaryDocRoot = isUnderDocRoot(docSetItem);
    }

    private static boolean isUnderDocRoot(DocSetItem docSetItem) {
        if (docSetItem == null) {
            return true;
        }

        return docSetItem.accept(new DocSetItemVisitor<Boolean>() {
            @Override
            public Boolean visitDocProduct(DocProduct docProduct) {
                return true;
            }

            @Override
            public Boolean visitDocAddOn(DocAddOn docAddOn) {
                return false;
            }

            @Override
            public Boolean visitDocCustomToolbox(DocCustomToolbox docCustomToolbox) {
                return false;
            }
        });

    }

    public DocSetItem getDocSetItem() {
        return fDocSetItem;
    }

    public RelativeUrl getRelativeUrl() {
        return fRelativePath;
    }

    /**
     * Returns null for add-on and custom-toolbox pages. Otherwise the help location is combined
     * with the relative path; with no help location, the relative path is returned as it is.
     */
    public RelativeUrl getRelativeUrlFromDocRoot() {
        if (fUnderPrimaryDocRoot) {
            return DocPageUrlBuilder.buildDocPageRelativeUrl(this);
        } else {
            return null;
        }

    }

    /**
     * @param docSetItem a DocSetItem
     * @return a DocPage pointing to the landing page
     */
    public static DocPage getDocSetItemLandingPage(DocSetItem docSetItem) {
        return new DocPage(docSetItem, "index.html");
    }

    public HelpLocation getHelpLocation() {
        return fHelpLocation;
    }
}
