/*
 * Pulls the host, and then a shortened root domain, out of a URL string by splitting on separators
 * rather than parsing it as a URI.
 */
package com.lorrera.app.utils;

import java.util.List;

public class UrlUtils {
    public static String extractHost(String url) {
        String urlForHost;
        if (url.contains("://")) {
            String[] parts = url.split("/");
            urlForHost = parts[2];
        } else {
            String[] parts = url.split("/");
            urlForHost = parts[0];
        }
        // Taking the first piece drops a port or query string, so "a.com:8080" and "a.com?q=1"
        // both give "a.com".
        String[] ipAndPortParts = urlForHost.split(":");
        String[] paramParts = ipAndPortParts[0].split("\\?");
        return paramParts[0];
    }

    public static String extractRootDomain(String url) {
        String host = extractHost(url);
        final String[] domainNames = host.split("\\.");

        // extract the domain parts
        final List<String> domainNameParts = java.util.Arrays.asList(domainNames);
        // A host with two labels or fewer is returned as it is.
        int size = domainNameParts.size();

        // we have a valid domain?
        if (size > 2) {
            host = domainNameParts.get(size - 2) + "." + domainNameParts.get(size - 1);

            // a two-letter top-level domain keeps one more label
            if (domainNameParts.get(size - 1).length() == 2) {
                if (domainNameParts.get(size - 1).length() == 2) {
                    host = domainNameParts.get(size - 3) + "." + host;
                }
            }
        }
        return host;
    }
}
