package com.hp.ftpclient;

/* An error reply of the ftp server: its reply code and its text */
public class FtpException extends Exception {

   private static final long serialVersionUID = 1L;

   private int code;

   /** Constructor
   * @param code reply code of the server, such as 550
   * @param msg text of the reply
   */
   public FtpException(int code, String msg) {
      super(msg);
      this.code=code;
   }
}
