package com.lorrera.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlUtilsTest {
    @Test
    public void hostDropsSchemePortPathAndQuery() {
        assertEquals("video.example.com", UrlUtils.extractHost("https://video.example.com:8443/watch?v=1"));
        assertEquals("example.com", UrlUtils.extractHost("example.com?ref=share"));
    }

    @Test
    public void rootDomainKeepsOneMoreLabelForTwoLetterTopLevelDomains() {
        assertEquals("example.com", UrlUtils.extractRootDomain("https://a.b.example.com/x"));
        assertEquals("news.co.uk", UrlUtils.extractRootDomain("http://www.news.co.uk/page"));
    }
}
