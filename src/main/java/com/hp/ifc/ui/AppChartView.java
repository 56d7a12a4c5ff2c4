/*
 * Shows an entity's records, as aggregated by the view settings, as a chart, and lets the user
 * open the records behind a chart category. setViewInfo stores the AppChartViewInfo and loads
 * chart properties from it. load merges the view's filter with the external where clause, queries
 * the entity home and then reshapes the result into one of three layouts (single series, one
 * column per series value, or two Y attributes) before handing it to the chart generator. Code
 * values on the X axis and series are turned into display text by querying their target entity.
 * recordCount is shared between the layout builders and updateStatus.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppCurrency;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.chart.ChartContainer;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.LegendDetailsProvider;
import com.hp.ifc.ui.chart.actions.CopyAction;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * AppChartView is the chart implementation of IAppDataViewer.
 * It allows the representation of the data loaded as a chart, using different
 * representations, legends, series, sections and axis configuration. All this
 * configuration is given by a AppChartViewInfo object that have all the
 * AppChartView configuration except the data linked to this view.
 * 
 * @see com.hp.ifc.util.marshal.recordset.AppRecordset
 * @see com.hp.ifc.rep.views.AppChartViewInfo
 */
public class AppChartView extends AppAbstractView implements IAppDataViewer,
		IAppEntitySetListener, IAppPrintable, LegendDetailsProvider,
		IAppEntitySetControl {

	/**
	 * Declared length of the text column that holds the resolved X axis label in each auxiliary
	 * recordset.
	 */
	private static final int lengthTextXas = 255;

	/**
	 * Length of numeric Y columns in the auxiliary recordsets; the multi-series layout uses it as
	 * precision instead.
	 */
	private static final int lengthValue = 10;

	/**
	 * Written by setRecordset (entity-reference branch only) and setSeriesRecordset (number of
	 * distinct series); read by updateStatus for the status bar count.
	 */
	private int recordCount;

	/**
	 * Null until setViewInfo receives an AppChartViewInfo; load and most other methods depend on
	 * it.
	 */
	private AppChartViewInfo oViewInfo;

	/**
	 * Built in the field initializer, so it exists before the constructor body runs.
	 */
	private ChartContainer oChart = new ChartContainer(this);

	/**
	 * Constructor for AppChartView.
	 * 
	 * @param parent
	 */
	public AppChartView(Composite parent) {
		super(parent, SWT.NONE);

		// The chart generator reports back to this view through the LegendDetailsProvider
		// interface.
		oChart.getChartGenerator().setLegendDetailsProvider(this);
	}

	public void clearAll() {
	}

	public void dispose() {
	}

	public IAppViewInfo getViewInfo() {
		return this.oViewInfo;
	}

	/** Load data for view */
	public void load() {

		// Without view info there is nothing to query, so the chart keeps whatever it last showed.
		if (this.oViewInfo == null) {
			return;
		}

		AppCursor.openWaitCursor(this);
		try {
			// The view's own filter and the externally set where clause are merged into one new
			// AppWhere, so neither source object is modified.
			AppWhere oWhereX = new AppWhere();

			if (oViewInfo.getFilterInfo() != null) {
				oWhereX.merge(oViewInfo.getFilterInfo().getWhere(
						AppUIManager.getSession()));
			}

			if (getWhere() != null) {
				oWhereX.merge(getWhere());
			}

			AppAttributeSelection oSelection = oViewInfo
					.toAttributeSelection();

			AppMap oFunctions = oViewInfo.getFunctions();

			AppAttributeSelection oGroupBy = oViewInfo.getGroupBySelection();

			AppEntityHome oEntityHome = AppUIManager.getEntityHome(oViewInfo
					.getEntityInfo().getID());
			AppRecordset oRecordset = oEntityHome.load(oSelection, oWhereX,
					oGroupBy, oFunctions, true);

			// The layout is chosen in priority order: a second Y attribute wins over a series
			// attribute, and only when neither is set is the plain single-series layout used.
			if (oViewInfo.getY2Attribute() != null) {
				// 2 series line
				setTwoSeriesRecordset(oRecordset, oEntityHome.load(
						oViewInfo.toAttributeSelection2(), oWhereX, oGroupBy,
						oFunctions, false));
			} else if (oViewInfo.getSeriesAttribute() != null) {
				// multibar
				setSeriesRecordset(oRecordset);
			} else {
				// only bars
				setRecordset(oRecordset);
			}

			// CHECK AND UPDATE DECIMAL PLACES FOR CURRENCY ATTRIBUTE
			AppAttributeInfo oYAttr = oViewInfo.getYAttributeInfo();
			// Currency Y values are shown with 2 decimals; every other type gets 0.
			int iNumDecimals = 0;
			if (oYAttr != null
					&& oYAttr.getTypeClass().equals(AppCurrency.class))
				iNumDecimals = 2;

			// The axis label is set before createChart, and decimals are set after it, then the
			// container is refreshed.
			oChart.getChartGenerator().setCategoryAxisLabel(
					oViewInfo.getXstring());
			oChart.getChartGenerator().createChart();
			oChart.getChartGenerator().setDecimals(iNumDecimals);
			oChart.updateUI();
			AppUIManager.getDataViewManager().registerUserView(oViewInfo);
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		} finally {
			// The status text and wait cursor are handled here so they are restored even when the
			// query or chart build throws.
			updateStatus();
			AppCursor.closeWaitCursor(this);
		}

	}

	/**
	 * Feeds the chart a single series: column 0 holds the Y value and column 1 the X value, so the
	 * data set uses column 0 as values and column 1 as labels.
	 */
	private void setRecordset(AppRecordset oRecordset) {
		AppFieldFactory oFieldFactory = AppFieldFactory.getInstance();
		//
		// Set Chart Generator Data Set
		//
		int[] iaColumnIndex = new int[1];
		iaColumnIndex[0] = 0;

		oChart.getChartGenerator().setSerLeg(
				oViewInfo.getYstring() + "  ");

		// When X values are entity references they are copied into a new recordset with the X
		// value replaced by display text; an empty recordset skips this and goes straight to the
		// plain branch.
		if (oViewInfo.isXaxisEntityRef() && oRecordset.getRecordCount() > 0) {
			// Resolve X axis entity references to their display text
			AppRecordset oRsAux = new AppRecordset();
			// Auxiliary layout: field 0 is the numeric Y value, field 1 the resolved X text, both
			// nullable.
			AppField[] oaFieldsAux = new AppField[2];
			oaFieldsAux[0] = oFieldFactory
					.createField(4, "Yas",
							lengthValue);
			oaFieldsAux[0].setNullable(true);
			oaFieldsAux[1] = oFieldFactory.createField(
					7, "Xas",
					lengthTextXas);
			oaFieldsAux[1].setNullable(true);
			oRsAux.setFields(oaFieldsAux);
			oRsAux.open();

			// Sort Recordset.
			oRecordset.setSort(new int[] { 1 });
			// Retrieve records
			AppField oYField = oRecordset.getField(0);
			AppField oXField = oRecordset.getField(1);

			// Show item data
			oRecordset.moveFirst();
			// Each source row becomes one row in the auxiliary recordset, in X order, with
			// getString issuing one lookup per row.
			while (!oRecordset.getEOF()) {
				oRsAux.addNew();
				// Y As
				oRsAux.getField(0).setDouble(oYField.getDouble());
				// XAs
				oRsAux.getField(1)
						.setString(
								getString(oViewInfo.getXaxisAttribute(),
										oXField.getString(),
										oViewInfo.isXaxisAttributeOrdered(),
										oViewInfo.isXaxisEntityRef()));
				oRecordset.moveNext();
			}

			// If the X attribute has no ordering attribute, rows are re-sorted by their display
			// text; ordered attributes keep the order of the source values.
			if (oRsAux.getRecordCount() > 0) {
				if (!oViewInfo.isXaxisAttributeOrdered())
					oRsAux.setSort(new int[] { 1 });
				oRsAux.moveFirst();
			}
			oChart.getChartGenerator().setDataSet(oRsAux, iaColumnIndex, 1);
			// Only this branch updates recordCount; the plain branch below leaves the previous
			// value.
			recordCount = oRsAux.getRecordCount();

		} else {
			if (oRecordset.getRecordCount() > 0) {
				oRecordset.setSort(new int[] { 1 });
				oRecordset.moveFirst();
			}
			oChart.getChartGenerator().setDataSet(oRecordset, iaColumnIndex, 1);
		}
	}

	/**
	 * Pivots rows of (Y, X, series) into one row per X label and one numeric column per distinct
	 * series. Example: rows (3,A,s1), (5,A,s2), (7,B,s1) give series [s1,s2] and rows A:3,5 and
	 * B:7,null, or B:7,0 when empty values are shown as zero.
	 */
	private void setSeriesRecordset(AppRecordset oRecordset) {

		// Empty or null input returns before any legend or data set change, so the chart keeps its
		// previous data.
		if (oRecordset == null || oRecordset.getRecordCount() <= 0) {
			return;
		}

		List oSeriesValues = new ArrayList();
		AppField oYField = oRecordset.getField(0);
		AppField oXField = oRecordset.getField(1);
		AppField oSeriesText = oRecordset.getField(2);

		// Build series header and build X Axis headers.

		// Sort Recordset by series.
		oRecordset.setSort(new int[] { 2 });
		oRecordset.moveFirst();
		// First pass: collects the resolved series names, with null series values treated as empty
		// text.
		while (!oRecordset.getEOF()) {
			String szSeriesText = oSeriesText.getString();
			// If value is null plot empty space
			if (szSeriesText == null) {
				szSeriesText = "";
			}
			szSeriesText = getString(oViewInfo.getSeriesAttribute(),
					szSeriesText, oViewInfo.isSeriesAttributeOrdered(),
					oViewInfo.isSeriesEntityRef());

			// A name is kept once, in the order first met while sorted by the raw series value.
			if (!oSeriesValues.contains(szSeriesText)) {
				oSeriesValues.add(szSeriesText);
			}

			// Go to next record
			oRecordset.moveNext();
		}

		// Create series names for legends.
		String[] oSeries = (String[]) ((ArrayList) oSeriesValues).toArray(new String[oSeriesValues
				.size()]);

		// For this layout the status count is the number of series, not the number of rows.
		recordCount = ((ArrayList) oSeriesValues).size();

		// Create recordset auxiliary
		AppRecordset oRsAux = new AppRecordset();
		AppField[] oaFieldsAux = new AppField[oSeries.length + 1];
		AppFieldFactory oFieldFactory = AppFieldFactory.getInstance();

		// Field 0 holds the X label; fields 1..n, named Serie0..Serie(n-1) to keep names unique,
		// hold one numeric series each.
		oaFieldsAux[0] = oFieldFactory.createField(
				7, "Xas", lengthTextXas);

		// Store header for series
		for (short i = 0; i < oSeries.length; i++) {
			// Field names must be unique
			oaFieldsAux[i + 1] = oFieldFactory.createField(
					4, "Serie" + i,
					16);
			// Set precision.
			oaFieldsAux[i + 1].setPrecision(lengthValue);
			oaFieldsAux[i + 1].setNullable(true);
		}
		oRsAux.setFields(oaFieldsAux);
		oRsAux.open();

		// Sort recordset by X axis and series
		oRecordset.setSort(new int[] { 1, 2 });
		oRecordset.moveFirst();

		// The previous key starts as a marker string so the first record opens a new row unless
		// its resolved X text equals it.
		String szActualKey = "&@&*";
		int iNumberSeries = oSeries.length;
		// Second pass, sorted by X then series: consecutive records whose resolved X text matches
		// fill the same auxiliary row.
		while (!oRecordset.getEOF()) {

			// Retrieve values
			String szActualDate = oXField.getString();

			if (szActualDate == null) {
				// If value is null plot empty space
				szActualDate = "";
			}

			String szActualMethod = oSeriesText.getString();

			if (szActualMethod == null) {
				// If value is null plot empty space
				szActualMethod = "";
			}

			double dActualYas = oYField.getDouble();

			// Create record
			String szKeyX = getString(oViewInfo.getXaxisAttribute(),
					szActualDate, oViewInfo.isXaxisAttributeOrdered(),
					oViewInfo.isXaxisEntityRef());
			// A new row starts with every series column null so series absent for this X leave a
			// gap.
			if (!szActualKey.equals(szKeyX)) {

				// new record
				oRsAux.addNew();
				oRsAux.getField(0).setString(szKeyX);

				for (int i = 1; i < iNumberSeries + 1; i++) {
					oRsAux.getField(i).setNull();
				}
				// With the show-empty-as-zero option, those nulls are overwritten by 0 before
				// values are stored.
				if (oViewInfo != null
						&& oViewInfo.getShowEmptyValuesAsZero()) {
					for (short i = 0; i < oSeries.length; i++) {
						oRsAux.getField(i + 1).setDouble(0);
					}
				}

			}
			szActualKey = szKeyX;

			// The series value is resolved again so it matches a name collected in the first pass;
			// a repeated X/series pair overwrites the earlier value.
			int iIndex = oSeriesValues
					.indexOf(getString(oViewInfo.getSeriesAttribute(),
							szActualMethod,
							oViewInfo.isSeriesAttributeOrdered(),
							oViewInfo.isSeriesEntityRef()));

			// Store the value in its series column
			oRsAux.getField(iIndex + 1).setDouble(dActualYas);

			// Next record
			oRecordset.moveNext();

		}

		// Column indexes of the series values.
		int[] iaBoldColumns = new int[oSeries.length];
		// Columns 1..n are passed to the generator as the value columns, with column 0 as the
		// label column.
		for (int i = 0; i < oSeries.length; i++) {
			iaBoldColumns[i] = i + 1;
		}

		// Set Chart Generator Data Set
		if (oRsAux.getRecordCount() > 0) {
			oRsAux.moveFirst();
		}
		// Legend entries are rebuilt in the same order as the series columns.
		oChart.getChartGenerator().clearSerLeg();
		for (short i = 0; i < oSeries.length; i++) {
			oChart.getChartGenerator().setSerLeg(oSeries[i]);
		}
		oChart.getChartGenerator().setDataSet(oRsAux, iaBoldColumns, 0);
	}

	/**
	 * Merges two recordsets that share X values into one with columns X, Serie1, Serie2. Example:
	 * first {A:1, B:2}, second {B:5, C:6} give rows A(1,0), B(2,5), C(0,6), in the order X values
	 * were first inserted.
	 */
	private void setTwoSeriesRecordset(AppRecordset oRecordset1,
			AppRecordset oRecordset2) {

		// If either query produced no recordset, the chart data is left unchanged.
		if (oRecordset1 == null || oRecordset2 == null)
			return;

		// Create recordset auxiliary
		final Map map = new LinkedHashMap();

		if (oRecordset1.getRecordCount() > 0) {

			AppField oYField1 = oRecordset1.getField(0);
			AppField oXField1 = oRecordset1.getField(1);

			// Sort Recordset by X axis.
			oRecordset1.setSort(new int[] { 1 });
			oRecordset1.moveFirst();
			while (!oRecordset1.getEOF()) {

				// Retrieve values
				String szActualDate = oXField1.getString();

				if (szActualDate == null) {
					// If value is null plot empty space
					szActualDate = "";
				}

				double dActualYas = oYField1.getDouble();

				// A repeated X in the first recordset replaces the earlier entry, so the last
				// value read wins.
				TwiceValue oTwiceValue = new TwiceValue();
				oTwiceValue.value1 = dActualYas;

				map.put(szActualDate, oTwiceValue);

				// Next record
				oRecordset1.moveNext();
			}

		}
		if (oRecordset2.getRecordCount() > 0) {

			AppField oYField2 = oRecordset2.getField(0);
			AppField oXField2 = oRecordset2.getField(1);

			// Sort Recordset by X axis.
			oRecordset2.setSort(new int[] { 1 });
			oRecordset2.moveFirst();
			while (!oRecordset2.getEOF()) {

				// Retrieve values
				String szActualDate = oXField2.getString();

				if (szActualDate == null) {
					// If value is null plot empty space
					szActualDate = "";
				}

				double dActualYas = oYField2.getDouble();

				// Existing entries get their second value filled in; X values found only in the
				// second recordset are appended after all first-recordset keys.
				TwiceValue oTwiceValue = map.containsKey(szActualDate) ? (TwiceValue) map
						.get(szActualDate)
						: new TwiceValue();
				oTwiceValue.value2 = dActualYas;

				map.put(szActualDate, oTwiceValue);

				// Next record
				oRecordset2.moveNext();
			}

		}

		final AppFieldFactory oFieldFactory = AppFieldFactory.getInstance();

		final AppRecordset oRsAux = new AppRecordset();
		AppField[] oaFieldsAux = new AppField[3];

		oaFieldsAux[0] = oFieldFactory.createField(7, "Xas",
				lengthTextXas);
		oaFieldsAux[0].setNullable(true);

		oaFieldsAux[1] = oFieldFactory
				.createField(4, "Serie1",
						lengthValue);
		oaFieldsAux[1].setNullable(true);

		oaFieldsAux[2] = oFieldFactory
				.createField(4, "Serie2",
						lengthValue);
		oaFieldsAux[2].setNullable(true);

		oRsAux.setFields(oaFieldsAux);
		oRsAux.open();

		// LinkedHashMap iteration keeps insertion order, so rows follow the sorted first recordset
		// and then the extra X values from the second.
		for (final Iterator it = map.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();
			final String x = (String) entry.getKey();
			final TwiceValue v = (TwiceValue) entry.getValue();

			oRsAux.addNew();
			String szKeyX = getString(oViewInfo.getXaxisAttribute(), x,
					oViewInfo.isXaxisAttributeOrdered(),
					oViewInfo.isXaxisEntityRef());
			oRsAux.getField(0).setString(szKeyX);
			// A value never set keeps the Java default of 0.0, so a missing point is plotted as 0
			// rather than as a gap.
			oRsAux.getField(1).setDouble(v.value1);
			oRsAux.getField(2).setDouble(v.value2);

		}

		final int[] iaBoldColumns = { 1, 2 };

		// Set Chart Generator Data Set
		if (oRsAux.getRecordCount() > 0) {
			oRsAux.moveFirst();
		}

		// One legend entry is added per Y attribute that has attribute info.
		if (oViewInfo.getYAttributeInfo() != null) {
			oChart.getChartGenerator().setSerLeg(
					oViewInfo.getYAttributeInfo().getText());
		}
		if (oViewInfo.getY2AttributeInfo() != null) {
			oChart.getChartGenerator().setSerLeg(
					oViewInfo.getY2AttributeInfo().getText());
		}

		oChart.getChartGenerator().setDataSet(oRsAux, iaBoldColumns, 0);

	}

	/**
	 * Converts a stored value into the display text of the referenced record. The text is parsed
	 * as a number (or as an AppOID for one system type), then the target entity is queried for the
	 * row whose sort attribute equals it, and the first field of the first match is returned; no
	 * match gives an empty string.
	 */
	private String getString(AppOID[] oAttPath, String szText, boolean isSorted,
			boolean bIsEntityRef) {

		// Null, empty, or values that are neither ordered nor an entity reference are returned
		// unchanged without any query.
		if (szText == null || szText.length() <= 0 || (!isSorted && !bIsEntityRef)) {
			return szText;
		}

		Object oObject;
		try {
			// Non-numeric text cannot be looked up, so it is logged and shown as it is.
			oObject = new Double(szText);
		} catch (Throwable e) {
			AppLog.log(e);
			return szText;
		}

		if (AppObjectModel.getAttributeInfo(oAttPath[oAttPath.length - 1])
				.getSystemType() == 372965377L) {
			oObject = new AppOID(szText);
		}

		AppEntityInfo oEntityInfo = AppObjectModel.getAttributeInfo(
				oAttPath[oAttPath.length - 1]).getEntityToInfo();

		// Special case: resolve through the status attribute of the owning entity
		if ((oAttPath[oAttPath.length - 1]).equals(281482637017153L)
				|| (oAttPath[oAttPath.length - 1]).equals(281482637017159L)) {
			// For those two attribute IDs, when the target entity matches this ID, the lookup
			// entity becomes the target of the status attribute of the entity referenced by the
			// view entity's first own attribute; any failure keeps the original entity info.
			if (oEntityInfo.getID().equals(670760961L)) {
				try {
					AppAttributeInfo oOwnAttribute = oViewInfo.getEntityInfo()
							.getOwnAttributes()[0];
					oEntityInfo = AppObjectModel.getAttributeInfo(
							AppUIManager.getSession()
									.getEntityHome(
											oOwnAttribute.getEntityToInfo()
													.getID())
									.getStatusAttributeID())
							.getEntityToInfo();
				} catch (Throwable ex) {
				}
			}
		}

		// If the last attribute has no target entity, the target of the previous step in the path
		// is used, which needs a path of at least two attributes.
		if (oEntityInfo == null) {
			if (oAttPath.length > 1) {
				oEntityInfo = AppObjectModel.getAttributeInfo(
						oAttPath[oAttPath.length - 2]).getEntityToInfo();
			}
		}

		// Ordered attributes are matched on the entity's ordering attribute; otherwise the fixed
		// attribute ID 21 is used.
		long iSortAttribute = isSorted ? oEntityInfo.getOrderingAttributeID()
				.longValue() : 21L;

		AppEntityHome oUserEntityHome = AppUIManager.getEntityHome(oEntityInfo
				.getID());
		AppRecordset oRs = oUserEntityHome.load(new AppAttributeSelection(
				oEntityInfo.getDefaultShowAttributeID()),
				new AppWhere(iSortAttribute, oObject));

		if (oRs.getRecordCount() > 0) {
			oRs.moveFirst();
			return oRs.getField(0).getString();
		}
		return "";

	}

	/**
	 * Opens a dialog listing the records behind one chart category, filtered by the view's filters
	 * plus the clicked X value; any error is shown in a message box.
	 */
	public void showDetails(String szText) {

		try {
			AppCursor.openWaitCursor(this);
			// Returning inside the try still runs the finally block, so the wait cursor is closed.
			if (szText == null) {
				return;
			}

			String szValue = szText;

			IAppViewInfo oDetailsViewInfo = null;

			// The configured details view is preferred; the entity's default view is the fallback,
			// and when neither exists nothing is shown.
			if (oViewInfo.getDetailsViewID() != null) {
				oDetailsViewInfo = AppUIManager.getDataViewManager().getView(
						oViewInfo.getDetailsViewID());
			}

			if (oDetailsViewInfo == null) {
				oDetailsViewInfo = AppUIManager.getDataViewManager()
						.getDefaultView(oViewInfo.getEntityInfo());
			}

			if (oDetailsViewInfo != null) {
				// The details view's own filter is dropped on the clone; the chart's filters are
				// passed to the dialog through oWhereX instead.
				oDetailsViewInfo = (IAppViewInfo) oDetailsViewInfo.clone();
				oDetailsViewInfo.setFilterInfo(null);
				AppWhere oWhereX = new AppWhere();

				if (oViewInfo.getFilterInfo() != null) {
					oWhereX.merge(oViewInfo.getFilterInfo().getWhere(
							AppUIManager.getSession()));
				}

				if (getWhere() != null) {
					oWhereX.merge(getWhere());
				}

				// Adds the criterion for the clicked X value, keeping the X axis aggregate
				// function.
				buildWhere(oViewInfo.getXaxisAttribute(), oWhereX, szValue,
						oViewInfo.getXaxisFunction());

				AppViewerDialog oViewerDialog = new AppViewerDialog(
						null, false);

				oViewerDialog.setViewInfo(oDetailsViewInfo, oWhereX);
				oViewerDialog.setReadOnly(getReadOnly());

				String szTitle = oDetailsViewInfo.toStringEx();

				// An empty category value is titled with a label text instead of an empty string.
				oViewerDialog.setText(szTitle
						+ " - "
						+ oViewInfo.getXstring()
						+ ": "
						+ (szValue.length() == 0 ? AppUIManager
								.getLabelText(829816887L)
								: szValue));

				// Registering this view as listener lets changes made in the dialog trigger
				// entitySetEvent and reload the chart.
				if (oViewerDialog.getEntitySet() != null) {
					oViewerDialog.getEntitySet().addEntitySetListener(this);
				}
				oViewerDialog.show();
			}
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		} finally {
			AppCursor.closeWaitCursor(this);
		}

	}

	/**
	 * Adds to oWhere a criterion that selects records whose attribute path matches the clicked
	 * chart label. A null path leaves oWhere unchanged.
	 */
	private static void buildWhere(AppOID[] oAttIDs, AppWhere oWhere,
			String szText, int iAggType) {

		if (oAttIDs == null)
			return;

		AppAttributeInfo oAttributeInfo = AppObjectModel
				.getAttributeInfo(oAttIDs[oAttIDs.length - 1]);

		if (oAttributeInfo != null) {
			AppCriterium oWhereValue;
			// An empty label means a null value; if the last attribute is just the display
			// attribute of the referenced entity, the criterion tests the reference itself for
			// null.
			if (szText == null || szText.trim().length() == 0) {
				if (oAttIDs.length > 1
						&& AppObjectModel
								.getAttributeInfo(oAttIDs[oAttIDs.length - 2])
								.getEntityToInfo()
								.getDefaultShowAttributeID()
								.equals(oAttIDs[oAttIDs.length - 1]))
					oWhereValue = new AppCriterium(removeLastAttribute(oAttIDs),
							null);
				else
					oWhereValue = new AppCriterium(oAttIDs, null);

			} else {
				// For references, the label is matched against the target entity's display
				// attribute and the criterion compares against the list of matching IDs.
				if (oAttributeInfo.getEntityToInfo() != null) {
					AppEntityHome oParentEntityHome = AppUIManager
							.getEntityHome(oAttributeInfo.getEntityToInfo().getID());

					IAppEntitySet oEntitySet = oParentEntityHome
							.find(new AppAttributeSelection(),
									new AppWhere(oAttributeInfo.getEntityToInfo()
											.getDefaultShowAttributeID()
											.longValue(), szText));
					oWhereValue = new AppCriterium(oAttIDs, oEntitySet.getIdList());
					if (iAggType > 0) {
						oWhereValue.setFunction(iAggType);
					}
				} else {
					// Plain attributes compare directly against the label text.
					oWhereValue = new AppCriterium(oAttIDs, szText);
					if (iAggType > 0) {
						oWhereValue.setFunction(iAggType);
					}
				}
			}
			// The criterion is stored under key 1 of the where clause.
			oWhere.putValue(1, oWhereValue);
		}

		AppDebug.println(oWhere);
	}

	/**
	 * Returns a copy of the path without its last step; the caller only uses it when the path has
	 * more than one attribute.
	 */
	private static AppOID[] removeLastAttribute(AppOID[] oAttID) {
		AppOID[] oRes = new AppOID[oAttID.length - 1];
		for (int i = 0; i < oAttID.length - 1; i++) {
			oRes[i] = oAttID[i];
		}
		return oRes;
	}

	public void reload() {
		load();
	}

	public void setViewInfo(IAppViewInfo oViewInfo) {

		// Passing the same view info again does nothing, so chart properties are not reloaded.
		if (Utils.equals(this.oViewInfo, oViewInfo))
			return;

		if (oViewInfo instanceof AppChartViewInfo) {
			this.oViewInfo = (AppChartViewInfo) oViewInfo;

			// A filtered attribute in the view info is applied as this view's filter.
			if (this.oViewInfo.getFilteredAttributeID() != null) {
				setFilter(this.oViewInfo.getFilteredAttributeID(), this.oViewInfo
						.getFilteredAttributeValue());
			}

			try {
				boolean pp = AppUIManager.getDataViewManager().isSystemView(
						oViewInfo);
				// For system views, this one specific back colour is replaced by light grey before
				// properties reach the chart.
				if (pp) {
					if (this.oViewInfo.getBackColor().getRGB() == 983040) {

						// gris
						AppColor oColorDefault = new AppColor(225, 225, 225);
						this.oViewInfo.setBackColor(oColorDefault);
					}
				}

				// Failures while checking the system view or loading properties are ignored,
				// leaving the new view info in place.
				oChart.getChartGenerator().loadProperties(this.oViewInfo);
			} catch (Throwable e) {
			}
		} else if (oViewInfo == null) {
			this.oViewInfo = null;
		} else {
			// Any other IAppViewInfo type is rejected.
			throw new RuntimeException(
					"ViewInfo type not supported by this viewer");
		}
	}

	private void refreshData() {

		load();
	}
	
	public final void customize() {

		// Nothing happens unless the data view manager allows customising this view.
		if (AppUIManager.getDataViewManager().customizeViewAllowed(
				getViewInfo())) {
			AppDataViewCustomizer oCustomizer = new AppDataViewCustomizer(
					getShell());
			oCustomizer.setViewInfo(this.oViewInfo);
			if (oCustomizer.show() == 0) {
				// Clearing first defeats the equality check in setViewInfo, so the customised info
				// is applied even when it equals the current one.
				setViewInfo(null);
				setViewInfo(oCustomizer.getViewInfo());
				load();
				viewChanged();
			}
		}
	}

	/**
	 * Listeners are notified first, then the current chart properties are written back into the
	 * view info and the view is registered.
	 */
	private void viewChanged() {
		fireViewInfoChangedEvent();
		if (oViewInfo != null) {
			oChart.getChartGenerator().saveProperties(this.oViewInfo);
			AppUIManager.getDataViewManager().registerUserView(this.oViewInfo);
		}
	}

	public void refresh() {
		super.refresh();
		load();
	}

	/** Triggered when data of this entity set changes */
	public void entitySetEvent(IAppEntitySet oEntitySet, int iEventType,
			Object oParam) {
		try {
			// Only these event types reload the chart; the status text is refreshed for every
			// event.
			switch (iEventType) {
			case 1:
			case 2:
			case 4:
			case 64:
				refreshData();
				break;
			}
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		}
		this.updateStatus();
	}

	/**
	 * Status text is the record count plus a label; when the count reaches the entity's query
	 * restriction, an extra label is appended, e.g. 500 of a limit of 500 gets the suffix.
	 */
	protected void updateStatus() {
		if (oChart != null) {
			int n = this.recordCount;
			AppEntityInfo oInfo = getEntityInfo();
			int max = oInfo == null ? -1 : oInfo.getQueryRestriction();
			String szText = n + " "
					+ AppUIManager.getLabelText(350522L);
			if (n >= max && max > -1) {
				szText += " (" + AppUIManager.getLabelText(350521L)
						+ ")";
			}

			onStatusTextChanged(szText);
		}
	}

	/*
	 * Printing support
	 */
	public boolean getEnablePrintPreview() {
		return true;
	}

	public void preview() {
		AppPrintUtilities.preview(this);
	}

	public void print(boolean bSilent) {
		AppPrintUtilities.print(this, bSilent);
	}

	public static class CtDataType {
		public static final short CDT_DEFAULT = 0;
		public static final short CDT_LABEL = 1;
		public static final short CDT_VALUE = 2;
		public static final short CDT_XVALUE = 3;
		public static final short CDT_KEYLEGEND = 4;
		public static final short CDT_INIVALUE = 5;
		public static final short CDT_NOTUSED = -2;
	}

	public static class CustomizerInfo extends
			IAppViewCustomizer.CustomizerInfo {

		/**
		 * Types 1, 2 and 5 have no customizer, type 6 uses the chart dialog, and all others fall
		 * back to the base class.
		 */
		public Class getCustomizer(int iType) {
			switch (iType) {
			case 1:
			case 2:
			case 5:
				return null;
			case 6:
				return AppChartViewDialog.class;
			}

			return super.getCustomizer(iType);
		}
	}

	/**
	 * Both save paths delegate to the chart capabilities; export passes no file name.
	 */
	public void doSaveAsFile(String scFileName) throws IOException {
		oChart.getChartGenerator().getChartCapabilities()
				.save(oChart.getChartGenerator(), scFileName);
	}

	public void export() {
		oChart.getChartGenerator().getChartCapabilities()
				.save(oChart.getChartGenerator(), null);
	}

	public void addSelectionChangedListener(
			ISelectionChangedListener arg0) {

	}

	public void copyItem() {
		
	}

	/**
	 * Copies the current chart through the chart package's copy action.
	 */
	public void editCopy() {
		ChartGenerator chartGenerator = oChart.getChartGenerator();
		CopyAction copyAction = new CopyAction(chartGenerator);
		copyAction.run();
		chartGenerator = null;
	}

	public void editPaste() {
		
	}

	public IAppDataWindow getDataWindow(AppOID oid, boolean asClone) {
		return null;
	}

	/**
	 * The attribute is ignored; the view's entity info is returned.
	 */
	public AppEntityInfo getEntityInfo(AppOID attr) {
		return getEntityInfo();
	}

	public AppOID getFirstID() {
		return null;
	}

	public AppOID[] getItems(int flags) {
		return new AppOID[0];
	}

	public AppOID getLastID() {
		return null;
	}

	public AppOID getNextID() {
		return null;
	}

	public boolean getOnlyTransferChangesWhenSave() {
		return false;
	}

	public AppOID getPreviousID() {
		return null;
	}

	public DataObject getSelectedDataObject() {
		return null;
	}

	public AppOID getSelectedID() {
		return null;
	}

	public AppOID[] getSelectedItems() {
		return new AppOID[0];
	}

	public boolean getShowContextMenu() {
		return false;
	}

	public void moveDown() {
		
	}

	public void moveFirst() {
		
	}

	public void moveLast() {
		
	}

	public void moveNext() {
		
	}

	public void movePrevious() {
		
	}

	public void moveTo(String szID) {
		
	}

	public void moveToID(AppOID id) {
		
	}

	public void moveUp() {
		
	}

	public void newItem() {
		// Creates a data window for this view's entity; if opening a new record fails, the window
		// is closed instead of shown.
		IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), getEntityInfo());
		if (dw.openNew(this)) {
			dw.show();
		} else {
			dw.close();
		}
	}

	public void openItems(int flags) {
		
	}

	public void openMultipleUpdate(int flags) {
		
	}

	public void removeItems(int flags) {
		
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener arg0) {
		
	}

	public void selectAll() {
		
	}

	public void setEntitySet(IAppEntitySet entitySet) {
		
	}

	public void setOnlyTransferChangesWhenSave(boolean arg0) {
		
	}

	public void setSelectedItems(AppOID[] ids) {
		
	}

	public void setShowContextMenu(boolean b) {
		
	}

	/**
	 * Holds the Y values of both series for one X value; each defaults to 0.0.
	 */
	private static class TwiceValue {
		public double value1;

		public double value2;
	}
}
