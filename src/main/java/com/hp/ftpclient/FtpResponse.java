package com.hp.ftpclient;

import java.util.StringTokenizer;

/* One reply of the ftp server: a three digit code and its text,
   which may span several lines */
public class FtpResponse {

   private int code;
   private String text;

   FtpResponse(int code, String text) {
      this.code=code;
      this.text=text;
   }

   /** Returns the reply code */
   public int getCode() {
      return code;
   }

   /** Returns the whole reply, code included */
   public String getResponse() {
      return text;
   }

   /** Transient (4xx) and permanent (5xx) negative replies are errors */
   public boolean isErrorResponse() {
      return code >= 400;
   }

   /** Reads the data address of a "227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)" reply */
   public InetAddressAndPortnum find_address() throws FtpException {
      int start=text.indexOf('(');
      int end=text.indexOf(')', start+1);
      if (start < 0 || end < 0) {
         throw new FtpException(code, "no address in reply: "+text);
      }
      StringTokenizer st=new StringTokenizer(text.substring(start+1, end), ",");
      if (st.countTokens() != 6) {
         throw new FtpException(code, "no address in reply: "+text);
      }
      int[] n=new int[6];
      try {
         for (int i=0; i < 6; ++i) {
            n[i]=Integer.parseInt(st.nextToken().trim());
         }
      }
      catch (NumberFormatException ex) {
         throw new FtpException(code, "no address in reply: "+text);
      }
      return new InetAddressAndPortnum(n[0]+"."+n[1]+"."+n[2]+"."+n[3], (n[4] << 8)+n[5]);
   }

   public String toString() {
      return text;
   }

   /* host and port of a data connection */
   public static class InetAddressAndPortnum {

      private String ip;
      public int port;

      InetAddressAndPortnum(String ip, int port) {
         this.ip=ip;
         this.port=port;
      }

      public String ip_addr() {
         return ip;
      }
   }
}
