/*
 * Stands in for the query manager (the database access) of the Service Desk application
 * server, which is not part of this source: it runs SQL on an in-memory H2 database that holds
 * the repository table rep_javaobjects (one row per repository object of the data file).
 */
package com.hp.ifc.da;

import com.hp.ifc.bus.AppSrvRepository;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.util.marshal.recordset.AppTransferTypes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;

/**
 * rep_javaobjects has the columns jav_oid (the id of the object) and
 * jav_entity (the entity of its kind: 102 entities, 103 attribute types,
 * 2690908176 time zones, 281481206431748 UI rules, 281481595191297 database
 * rules).
 */
public final class AppQueryManager
{
	private static Connection connection;

	private AppQueryManager()
	{
	}

	private static synchronized Connection getConnection() throws SQLException
	{
		if (connection == null)
		{
			Connection c = DriverManager.getConnection("jdbc:h2:mem:servicedesk"); //$NON-NLS-1$
			Statement statement = c.createStatement();
			statement.execute("CREATE TABLE rep_javaobjects (jav_oid BIGINT PRIMARY KEY, jav_entity BIGINT NOT NULL)"); //$NON-NLS-1$
			statement.close();
			PreparedStatement insert = c.prepareStatement("INSERT INTO rep_javaobjects VALUES (?, ?)"); //$NON-NLS-1$
			add(insert, AppSrvRepository.loadEntities(), 102L);
			add(insert, AppSrvRepository.loadAttributeTypes(), 103L);
			add(insert, AppSrvRepository.loadTimeZones(), 2690908176L);
			insert.close();
			connection = c;
		}
		return connection;
	}

	private static void add(PreparedStatement insert, AppHashTable objects, long entity) throws SQLException
	{
		for (Enumeration e = objects.keys(); e.hasMoreElements();)
		{
			insert.setLong(1, ((AppOID) e.nextElement()).longValue());
			insert.setLong(2, entity);
			insert.executeUpdate();
		}
	}

	/**
	 * The rules change while the server runs: their rows are written again
	 * before each query.
	 */
	private static void addRules(Connection c) throws SQLException
	{
		Statement statement = c.createStatement();
		statement.execute("DELETE FROM rep_javaobjects WHERE jav_entity IN (281481206431748, 281481595191297)"); //$NON-NLS-1$
		statement.close();
		PreparedStatement insert = c.prepareStatement("INSERT INTO rep_javaobjects VALUES (?, ?)"); //$NON-NLS-1$
		add(insert, AppSrvRepository.loadUIRules(), 281481206431748L);
		add(insert, AppSrvRepository.loadDBRules(), 281481595191297L);
		insert.close();
	}

	/**
	 * Runs a query.
	 *
	 * @param sql      the SELECT statement
	 * @param database the database of the statement; 1 is the repository, the only one here
	 * @return its rows
	 */
	public static AppRecordset executeQuery(String sql, Integer database)
	{
		if (database == null || database.intValue() != 1)
			throw new AppException("No database " + database); //$NON-NLS-1$
		try
		{
			synchronized (AppQueryManager.class)
			{
				addRules(getConnection());
				Statement statement = getConnection().createStatement();
				try
				{
					return toRecordset(statement.executeQuery(sql));
				}
				finally
				{
					statement.close();
				}
			}
		}
		catch (SQLException e)
		{
			throw new AppException("Query failed: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	private static AppRecordset toRecordset(ResultSet rows) throws SQLException
	{
		ResultSetMetaData meta = rows.getMetaData();
		AppField[] fields = new AppField[meta.getColumnCount()];
		for (int i = 0; i < fields.length; i++)
			fields[i] = AppFieldFactory.getInstance().createField(transferType(meta.getColumnType(i + 1)), meta.getColumnLabel(i + 1),
					meta.getColumnDisplaySize(i + 1));
		AppRecordset recordset = new AppRecordset();
		recordset.setFields(fields);
		recordset.open();
		while (rows.next())
		{
			recordset.addNew();
			for (int i = 0; i < fields.length; i++)
				fields[i].setValue(rows.getObject(i + 1));
		}
		return recordset;
	}

	private static int transferType(int sqlType)
	{
		switch (sqlType)
		{
			case Types.BIGINT:
				return AppTransferTypes.LONG;
			case Types.INTEGER:
			case Types.SMALLINT:
				return AppTransferTypes.INTEGER;
			case Types.CHAR:
			case Types.VARCHAR:
				return AppTransferTypes.STRING;
			default:
				return AppTransferTypes.VARIANT;
		}
	}
}
