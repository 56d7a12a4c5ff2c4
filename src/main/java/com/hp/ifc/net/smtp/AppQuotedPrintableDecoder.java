package com.hp.ifc.net.smtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoder for the quoted-printable content transfer encoding (RFC 2045 6.7).
 * "=XX" gives the byte with the hex value XX, "=" at the end of a line is a
 * soft line break and is removed with the line break, white space at the end
 * of a line is removed. Malformed escapes are kept as they are.
 * <p>
 * Subclasses change how bytes are read ({@link #byteRead()}, e.g. "_" for
 * a space in RFC 2047 encoded words) or written ({@link #putChar(int, boolean)}).
 * Decoding ends at the end of the input, or with the exception of the input
 * stream (the MIME reader throws at a boundary).
 */
public class AppQuotedPrintableDecoder
{
    /**
     * The stream being decoded, set by decodeBuffer
     */
    protected InputStream in;

    /**
     * The stream the decoded bytes go to, set by decodeBuffer
     */
    protected OutputStream out;

    private static final int NONE = -2;

    private boolean isRtf;
    private int pushedBack = NONE;

    public AppQuotedPrintableDecoder()
    {
    }

    /**
     * Decodes the input stream into the output stream.
     *
     * @param in The quoted-printable data
     * @param out The decoded bytes
     * @param isRtf True for an RTF body: the line breaks of the encoded text are
     *              dropped, as the mailer put them in (encoded ones are kept)
     */
    public void decodeBuffer(InputStream in, OutputStream out, boolean isRtf) throws IOException
    {
        this.in = in;
        this.out = out;
        this.isRtf = isRtf;
        pushedBack = NONE;

        StringBuffer blanks = new StringBuffer();
        int c;
        while ((c = next()) != -1)
        {
            if (c == ' ' || c == '\t')
            {
                blanks.append((char)c);
            }
            else if (c == '\r' || c == '\n')
            {
                // white space at the end of a line is padding
                blanks.setLength(0);
                putChar(c, false);
            }
            else
            {
                putBlanks(blanks);
                if (c == '=')
                    decodeEscape(blanks);
                else
                    putChar(c, false);
            }
        }
        putBlanks(blanks);
    }

    /**
     * Reads the next byte to decode, -1 at the end
     */
    protected int byteRead() throws IOException
    {
        return in.read();
    }

    /**
     * Writes a decoded byte
     *
     * @param c The byte
     * @param wasEncoded True if it was given as "=XX"
     */
    protected void putChar(int c, boolean wasEncoded) throws IOException
    {
        if (isRtf && !wasEncoded && (c == '\r' || c == '\n'))
            return;
        out.write(c);
    }

    /**
     * Handles what follows a "=": a soft line break, an escape, or a plain "="
     */
    private void decodeEscape(StringBuffer blanks) throws IOException
    {
        int c1 = next();
        // white space between "=" and the line end is padding as well
        while (c1 == ' ' || c1 == '\t')
        {
            blanks.append((char)c1);
            c1 = next();
        }
        if (c1 == '\r' || c1 == '\n')
        {
            blanks.setLength(0);
            if (c1 == '\r')
            {
                int c2 = next();
                if (c2 != '\n')
                    pushedBack = c2;
            }
            return;
        }
        if (blanks.length() == 0)
        {
            int hi = Character.digit(c1, 16);
            if (hi >= 0)
            {
                int c2 = next();
                int lo = Character.digit(c2, 16);
                if (lo >= 0)
                {
                    putChar((hi << 4) | lo, true);
                    return;
                }
                putChar('=', false);
                putChar(c1, false);
                pushedBack = c2;
                return;
            }
        }
        // no escape: the "=" stays, the rest is read again
        putChar('=', false);
        pushedBack = c1;
    }

    private void putBlanks(StringBuffer blanks) throws IOException
    {
        for (int i = 0; i < blanks.length(); i++)
            putChar(blanks.charAt(i), false);
        blanks.setLength(0);
    }

    private int next() throws IOException
    {
        if (pushedBack != NONE)
        {
            int c = pushedBack;
            pushedBack = NONE;
            return c;
        }
        return byteRead();
    }
}
