/*
 * Names each field of an input data property whose change an IDPChangeEvent can report, grouped as
 * general, C struct, numerictype and fimath settings.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

public enum IDPFieldID {
    NAME,
    SIZE,
    CLASS,
    ATTRIBUTES,
    COMPLEX,
    CONSTANT,
    CSTRUCTNAMETYPENAME,
    CSTRUCTNAMEEXTERN,
    CSTRUCTNAMEHEADERFILE,
    CSTRUCTNAMEALIGNMENT,
    // numerictype
    DATATYPEMODE,
    SIGNEDMODE,
    ROUNDMODE,
    WORDLENGTH,
    FRACTIONLENGTH,
    SLOPE,
    BIAS,
    // fimath
    OVERFLOWMODE,
    PRODUCTMODE,
    MAXPRODUCTWORDLENGTH,
    MAXSUMWORDLENGTH,
    CASTBEFORESUM,
    PRODUCTWORDLENGTH,
    SUMWORDLENGTH,
    SUMFRACTIONLENGTH,
    PRODUCTFRACTIONLENGTH,
    FIMATHISLOCAL
}
