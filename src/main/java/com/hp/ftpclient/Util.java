package com.hp.ftpclient;

import java.io.IOException;
import java.io.InputStream;

/* Small helpers of the ftp client */
public class Util {

   /** Reads a line ended by LF (a CR before it is dropped)
   * @return the line, or null at the end of the stream
   */
   public static String read_line_from_InputStream(InputStream istream) throws IOException {
      StringBuffer sb=new StringBuffer();
      int c;
      while ((c=istream.read()) != -1) {
         if (c == '\n') {
            break;
         }
         sb.append((char) c);
      }
      if (c == -1 && sb.length() == 0) {
         return null;
      }
      int n=sb.length();
      if (n > 0 && sb.charAt(n-1) == '\r') {
         sb.setLength(n-1);
      }
      return sb.toString();
   }
}
