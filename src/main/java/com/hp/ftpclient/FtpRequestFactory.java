package com.hp.ftpclient;

/* Builds the ftp commands of RFC 959 (and MDTM of RFC 3659) */
public class FtpRequestFactory {

   public FtpRequest user_name(String user) {
      return new FtpRequest("USER", user);
   }

   public FtpRequest password(String passw) {
      return new FtpRequest("PASS", passw);
   }

   /** @param type "A" for ascii, "I" for image (binary) */
   public FtpRequest representation_type(String type) {
      return new FtpRequest("TYPE", type);
   }

   public FtpRequest change_working_directory(String dir_path) {
      return new FtpRequest("CWD", dir_path);
   }

   public FtpRequest logout() {
      return new FtpRequest("QUIT", null);
   }

   /** @param dir_path directory to list, null for the current one */
   public FtpRequest list(String dir_path) {
      return new FtpRequest("LIST", dir_path);
   }

   public FtpRequest passive() {
      return new FtpRequest("PASV", null);
   }

   /** @param port "h1,h2,h3,h4,p1,p2" address of the client's data port */
   public FtpRequest data_port(String port) {
      return new FtpRequest("PORT", port);
   }

   public FtpRequest retrieve(String remote_file) {
      return new FtpRequest("RETR", remote_file);
   }

   /** @param dir_path directory to list, null for the current one */
   public FtpRequest name_list(String dir_path) {
      return new FtpRequest("NLST", dir_path);
   }

   public FtpRequest make_directory(String dir_path) {
      return new FtpRequest("MKD", dir_path);
   }

   public FtpRequest store(String remote_file) {
      return new FtpRequest("STOR", remote_file);
   }

   public FtpRequest print_working_directory() {
      return new FtpRequest("PWD", null);
   }

   public FtpRequest remove_directory(String dir_path) {
      return new FtpRequest("RMD", dir_path);
   }

   public FtpRequest delete(String remote_file) {
      return new FtpRequest("DELE", remote_file);
   }

   public FtpRequest rename_from(String from_file) {
      return new FtpRequest("RNFR", from_file);
   }

   public FtpRequest rename_to(String to_file) {
      return new FtpRequest("RNTO", to_file);
   }

   public FtpRequest modtime(String remote_file) {
      return new FtpRequest("MDTM", remote_file);
   }
}
