package com.hp.ftpclient;

/* Receives every reply of the ftp server, as text */
public interface FtpMsgHandler {

   public void response_msg(String msg);

}
