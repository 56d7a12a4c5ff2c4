package com.hp.ftpclient;

import java.io.IOException;
import java.io.OutputStream;

/* One command on the control connection: a verb and an optional argument */
public class FtpRequest {

   private String command;
   private String argument;

   FtpRequest(String cmd, String arg) {
      command=cmd;
      argument=arg;
   }

   /** Writes the command, ended by CRLF, to the control connection
   * @param ostream output stream of the control connection
   */
   public void send(OutputStream ostream) throws IOException {
      String line=(argument == null) ? command : command+" "+argument;
      ostream.write((line+"\r\n").getBytes("ISO-8859-1"));
      ostream.flush();
   }

   public String toString() {
      return (argument == null) ? command : command+" "+argument;
   }
}
