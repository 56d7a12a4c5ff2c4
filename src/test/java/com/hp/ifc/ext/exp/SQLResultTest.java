/*
 * Fills an in-memory H2 table and checks how SQLResult names columns, steps through rows and turns
 * values into export text. Formatting follows the SQL type passed to itemToString: line breaks in
 * text become CR LF, a null prints as NULL, and closing the result closes the prepared statement
 * as well.
 */
package com.hp.ifc.ext.exp;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/* Rows of a JDBC result (H2 in memory) as the exporter writes them */
class SQLResultTest {

	@Test
	void exportRows() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:export")) {
			Statement st = con.createStatement();
			st.execute("create table calls (id int, logged timestamp, note varchar(200))");
			st.execute("insert into calls values (1, timestamp '2024-02-29 13:05:09', 'line one\nline two\r\nthree')");
			st.execute("insert into calls values (2, null, '\nstarts with a break')");
			// The quoted alias keeps its case, while the unquoted names come back in upper case,
			// as getMetaData shows.
			PreparedStatement ps = con.prepareStatement("select id as \"Call\", logged, note from calls order by id");
			SQLResult result = new SQLResult("calls", ps.executeQuery(), ps);

			assertArrayEquals(new String[] { "Call", "LOGGED", "NOTE" }, result.getMetaData());
			assertTrue(result.next());
			Object[] row = result.getRowData();
			assertEquals("1", result.itemToString(row[0], Types.INTEGER));
			// A timestamp prints as dot-separated year, month, day, hour, minute and second.
			assertEquals("2024.02.29.13.05.09", result.itemToString(row[1], Types.TIMESTAMP));
			// A lone LF becomes CR LF, while an existing CR LF stays as is rather than doubled.
			assertEquals("line one\r\nline two\r\nthree", result.itemToString(row[2], Types.VARCHAR));
			assertTrue(result.next());
			row = result.getRowData();
			assertEquals("NULL", result.itemToString(row[1], Types.TIMESTAMP));
			assertEquals("\r\nstarts with a break", result.itemToString(row[2], Types.VARCHAR));
			assertFalse(result.next());
			result.close();
			// close also closed the statement passed to the constructor.
			assertTrue(ps.isClosed());
		}
	}
}
