/*
 * Declares an empty package-private class, StopAllAction$1, with no fields or methods.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

class StopAllAction$1 {
}
