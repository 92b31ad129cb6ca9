package javax.media.opengl;

import java.nio.Buffer;
import java.nio.IntBuffer;

/*
 * Stand-in for the JOGL 1.1 API's GL (the OpenGL renderer is the host's): called members and
 * constants only, with OpenGL's values. It renders nothing: its calls do nothing, and its queries
 * answer zero (no names made, no error, no size) and no extension.
 */
public class GL {
    public static final int GL_NONE = 0;
    public static final int GL_DRAW_BUFFER = 0x0C01;
    public static final int GL_READ_BUFFER = 0x0C02;
    public static final int GL_PACK_ALIGNMENT = 0x0D05;
    public static final int GL_UNSIGNED_BYTE = 0x1401;
    public static final int GL_INT = 0x1404;
    public static final int GL_RGB = 0x1907;
    public static final int GL_RGBA = 0x1908;
    public static final int GL_LINEAR = 0x2601;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
    public static final int GL_DEPTH_COMPONENT32 = 0x81A7;
    public static final int GL_MAX_RENDERBUFFER_SIZE_EXT = 0x84E8;
    public static final int GL_TEXTURE_RECTANGLE_ARB = 0x84F5;
    public static final int GL_FRAMEBUFFER_COMPLETE_EXT = 0x8CD5;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT_EXT = 0x8CD6;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT_EXT = 0x8CD7;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_DUPLICATE_ATTACHMENT_EXT = 0x8CD8;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS_EXT = 0x8CD9;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_FORMATS_EXT = 0x8CDA;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER_EXT = 0x8CDB;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER_EXT = 0x8CDC;
    public static final int GL_FRAMEBUFFER_UNSUPPORTED_EXT = 0x8CDD;
    public static final int GL_COLOR_ATTACHMENT0_EXT = 0x8CE0;
    public static final int GL_DEPTH_ATTACHMENT_EXT = 0x8D00;
    public static final int GL_FRAMEBUFFER_EXT = 0x8D40;
    public static final int GL_RENDERBUFFER_EXT = 0x8D41;

    public boolean isExtensionAvailable(String name) {
        return false;
    }

    public void glGetIntegerv(int name, IntBuffer params) {
        while (params.hasRemaining())
            params.put(0);
    }

    public int glGetError() {
        return 0;
    }

    public int glCheckFramebufferStatusEXT(int target) {
        return 0;
    }

    public void glGenFramebuffersEXT(int n, int[] ids, int offset) {
    }

    public void glBindFramebufferEXT(int target, int id) {
    }

    public void glDeleteFramebuffersEXT(int n, int[] ids, int offset) {
    }

    public void glGenRenderbuffersEXT(int n, int[] ids, int offset) {
    }

    public void glBindRenderbufferEXT(int target, int id) {
    }

    public void glDeleteRenderbuffersEXT(int n, int[] ids, int offset) {
    }

    public void glRenderbufferStorageEXT(int target, int format, int width, int height) {
    }

    public void glFramebufferRenderbufferEXT(int target, int attachment, int renderbufferTarget, int id) {
    }

    public void glFramebufferTexture2DEXT(int target, int attachment, int textureTarget, int id, int level) {
    }

    public void glGenTextures(int n, int[] ids, int offset) {
    }

    public void glBindTexture(int target, int id) {
    }

    public void glDeleteTextures(int n, int[] ids, int offset) {
    }

    public void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
            int format, int type, Buffer pixels) {
    }

    public void glTexParameteri(int target, int name, int value) {
    }

    public void glGetTexImage(int target, int level, int format, int type, Buffer pixels) {
    }

    public void glDrawBuffer(int buffer) {
    }

    public void glReadBuffer(int buffer) {
    }

    public void glPixelStorei(int name, int value) {
    }

    public void glFinish() {
    }
}
