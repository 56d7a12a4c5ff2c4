/*
 * Reads one reply: get_response takes the first line, reads its code through reply_code, and for a
 * multi-line reply joins the following lines with newlines until the closing line. A first line
 * that is not a reply becomes an FtpException with code 0.
 */
package com.hp.ftpclient;

import java.io.IOException;
import java.io.InputStream;

/* Reads one reply from the control connection. A multi-line reply
   starts with "nnn-" and ends with a line that starts with "nnn " */
public class FtpResponseFactory {

   public FtpResponse get_response(InputStream istream) throws IOException, FtpException {
      String line=Util.read_line_from_InputStream(istream);
      if (line == null) {
         throw new IOException("ftp server closed the connection");
      }
      int code=reply_code(line);
      StringBuffer text=new StringBuffer(line);
      // "211-Status" opens a multi-line reply that ends at the first line starting with "211 ".
      if (line.length() > 3 && line.charAt(3) == '-') {
         String end=line.substring(0, 3)+" ";
         do {
            line=Util.read_line_from_InputStream(istream);
            if (line == null) {
               throw new IOException("ftp server closed the connection");
            }
            text.append("\n").append(line);
         } while (!line.startsWith(end));
      }
      return new FtpResponse(code, text.toString());
   }

   private int reply_code(String line) throws FtpException {
      try {
         return Integer.parseInt(line.substring(0, 3));
      }
      catch (RuntimeException ex) {
         // Catches both the short-line substring error and the non-numeric parse error.
         throw new FtpException(0, "not an ftp reply: "+line);
      }
   }
}
