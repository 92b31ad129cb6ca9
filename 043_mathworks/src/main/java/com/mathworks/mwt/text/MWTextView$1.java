package com.mathworks.mwt.text;

/**
 * Declares an empty class with no fields, methods or behavior.
 */
class MWTextView$1 {
}
