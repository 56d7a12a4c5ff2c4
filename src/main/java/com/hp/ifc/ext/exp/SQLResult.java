package com.hp.ifc.ext.exp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;

import oracle.sql.CLOB;

/*
 * This class is a front end for ResultSet. It manipulates the data from
 * the ResultSet. 
 * 
 * Public methods:
 * 
 *    void close()
 *          Closes the prepared statement of the result
  *
 *    String[] getMetaData()
 *         Retrieve meta data about the query result
 *
 *    Object[] getRowData()
 *         Retrieve the contents of one row in the result
 *
 *    boolean next()
 *         Move to the next row in the result
 *
 *    Object itemToString(Object oData, int iColType)
 *        Translate the result value to something suitable
 *        (timestamps are formatted, line breaks become CR LF)
 *
 *
 */
 

public class SQLResult implements IResult {
    private String sSectionName;                          // Error section
    private ResultSet oRs;
    private PreparedStatement oStatement;
    private String[] saColumnNames = null;
    private ResultSetMetaData oRsMd = null;
    private int iNumResultCols = 0;     // Cached result column count

    // Used for formatting timestamps
    private static final SimpleDateFormat sdfDotted = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
    // Read size used for converting CLOBs to strings
    private static final int CHUNKSIZE = 4096;
    public static final String REVISION = "$Revision: 8 $";


    /**
     * The statement is kept so that close() can release it together with its result set.
     */
    public SQLResult(String sa_SectionName, ResultSet oResult, PreparedStatement oPrepStmt) {
        sSectionName = sa_SectionName;
        oRs = oResult;
        oStatement = oPrepStmt;
    }


    /**
     * Caches the metadata and column count that getRowData relies on, and returns one header per
     * column. Each call rebuilds the header array. After a failure the return value is whatever
     * the array held before it.
     */
    public String[] getMetaData() {
        try {
            oRsMd = oRs.getMetaData();
            iNumResultCols = oRsMd.getColumnCount();
            saColumnNames = new String[iNumResultCols];

            // JDBC columns are one-based, so array slot i maps to column i+1.
            for (int i=0; i<iNumResultCols; i++) {
                // Try to use label for headers, fallback to column name if label is unavailable
                saColumnNames[i] = oRsMd.getColumnLabel(i+1);
                // An empty label counts as missing, just like null, so the header falls back to
                // the column name.
                if ((saColumnNames[i] == null) ||
                    (saColumnNames[i].equals("")))
                    saColumnNames[i] = oRsMd.getColumnName(i+1);
            }
        }
        catch (SQLException e) {
             // Something failed while handling the (meta)data result from the query
             OnException.exit(e, 5005, sSectionName, e.getMessage());
        }
        return (saColumnNames);
    }


    public boolean next() {
        try {
            // The false returned after the handler lets a caller's while(next()) loop end on a
            // failure.
            return(oRs.next());
        }
        catch (SQLException e) {
            // Something failed while handling the (meta)data result from the query
            OnException.exit(e, 5005, sSectionName, e.getMessage());
        }
        return(false);
    }

    // Read the data for one row from the query
    public Object[] getRowData() {
        Object[] oaData;
        int     iColType;
        // Metadata is loaded on the first row only. Later rows reuse the cached column count, so
        // every row array has the same length.
        if (oRsMd == null)
            getMetaData();
        oaData = new Object[iNumResultCols];
        try {
             for (int i=0; i<iNumResultCols; i++) {
                // Oracle
                if (oRsMd.getColumnTypeName(i+1).equalsIgnoreCase("CLOB")) {
                    Object oTemp = oRs.getObject(i+1);
                    // A SQL NULL CLOB leaves the slot null, which is then handled by the retry
                    // below.
                    if (oTemp != null) {   // Check for NULL CLOB
                        if (oTemp instanceof String)
                            oaData[i] = oTemp;
                        else {
                            oaData[i] = clobToString((CLOB)oTemp);
                        }
                    }
                }
                else
                    oaData[i] = oRs.getObject(i+1);
                // A null object for OTHER or NVARCHAR is retried as a string. A failure of that
                // retry is swallowed and leaves null, unlike the outer catch.
                if (oaData[i] == null) {
                    iColType = oRsMd.getColumnType(i+1);
                    // No object value for these types - see if string would work better...
                    if ((iColType == Types.OTHER) || (iColType == Types.NVARCHAR)) {
                        try {
                            oaData[i] = oRs.getString(i+1);
                        }
                        catch (SQLException e) {
                            oaData[i] = null;
                        }
                    }
                }
             }
        }
        catch (SQLException e) {
             // Something failed while handling the (meta)data result from the query
             OnException.exit(e, 5005, sSectionName, e.getMessage());
        }
        return oaData;
    }


    /*
    * Converts a value from a query to a string value
    *
    */
    public Object itemToString(Object oData, int iColType) {
        // SQL NULL becomes the literal text NULL rather than an empty string.
        if (oData == null) return("NULL");
        if (oData instanceof java.sql.Timestamp)
            return(sdfDotted.format((java.sql.Timestamp) oData));

        String s = oData.toString();
        // If anything can't be seen, but is in the string, it is probably not a string...
        int i = s.length();
        for (int j = 0; j < i; j++) {
            if ((s.charAt(j) > 0) && (s.charAt(j) < '\40') && (s.charAt(j) != '\r') && (s.charAt(j) != '\n')) {
            }
            // A lone LF, at the start or not preceded by CR, gets a CR in front of it, so "a\nb"
            // becomes "a\r\nb" and an existing CR LF stays as it is.
            if ((s.charAt(j) == '\n') && ((j == 0) || (s.charAt(j - 1) != '\r'))) {
               s = s.substring(0, j) + '\r' +
                      s.substring(j, s.length());
               // The string grew by one, and skipping ahead one keeps the LF from being examined
               // again.
               i++;
               j++;
           }
       }
       return(s);
    }


    /*
     * Closes the prepared statement of the result
     *
     */
    public void close() {
        try {
            // Closing a JDBC statement also closes its current result set.
            oStatement.close();
        }
        catch (SQLException e) {
            // Something failed while handling the (meta)data result from the query
            OnException.exit(e, 5005, sSectionName, e.getMessage());
        }
    }


    /**
     * Converts an Oracle CLOB to a string
     *
     * @param oClob The CLOB from Oracle
     */
    private static String clobToString(CLOB oClob) throws SQLException {
        // Reads the CLOB in CHUNKSIZE pieces. A null or empty CLOB yields an empty string.
        StringBuffer strOut = new StringBuffer();

        // Handle NULL
        if (oClob == null) return(strOut.toString());

        // The length is cast to int, so the result has to fit in one Java string.
        int iInLen = (int)oClob.length();
        int iVarLength = CHUNKSIZE;
        char[] caBuffer = new char[iVarLength];
        int pos = 1;  // this is a one-based structure

        // Need to be a bit fancy - file is often larger than the maximum buffersize
        while (pos <= iInLen) {
            // The last read is cut to what remains. For a length of 10000 the reads start at 1,
            // 4097 and 8193 and take 4096, 4096 and 1808 chars.
            if (pos + CHUNKSIZE > iInLen)
                iVarLength = iInLen - pos + 1;
            oClob.getChars(pos, iVarLength, caBuffer);
            // Only iVarLength chars are appended, so leftovers from the previous, longer read in
            // the reused buffer are never copied.
            strOut.append(caBuffer,0, iVarLength);
            pos += CHUNKSIZE;
        }

        return(strOut.toString());
    }
}
