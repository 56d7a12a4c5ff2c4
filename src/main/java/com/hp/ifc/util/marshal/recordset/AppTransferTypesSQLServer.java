/*
 * Supplies the driver-specific table that maps internal transfer type codes to this driver's JDBC
 * type constants. When the class loads, a static initializer names the class that holds those
 * constants. initTypes looks each constant up by name through reflection on typeLib and registers
 * it under an internal code with AppTransferTypes.setTypeDriverCode. listExternalTypes and main
 * print the known types for debugging.
 */
package com.hp.ifc.util.marshal.recordset;

import com.hp.ifc.util.AppLog;

public class AppTransferTypesSQLServer extends AppTransferTypesJDBC {
  public static final String REVISION = "$Revision: 1 $";

/*
   * Construction and initialization.
   */
  static {
    // Runs once at class load, before any instance exists. typeLibName is static and is not
    // declared here, so this assignment is visible to the whole class hierarchy.
    typeLibName = "com.hp.ifc.util.marshal.recordset.AppSQLServerTypes";
  }

  /**
   * Add code for the default driver type to the base type translation map.
   */

  public void initTypes() {
    // getInt(null) reads a static field, so each named constant must be a public static int on
    // typeLib. Several names share one internal code; for example, code 7 receives CHAR, NVARCHAR,
    // VARCHAR and NTEXT.
    try {
      AppTransferTypes.setTypeDriverCode(1,
          typeLib.getField("NUMERIC").getInt(null));
      AppTransferTypes.setTypeDriverCode(4,
          typeLib.getField("INTEGER").getInt(null));
      AppTransferTypes.setTypeDriverCode(4,
          typeLib.getField("NUMERIC").getInt(null));
      AppTransferTypes.setTypeDriverCode(4,
          typeLib.getField("NUMERIC").getInt(null));
      AppTransferTypes.setTypeDriverCode(4,
          typeLib.getField("DOUBLE").getInt(null));
      AppTransferTypes.setTypeDriverCode(4,
          typeLib.getField("DECIMAL").getInt(null));
      AppTransferTypes.setTypeDriverCode(4,
          typeLib.getField("FLOAT").getInt(null));
      AppTransferTypes.setTypeDriverCode(6,
          typeLib.getField("TIMESTAMP").getInt(null));
      AppTransferTypes.setTypeDriverCode(7,
          typeLib.getField("CHAR").getInt(null));
      AppTransferTypes.setTypeDriverCode(7,
          typeLib.getField("NVARCHAR").getInt(null));
      AppTransferTypes.setTypeDriverCode(7,
          typeLib.getField("VARCHAR").getInt(null));
      AppTransferTypes.setTypeDriverCode(7,
          typeLib.getField("NTEXT").getInt(null));
      AppTransferTypes.setTypeDriverCode(8,
          typeLib.getField("LONGVARCHAR").getInt(null));
    }
    catch (IllegalAccessException iae) {
      throw new RuntimeException(iae.getMessage());
    }
    catch (NoSuchFieldException nsfe) {
      // Only a missing field is logged. Every handler rethrows as a RuntimeException that carries
      // just the message, not the original cause.
      AppLog.log("Data Access", nsfe);
      throw new RuntimeException(nsfe.getMessage());
    }
    catch (Exception err) {
      throw new RuntimeException(err.getMessage());
    }
  }

  /**
   * List the available external JDBC data types.
   */
  void listExternalTypes() {
    System.out.println("Listing:\texternal\tinternal code");
    // Each call prints one line for the given JDBC type code through the inherited
    // printExternalType.
    printExternalType(-9);
    printExternalType(-10);
    printExternalType(3);
    printExternalType(6);
    printExternalType(93);
  }

  /** For debugging, list the available types. */
  public static void main(String args[]) {
    AppTransferTypesSQLServer dt = new AppTransferTypesSQLServer();
    dt.listTypes();
  }
}
