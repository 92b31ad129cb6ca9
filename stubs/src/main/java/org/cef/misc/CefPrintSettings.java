package org.cef.misc;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the settings of a print job. Called members only. */
public class CefPrintSettings {
}
