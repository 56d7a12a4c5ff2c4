/*
 * Shows the records of an entity set as cards in a CardViewer, set up from an AppCardViewInfo.
 * setViewInfo stores the view and calls preLoadAutoFormat, which picks the caption and icon
 * attributes, sets card width and fonts, builds the format provider and adds the columns;
 * postLoadAutoFormat applies the initial sort. buildGridRecordSet, addNew and getRow turn
 * recordset rows into CardRecordSet items, each with a caption, an icon, and the color and font of
 * the first matching format condition. trueEntitySetEvent keeps these items in step with entity
 * set events, and the nested dialog edits fonts, card width and memo lines, with widths stored in
 * twips at 120 per character.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppCardViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.card.AbstractFormatProvider;
import com.hp.ifc.ui.widgets.card.CardViewer;
import com.hp.ifc.ui.widgets.card.ICardColumn;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppCardView extends AppGridView {

	/**
	 * View definition that drives the layout; null means no view. onBeforeRefresh clears it just
	 * before setting it again, so setViewInfo does not skip the reload.
	 */
	private AppCardViewInfo oViewInfo;
	/**
	 * Attribute whose value becomes each card's caption; it is set only when the view has a column
	 * for it, otherwise it stays null and no caption value is set.
	 */
	private AppOID cardCaptionAttrib;
	/**
	 * When non-null, each card's icon is looked up from this attribute's value as a String;
	 * otherwise the entity's image of size 16 is used.
	 */
	private AppOID cardCaptionIconAttrib;
	/**
	 * Created in preLoadAutoFormat; while it is null, buildGridRecordSet leaves row colors and
	 * fonts untouched.
	 */
	private CardViewFormatProvider formatProvider;


	public AppCardView(Composite parent) {
		this(parent,true);
	}

	public AppCardView(Composite parent,boolean allowContextMenu) {
		super(parent,allowContextMenu,true);
	}

	/**
	 * Falls back to the view info's own string when it has no entity, and returns null when there
	 * is no view.
	 */
	public String getText() {
		if (oViewInfo==null)
			return null;
		AppEntityInfo entityInfo = oViewInfo.getEntityInfo();
		if (entityInfo==null)
			return oViewInfo.toString();
		return entityInfo.getText();
	}
	
	/**
	 * Does nothing unless the data view manager allows customizing this view; afterwards the
	 * changed view is registered as a user view.
	 */
	public final void customize() {
		if (AppUIManager.getDataViewManager().customizeViewAllowed(getViewInfo())) {
			AppTableView.customize(this, this);
			this.viewChanged();
		}		
	}

	@Override
	public void preLoadAutoFormat() {

		// Runs only while the pre-format flag is set, and clears the flag at the end, so repeated
		// calls do no work until setViewInfo sets it again.
		if (oViewInfo!=null && getPreAutoFormat()) {
			clearPreLoadAutoFormat();
			AppEntityInfo entityInfo = oViewInfo.getEntityInfo();
			if (entityInfo!=null) {
				AppOID idAttr;
				idAttr = entityInfo.getIconAttributeID();
				// An index above 0 means the attribute has a column; the index is treated as
				// one-based, matching the minus one in postLoadAutoFormat.
				if (idAttr!=null && oViewInfo.getColumnIndexForAttribute(new AppOID[] {idAttr})>0)
					cardCaptionIconAttrib = idAttr;
				// The functional ID attribute is preferred and gets the "# " prefix; failing that
				// the default show attribute is used with an empty prefix; if neither has a
				// column, no caption attribute is set.
				cardCaptionAttrib=null;
				((CardViewer)gCtrl).setCardCaptionPrefix("");
				if (setCardCaption(entityInfo.getFunctionalIDAttributeID()))
					((CardViewer)gCtrl).setCardCaptionPrefix("# ");
				else 
					setCardCaption(entityInfo.getDefaultShowAttributeID());
			}

			((CardViewer)gCtrl).setShowEmptyFields(oViewInfo.getShowEmptyFields());
			((CardViewer)gCtrl).setCardItemWidth(pixelsFromTwips((CardViewer)gCtrl, oViewInfo.getCardWidth()));
			((CardViewer)gCtrl).setCardHeaderFont(SWTUtils.toSWTFont(oViewInfo.getHeaderFont()));

			// The provider must exist before the format conditions are set and before the viewer
			// and buildGridRecordSet use it.
			formatProvider = new CardViewFormatProvider(oViewInfo);
			ViewUtils.setFmtConditions(this, oViewInfo, formatProvider);
			((CardViewer)gCtrl).setFormatProvider(formatProvider);
			setFields(oViewInfo);

			setPreAutoFormat(false);
		}

	}

	/**
	 * Adds one column per translated header. Headers beyond the view's field list get hidden field
	 * infos built from the attribute selection, so with 5 selected attributes and 3 fields,
	 * indices 3 and 4 become invisible fields; this relies on attribs having an entry for each
	 * header.
	 */
	private void setFields(IAppViewInfo vi) {

		AppAttributeSelection attSelection = vi.toAttributeSelection();
		AppOID[][] attribs = attSelection.getAttribsSet();
		AppFieldInfo[] fields = vi.getFields();
		String[] headers = AppDictionary.getInstance().translateAttributeSelection(attSelection);

		for (int i = 0; i < headers.length; i++) {
			AppFieldInfo fi=null;
			if (i<fields.length)
				fi = fields[i];
			else {
				fi = new AppFieldInfo(attribs[i]);
				fi.setVisible(false);
			}
			AppOID[] fldAttribs = null==fi?null:fi.getAttribute();
			AppAttributeInfo oAttribInf = null == fi ? null : fi.getAttributeInfo();
			// Fields lacking an attribute path or attribute info get no column.
			if (fldAttribs!=null && oAttribInf!=null) {
				ICardColumn cmdCol = (ICardColumn) formatColumn(headers[i], vi.getEntityInfo(), fi,attSelection);
				((CardViewer)gCtrl).addColumns(cmdCol);
			}
		}
	}
	
	public AppOID getCardCaption() {
		return cardCaptionAttrib;
	}

	@Override
	protected void postLoadAutoFormat() {

		// Only the first sort key drives the initial sort: if its attribute is at view column 3,
		// colIdx becomes 2 and the recordset is sorted on column 2; a key with no column yields -1
		// and is skipped.
		if (oViewInfo!=null && getPostAutoFormat()) {
			ViewUtils.setSortKeys(this, oViewInfo);

			// do initial sort
			AppOrderInfo keys[]=oViewInfo.getSortKeys();
			if (null != keys && keys.length>0) {
				int idx,colIdx;

				colIdx=oViewInfo.getColumnIndexForAttribute(keys[0].getFieldInfo().getAttribute())-1;
				if (colIdx>=0) {
					idx=colIdx;
					getEntitySet().getRecordset().setSort(new int[] {idx});
				}
			}

		}
	}

	public void addOnSelectedIdChanged(SelectionListener l) {
		((CardViewer)gCtrl).addSelectionListener(l);
	}

	/**
	 * The customize action's enabled state is recomputed each time the menu is about to show,
	 * since the view info can change after the menu is built.
	 */
	@Override
	protected MenuManager createContextMenu() {

		MenuManager mm = super.createContextMenu();
		mm.add(new Separator());
		final IAction custViewAction = DataViewerActionFactory.createCustomizeViewAction(this);
		mm.add(custViewAction);
		mm.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				IAppViewInfo vi = getViewInfo();
				custViewAction.setEnabled(vi!=null && AppUIManager.getDataViewManager().customizeViewAllowed(vi));
			}
		});
		return mm;
	}

	/**
	 * The cookie carries the affected record's AppOID, or -1 when null; a missing selection
	 * becomes -2 so it never equals a record id. Codes 1, 2, 4 and 64 are handled, others are
	 * ignored, and any Throwable is shown in an error box.
	 */
	public void trueEntitySetEvent(IAppEntitySet entitySet, Integer eventId, Object cookie) {
		long currentId;
		int evNo = eventId.intValue();

		currentId=cookie==null?-1:((AppOID)cookie).longValue();
		long selectedId=getSelectedID()==null?-2:getSelectedID().longValue();

		try {
			switch (evNo) {
			// Code 1 appends the new record to the card list, refreshes and selects it, but only
			// when a record id was supplied.
			case 1:
				if (currentId>-1) {
					addNew(currentId);
					refreshData();
					moveToID(new AppOID(currentId));
				}
				break;

			// Code 2 first moves to the record so removeRow acts on it; deletion is forced on for
			// the removal and the previous setting restored afterwards.
			case 2:
				if (currentId!=selectedId || getSelectedItems().length > 1)
					moveToID(new AppOID(currentId));

				// The selection is read again here because moveToID may have changed it.
				if (currentId==(getSelectedID()==null?-2:getSelectedID().longValue())) {
					boolean oldFlg = this.getAllowDelete();
					this.setAllowDelete(true);
					this.removeRow(currentId);
					refreshData();
					this.setAllowDelete(oldFlg);
				} else
					refreshData();
				break;

			// Code 4 re-reads the record through getRow, which also refreshes its caption and
			// icon, but only for a positive id that is now selected.
			case 4:
				if (currentId!=selectedId)
					moveToID(new AppOID(currentId));

				long selectedRowId=getSelectedID()==null?-2:getSelectedID().longValue();
				if (currentId==selectedRowId) {
					if (selectedRowId>0) {
						getRow(selectedRowId);
						refreshData();
					}
				} else
					refreshData();
				break;

			// Code 64 rebuilds every card from the entity set's recordset.
			case 64:
				gridRecordset=buildGridRecordSet(getEntitySet().getRecordset());
				refreshData();
				break;

			default:
				break;
			} // switch

		}
		catch (Throwable e) {
			AppMessageBox.showError(e);
		}
	}

	@Override
	protected void addNew(long oid) {
		int colCount = gCtrl.getColumnCount();
		CardRecordSet rsRec = new CardRecordSet(colCount);

		rsRec.setOid(new AppOID(oid));
		AppField[] recSet = moveToSDrs(new AppOID(oid));

		for (int i=0;i<colCount;i++) 
			copyValue(rsRec, recSet, i);
		setCardCaption(rsRec);
		gridRecordset.add(rsRec);
	}

	@Override
	protected GridRecordSet getRow(long oid) {
		
		// The cast assumes the base class returns a CardRecordSet for this view.
		GridRecordSet rec = super.getRow(oid);
		setCardCaption((CardRecordSet)rec);
		return rec;
	}	

	/**
	 * Walks the recordset from its first record. The field array is fetched once before the loop,
	 * so each copyValue after moveNext relies on it showing the current record.
	 */
	@Override
	protected List<GridRecordSet> buildGridRecordSet(AppRecordset rs) {

		List<GridRecordSet> list = new ArrayList<GridRecordSet>();

		if (rs.getRecordCount()>0) {
			rs.moveFirst();

			AppField[] recSet = rs.getFields();

			int recCount = rs.getRecordCount();
			int colCount = gCtrl.getColumnCount();

			for (int i=0;i<recCount; i++) {
				CardRecordSet rsRec = new CardRecordSet(colCount);
				for (int j=0;j<colCount; j++) {
					copyValue(rsRec, recSet, j);
				}
				setCardCaption(rsRec);
				list.add(rsRec);
				// A matching condition gives the card its color and the view's row font with that
				// condition's bold, italic, underline and strike-through flags; no match resets to
				// the default color and the plain row font.
				if (formatProvider!=null) {
					AppFormatInfo fi = formatProvider.evaluateCondition(rsRec);
					if (fi!=null) {
						rsRec.setForeColor(SWTUtils.toSWTColor(fi.getColor()));
						FontData fontData=SWTUtils.newFontData(((AppCardViewInfo)(formatProvider.tinfo)).getRowFont(),
								fi.getFontBold(),
								fi.getFontItalic(),
								fi.getFontUnderline(),
								fi.getFontStrikeThru());
						rsRec.setFont(AppUIManager.getFontProvider().getFont(fontData));
					} else {
						rsRec.setForeColor(null);
						rsRec.setFont(formatProvider.rowFont);
					}
				}
				rs.moveNext();
			}
		}
		return list;
	}

	/**
	 * Reads caption and icon values from the entity set by the card's oid, so the entity set must
	 * hold that record.
	 */
	private void setCardCaption(CardRecordSet rsRec) {
		if (cardCaptionAttrib != null)
			rsRec.setCaptionValue(getEntitySet().getAttributeValue(rsRec.oid, cardCaptionAttrib));
		if (cardCaptionIconAttrib != null)
			rsRec.setCaptionIcon(AppUIManager.getImageProvider().getIcon((String)getEntitySet().getAttributeValue(rsRec.oid, cardCaptionIconAttrib)));
		else 
			rsRec.setCaptionIcon(AppUIManager.getImageProvider().getImage(oViewInfo.getEntityInfo(), 16));
		return;
	}

	@Override
	protected void onBeforeRefresh() {
		super.onBeforeRefresh();
		if (null != getViewInfo()) {
			IAppViewInfo oView = AppUIManager.getDataViewManager().getView(getViewInfo().getID());
			if (null == oView)
				oView = getViewInfo();

			oViewInfo = null;
			setViewInfo(oView);
		}
	}

	/**
	 * Needs a view info. The view filter is merged unless filters are ignored, then the extra
	 * where clause, and the entity set is refreshed with the view's attribute selection.
	 */
	public void reload() {
		
		AppWhere w = new AppWhere();
		if (oViewInfo.getFilterInfo()!=null && !this.getIgnoreFilter())
			w.merge(oViewInfo.getFilterInfo().getWhere(AppUIManager.getSession()));
		if (getWhere()!=null)
			w.merge(getWhere());
		
		getEntitySet().refresh(oViewInfo.toAttributeSelection(),w);		
	}

	/**
	 * An equal view is a no-op. A view with a filtered attribute applies that filter and turns off
	 * multi-select; any other non-null view type throws.
	 */
	public void setViewInfo(IAppViewInfo vi) {
		if (Utils.equals(oViewInfo, vi))
			return;

		if (vi instanceof AppCardViewInfo) {
			oViewInfo = (AppCardViewInfo) vi;
			if (oViewInfo.getFilteredAttributeID()!=null) {
				setFilter(oViewInfo.getFilteredAttributeID(),oViewInfo.getFilteredAttributeValue());
				setMultiSelect(false);
			}
			setPreAutoFormat(true);
			preLoadAutoFormat();
		} else if (vi != null)
			throw new RuntimeException("ViewInfo type not supported by this viewer");
		else
			oViewInfo = null;
	}

	public final IAppViewInfo getViewInfo() {
		return oViewInfo;
	}

	private void viewChanged() {
		AppUIManager.getDataViewManager().registerUserView(oViewInfo);
	}


	/**
	 * setViewInfo must be called before the dialog opens, since createDialogArea calls init, which
	 * reads the view info.
	 */
	public static class CardViewDialog extends AppDialog implements IAppViewCustomizer {

		private AppFontCustomizer fcHeaderFont;
		private AppFontCustomizer fcRowFont;
		private AppEditField oCardWidth;
		private AppEditField oMemoLineHeight;

		private AppCardViewInfo oViewInfo;
		private boolean sysMode=false;

		public CardViewDialog(Shell parent) {
			super(parent);

			setHelpContextID(32);
			setText(AppUIManager.getCaptionText(1000077L,false));
			setResizable();
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite ctrl = (Composite)super.createDialogArea(parent);
			RowLayout layout = new RowLayout();
			layout.spacing=10;
			layout.marginHeight=5;
			layout.marginWidth=5;
			ctrl.setLayout(layout);

			new AppSeparator(AppUIManager.getSession(),ctrl,16388).setLabelText(1000013L);
			fcHeaderFont = new AppFontCustomizer(ctrl,0);

			new AppSeparator(AppUIManager.getSession(),ctrl,16388).setLabelText(1000014L);
			fcRowFont = new AppFontCustomizer(ctrl,0);

			new AppSeparator(AppUIManager.getSession(),ctrl,16388).setLabelText(1000086L);

			oCardWidth = new AppEditField(AppUIManager.getSession(),ctrl,16384);
			oCardWidth.setDataType(AppDataTypes.get(AppInteger.class));
			oCardWidth.setLabelText(AppUIManager.getLabelText(1000087L));

			oMemoLineHeight = new AppEditField(AppUIManager.getSession(),ctrl,16384);
			oMemoLineHeight.setDataType(AppDataTypes.get(AppInteger.class));
			oMemoLineHeight.setLabelText(AppUIManager.getLabelText(1000088L));

			init();
			return ctrl;
		}

		private void init() {
			fcHeaderFont.setFont(SWTUtils.toSWTFont(oViewInfo.getHeaderFont()));
			fcRowFont.setFont(SWTUtils.toSWTFont(oViewInfo.getRowFont()));
			// Card width is shown in characters: 5040 twips becomes 42.
			oCardWidth.setValue(new Integer(toChartCount(oViewInfo.getCardWidth())));
			oMemoLineHeight.setValue(new Integer(oViewInfo.getMinRowsInCardView()));
		}

		protected void okPressed() {
			oViewInfo.setHeaderFont(SWTUtils.fromSWTFont(fcHeaderFont.getFont()));
			oViewInfo.setRowFont(SWTUtils.fromSWTFont(fcRowFont.getFont()));
			Integer memoLines = (Integer)oMemoLineHeight.getValue();
			// Blank fields fall back to 3 memo lines and 42 characters, which is stored as 5040
			// twips.
			oViewInfo.setMinRowsInCardView(memoLines==null?3:memoLines.intValue());
			Integer cardWidth = (Integer)oCardWidth.getValue();
			oViewInfo.setCardWidth(twipsFromCharCount(cardWidth==null?42:cardWidth.intValue()));
			super.okPressed();
		}

		public void dispose() {
		}

		public IAppViewInfo getViewInfo() {
			return oViewInfo;
		}

		public void setSysMode(boolean sysMode) {
			this.sysMode = sysMode;
		}

		public void setViewInfo(IAppViewInfo info) {
			oViewInfo = (AppCardViewInfo)info;
		}

		public int showDialog() {
			return super.open();
		}
	}

	/**
	 * Operation 3 has no customizer, operation 6 uses CardViewDialog, and other operations go to
	 * the base class.
	 */
	public static class CustomizerInfo extends IAppViewCustomizer.CustomizerInfo {
		@SuppressWarnings("rawtypes")
		@Override
		public Class getCustomizer(int oper) {
			switch (oper) {
			case 3:
				return null;
			case 6:
				return CardViewDialog.class;
			default:
				return super.getCustomizer(oper);
			}
		}
	}

	/**
	 * An inner class so it can resolve condition columns through the enclosing view.
	 */
	class CardViewFormatProvider extends AbstractFormatProvider implements
	IAppFormatProvider {

		private final Font rowFont;
		private final IAppViewInfo tinfo;
		/**
		 * Insertion order sets which condition wins when several match; adding the same
		 * AppFormatInfo again replaces its evaluator.
		 */
		private final Map<AppFormatInfo, FormatConditionEvaluator> fmc = 
				new LinkedHashMap<AppFormatInfo, FormatConditionEvaluator>();

		public CardViewFormatProvider(IAppViewInfo tinfo) {
			this.tinfo=tinfo;
			rowFont = SWTUtils.toSWTFont(((AppCardViewInfo)tinfo).getRowFont());
		}

		public Font getFont(Object rec) {
			if (rec==null)
				return rowFont;
			return ((GridRecordSet)rec).getFont();
		}

		public Color getForeground(Object rec) {
			return ((GridRecordSet)rec).getForeColor();
		}

		private AppFormatInfo evaluateCondition(GridRecordSet rsRec) {
			Iterator<FormatConditionEvaluator> iter = fmc.values().iterator();
			while(iter.hasNext()) {
				FormatConditionEvaluator fce = iter.next();
				// A column index of -1 means not yet resolved; it is resolved once and cached, and
				// an index outside the card's fields skips the condition.
				if (fce.colIndex==-1) 
					fce.colIndex=AppCardView.this.getIColumnIndexForAttribute(fce.ai);
				if (fce.colIndex<rsRec.fields.length && fce.colIndex >=0 &&
						rsRec.fields[fce.colIndex]!=null) {
						Object val = rsRec.fields[fce.colIndex].data;
						// Code values are compared by their id, not the code object.
						if (val instanceof GridRecordSet.CodeValue)
							val = ((GridRecordSet.CodeValue)val).id;
						if (fce.evaluate(val))
							return fce.fi;
				}
			}
			return null;
		}

		public void addFormat(AppFormatInfo fi,AppOID[] attr,int op,Object valL,Object valR) {
			fmc.put(fi, new FormatConditionEvaluator(fi,attr,op,valL,valR));
		}
	}	

	/**
	 * Leaves the caption attribute unchanged and returns false when the attribute is null or has
	 * no column.
	 */
	private boolean setCardCaption(AppOID attr) {
		boolean found=false;
		if (attr != null && oViewInfo.getColumnIndexForAttribute(new AppOID[] {attr})>0) {
			cardCaptionAttrib=attr;
			found=true;
		}
		return found;
	}

	public void moveTo(String text) {
		find(text);
	}
	
	/**
	 * Selects the first card, in list order, whose caption label in any card column starts with
	 * the text, ignoring case; returns false on null text or with no entity set.
	 */
	public boolean find(String rowCaption) {
		if (getEntitySet()==null || rowCaption==null)
			return false;
		
		IColumn[] uiColumns = gCtrl.getUserColumns();
		
		for (GridRecordSet gr: gridRecordset) {
			for (IColumn cl: uiColumns) {
				if (cl instanceof ICardColumn) {
					String caption=((ICardColumn)cl).getCardCaptionLabel(gr);
					if (caption!=null && caption.toLowerCase().startsWith(rowCaption.toLowerCase())) {
						gCtrl.setSelected(gr);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Integer division, so 250 twips gives 2 characters.
	 */
	static int toChartCount(int twips) {
		return twips/120;
	}
	static int twipsFromCharCount(int count) {
		return count*120;
	}

	/**
	 * Pixels are characters times the width of "G": 5040 twips is 42 characters, so 336 pixels if
	 * "G" is 8 pixels wide.
	 */
	static int pixelsFromTwips(Control ctrl,int twips) {
		return (toChartCount(twips)) * SWTUtils.getTextSize(ctrl, "G").x;
	}
}
