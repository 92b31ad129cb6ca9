/** Stand-in for the early NetBeans editor library's org.netbeans.editor.ext.html package (not served on Maven Central). */
package org.netbeans.editor.ext.html;
