/** Stand-in for the early NetBeans editor library's org.netbeans.editor.ext.plain package (not served on Maven Central). */
package org.netbeans.editor.ext.plain;
