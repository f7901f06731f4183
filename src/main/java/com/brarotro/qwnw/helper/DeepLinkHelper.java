/*
 * Turns scanned QR text into a terminal key through one call to getTerminalKey. The helper keeps
 * the text it was built with and holds no other state, so it may be reused.
 */
package com.brarotro.qwnw.helper;

import android.net.Uri;
import android.util.Log;

import com.brarotro.qwnw.core.QWConstants;

/**
 * Reads the terminal key out of the link printed in a payment QR code.
 * <p>
 * Link form: {@code http[s]://<host>/<path>?terminalkey=<key>}, the key being the query parameter
 * "terminalkey" (QWConstants.TERMINAL_KEY). A link without that parameter carries the key as its
 * last path segment: {@code http[s]://<host>/.../<key>}. Any other text (no host, no path, not a
 * hierarchical link) is the terminal key as a whole.
 */
public class DeepLinkHelper {
    private static final String TAG = DeepLinkHelper.class.getName();

    private final String url;

    public DeepLinkHelper(String url) {
        this.url = url;
    }

    public String getTerminalKey() {
        // A null link gives null instead of throwing.
        if (url == null) {
            return null;
        }
        String text = url.trim();
        Uri uri = Uri.parse(text);
        // Only links with a non-empty host try the two lookups. "T-42" parses as a relative link
        // with no host, so it falls through to the raw text.
        if (uri.isHierarchical() && uri.getHost() != null && !uri.getHost().isEmpty()) {
            String key = uri.getQueryParameter(QWConstants.TERMINAL_KEY);
            if (key != null && !key.trim().isEmpty()) {
                return key.trim();
            }
            String last = uri.getLastPathSegment();
            if (last != null && !last.trim().isEmpty()) {
                return last.trim();
            }
        }
        Log.d(TAG, "no terminal key in the link, using the whole text");
        // Returns the original text untrimmed, unlike the trimmed keys above.
        return url;
    }
}
