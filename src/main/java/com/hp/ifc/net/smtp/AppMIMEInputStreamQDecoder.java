package com.hp.ifc.net.smtp;

import java.io.IOException;

/**
 * <p>Quoted-printable decoder for RFC 2047 encoded words</p>
 */

class AppMIMEInputStreamQDecoder extends AppQuotedPrintableDecoder {

    private final AppMIMEInputStream stream;

    AppMIMEInputStreamQDecoder(AppMIMEInputStream stream) {
        this.stream = stream;
    }

    /**
     * In RFC 2047 Q encoding an unencoded underscore means space (32); an encoded one stays a
     * literal '_'.
     */
    protected void putChar(int c, boolean wasEncoded) throws IOException {
        // rfc2047 specifies that _ means space char
        // If reading the original character was _ it should be qp encoded
        if (c == '_' && !wasEncoded) {
            c = 32;
        }
        super.putChar(c, false);
    }
}
