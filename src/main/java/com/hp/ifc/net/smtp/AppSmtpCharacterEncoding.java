package com.hp.ifc.net.smtp;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Maps the character sets named in mails (MIME charset names such as
 * "iso-8859-1", "us-ascii", "windows-1252") to the Java names of the JDK
 * converters ("ISO8859_1", "ASCII", "Cp1252"), and decodes bytes with them.
 */
public class AppSmtpCharacterEncoding
{
    public AppSmtpCharacterEncoding()
    {
    }

    /**
     * Returns the Java name of a MIME character set.
     *
     * @param mimeCharset The character set as named in a mail, quotes allowed
     * @return The Java name of the character set; the name itself if Java does
     *         not know it (using it then gives an UnsupportedEncodingException)
     */
    public String getJavaCharacterSet(String mimeCharset)
    {
        String name = mimeCharset.trim();
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
            name = name.substring(1, name.length() - 1).trim();
        Charset charset;
        try
        {
            charset = Charset.forName(name);
        }
        catch (IllegalArgumentException e)
        {
            return name;
        }
        // the reader tells the historical (converter) name of the character set
        return new InputStreamReader(new ByteArrayInputStream(new byte[0]), charset).getEncoding();
    }

    /**
     * Returns the MIME name of the default character set of the system.
     */
    public String getDefaultCharacterSet()
    {
        return Charset.defaultCharset().name();
    }

    /**
     * Decodes bytes in the given character set. When the name is empty or not
     * known, the default character set of the system is used.
     *
     * @param bytes The bytes to decode
     * @param javaCharset The Java (or MIME) name of the character set
     * @return The decoded characters
     */
    public char[] convertByteToChar(byte[] bytes, String javaCharset)
    {
        Charset charset;
        try
        {
            charset = Charset.forName(javaCharset);
        }
        catch (IllegalArgumentException e)
        {
            charset = Charset.defaultCharset();
        }
        return new String(bytes, charset).toCharArray();
    }
}
