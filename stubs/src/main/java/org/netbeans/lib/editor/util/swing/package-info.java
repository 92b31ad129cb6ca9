/** Stand-in for the NetBeans editor utility library's swing helpers (not served on Maven Central in the early form the project calls). */
package org.netbeans.lib.editor.util.swing;
