/*
 * Builds the numbered, localized notes shown after installation for the products currently
 * selected. getNotesForInstalledProducts checks the product container in a fixed order and, for
 * each case that applies, calls addNote. addNote looks up a message pattern in the resource bundle
 * and formats it with MessageFormat. Since addNote numbers each note from the collection's current
 * size, notes are numbered 1, 2, 3 in the order they are added. The compiler-related notes also
 * receive the release string and an architecture-specific link taken from the bundle.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.InstUtilResourceBundle;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

final class ProductConfigurationNotes {
    private static final String SEP = System.getProperty("line.separator"); //$NON-NLS-1$
    /**
     * Passed to every note pattern as argument {1}, giving two platform line breaks.
     */
    static final String TWO_LINE_SEPARATORS = SEP + SEP;
    static final String SETUP_LMSERVICE = "setup.lmservice"; //$NON-NLS-1$
    static final String SETUP_LMFILES = "setup.lmfiles"; //$NON-NLS-1$
    static final String SETUP_COMPILER_REQUIRED = "setup.compilerreqd"; //$NON-NLS-1$
    static final String SETUP_RTWIN = "setup.rtwin"; //$NON-NLS-1$
    static final String SETUP_MDCE = "setup.mdce"; //$NON-NLS-1$
    static final String SETUP_XPC = "setup.xpc"; //$NON-NLS-1$
    static final String SETUP_COMPILER = "setup.compiler"; //$NON-NLS-1$
    static final String NO_WEB_BUT_NEW_PRODS = "web.message.text4"; //$NON-NLS-1$
    static final String UNABLE_TO_CHECK_FOR_UPDATES = "web.message.text2"; //$NON-NLS-1$
    static final String SETUP_SIMBIO_COMPILER = "setup.simbio.compiler"; //$NON-NLS-1$

    /**
     * Product ids as checked against the product container; PRODUCTS_REQUIRING_COMPILER lists
     * those whose selection adds the compiler-required note.
     */
    static final int COMPILER = 28;
    static final int BUILDER_NE = 106;
    static final int BUILDER_JA = 97;
    static final int SIMULINK = 2;
    static final int STATEFLOW = 38;
    static final int REAL_TIME_WORKSHOP = 14;
    static final int REAL_TIME_WINDOWS_TARGET = 48;
    static final int MATLAB_DISTRIBUTED_COMPUTING_ENGINE = 94;
    static final int XPC_TARGET = 56;
    static final int SIMBOLOGY = 103;
    static final int BUILDER_EX = 67;

    // Product IDs of products that require the compiler after installation
    static final int[] PRODUCTS_REQUIRING_COMPILER = {COMPILER, BUILDER_NE, BUILDER_JA, BUILDER_EX,
        SIMULINK, STATEFLOW, REAL_TIME_WORKSHOP, XPC_TARGET};

    private final InstUtilResourceBundle resources;
    private final ProductContainerIntf productContainer;
    private final String relStr;
    private String fArch;

    ProductConfigurationNotes(final InstUtilResourceBundle resources,
                              final ProductContainerIntf productContainer,
                              final String relStr, String architecture) {
        this.resources = resources;
        this.productContainer = productContainer;
        this.relStr = relStr;
        fArch = architecture;
    }

    /**
     * When the license-manager note applies it is added first, so it is then always number 1; an
     * empty collection is returned when no case applies.
     */
    Collection<String> getNotesForInstalledProducts (final boolean serviceMode,
                                              final boolean noWebButNewProducts,
                                              final boolean unableToCheckForUpdates) {
        final Collection<String> setupNotes = new ArrayList<String>();

        // Add notes for products requiring compiler.
        final Collection<String> prodsRequiringCompiler = new ArrayList<String>();

        if (productContainer.isLicenseManagerSelected()) {
            addNote(setupNotes, serviceMode ? SETUP_LMSERVICE : SETUP_LMFILES);
        }

        addProductsRequiringCompiler(prodsRequiringCompiler);

        if (!prodsRequiringCompiler.isEmpty()) {
            // Each product is prefixed by <br> and one more closes the list, e.g. two products
            // give "<br>A 1<br>B 2<br>"; this string becomes argument {4}, after the release as
            // {2} and the link as {3}.
            StringBuilder prodListText = new StringBuilder();
            for (String prod : prodsRequiringCompiler) {
                prodListText.append("<br>").append(prod); //$NON-NLS-1$
            }
            prodListText.append("<br>");

            addNote(setupNotes, SETUP_COMPILER_REQUIRED, relStr, getArchLink(), prodListText.toString());
        }

        if (productContainer.isProductSelected(SIMBOLOGY)) {
            addNote(setupNotes, SETUP_SIMBIO_COMPILER, relStr, getArchLink());
        }

        if (productContainer.isProductSelected(REAL_TIME_WINDOWS_TARGET)) {
            addNote(setupNotes, SETUP_RTWIN);
        }
        if (productContainer.isProductSelected(MATLAB_DISTRIBUTED_COMPUTING_ENGINE)) {
            addNote(setupNotes, SETUP_MDCE);
        }
        if (productContainer.isProductSelected(XPC_TARGET)) {
            addNote(setupNotes, SETUP_XPC);
        }
        if (productContainer.isProductSelected(COMPILER)) {
            addNote(setupNotes, SETUP_COMPILER);
        }
        // The two web-related flags are exclusive here: when both are true only the
        // noWebButNewProducts note is added.
        if (noWebButNewProducts) {
            addNote(setupNotes, NO_WEB_BUT_NEW_PRODS);
        } else if (unableToCheckForUpdates) {
            addNote(setupNotes, UNABLE_TO_CHECK_FOR_UPDATES);
        }
        return setupNotes;
    }

    private String getArchLink() {
       // The bundle key is the architecture followed by ".compiler.html"; with architecture X the
       // key is X.compiler.html.
       return resources.getString(fArch + ".compiler.html");
	}

	private void addProductsRequiringCompiler(final Collection<String> allCompilers) {
        // Follows the array order; getSelectedProduct returns null for products not selected,
        // which are skipped, and each hit adds its legal name, a space and its version.
        for (final int productId : PRODUCTS_REQUIRING_COMPILER) {
            final MWProduct prod = productContainer.getSelectedProduct(productId);
            if (prod != null) {
                allCompilers.add(prod.getLegalName() + " " + prod.getVersionNumber());
            }
        }
    }

    private void addNote(final Collection<String> setupNotes, final String message, final String... args) {
        final MessageFormat noteFormat = new MessageFormat(resources.getString(message));

        final Collection<Object> messageArgs = new ArrayList<Object>();
        // Argument {0} is the size plus one, taken before the add, so the first note gets 1 and
        // the third gets 3; {1} is the blank-line separator, and the caller's args follow from
        // {2}.
        messageArgs.add(setupNotes.size() + 1);
        messageArgs.add(TWO_LINE_SEPARATORS);
        messageArgs.addAll(Arrays.asList(args));

        setupNotes.add(noteFormat.format(messageArgs.toArray()));
    }
}
