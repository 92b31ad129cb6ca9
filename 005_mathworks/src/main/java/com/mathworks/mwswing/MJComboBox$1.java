/*
 * Declares an empty package-private class that has no members.
 */
package com.mathworks.mwswing;

class MJComboBox$1
{
}
