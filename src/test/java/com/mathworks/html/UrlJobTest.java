package com.mathworks.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Addresses typed without a protocol: a host name with a path is a web address, also where the
 * path itself holds another address.
 */
class UrlJobTest {

    @Test
    void hostAddressWithAnotherAddressInItsPathIsAWebAddress() throws Exception {
        Url url = Url.parse("web.archive.org/web/2020/http://example.com/");
        assertEquals(Url.UrlType.WEB, url.getType());
        assertEquals("http://web.archive.org/web/2020/http://example.com/", url.toString());
    }
}
