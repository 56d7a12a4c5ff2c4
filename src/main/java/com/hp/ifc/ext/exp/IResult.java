package com.hp.ifc.ext.exp;

/*
 * The result of an export query, read row by row by the exporter.
 */
public interface IResult {

	/*
	 * Returns the column headers of the result
	 */
	public String[] getMetaData();

	/*
	 * Moves to the next row, false when there is none
	 */
	public boolean next();

	/*
	 * Returns the values of the current row
	 */
	public Object[] getRowData();

	/*
	 * Converts a value of the result to the text written to the export file
	 */
	public Object itemToString(Object oData, int iColType);

	/*
	 * Releases the result
	 */
	public void close();
}
