package org.cef;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the settings the engine starts with. Called members only. */
public class CefSettings {
    public boolean windowless_rendering_enabled = true;
    public ColorType background_color = null;
    public String resources_dir_path = null;
    public String locales_dir_path = null;
    public String browser_subprocess_path = null;
    public String framework_dir_path = null;
    public int remote_debugging_port = 0;

    /** A background colour as alpha, red, green, blue. */
    public class ColorType {
        private final long fColor;

        public ColorType(int alpha, int red, int green, int blue) {
            fColor = ((long) alpha << 24) | (red << 16) | (green << 8) | blue;
        }

        public long getColor() {
            return fColor;
        }
    }
}
