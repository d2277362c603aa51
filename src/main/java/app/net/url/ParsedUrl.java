/*
 * URL value built from a UrlBuilder. It holds the builder's text form, the host and an effective
 * port, and equality and hash use only the text form.
 */
package app.net.url;

import androidx.annotation.NonNull;

import app.urlbuild.UrlBuilder;

public final class ParsedUrl {

    public final String url;
    public final String host;
    public final int port;

    public ParsedUrl(@NonNull UrlBuilder builder) {
        String scheme = builder.scheme;
        host = (String) builder.host;
        int port = builder.port;

        // An explicit port wins. Otherwise http gives 80, https gives 443 and any other scheme
        // gives -1; for example, https with port -1 yields 443.
        int defaultPort;
        if (port != -1) {
            defaultPort = port;
        } else if (scheme.equals("http")) {
            defaultPort = 80;
        } else if (scheme.equals("https")) {
            defaultPort = 443;
        } else {
            defaultPort = -1;
        }
        this.port = defaultPort;

        this.url = builder.toString();
    }

    /**
     * Value of a hex digit in either case: '7' gives 7, 'b' gives 11 and 'F' gives 15. Any other
     * char gives -1.
     */
    public static int hexValue(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ParsedUrl && ((ParsedUrl) other).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return url;
    }
}
