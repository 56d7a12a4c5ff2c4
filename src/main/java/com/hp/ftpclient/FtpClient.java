package com.hp.ftpclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/* Ftp utility class
  <p>
  This class provides the following ftp services:</p><ul>
  <li> dir()                : retrieves the current directory listing,
                              returns the result as a string
  <li> get(String,Stream)   : retrieves a remote file and streams it to
                              the OutputStream
  <li> get(String,String)   : retrieves a remote file and saves it
                              in a local file
  <li> ls()                 : retrieves directory content listing,
                              returns an array of file pathonly strings
  <li> put(String,String)   : copies file local to remote
  <li> unlink(String)       : deletes a remote file
  <li> view(String,String)  : copies a remote file and displays it
                              according to the supplied encoding
  <li> modtime(String)      : returns the modification time for specified file
  </ul>*/

public class FtpClient {

   /**
    * Chunk size, 64 KiB, used for copying data between the socket and the stream in both
    * directions.
    */
   private static final int BUFSZ=65536;

   // read timeout (ms) on data connections
   private static final int TIMEOUT=120000;
   // accept timeout (ms) of the active mode data server socket
   private static int so_timeout_value=60000;

   // control connection data fields
   private boolean binary;
   private boolean passive;
   private FtpMsgHandler msghndlr;
   private FtpRequestFactory req_fac;
   private FtpResponseFactory resp_fac;
   private Socket control_connection;
   private String data_port;
   private InetAddress control_connection_address;
   private InputStream control_istream;
   private OutputStream control_ostream;
   private ServerSocket data_ssock;
   private FtpResponse.InetAddressAndPortnum server_data_address;
   private boolean secure;
   private boolean encryptData;
   private FtpsHelper helper;
   private SSLSocketFactory ssl_factory;

   // this constructor sets the secure & encrypt booleans to false
   /** Constructor
   * @param dest_host ftp server hostname
   * @param user user name
   * @param passw user password
   * @param msgh message handler
   * @param pasv if true, set up the initial connection to be passive
   * @param bin if true, set up the transfer format to be binary
   * @exception IOException if socket creation fails
   * @exception FtpException if authorisation fails
   */
   public FtpClient(String dest_host, String user, String passw, FtpMsgHandler msgh,
                    boolean pasv, boolean bin ) throws IOException, FtpException {
      // With sec false, the connection is plain TCP to port 21.
      this(dest_host, user, passw, msgh, pasv, false, bin);
   }

   // this constructor sets the encrypt boolean to false
   /** Constructor
   * @param dest_host ftp server hostname
   * @param user user name
   * @param passw user password
   * @param msgh message handler
   * @param pasv if true, set up the initial connection to be passive
   * @param sec if true, use a secure (SSL) control connection
   * @param bin if true, set up the transfer format to be binary
   * @exception IOException if socket creation fails
   * @exception FtpException if authorisation fails
   */
   public FtpClient(String dest_host, String user, String passw, FtpMsgHandler msgh,
                    boolean pasv, boolean sec, boolean bin ) throws IOException, FtpException {

      this(dest_host, user, passw, msgh, pasv, sec, false, bin);

   }

   /** Constructor
   * @param dest_host ftp server hostname
   * @param user user name
   * @param passw user password
   * @param msgh message handler
   * @param pasv if true, set up the initial connection to be passive
   * @param sec if true, use a secure (SSL) control connection
   * @param enc true if we plan to encrypt data
   * @param bin if true, set up the transfer format to be binary
   * @exception IOException if socket creation fails
   * @exception FtpException if authorisation fails
   */
   public FtpClient(String dest_host, String user, String passw, FtpMsgHandler msgh,
                    boolean pasv, boolean sec, boolean enc, boolean bin ) throws IOException, FtpException {

      // initSecureConnection may set secure back to false, so everything after it must test secure
      // rather than sec.
      secure = sec;
      encryptData = enc;
      if (secure) initSecureConnection();

      // connect
      if (secure) {
         helper.initSocketFactory(ssl_factory);
         // Port 990 means TLS starts at connect time. The handshake must finish before the welcome
         // reply can be read.
         control_connection = ssl_factory.createSocket(dest_host, 990);

         ((SSLSocket)control_connection).setUseClientMode(true);
         ((SSLSocket)control_connection).startHandshake();
      }
      else {
         control_connection = new Socket (dest_host, 21);
      }

      control_istream = control_connection.getInputStream();
      control_ostream = control_connection.getOutputStream();
      // The local address of the control connection becomes the host part of the PORT argument. It
      // must be set before start_data_server runs.
      control_connection_address = control_connection.getLocalAddress();

      msghndlr=msgh;
      passive=pasv;
      binary=bin;

      if (!passive)
      {
         // In active mode the listening socket is opened before login. Its address and port are
         // sent with PORT before each transfer.
         start_data_server();
      }

      req_fac = new FtpRequestFactory();
      resp_fac = new FtpResponseFactory();

      /* wait for welcome message */
      FtpResponse response=resp_fac.get_response(control_istream);
      // Every reply is passed to the message handler before it is checked, so error replies are
      // reported too.
      msghndlr.response_msg(response.toString());
      panic_if_error(response);

      // The order is USER, then PASS, then TYPE. Any error reply stops the constructor with an
      // FtpException.
      req_fac.user_name(user).send(control_ostream);
      FtpResponse response1=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response1.toString());
      panic_if_error(response1);

      req_fac.password(passw).send(control_ostream);
      FtpResponse response2=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response2.toString());
      panic_if_error(response2);

      if (binary)
      {
         req_fac.representation_type("I").send(control_ostream);
         FtpResponse response3=resp_fac.get_response(control_istream);
         msghndlr.response_msg(response3.toString());
         panic_if_error(response3);
      }
      else
      {
         req_fac.representation_type("A").send(control_ostream);
         FtpResponse response3=resp_fac.get_response(control_istream);
         msghndlr.response_msg(response3.toString());
         panic_if_error(response3);
      }
   }

   // Loads the FTPS helper for this JVM; falls back to a plain connection if unsupported
   private void initSecureConnection() throws IOException {

      // Version strings starting with "1.1" select LegacyFtpsHelper, which reports itself
      // unsupported.
      boolean j11 = System.getProperty("java.version").startsWith("1.1");
   try {
       if (j11) {
           // Helpers are loaded by class name, so these strings must match the class names. A
           // mismatch surfaces as an IOException.
           helper = (FtpsHelper) Class.forName("com.hp.ftpclient.LegacyFtpsHelper").newInstance();
       }
       else {
           helper = (FtpsHelper) Class.forName("com.hp.ftpclient.DefaultFtpsHelper").newInstance();
       }
   }
   catch (Exception ex) {
       ex.printStackTrace();
       // All reflection failures are rethrown as IOException, keeping the original exception's
       // class name and message.
       throw new IOException(ex.getClass().getName() + ": " + ex.getMessage());
   }

   if (helper.isSupported()) {
       // The provider must be registered before the lookup below. Otherwise getInstance throws
       // NoSuchAlgorithmException, which is rethrown as IOException.
       helper.initialize();
       try {
           // the helper's trust, for this client's connections only
           SSLContext context = SSLContext.getInstance("TLS");
           context.init(null, TrustManagerFactory.getInstance("TrustAllCertificates").getTrustManagers(), null);
           // ssl_factory is set only on this path. The transfer methods use it only when secure is
           // true.
           ssl_factory = context.getSocketFactory();
       }
       catch (GeneralSecurityException ex) {
           throw new IOException(ex.getClass().getName() + ": " + ex.getMessage());
       }
   }
   else {
       // The constructor then connects in plain text to port 21.
       secure = false;
   }
  }

   /** Changes current working directory on ftp server
   * @param dir_path remote directory to change to
   */
   public void chdir(String dir_path) throws IOException, FtpException  {
      req_fac.change_working_directory(dir_path).send(control_ostream);
      FtpResponse response=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response.toString());
      panic_if_error(response);
   }

   /** Disconnects ftp client.
   */
   public void close() throws IOException, FtpException  {
      // Fields are set to null after closing, so a second call does nothing.
      if (control_connection != null && control_ostream != null && control_istream != null) {
         req_fac.logout().send(control_ostream);
         FtpResponse response=resp_fac.get_response(control_istream);
         msghndlr.response_msg(response.toString());
         panic_if_error(response);

         stop_data_server();
         control_connection.close();
         control_connection = null;
         control_ostream = null;
         control_istream = null;
      }
   }

   /** Displays directory listing from ftp server.
   */
   public String dir() throws IOException, FtpException  {
      // A null path lists the server's current directory.
      return dir(null);
   }

   /** Displays directory listing from ftp server.
    * @param dir_path path of directory to list, null is default
    */
   public String dir(String dir_path) throws IOException, FtpException  {
      byte[] file_data = do_receive(req_fac.list(dir_path));
      try {
          // The listing is decoded as US-ASCII. If that charset is unavailable, the platform
          // default is used.
          return new String(file_data, "US-ASCII");
      }
      catch (UnsupportedEncodingException ex) {
          return new String(file_data);
      }
   }

   /* Perform "PASV" command and set server_data_address */
   private void do_passive()
     throws IOException, FtpException
   {
      req_fac.passive().send(control_ostream);
      FtpResponse response=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response.toString());
      panic_if_error(response);

      // Records the host and port that the PASV reply announces, for the next data connection.
      server_data_address=response.find_address();
   }

   /* tell server where to send data connection at */
   private void do_port()
     throws IOException, FtpException
   {
      // data_port has the form "h1,h2,h3,h4,p1,p2" and is built by start_data_server.
      req_fac.data_port(data_port).send(control_ostream);

      FtpResponse response=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response.toString());
      panic_if_error(response);
   }

   /* perform FTP transfer:
      execute "request", get results, and return server results in file_data */
   private byte[] do_receive(FtpRequest request)
     throws IOException, FtpException
   {
       // The whole transfer is held in memory before it is returned.
       ByteArrayOutputStream baos=new ByteArrayOutputStream();

       do_receive(request, baos);

       return baos.toByteArray();
   }

   /* perform FTP transfer:
      execute "request" and have results sent to "ostream" */
   private void do_receive(FtpRequest request, OutputStream ostream)
     throws IOException, FtpException
   {
      try {
         Socket data_sock;

         // Passive mode sends PASV, connects, and then sends the command. Active mode sends PORT
         // and the command, then waits for the server to connect in.
         if (passive)
         {
            do_passive();

            if (secure && encryptData) {
                data_sock = ssl_factory.createSocket(InetAddress.getByName(server_data_address.ip_addr()),
                                                 server_data_address.port);
            }
            else {
                data_sock=new Socket(InetAddress.getByName(server_data_address.ip_addr()),
                                     server_data_address.port);
            }

            request.send(control_ostream);
            FtpResponse response=resp_fac.get_response(control_istream);
            msghndlr.response_msg(response.toString());
            // This checks only the preliminary reply. The completion reply is read after the data
            // socket closes.
            panic_if_error(response);
         }
         else
         {
            if (data_ssock == null)
            {
               // The finally block below closes the listener after every active transfer, so a new
               // one, on a new port, is opened here.
               start_data_server();
            }

            do_port();
            request.send(control_ostream);
            FtpResponse response=resp_fac.get_response(control_istream);
            msghndlr.response_msg(response.toString());
            panic_if_error(response);
            /* wait for connection from data server */
            data_sock=data_ssock.accept();
            if (secure && encryptData) {
               // The server opens the connection, but this side still takes the TLS client role.
               // Passing true closes the accepted socket together with the TLS socket.
               data_sock=ssl_factory.createSocket(data_sock,
                            data_sock.getInetAddress().getHostAddress(), data_sock.getPort(), true);
               ((SSLSocket)data_sock).setUseClientMode(true);
            }
         }
         // Reads stall for at most 120 s before a SocketTimeoutException.
         data_sock.setSoTimeout(TIMEOUT);

         // get files on a socket
         InputStream istream=data_sock.getInputStream();

         byte[] file_data_buffer=new byte[BUFSZ];
         int cnt;

         // read returns -1 at end of stream, which ends the loop.
         while ((cnt=istream.read(file_data_buffer)) > 0)
         {
            ostream.write(file_data_buffer, 0, cnt);
         }

         // The server sends its completion reply only after the data connection ends, so the
         // socket must close before the reply is read.
         data_sock.close();

         FtpResponse response=resp_fac.get_response(control_istream);
         msghndlr.response_msg(response.toString());
         panic_if_error(response);
      }
      finally
      {
         // Runs on success and on failure, so no active-mode listener outlives a download.
         if (!passive)
         {
            stop_data_server();
         }
      }
   }

   /* perform FTP transfer:
      execute "request" and store results in a file */
   private void do_receive(FtpRequest request, String local_file_path)
      throws IOException, FtpException
   {
      // readOnly is set when the file exists but cannot be opened for writing. In that case no
      // command is sent and the method returns normally.
      boolean readOnly=false;

      FileOutputStream ostream=null;

      try {
         ostream=new FileOutputStream(local_file_path);
      }
      catch (IOException ex) {
         // an existing local file that cannot be written is left untouched
         if (new File(local_file_path).exists()) {
            readOnly=true;
         }
         else {
            throw ex;
         }
      }

      if (!readOnly) {
         try {
            do_receive(request, ostream);
         }
         catch (IOException ex) {
            throw ex;
         } finally {
            // The local file is closed even when the transfer throws.
            ostream.close();
         }
      }
   }

   /* Perform FTP tranfer:
      execute "request", sending data in istream */
   private void do_send(FtpRequest request, InputStream istream)
      throws IOException, FtpException
   {
      Socket data_sock;

      if (passive)
      {
         do_passive();

         if (secure && encryptData) {
             // Like do_receive, this connects before sending the command. The announced address is
             // also the target of a TLS connection.
             data_sock = ssl_factory.createSocket(server_data_address.ip_addr(),
                                                                    server_data_address.port);
         }
         else  {
            data_sock=new Socket(server_data_address.ip_addr(), server_data_address.port);
         }

         request.send(control_ostream);

         FtpResponse response=resp_fac.get_response(control_istream);
         msghndlr.response_msg(response.toString());
         panic_if_error(response);

      }
      else
      {
         // Uploads do not close the listener afterwards. The next active transfer reuses it, with
         // the same port.
         if (data_ssock == null)
         {
            start_data_server();
         }

         do_port();
         request.send(control_ostream);

         FtpResponse response=resp_fac.get_response(control_istream);
         msghndlr.response_msg(response.toString());
         panic_if_error(response);

         /* wait for connection from data server */
         data_sock=data_ssock.accept();
         if (secure && encryptData) {
            data_sock=ssl_factory.createSocket(data_sock,
                         data_sock.getInetAddress().getHostAddress(), data_sock.getPort(), true);
            ((SSLSocket)data_sock).setUseClientMode(true);
         }
      }

      data_sock.setSoTimeout(TIMEOUT);
      // send file data on the socket
      OutputStream ostream=data_sock.getOutputStream();

      byte[] file_data_buffer=new byte[BUFSZ];
      int cnt;

      while ((cnt=istream.read(file_data_buffer)) > 0)
         ostream.write(file_data_buffer, 0, cnt);

      // Closing the data socket marks the end of the file for the server. The completion reply
      // follows only after that.
      data_sock.close();

      FtpResponse response=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response.toString());
      panic_if_error(response);
   }

   /* Perform FTP tranfer:
      execute "request", sending data file local_file_path */
   private void do_send(FtpRequest request, String local_file_path)
      throws IOException, FtpException
   {
      // A missing local file throws here, before any command reaches the server.
      FileInputStream istream=new FileInputStream(local_file_path);

      try {
         do_send(request, istream);
      }
      catch (IOException ex) {
         throw ex;
      } finally {
         istream.close();
      }
   }


   /** Retrieves the contents of a remote file and sends it to
    * the specified output stream
    * @param remote_file path of remote file to retrieve
    * @param ostream contents of remote file are streamed to this OutputStream
    */
   public void get(String remote_file, OutputStream ostream)
      throws IOException, FtpException {

      do_receive(req_fac.retrieve(remote_file), ostream);

   }

   /** Retrieves the contents of a remote file and saves it to
    * the local path
    * @param remote_file path of remote file to retrieve
    * @param local_file_path path of local file to receive contents
    */
   public void get(String remote_file, String local_file_path)
      throws IOException, FtpException {

      do_receive(req_fac.retrieve(remote_file), local_file_path);

   }


   /** Displays directory listing from ftp server.
    * This will return an array of file path strings, one path per element
    */
   public String[] ls() throws IOException, FtpException {
      return ls(null);
   }

   /** Displays directory listing from ftp server.
    * This will return an array of file path strings, one path per element
    * @param dir_path path of remote directory to list
    */
   public String[] ls(String dir_path) throws IOException, FtpException {

      byte[] byte_array=do_receive(req_fac.name_list(dir_path));

      ByteArrayInputStream baos=new ByteArrayInputStream(byte_array);

      // Each line of the NLST output becomes one element. An empty listing yields a zero-length
      // array.
      Vector vec=new Vector();

      String line;

      while ((line=Util.read_line_from_InputStream(baos)) != null) {
         vec.addElement(line);
      }

      int n=vec.size();
      String[] strarray=new String[n];
      for (int i=0;i < n; ++i) {
         strarray[i]=(String) vec.elementAt(i);
      }

      return strarray;
   }

   /** Make a directory on an ftp server
    *@param dir_path path of new remote direcory
    */
   public void mkdir(String dir_path) throws IOException, FtpException {
      req_fac.make_directory(dir_path).send(control_ostream);
      FtpResponse response=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response.toString());
      panic_if_error(response);
   }

   private void panic_if_error(FtpResponse response)
      throws FtpException
   {
      if (response.isErrorResponse()) {
         // The exception carries the server's reply code and text.
         throw new FtpException(response.getCode(), response.getResponse());
      }
   }

   /** Copies a local file to the remote host
   * @param local_file_path path of local file to copy to remote
   * @param remote_file_path path of remote store location
   */
   public void put(String local_file_path, String remote_file_path) throws IOException, FtpException  {
      do_send(req_fac.store(remote_file_path), local_file_path);
   }

   /** Get present working directory from ftp server
   */
   public void pwd() throws IOException, FtpException  {
      req_fac.print_working_directory().send(control_ostream);
      FtpResponse response=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response.toString());
      panic_if_error(response);
   }

   /** Removes a directory on an ftp server.
   * @param dir_path path of direcory to remove
   */
   public void rmdir(String dir_path) throws IOException, FtpException  {
      req_fac.remove_directory(dir_path).send(control_ostream);
      FtpResponse response=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response.toString());
      panic_if_error(response);
   }

   /** Sets transfer format to binary or ascii for this client
    * @param bin if true, binary transfer format is set, for false ascii is set
    */
   public void set_binary(boolean bin)
      throws IOException, FtpException {

      binary=bin;
      if (binary) {
         req_fac.representation_type("I").send(control_ostream);
         FtpResponse response=resp_fac.get_response(control_istream);
         msghndlr.response_msg(response.toString());
         panic_if_error(response);
      }
      else {
         req_fac.representation_type("A").send(control_ostream);
         FtpResponse response=resp_fac.get_response(control_istream);
         msghndlr.response_msg(response.toString());
         panic_if_error(response);
      }
   }

   /** Sets active/passive transfer mode for this client
    * @param pasv if true, client is set to in passive mode, false implies
    * active mode
    */
   public void set_passive(boolean pasv)
      throws IOException, FtpException {

      // Switching to passive closes the listener. Switching to active opens one only if none is
      // open.
      if (pasv) stop_data_server();
      else if (data_ssock == null)
              start_data_server();
      passive=pasv;

    }

   /* start data server */
   private void start_data_server()
      throws IOException, FtpException {

      // create a data_port to tell the server where to connect
      data_ssock=new ServerSocket(0);
      // accept waits at most 60 s for the server to connect, then throws SocketTimeoutException.
      data_ssock.setSoTimeout(so_timeout_value);

      int lport=data_ssock.getLocalPort();
      // Only the first four bytes are used, so the control connection is expected to use IPv4.
      byte[] lip=control_connection_address.getAddress();
      // Splits the port into its high and low bytes. For example, port 50000 gives b1 = 195 and b2
      // = 50000 - 49920 = 80, which is sent as "...,195,80".
      int b1=lport >> 8;
      int b2=lport - ( b1 << 8);
      data_port=(""+(lip[0] & 0xff)+","+(lip[1] & 0xff) + ","+(lip[2] & 0xff)
           + ","+(lip[3] & 0xff)+","+(b1 & 0xff)+","+(b2 & 0xff));
   }

   /* stop data server */
   private void stop_data_server()
      throws IOException, FtpException {

      if (data_ssock != null)
      {
         data_ssock.close();
      }
      // The fields are cleared even when no listener was open, so repeated calls are harmless.
      data_ssock=null;
      data_port=null;
   }

   /**  Unlinks a file on the remote host
    * @param remote_file path of remote file to be deleted
    */
   public void unlink(String remote_file) throws IOException, FtpException {
      req_fac.delete(remote_file).send(control_ostream);

      FtpResponse response=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response.toString());
      panic_if_error(response);
   }

   /**  Views a remote file according to the encoding
    * @param remote_file path of remote file to view
    * @param encoding charset name such as ISO-8859-1, UTF-16BE,
    * UTF-16LE etc.
    */
   public String view(String remote_file, String encoding)
     throws IOException, FtpException, UnsupportedEncodingException {

      byte[] file_data=do_receive(req_fac.retrieve(remote_file));
      // An unknown charset name throws only after the whole file has been downloaded.
      String filecontentstr=new String(file_data,encoding);
      return filecontentstr;
   }

   /**  Moves a source file to a destination on the remote host
    * @param from_file path of remote source file to be moved
    * @param to_file path of remote destination file to move to
    */
   public void move(String from_file, String to_file)
      throws IOException, FtpException {

      req_fac.rename_from(from_file).send(control_ostream);
      // The reply to RNFR is read to keep replies in step, but only the RNTO reply is reported and
      // checked.
      FtpResponse response=resp_fac.get_response(control_istream);

      req_fac.rename_to(to_file).send(control_ostream);
      response=resp_fac.get_response(control_istream);
      msghndlr.response_msg(response.toString());
      panic_if_error(response);
   }

   /**  Gets modification time for a remote file
    * @param remote_file path of remote file to get modification time
    * @return the last word of the server's reply, the modification time
    */
   public String modtime(String remote_file)
      throws IOException, FtpException {
      req_fac.modtime(remote_file).send(control_ostream);
      FtpResponse response=resp_fac.get_response(control_istream);
      // Unlike other commands, this reply is not passed to the message handler.
      panic_if_error(response);
      String resp=response.getResponse();
      // Returns the text after the last space. If there is no space, the whole reply text is
      // returned.
      return resp.substring(resp.lastIndexOf(" ")+1);
   }
}
