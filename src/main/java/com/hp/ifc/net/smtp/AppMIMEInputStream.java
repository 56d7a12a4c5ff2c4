package com.hp.ifc.net.smtp;

import com.hp.idk.rep.AttachedItem;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppAttachment;
import com.hp.ifc.util.AppBase64;
import com.hp.ifc.util.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements an inputstream that can handle SMTP and MIME data on the fly.
 * For example it can read a 7bit encoded mimebody(seven) which can then be single part or
 * multi part.
 * Nested multiparts are handled recursively.
 *
 * @see com.hp.ifc.net.smtp.AppSmtpCharacterEncoding
 * @see com.hp.ifc.net.smtp.AppQuotedPrintableDecoder
 */
public final class AppMIMEInputStream
{
   /**
    * Identity encoding content transfer encoding
    */
   private static final int _identity = 1;

   /**
    * 7 bit content transfer encoding
    */
   private static final int _7bit = 3;

   /**
    * 8 bit content transfer encoding
    */
   private static final int _8bit = 5;

   /**
    * binary content transfer encoding
    */
   private static final int _binary = 9;

   /**
    * Quoted Printable content transfer encoding
    */
   private static final int _quotedprintable = 16;

   /**
    * base64 content transfer encoding
    */
   private static final int _base64 = 32;

   /**
    * Defines the current character set to use
    */
   private static String currentCharacterSet = "";

   /**
    * Used to translate the OEM characterstring to a ascii comparable string
    */
   private AppSmtpCharacterEncoding characterEncoding = new AppSmtpCharacterEncoding();

   /**
    * A buffered input stream wrapper which SMTP Escape charaters can be read from such as "." and "=?...?=".
    */
   private final BoundaryChecker in;

   /**
    * List of all MIME Boundaries currently active.
    */
   private final Stack boundaries;

   /**
    * Vector containing the attachments of the current type.
    */
   private final Vector attachments;

   /**
    * List of the Headers contained in the current MIME Type.
    */
   private final Vector header;

   /**
    * Datastructure used to hold data from within the plaintext.
    */
   private final StringBuffer plainText;

   /**
    * Clipboard used as a temporary buffer.
    */
   private final StringBuffer clipboard = new StringBuffer("");

   /**
    * Defines the general MIME type.
    */
   private AppContentType type;

   /**
    * Defines the MIME Content Transfer encoding
    */
   private int transferEncoding;
   /**
    * Defines the general MIME disposition.
    */
   private String disposition;

   /**
    * Hashtable holding the dispositions of the disposition header.
    */
   private Hashtable theDispositions = new Hashtable();


   /**
    * Contant specifying disposition type
    */
   private static final String DISPOSITION_TYPE = "disposition-type";

   /**
    * Contant specifying the filename
    */
   private static final String FILENAME_PARM = "filename";

   /**
    * Creates a new MIME Inputstream based on a delegate.
    * @param in an inputstrem to read the data from.
    */
   public AppMIMEInputStream(InputStream in)
   {
      this.in = new BoundaryChecker(this, in);
      this.boundaries = new Stack();
      this.attachments = new Vector();
      this.header = new Vector(8);
      this.plainText = new StringBuffer();
   }

   /**
    * Creates a new MIME Inputstream of all necessary common elements.
    * @param in         Inputstrem to read the data from.
    * @param boundaries List of all MIME boundaries.
    * @param attachments List of the current attachments.
    * @param msgBody     The current plain text in the body.
    */
   private AppMIMEInputStream(BoundaryChecker in, Stack boundaries, Vector attachments, StringBuffer msgBody)
   {
      this.in = in;
      this.boundaries = boundaries;
      this.attachments = attachments;
      this.header = new Vector(4); // needs only the last headers
      this.plainText = msgBody;
   }

   /**
    * Reads a command.
    * @return an SMTP command.
    * @exception IOException
    */
   public String readCommand() throws IOException
   {
      return in.readCommand();
   }

   /**
    * Reads the parameter line following a command.
    * @return the parameter line including CRLF, or null at end of stream.
    */
    public String readParameter() throws IOException
   {
      return in.readParameter();
   }

   /**
    * Reads this MIME's data.
    */
    public void readData() throws IOException
   {
      // Every failure, including end of stream, is logged and not thrown. Callers get whatever was
      // collected so far.
      try
      {
         // reset everything:
         boundaries.removeAllElements();
         // The results from the previous call are cleared here.
         attachments.removeAllElements();
         header.removeAllElements();
         plainText.setLength(0);
         type = null;
         transferEncoding = 0;
         disposition = null;

         // start the real read
         handleHeader();
         handleBody();
      }
      catch(Throwable t)
      {
         AppLog.log(t);
      }
   }

   /**
    * Returns a vector of the current attachments.
    * @return attachments
    */
    public Vector getAttachments()
   {
      // Returns the internal Vector, which the next readData clears.
      return attachments;
   }

   /**
    * Returns a vector which holds the header of this MIME Type.
    * @return header
    */
   public Vector getHeader()
   {
      return header;
   }

   /**
    * Returns the plain text of this MIME type.
    * @return plaintext.
    */
    public String getPlainText()
   {
      return plainText.toString();
   }

   /**
    * Defines the content transfer encoding member variable value.
    * @param s the encoding type.
    */
   private void setTransferEncoding(String s)
   {
      if(s.equals("7bit"))
      {
         transferEncoding = _7bit;
      }
      else
      if(s.equals("8bit"))
      {
         transferEncoding = _8bit;
      }
      else
      if(s.equals("quoted-printable"))
      {
         transferEncoding = _quotedprintable;
      }
      else
      if(s.equals("base64"))
      {
         transferEncoding = _base64;
      }
      else
      if(s.equals("binary"))
      {
         transferEncoding = _binary;
         // A binary or unknown encoding forces the type to octet-stream. A later Content-Type line
         // replaces it again.
         type = new AppContentType("application/octet-stream");
      }
      else
      {
         transferEncoding = _7bit;
         type = new AppContentType("application/octet-stream");
      }
   }

   /**
    * Handles the header of the mail and sets all the neccessary mail options.
    */
   private void handleHeader() throws IOException
   {
      in.setHandlingHeader(true);
      while(true)
      {
         String line;
         in.mark(3);
         line = getUnfoldedLine();
         if(line.charAt(0) == '\r' && line.charAt(1) == '\n')
         {
            // Puts the blank line's CRLF back. A boundary directly after the headers then still
            // has the leading CR that read() needs to detect it.
            in.reset();
            if(type == null)
            {
               type = new AppContentType("text/plain;charset=us-ascii");
            }

            // no transfer encoding given in the header
            if(transferEncoding == 0)
            {
               transferEncoding = _7bit;
            }
            in.setHandlingHeader(false);
            return;
         }
         header.addElement(line);
         String theLine = line.toLowerCase();
         // Cleared for every header line, so the table only holds entries parsed from the current
         // line.
         theDispositions.clear();

         if(theLine.startsWith("content-type:"))
         {
            if (theLine.indexOf("multipart/related") > -1)
            {
               // Uses the original-case line because boundaries are later compared
               // case-sensitively. multipart/related is treated as multipart/mixed.
               type = new AppContentType(toCanonical(line.substring(13)));
               type.type = "multipart";
               type.subtype = "mixed";
               if(theLine.indexOf(";type=") > -1)
               {
                  if ( type.paramValue.indexOf("boundary=") > -1)
                  {
                     int indx = type.paramValue.indexOf("boundary=") + 9;
                     type.paramAttribute = "boundary";
                     type.paramValue = type.paramValue.substring(indx, type.paramValue.length());
                  }
                  else if (type.paramAttribute.equals("boundary") && type.paramValue.indexOf(";type=") != -1)
                  {
                     // "boundary=X;type=text/html" keeps only "X".
                     int index = type.paramValue.indexOf(";type=");
                     type.paramValue = type.paramValue.substring(0, index);
                  }

               }
            }
            else
            {
               type = new AppContentType(toCanonical(line.substring(13)));
            }
         }
         else if(theLine.startsWith("content-transfer-encoding:"))
         {
            // The lowercased line is used, so encoding names compare in lower case.
            setTransferEncoding(toCanonical(theLine.substring(26)));
         }
         else if(theLine.startsWith("content-description:"))
            theDispositions.put("content-description", toCanonical(line.substring(20)));
         else if(theLine.startsWith("content-disposition:"))
         {
            handleContentDisposition(theLine);
         }
         try
         {
            // Only "content-type: " with the space, or a line starting with "charset=", is
            // examined for a charset.
            if(theLine.startsWith("content-type: "))
            {
               int theCharsetIndex = theLine.indexOf("charset=");
               if(theCharsetIndex > 0)
               {
                  String theCharset = toCanonical(theLine.substring(theLine.indexOf("charset=") + "charset=".length(), theLine.length()));
                  int theInd = theCharset.indexOf(';');
                  if(theInd > -1)
                     theCharset = theCharset.substring(0, theInd);
                  currentCharacterSet = characterEncoding.getJavaCharacterSet(theCharset);
               }
            }
            else if(theLine.startsWith("charset="))
            {
               String theCharset = toCanonical(theLine.substring("charset=".length()));
               int theInd = theCharset.indexOf(';');
               if(theInd > -1)
                  theCharset = theCharset.substring(0, theInd);
               currentCharacterSet = characterEncoding.getJavaCharacterSet(theCharset);
            }
         }
         catch (Exception ex)
         {
            currentCharacterSet = characterEncoding.getDefaultCharacterSet();
         }
      }
   }

   /**
    * Stores the given tokens from the contend dispotsion header into a hashtable.
    */
   private void putContentDisposition(StringTokenizer theTokens)
   {
      if(theTokens == null)
         return;
      while(theTokens.hasMoreTokens())
      {
         String theCurrToken = theTokens.nextToken().trim();
         if(theCurrToken.equals("attachment") || theCurrToken.equals("inline"))
         {
            theDispositions.put(DISPOSITION_TYPE, theCurrToken);
         }
         else
         {
            // Any token other than attachment or inline is taken as name=value.
            String theValue = toCanonical(theCurrToken.substring(theCurrToken.indexOf('=') + 1));
            theDispositions.put(theCurrToken.substring(0, theCurrToken.indexOf('=')), theValue);
         }
      }
   }

   /**
    * Handles the content disposition line of the mail header.
    */
   private void handleContentDisposition(String theLine)
   {
      // Without filename= the whole disposition header is ignored, including attachment or inline.
      int filenameIndex = theLine.indexOf(FILENAME_PARM + '=');
      if(filenameIndex < 0)
         return;
      String theDisposition = "";
      String theRest = "";
      // theLine is lowercased, so filenames and parameters end up in lower case.
      theDisposition = theLine.substring("content-disposition:".length(), filenameIndex);
      theDisposition = theDisposition.trim();
      StringTokenizer theTok = new StringTokenizer(theDisposition, ";");
      putContentDisposition(theTok);
      theRest = theLine.substring(filenameIndex + FILENAME_PARM.length() + 1);
      theRest = theRest.trim();
      if(theRest.startsWith("\""))
      {
         int theIndx = theRest.indexOf("\"", 1);
         String theFilename = theRest.substring(1, theIndx);
         int theIndex = theRest.indexOf(";", theIndx);
         if(theIndex < 0)
         {
            // With no ';' after the closing quote, toCanonical drops the quotes: "\"my file.txt\""
            // becomes "my file.txt".
            disposition = toCanonical(theRest);
            theDispositions.put("filename", toCanonical(theRest));
         } else
         {
            String theNewLine = theRest.substring(theIndex + 1).trim();
            theDispositions.put("filename", toCanonical(theFilename));
            theTok = new StringTokenizer(theNewLine, ";");
            putContentDisposition(theTok);
            disposition = toCanonical(theFilename);
         }
      } else
      {
         // An unquoted filename loses its whitespace in toCanonical: "a b.txt" becomes "ab.txt".
         String theLocalRest = theLine.substring(filenameIndex);
         theTok = new StringTokenizer(theLocalRest, ";");
         putContentDisposition(theTok);
         String theDispositionValue = "";
         theDispositionValue = (String)theDispositions.get("filename");
         if(theDispositionValue != null)
            disposition = theDispositionValue;
      }
   }

   /**
    * Handles the body of the mail.
    * If the MIME Type of this inputstream is equal to multipart, multipart handling is initiated.
    */
   private void handleBody() throws IOException
   {
      boolean isRTFHeader;
      // do we have a multipart? if so recurse into handleMultiPart
      if(type.type.equals("multipart") && type.paramAttribute.equalsIgnoreCase("boundary") && type.paramValue != null)
      {
         boundaries.push(type.paramValue);
         // wait for end
         try
         {
            handleMultiPart();
         }
         catch(BoundaryException _ex)
         {
            // Inside a nested part the exception must reach the enclosing handleMultiPart. Only
            // the outermost call handles it here.
            if(boundaries.size() > 0 )
            {
               throw _ex;
            }
            // -1 means the ". CRLF" line was already consumed, so there is nothing left to skip.
            if(_ex.boundary == -1)
            {
               // end of data already reached
               return;
            }
         }

         // skip the rest of the message
         in.readToEnd();
         return;
      }

      // this is a single part message or text.
      OutputStream out = null;

      // write to an attachment if there is a disposition or plain text was already
      // collected, and only if the temp folder is available.
      if ((disposition != null || plainText.length() != 0) && AppSystem.getTempFolder() != null)
      {
         // write out an attachment and consume the leftover chars
         out = getAttachmentOutputStream();
         // Consumes the CRLF pushed back by handleHeader so it is not written into the attachment
         // file.
         in.read();
         in.read();
      }
      else
      {
         // we want to store the content to the plain text or because the AppSystem folder is invalid for some reason
         out = new ByteArrayOutputStream(1024);
      }

      // For RTF bodies, CR and LF are dropped in the 7bit path and the flag is passed to the
      // quoted-printable decoder.
      isRTFHeader = false;
      for(int i = 0; i < header.size(); i++)
      {
         String isString = header.elementAt(i).toString().trim();
         isString = isString.toLowerCase();
         if(isString.length() >= 5)
         {
            // The four chars before the last one are tested, so "name=\"x.rtf\"" matches despite
            // its closing quote.
            if(isString.startsWith("content-type: application/rtf") || (isString.startsWith("content-type: text/richtext") && isString.substring(isString.length() - 5, isString.length() - 1).equalsIgnoreCase(".rtf")))
               isRTFHeader = true;
         }
      }
      try
      {
         switch(transferEncoding)
         {
            case _7bit:
            case _8bit:
            case _binary:
            {
               boolean charError = false;
               if(null != currentCharacterSet)
               {
                  // charError is set for any charset that is neither ASCII nor an 8859 variant.
                  if((!currentCharacterSet.toUpperCase().equals("ASCII")) && (-1 == currentCharacterSet.toUpperCase().indexOf("8859")))
                     charError = true;
               }
               int i=0;
               int readCount = 0;
               // This loop has no exit but an exception, so control never falls into the
               // quoted-printable case.
               for(;;)
               {
                  i = in.read();

                  // let the byte passthrough but only if it isn't a idiotic RTF CRLF.
                  if(isRTFHeader)
                  {
                     if(i != '\r' && i != '\n')
                     {
                        out.write(i);
                     }
                  }
                  else if(charError == true && out instanceof ByteArrayOutputStream)
                  {
                     // With a non-ASCII, non-8859 charset, a CR LF SP sequence may be removed.
                     // Each case compares the decoded length of the collected bytes with and
                     // without the byte after the space. readCount > 0 leaves a leading CR alone.
                     if(i == '\r' && in.available() > 4 && 0 < readCount)
                     {
                        boolean written = false;
                        int j = in.read();
                        int k = in.read();
                        int l = in.read();
                        if(j == '\n' && k == ' ')
                        {
                           String s1 = null;
                           String s2 = null;
                           byte abyte0[] = ((ByteArrayOutputStream)out).toByteArray();
                           s1 = new String(characterEncoding.convertByteToChar(abyte0, currentCharacterSet));
                           byte abyte1[] = new byte[abyte0.length + 1];
                           System.arraycopy(abyte0, 0, abyte1, 0, abyte0.length);
                           abyte1[abyte0.length] = (byte)l;
                           s2 = new String(characterEncoding.convertByteToChar(abyte1, currentCharacterSet));
                           if(null != s1 && null != s2)
                           {
                              // If adding the byte shortens the decoded text (10 chars becoming
                              // 9), it completes a character. It is written without the CR LF SP.
                              if(s1.length() > s2.length())
                              {
                                 out.write(l);
                                 written = true;
                              }
                              else if(2 * s1.length() < s2.length())
                              {
                                 byte abyte2[] = new byte[abyte0.length + 2];
                                 System.arraycopy(abyte0, 0, abyte2, 0, abyte0.length);
                                 abyte2[abyte0.length] = (byte)l;
                                 int i1 = in.read();
                                 abyte2[abyte0.length + 1] = (byte)i1;
                                 s2 = new String(characterEncoding.convertByteToChar(abyte2, currentCharacterSet));
                                 if(2 * s1.length() > s2.length())
                                 {
                                    out.write(l);
                                    out.write(i1);
                                 }
                                 else
                                 {
                                    out.write(i);
                                    out.write(j);
                                    out.write(k);
                                    out.write(l);
                                    out.write(i1);
                                 }
                                 written = true;
                              }
                           }
                        }
                        if(written == false )
                        {
                           out.write(i);
                           out.write(j);
                           out.write(k);
                           out.write(l);
                        }

                     }
                     else
                     {
                        out.write(i);
                     }
                  }
                  else
                  {
                     out.write(i);
                  }
                  // Counts every byte read, including the extra ones consumed above.
                  readCount++;
               }
            }
            case _quotedprintable:
            {
               AppQuotedPrintableDecoder decoder = new AppQuotedPrintableDecoder();
               decoder.decodeBuffer(in, out, isRTFHeader);
               break;
            }
            case _base64:
               AppBase64.decode(in, out);
               // After base64 data, a top-level body skips to the ". CRLF" line, and a part skips
               // to its next boundary.
               if(boundaries.size() == 0)
               {
                  in.readToEnd();
               }
               else
               {
                   for(;;)
                   {
                     in.read();
                   }
                }
               break;

            default:
               throw new IOException("Unknown ContentTransferEncoding : "+transferEncoding);
         }
      }
      catch(BoundaryException _ex)
      {
         if(boundaries.size() > 0)
            throw _ex;
      }
      finally
      {
         out.flush();
         out.close();

         // if we do not have any attachments then the plaintext is fetched and
         // added to the plaintext buffer.
         if(disposition == null && plainText.length() == 0 && out != null)
         {
           // getAttachmentOutputStream always sets disposition, so when disposition is null, out
           // is the ByteArrayOutputStream. Only the first text part becomes plain text.
           String theData = new String(((ByteArrayOutputStream)out).toByteArray());
           // Text decoded with currentCharacterSet is preferred, and the platform default is used
           // if conversion returns null.
           String theTestData =  new String(characterEncoding.convertByteToChar(((ByteArrayOutputStream)out).toByteArray(), currentCharacterSet));
           theData = (theTestData!=null)?theTestData:theData;
           plainText.append(theData);
         }
      }
   }

   /**
    * Handles the body of the mail if the header of the mail has specified a multipart.
    */
   private void handleMultiPart() throws IOException
   {
      // we have to remove the leading text:
      try
      {
         // The preamble before the first boundary is discarded.
         for(;;)
         {
            in.read();
         }
      }
      catch(BoundaryException ex)
      {
         // An index below the stack size means the current level is closed, an outer boundary was
         // hit, or the data ended (-1). So this level is popped and the exception passes up. An
         // index equal to the size starts another part at this level.
         if(ex.boundary < boundaries.size())
         {
            boundaries.pop();
            throw ex;
         }

         // we got a new boundary to hit, create a new MIME Inputstream and recurse call....
         for(;;)
         {
            try
            {
               // Each part gets fresh header, type and disposition. It shares the stream, the
               // boundary stack, attachments and plain text, so all parts feed one result.
               AppMIMEInputStream subMIMEStream = new AppMIMEInputStream(in, boundaries, attachments, plainText);
               subMIMEStream.handleHeader();
               subMIMEStream.handleBody();
            }
            catch(BoundaryException e2)
            {
               // The same rule applies between parts: pop and pass up on a closing, outer or end
               // marker, otherwise loop to read the next part's header.
               if(e2.boundary < boundaries.size())
               {
                  boundaries.pop();
                  throw e2;
               }
            }
         }
      }
   }

   /**
    * Reads a line from the input stream with folded whitespaces.
    */
   private String getUnfoldedLine() throws IOException
   {
      clipboard.setLength(0);
      fill();

      // Line equals CRLF only -- a prolog, or only EOF
      if(clipboard.length() <= 2)
      {
         // this may happen if we get an empty body
         return clipboard.toString();
      }

      for(;;)
      {
         int i = in.peek();
         if(i == '\t' || i == ' ')
         {
            // skip the previous CRLF
            clipboard.setLength(clipboard.length() - 2);
            // Exactly one fold char is dropped, except a Subject keeps a space so words stay
            // apart. "Subject: a\r\n b" becomes "Subject: a b".
            if(!clipboard.toString().trim().toLowerCase().startsWith("subject") ||
               clipboard.toString().endsWith(" ") ||
               i != ' ')
            {
               in.read();
            }
            fill();
         }
         else
         {
            break;
         }
      }

      // if we got the subject then get rid of the trailing spaces
      String line = clipboard.toString();
      if(line.trim().toLowerCase().startsWith("subject"))
      {
         int length = clipboard.length();
         while(clipboard.charAt(length - 1) == ' ')
         {
            length--;
         }

         clipboard.setLength(length);
         line = clipboard.toString();
      }

      try
      {
         // If decoding fails, the raw line is converted with the current charset instead.
         return encodeWords(line);
      }
      catch (IOException ex)
      {
         try
         {
            char[] chars = characterEncoding.convertByteToChar(line.getBytes(), currentCharacterSet);
            line = new String(chars);
            return line;
         }
         catch (Exception ex1)
         {
            return line;
         }
      }
   }

   /**
    * Using the algorithm in RFC 2047 to decode words.
    */
   private String encodeWords(String line) throws IOException
   {
      int start = 0;
      int status = 0;
      clipboard.setLength(0);
      while(true)
      {
         int mid = line.indexOf( "=?", start );
         if( mid == -1 )
         {
            try
            {
               char[] chars = characterEncoding.convertByteToChar(line.getBytes(), currentCharacterSet);
               line = new String(chars);
               clipboard.append(line.substring(start));
            }
            catch (Exception ex)
            {
               clipboard.append(line.substring(start));
            }
            break;
         }
         // Searching from mid+3 requires a charset of at least one char.
         int end = line.indexOf( '?', mid + 3 );
         if( end == -1 )
         {
            clipboard.append( line.substring( start, mid + 2 ) );
            start = mid + 2;
            status = 0;
            continue;
         }

         try
         {
            // currentCharacterSet is static. An encoded word's charset also stays in effect for
            // the bodies decoded afterwards, and across instances and messages, because readData
            // does not reset it.
            currentCharacterSet = characterEncoding.getJavaCharacterSet( line.substring( mid+2, end ) );
         }
         catch (Exception ex)
         {
            currentCharacterSet = characterEncoding.getDefaultCharacterSet();
         }


         int enc = line.charAt( end + 1 );

         int suffix = line.indexOf( "?=", end + 3 );
         // Without "?=" or the second '?', "=?" is copied literally and scanning resumes after it.
         if( suffix == -1 || line.charAt( end + 2 ) != '?' )
         {
            clipboard.append( line.substring( start, mid + 2 ) );
            start = mid + 2;
            status = 0;
            continue;
         }

         String text = line.substring( end + 3, suffix );
         byte[] data = new byte[text.length()];
         char[] chars = text.toCharArray();
         for(int i=0; i<chars.length; i++)
         {
            // Encoded text is ASCII, so each char's low byte is the byte itself.
            data[i] = (byte)chars[i];
         }

         ByteArrayInputStream in = new ByteArrayInputStream(data);
         ByteArrayOutputStream out = new ByteArrayOutputStream();

         if( enc == 'B' || enc == 'b' )
         {
            AppBase64.decode(in, out);
         }
         else if( enc == 'Q' || enc == 'q' )
         {
            try
            {
               AppQuotedPrintableDecoder transform =  new AppQuotedPrintableDecoder()
               {
                  protected int byteRead() throws IOException
                  {
                     int c = in.read();
                     // In Q encoding an underscore stands for a space.
                     if( c == '_' )
                     {
                        return ' ';
                     }
                     else
                     {
                        return c;
                     }
                  }
               };
               transform.decodeBuffer( in, out, false );
            }
            catch( IOException e )
            {
            }
         }
         else
         {
            // An unknown encoding letter keeps the whole encoded word unchanged.
            clipboard.append( line.substring( start, suffix + 2 ) );
            start = suffix + 2;
            status = 0;
            continue;
         }

            byte[] outBytes = out.toByteArray();
            char[] outChars = characterEncoding.convertByteToChar(outBytes, currentCharacterSet);
            String s = new String(outChars);

            String t = line.substring( start, mid );

            // Whitespace between two adjacent encoded words is dropped. "=?x?Q?a?= =?x?Q?b?="
            // yields "ab".
            if( status != 1 || !t.trim().equals( "" ) )
            {
               clipboard.append( t );
            }
            clipboard.append( s );
            status = 1;

         // jump over ?=
         start = suffix + 2;

      }

      return clipboard.toString();
   }

   /**
    * Folds whitespace.
    */
   private void fill() throws IOException
   {
      try
      {
         for(;;)
         {
            try
            {
               int i = in.read();
               clipboard.append((char)i);
               if(i == '\r')
               {
                  i = in.read();
                  clipboard.append((char)i);
                  if(i == '\n')
                     break;
               }
            }
            catch(BoundaryException _ex) { }
         }

         // convert whitespace to folding whitespace.  Unless subject
         if(!clipboard.toString().trim().toLowerCase().startsWith("subject"))
         {
            int length = clipboard.length();
            // Spaces before CRLF are removed, except in a Subject: "Foo: bar  \r\n" becomes "Foo:
            // bar\r\n".
            while(length > 2 && clipboard.charAt(length - 3) == ' ')
            length--;
            clipboard.setLength(length);
            clipboard.setCharAt(length - 2, '\r');
            clipboard.setCharAt(length - 1, '\n');
         }
      }
      catch(BoundaryException _ex)
      {
         // must have hit another boundary so return CRLF
         clipboard.setLength(2);
         clipboard.setCharAt(0, '\r');
         clipboard.setCharAt(1, '\n');
      }
   }

   /**
    * Converts to canonical form: strips out any whitespace and comments.
    * No words are folded.
    */
   public static final String toCanonical( String s )
   {
      // Null input gives an empty string.
      if( s == null )
      {
         return "";
      }

      int comment = 0;
      boolean quote = false;
      int length = s.length();
      StringBuffer t = new StringBuffer( 32 );
      // Strips CR/LF, unquoted whitespace, comments (nested) and quotes. "text/plain;
      // charset=\"utf-8\" (x)" becomes "text/plain;charset=utf-8".
      for( int i = 0 ; i < length; i++)
      {
         char c = s.charAt( i );
         if(c=='\r' || c=='\n')
         {
            continue;
         }

         if( comment>0 )
         {
            if( c=='\\' )
            {
               continue;
            }
            else if( c=='(' )
            {
               comment++;
            }
            else if( c==')' )
            {
               comment--;
            }
         }
         else if( c=='(' && !quote )
         {
            comment++;
         }
         else if( c=='"' )
         {
            quote =!quote;
         }
         else if( quote )
         {
            // Inside quotes a backslash escapes the next char, which is kept literally.
            if( c=='\\' )
            {
               i++;
               c = s.charAt( i );
            }
            t.append( c );
         }
         else if (c!= '\b' && c!= ' ' && c!= '\t')
         {
            t.append( c );
         }
      }
      return t.toString();
   }

   /**
    * Returns an outputstream, saves an attachment on behalf of the AppMIMEInputStream.
    * @return an attachment outputstream.
    */
   private OutputStream getAttachmentOutputStream() throws IOException
   {
      if(disposition == null)
      {
         // Unnamed parts become content.html for html, richtext and enriched, and content.txt
         // otherwise.
         disposition = "content";
         if(type.subtype.equalsIgnoreCase("html") || type.subtype.equalsIgnoreCase("richtext")
                  || type.subtype.equalsIgnoreCase("enriched"))
         {
            disposition += ".html";
         }
         else
         {
            disposition += ".txt";
         }
      }
      // Only the base name reaches the temporary file name. The attachment keeps the full
      // disposition as its name.
      String ret = AttachedItem.getTemporaryFileName(baseName(disposition));
      attachments.addElement(new AppAttachment(disposition, ret, type.toString()));
      return new BufferedOutputStream(new FileOutputStream(ret));
   }

   /**
    * Returns the last path segment of the given name, without any directory part.
    * @param name a file name as given in the mail.
    * @return the plain file name.
    */
   private static String baseName(String name)
   {
      // "C:\dir\a.txt" and "../x/a.txt" give "a.txt". "..", "." and a trailing separator give
      // "content".
      int cut = Math.max(name.lastIndexOf('/'), Math.max(name.lastIndexOf('\\'), name.lastIndexOf(':')));
      String base = name.substring(cut + 1).trim();
      if(base.length() == 0 || base.equals(".") || base.equals(".."))
      {
         return "content";
      }
      return base;
   }

   class AppContentType
   {
      /**
       * Media type such as text
       */
      String type;

      /**
       * Subtype such as plain
       */
      String subtype;

      /**
       * Name of the first parameter
       */
      String paramAttribute;

      /**
       * Value of the first parameter
       */
      String paramValue;

      /**
       * Creates a mimetype based on the headerline when reading mime.
       * @param in A line in the mimeheader mail format.
       */
      AppContentType(String in)
      {
         try
         {
            // type/subtype
            int slash = in.indexOf('/');
            type = in.substring(0, slash).toLowerCase();
            int orIndex = slash + 1;
            int semi = in.indexOf(';');
            if(semi == -1)
            {
               subtype = in.substring(orIndex).toLowerCase();
            }
            else
            {
               subtype = in.substring(orIndex, semi).toLowerCase();
               orIndex = semi;
               if(++orIndex < in.length())
               {
                  String attribs = in.substring(orIndex);
                  // For multipart the boundary parameter wins even when it is not first.
                  // "mixed;charset=x;boundary=B" keeps boundary=B. Otherwise only the first
                  // parameter is kept.
                  int bound = attribs.toLowerCase().indexOf(";boundary=");
                  if(bound > -1 && type.equals("multipart"))
                  {
                     attribs = attribs.substring(bound + 1);
                     int next = attribs.indexOf(';');
                     if(next > -1)
                        attribs = attribs.substring(0, next);
                  }
                  int eq = attribs.indexOf("=");
                  paramAttribute = attribs.substring(0, eq).toLowerCase();
                  paramValue = attribs.substring(++eq);
               }
            }
         }
         catch(Exception e)
         {
            // Any parse failure, such as a missing '/' or '=', falls back to
            // text/plain;charset=us-ascii.
            type = "text";
            subtype = "plain";
            paramAttribute = "charset";
            paramValue = "us-ascii";
         }
      }

      /**
       * Returns a printable string of the current Mimetype.
       */
      public String toString()
      {
         // Without parameters paramAttribute is null and nothing follows the subtype.
         return type + "/" + subtype + (paramAttribute == null ? "" : ";" + paramAttribute + "=" + paramValue);
      }
   }

   /**
    * An exception thrown if a boundary is reached on a inputstream.
    */
   static class BoundaryException extends IOException
   {
      /**
       * number of current boundary hit.
       */
      int boundary;

      /**
       * Outer mimeinputstream.
       */
      private final AppMIMEInputStream outer;

      BoundaryException(AppMIMEInputStream outer, int i)
      {
         this.outer = outer;
         boundary = i;
      }
   }

   /**
    * The stream used for reading data when handling SMTP/MIME.
    */
   static class BoundaryChecker extends BufferedInputStream
   {
      /**
       * True if this is a RFC821 . and we're in a ByteStuff
       */
      private boolean ignoreNextDot;

      /**
       * Defines if we are handling a header at the moment
       */
      private boolean handlingHeader;

      /**
       * Outer mimeinputstream.
       */
      private final AppMIMEInputStream outer;

      /**
       * Creates a new boundary checker based on a delegating inputstream.
       * @param in the parent inputstream to base ourself from.
       */
      BoundaryChecker(AppMIMEInputStream outer, InputStream in)
      {
         super(in);
         this.outer = outer;
         ignoreNextDot = false;
         handlingHeader = false;
      }

      /**
       * Sets this input stream to handle a header.
       * @param handleHeader True if we are now handling a header false otherwise.
       */
      void setHandlingHeader(boolean handleHeader)
      {
         handlingHeader = handleHeader;
      }

      /**
       * Returns true if we are at the moment handling a header false otherwise.
       * @return true or false
       */
      boolean isHandlingHeader()
      {
         return handlingHeader;
      }

      /**
       * Returns the first char of the buffer without removing it.
       */
      synchronized int peek() throws IOException
      {
         // Returns the next raw byte without consuming it, bypassing dot and boundary handling.
         super.mark(2);
         int i = super.read();
         super.reset();
         return i;
      }

      /**
       * Reads a RFC821 command, e.g. MAIL, HELO etc.
       */
      String readCommand()
         throws IOException
      {
         // Always four raw bytes. At end of stream the entries are (char)-1, not null.
         return new String(new char[]
         {
            (char)super.read(), (char)super.read(), (char)super.read(), (char)super.read()
         });
      }

      /**
       * Reads the parameter after the command.
       */
      String readParameter()
         throws IOException
      {
         outer.clipboard.setLength(0);
         int i;
         // Raw bytes up to and including CRLF. A lone CR does not end the line, and end of stream
         // gives null even after partial data.
         while((i = super.read()) != -1)
         {
            outer.clipboard.append((char)i);
            if(i != '\r')
            {
               continue;
            }

            i = super.read();
            outer.clipboard.append((char)i);
            if(i == '\n')
            {
               break;
            }
         }

         return i == -1 ? null : outer.clipboard.toString();
      }

      /**
       * Flush everything we have to till the newmark.
       */
      private void readToEnd()
         throws IOException
      {
         try
         {
            boolean lineStart = true;
            // Raw reads with no dot unstuffing or boundary checks. This stops after a line holding
            // only ".".
            for(int i; (i = super.read()) != -1; )
            {
               if(lineStart && i == '.' && super.read() == '\r' && super.read() == '\n')
               {
                  return;
               }
               lineStart = (i == '\n');
            }
         }
         catch(Throwable _ex)
         {
            // Any failure while skipping ends the skip silently.
            _ex.fillInStackTrace();
            return;
         }
      }

      /**
       * Reads a character from the inputstream, but filters SMTP escape characters.
       * @return the byte read.
       */
      public synchronized int read()
         throws IOException
      {
         // End of stream throws instead of returning -1. Every endless read loop here ends by
         // exception.
         int ch = super.read();
         if( ch == -1 )
         {
            throw new EOFException();
         }

         if( ch == '.' )
         {
            if( ignoreNextDot )
            {
               ignoreNextDot = false;
               return read();
            }
         }
         else if( ch == '\r' && !isHandlingHeader())
         {
            // look for boundaries
            super.mark( 80 );
            // Lookahead runs only on a CR outside headers, so boundaries and end marks are found
            // only at line starts within bodies.
            int next = super.read();
            if( next == '\n' )
            {
               next = super.read();
               if( next == '.' )
               {
                  // SMTP dot-stuffing. After the reset below, CR and LF are returned normally and
                  // the next read drops this leading dot.
                  ignoreNextDot = true;
                  next = super.read();
                  if( next == '\r' && super.read() == '\n' )
                  {
                     ignoreNextDot = false;
                     // A line holding only "." ends the SMTP data. It is reported as boundary -1
                     // whether or not any MIME boundary is active.
                     throw new BoundaryException(outer, -1);
                  }
               }
               else if( next == '-' && super.read() == '-' && outer.boundaries.size() > 0 )
               {
                  outer.clipboard.setLength(0);
                  do
                  {
                     next = super.read();
                     if( next == '\r' )
                     {
                        next = super.read();
                        if( next == '\n' )
                           break;
                        outer.clipboard.append( '\r' );
                     }
                     outer.clipboard.append( (char)next );
                  } while( next != -1 );
                  // The stream ended inside a boundary line.
                  if( next == -1 )
                  {
                     throw new StreamCorruptedException();
                  }

                  int end;
                  // Trailing spaces and tabs after a boundary are ignored before comparing.
                  for( end = outer.clipboard.length()-1; end >=0; end-- )
                  {
                     next = outer.clipboard.charAt(end);
                     if( next != '\t' && next != ' ' )
                     {
                        break;
                     }
                  }
                  if( end>=0 )
                  {
                     outer.clipboard.setLength( end + 1 );
                     String mark = outer.clipboard.toString();
                     int i = outer.boundaries.size()-1;
                     for( ; i>=0; i-- )
                     {
                        // A boundary line is numbered by stack position. An exact match with entry
                        // i yields i+1, and the closing form with "--" yields i. With stack [A,
                        // B], "--B" gives 2, "--B--" gives 1, "--A" gives 1, "--A--" gives 0, and
                        // a non-matching line gives -1, which throws nothing.
                        if( mark.equals( outer.boundaries.elementAt( i ) ))
                        {
                           // found last
                           i++;
                           break;
                        }
                        else if( mark.equals(
                                        (
                                        outer.boundaries.elementAt( i )
                                        ).toString() + "--" ))
                        {
                           // found next to last
                           break;
                        }
                     }
                     if( i >= 0 )
                     {
                        // Moves the mark past the boundary line so it stays consumed after the
                        // exception.
                        super.mark( 0 );
                        throw new BoundaryException(outer, i);
                     }
                  }
               }
            }
            // No end marker or known boundary followed, so the lookahead is undone and only the CR
            // is returned.
            super.reset();
         }
         return ch;
      }
   }
}
