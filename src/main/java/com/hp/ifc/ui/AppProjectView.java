package com.hp.ifc.ui;

import com.hexapixel.widgets.ganttchart.AbstractSettings;
import com.hexapixel.widgets.ganttchart.GanttChart;
import com.hexapixel.widgets.ganttchart.GanttEvent;
import com.hexapixel.widgets.ganttchart.GanttEventListenerAdapter;
import com.hexapixel.widgets.generic.ColorCache;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppGanttViewInfo;
import com.hp.ifc.rep.views.AppProjectViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.IGridViewer;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A view that shows the entity-instances of a selected project in a table
 * next to a Gantt chart. The project is selected with a combo box.
 */
public class AppProjectView extends AppAbstractView 
	implements IAppDataViewer, IAppEntitySetListener, IAppEntitySetControl {
	
	/**
	 * Created once when the class loads and shared by every view. The Gantt settings return it as
	 * the lock image.
	 */
	private static final Image LOCK_IMAGE =
	 ImageDescriptor.createFromFile(AppProjectView.class, "lock_tiny.gif").createImage();
	
	/**
	 * <code>AppViewInfo</code> object used to load information into this
	 * view.
	 *
	 */
	private AppProjectViewInfo oViewInfo;

	/**
	 * Contains the data object sotred in this view.
	 * 
	 */
	private IAppEntitySet oEntitySet;	


	/**
	 * The table view used by this view.
	 */
	private final AppTableView tableView;
	
	/**
	 * The combo box used to select the project. 
	 */
	private final ComboBoxField cbfSelector;
	
	/**
	 * The control that shows a Gantt graph of the data.
	 */
	private final GanttChart ganttGraph;
	
	/**
	 * A map of the graphical Gantt items.
	 */
	private final Hashtable<AppOID, GanttEvent> htItems = new Hashtable<>();
	/**
	* Flag indicating that only changes in data should be sent to the data object
	* provider when data is updated.
	*/
	private boolean bOnlyTransferChangesWhenSave = false;
	/**
	 * Flag indicating wether to use default menu when right-clicking rows
	 */
	private boolean bShowContextMenu = true;
	
	private GanttEvent selectedEvent;
	
	private AbstractSettings ganttSettings;

	/**
	 * Creates a new view.
	 * 
	 * @param wndParent the parent.
	 */
	public AppProjectView(Composite wndParent) {
		super(wndParent);

		setLayout(new FormLayout());
       
		AppSession oSession = AppUIManager.getSession();
		
		/*
		 * Construct the combo box which is used to "select" the project.
		 */
		cbfSelector = new ComboBoxField(oSession, this, Integer.MIN_VALUE);
		cbfSelector.setLabelText(null);
		cbfSelector.setRequired(true);

		/*
		 * Create the Sash. View is SashForm with Gantt on right side and 
		 * table-view on left side.
		 */
		SashForm wndSashForm = new SashForm(this, SWT.HORIZONTAL);

		/* 
		 * Create, setup and add tableView
		 */
		tableView = new AppTableView(wndSashForm);
		tableView.setSortOnHeaderClick(false);
		tableView.setMultiSelect(false);
		tableView.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				tableSelectionChanged();
			}
		});

		/*
		 * Create the Gantt settings
		 */
		ganttSettings = new AbstractSettings() {
			public Image getLockImage() {
				return LOCK_IMAGE;
			}
			public String getTextDisplayFormat() {
				return "#n#";
			}
			public boolean enableZooming() {
				return false;
			}
			public int getInitialView() {
				return 1;
			}
			public boolean showMenuItemsOnRightClick() {
				return false;
			}
			public boolean showNumberOfDaysOnBars() {
				return true;
			}
			// Dragging, resizing and zooming are off, so bars cannot be changed from the chart.
			public boolean enableDragAndDrop() {
				return false;
			}
			public boolean enableResizing() {
				return false;
			}
		};

		/*
		 * Create the Gantt view with elements from entity-set
		 */
		ganttGraph = new GanttChart(wndSashForm, SWT.NULL, ganttSettings);
		ganttGraph.addGanttEventListener(new GanttEventListenerAdapter() {
			public void eventSelected(GanttEvent event, List<GanttEvent> selectedEvents, MouseEvent e) {
				// fillDataObject passes the AppOID as the GanttEvent's first argument. This cast
				// relies on that.
				AppOID oMouseSelectedID = (AppOID)event.getData();
				tableView.setSelectedItems(new AppOID[]{oMouseSelectedID});
			}
			public void eventDoubleClicked(GanttEvent event, MouseEvent e) {
				ViewUtils.openItems(tableView, 2);
			}
		});
		// The table takes 20 percent of the width and the chart 80 percent.
		wndSashForm.setWeights(new int[]{20, 80} );

		/*
		 * Layout Controls in tabular form
		 */
		FormData oFD;

		oFD = new FormData();
		oFD.top = new FormAttachment(0, 0);
		oFD.left = new FormAttachment(0, 0);
		oFD.right = new FormAttachment(100, 0);
		cbfSelector.setLayoutData(oFD);

		oFD = new FormData();
		// The sash sits 3 pixels below the combo and fills the rest of the view.
		oFD.top = new FormAttachment(cbfSelector, 3);
		oFD.bottom = new FormAttachment(100, 0);
		oFD.left = new FormAttachment(0, 0);
		oFD.right = new FormAttachment(100, 0);
		wndSashForm.setLayoutData(oFD);
	}
	
	protected void tableSelectionChanged() {
		// Resets the previously highlighted bar before a new one is highlighted. A deselection
		// therefore leaves no bar highlighted.
		if (selectedEvent != null) {
			selectedEvent.setStatusColor(ganttSettings.getDefaultEventColor());
			selectedEvent.setGradientStatusColor(ganttSettings.getDefaultGradientEventColor());
		}
		AppOID oid = tableView.getSelectedID();
		if (oid != null) {
			selectedEvent = htItems.get(oid);
			if (selectedEvent != null) {
				selectedEvent.setStatusColor(ColorCache.getInstance().getColor(246, 159, 82));
				selectedEvent.setGradientStatusColor(ColorCache.getInstance().getColor(252, 225, 201));
				// Scrolls the chart to the selected bar only when that bar is out of view.
				if (isNotVisible(selectedEvent)) {
					setGanttDate(selectedEvent.getStartDate());
				}
			}
		}
		ganttGraph.getGanttComposite().redraw();
	}
	
	private boolean isNotVisible(GanttEvent evt) {
		// Can be left of the Gantt-bounds
		Rectangle rtBounds = evt.getBounds();
		// A negative x means the bar lies left of the visible area. Other positions are tested
		// against the chart's bounds.
		if (rtBounds.x < 0) {
			return true;
		} else {
			return (!ganttGraph.getGanttComposite().getBounds().intersects(rtBounds));
		}
	}
	
	/**
	 * To be overriden in subclasses to implement specific behavior.
	 * If overriden this method should always be invoked to ensure correct 
	 * behaviour of abstract class.
	 */
	protected void selectorValueChanged() {
		// Subclasses overriding this must call it, or the table and chart stop following the
		// combo.
		refreshData();
	}

	/**
	 * This method makes sure that all unintialized values are reset when
	 * this view is reused with a new <code>AppDataObject</code> and
	 * <code>AppViewInfo</code>.
	 */
	public void clearAll() {
		// The listener is removed from both sets, so a cleared view receives no more events.
		if(tableView!=null && tableView.getEntitySet()!=null) tableView.getEntitySet().removeEntitySetListener(this);
		if(oEntitySet!=null) 					oEntitySet.removeEntitySetListener(this);
		
		oEntitySet = null;
		oViewInfo = null;
		
		if(this.htItems!=null) 	{
			htItems.clear();
		}
	}
	/**
	 * Cleans up the class and leaves it in a indeterminate state
	 */
	public void clean() {
		super.clean();
		clearAll();
	}

	/**
	 * @see com.hp.ifc.ui.IAppViewer#getViewInfo()
	 */
	public IAppViewInfo getViewInfo() {
		return oViewInfo;
	}
	/**
	 * @see IAppDataViewer#editCopy()
	 */
	public void editCopy() {
		ViewUtils.editCopy(this);
	}
	/**
	 * @see IAppDataViewer#editPaste()
	 */
	public void editPaste() {
		ViewUtils.editPaste(this);
	}
	/**
	 * @see IAppDataViewer#getSelectedDataObject()
	 */
	public DataObject getSelectedDataObject() {
		// getItems yields at most one ID, so the data object holds a single entry or none.
		AppOID oSelectedItems[] = getItems(2);
		if (oSelectedItems != null) {
			DataObject oDataObject = new DataObject();
			oDataObject.addData(new AppDataObject(getEntitySet(), oSelectedItems));
			return oDataObject;
		}
		return null;
	}
	
	/**
	 * @see com.hp.ifc.ui.IAppViewer#load()
	 */
	public void load() {
		/*
		* If dataview is not used as createmode in dataWindow
		*/
		if (this.oViewInfo != null) {
			try {
				// The wait cursor is closed in finally even if the find throws.
				AppCursor.openWaitCursor(this);
				AppEntityHome eh = AppUIManager.getEntityHome(oViewInfo.getEntityInfo().getID());

				if(eh!=null) {
					AppAttributeSelection selection = oViewInfo.toAttributeSelection();
					AppWhere where = new AppWhere();
					//add relationships defined by parent viewcontrol-instance if any
					//one...
					if (this.oViewInfo.getFilterInfo() != null) {
						where.merge(oViewInfo.getFilterInfo().getWhere(AppUIManager.getSession()));
					}
					/*
					* If the data view is extended with a WHERE clause merge it to the query
					*/
					if (this.getWhere() != null) {
						where.merge(getWhere());
					}

					//fetch a set with all combo-elements...
					IAppEntitySet comboEntitySet = eh.find(selection, where);
					
					// store previous selected value
					Object selectedValue = cbfSelector.getValue();
					// setEntitySet replaces the combo value with the set itself, so the earlier
					// selection is read first and restored after the call.
					setEntitySet(comboEntitySet);
					
					// if Previous value was set, restore
					if (selectedValue != null) cbfSelector.select(selectedValue);
				}
			} finally {
				AppCursor.closeWaitCursor(this);
			}
		}
	}

	/**
	 * @see IAppDataViewer#reload()
	 */
	public void reload() {
		/*
		* Simple ...
		*/
		this.load();
	}
	//------------------------------------------------------------------------
	
	/**
	 * @see com.hp.ifc.ui.IAppDataViewer#getEntitySet()
	 */
	public IAppEntitySet getEntitySet() {
		return this.oEntitySet;
	}	
	
	/**
	 * Refreshes this view by reloading its data.
	 */
	public void refresh() {
		super.refresh();
		load();
	}
	
	
	/**
	 * Refresh this viewer.
	 */
	private void refreshData() {
		AppOID oSelectedID = null;
		
		try {
			AppCursor.openWaitCursor(this);
			
			oSelectedID = tableView.getSelectedID();
			
			// store the project selected in the combo box if any
			AppOID oComboValueID = (AppOID) cbfSelector.getValue();
			if (oComboValueID != null) {
				/*
				 * Fetch "root" entity-instance using combo-box value.
				 * Subsequently, fetch the many-side of this relationship.
				 * Create a recordset of this set and apply to tableView.
				 */
				IAppEntitySet eg = (IAppEntitySet)oEntitySet.open(oComboValueID, oViewInfo.toAttributeSelectionEx())
						.getValue(oViewInfo.getStartDate().getAttribute()[0]);
				// Field index 3 is the one fillGantt reads as the start date. The grid below is
				// also sorted on column 3, ascending.
				if(eg!=null) eg.getRecordset().setSort(new int[] {3});

				// The listener must leave the old table set before setEntitySet replaces it.
				// Otherwise events from a project that is no longer shown would still trigger
				// refreshes.
				if(tableView.getEntitySet()!=null) tableView.getEntitySet().removeEntitySetListener(this);
				if(eg!=null)	eg.addEntitySetListener(this);
				
				tableView.setEntitySet(eg);

				// Default sort on the start date column
				IGridViewer gv = (IGridViewer)tableView.gCtrl; 
				gv.setColumnSorting(3, IColumn.Order.ASC);
				((IGridViewer)tableView.gCtrl).setColumnAutoFit(1);
				
				fillGantt(eg);
			}
			
			// Selects the previously selected table row again after the set has been replaced.
			// This happens even when the combo has no value.
			if (oSelectedID != null) {
				tableView.moveToID(oSelectedID); //reactivate active name
			}

		} catch (Throwable gException) {
			
			/*
			 * Show a MessageBox containing the Exception.
			 */
			AppMessageBox.showError(gException);
		
		} finally {
			
			AppCursor.closeWaitCursor(this);
		
			initProperties();
		}
	}

	/**
	 * Hook for initializing the Gantt object from the view-definition;
	 * currently does nothing.
	 */
	private void initProperties() {
	}	

	/**
	 * Fills the Gantt chart from the given set. The fields of the set's
	 * recordset are expected in the order ID, parent ID, NAME, START_DATE,
	 * END_DATE. Only records with both a start and an end date are shown
	 * as events in this view.
	 */
	private void fillGantt(IAppEntitySet eg) {
		if(eg!=null) {
			// Old events are dropped before refilling. A recordset with no rows therefore leaves
			// an empty chart at its old date. If an ID appears twice, htItems keeps only the later
			// event, though both are added to the chart.
			htItems.clear();
			this.ganttGraph.getGanttComposite().clearEvents();
			AppRecordset rec = eg.getRecordset();
			if(rec.getRecordCount() >0) {
				rec.moveFirst();
				AppField fields[] = rec.getFields();

				AppField fldID=fields[0];
				AppField fldEGID=fields[1];
				AppField fldName=fields[2];
				AppField fldStartDate=fields[3];
				AppField fldEndDate=fields[4];

				// The sentinel is one millisecond before the epoch. If no record has a start date,
				// it is never replaced and the chart is positioned from this value.
				Date dFirstDate = new Date(-1L);

				int iColIdx = 1;
				while(!rec.getEOF()) {
					fldEGID.getLong();
					String sEventName = fldName.getString();
					Date dEventStartDateTime = fldStartDate.getDate();
					Date dEventEndDateTime = fldEndDate.getDate();

					AppOID oEvent = new AppOID(fldID.getLong());

					/* The columns store dates which might not be filled in. */
					Date dEventStartDate = new Date(-1L);
					Date dEventEndDate = new Date(-1L);

					if (dEventStartDateTime != null) {
						dEventStartDate = dEventStartDateTime;
						// The first start date always replaces the sentinel, because the sentinel
						// is before the epoch. After that, a date replaces it only if it is
						// earlier and strictly after the epoch. Example: starts of 1 Mar, 10 Feb
						// and exactly the epoch give 10 Feb. If the first date read is itself
						// before 1970, it is still "before the epoch", so the next start date
						// replaces it.
						if (dFirstDate.before(new Date(0L)) 
						|| (dEventStartDate.before(dFirstDate) 
						&& dEventStartDate.after(new Date(0L)))) {
							dFirstDate = dEventStartDate;
						}
					}
					
					if (dEventEndDateTime != null) {
						dEventEndDate = dEventEndDateTime;
					}
					
					/*
					 * Only include records which contain start- and enddate (gannt-requirement)
					 */
					if (dEventStartDateTime != null && dEventEndDateTime != null) {

						GanttEvent gAddEvent = fillDataObject(oEvent, sEventName, 
							dEventStartDate, dEventEndDate);

						this.ganttGraph.addEvent(gAddEvent);
						htItems.put(oEvent, gAddEvent);
					}
					rec.moveNext();
					iColIdx++;
				}
				
				/*
				 * Start the chart at the earliest start date.
				 */
				Calendar calc = Calendar.getInstance();
				calc.setTime(dFirstDate);
				
				setGanttDate(calc);
				
				addPredecessorInfo();
			}
			this.ganttGraph.redraw();
		}
	}

	private void setGanttDate(Calendar calc) {
		// add an amount to this date 
		Calendar clonedCal = (Calendar)calc.clone();
		// Working on a clone leaves the caller's calendar unchanged, including an event's own
		// start date. The chart is moved by the settings' startup offset in days.
		clonedCal.add(Calendar.DATE, ganttSettings.getCalendarStartupDateOffset());
		// Update the view with the new date. 
		this.ganttGraph.getGanttComposite().setDate(clonedCal);
	}

	private void addPredecessorInfo() {
		AppProjectViewInfo.PredecessorInfo predInfo = oViewInfo.getPredecessorInfo();
		if (predInfo != null) {
			// Find entity for predecessor info
			AppEntityHome entityHome = AppUIManager.getSession().getEntityHome(predInfo.getEntityInfo().getID());
			AppAttributeSelection attribSelection = new AppAttributeSelection();
			attribSelection.putValue(predInfo.getPredecessorAttribute());
			attribSelection.putValue(predInfo.getSuccessorAttribute());
			AppOID[] idArray = new AppOID[htItems.size()];
			
			int i = 0;
			// The loop has an empty body and fills idArray from the keys. The array length
			// matches, because htItems does not change between sizing and filling.
			for (Enumeration e = htItems.keys(); e.hasMoreElements(); idArray[i++] = (AppOID)e.nextElement());
			
			IAppEntitySet predecessorSet = entityHome.find(attribSelection, 
				new AppWhere(predInfo.getPredecessorAttribute().longValue(), idArray));
			if (predecessorSet!=null) {
				AppRecordset rec = predecessorSet.getRecordset();
				
				if(rec.getRecordCount() >0) {
					AppField[] fields = rec.getFields();
					// Field order follows the order in which the two attributes were put into the
					// selection: predecessor, then successor.
					AppField fldPredecessorValue = fields[0];
					AppField fldSuccessorValue = fields[1];
					
					rec.moveFirst();
					while(!rec.getEOF()) {
						GanttEvent fromEvent = htItems.get(new AppOID(fldPredecessorValue.getLong()));
						GanttEvent toEvent = htItems.get(new AppOID(fldSuccessorValue.getLong()));
						if (fromEvent != null && toEvent != null) {
							ganttGraph.addConnection(fromEvent, toEvent);
						}
						rec.moveNext();
					}
				}
			}
		}
	}

	/**
	 * Creates a Gantt-event for the given object id, name and period.
	 */
	private GanttEvent fillDataObject(AppOID oid, String sName, Date dStartDate, Date dEndDate) {

		GanttEvent gDataObject;
		Calendar calcStartDate = Calendar.getInstance();
		calcStartDate.setTime(dStartDate);

		Calendar calcEndDate = Calendar.getInstance();
		calcEndDate.setTime(dEndDate);

		gDataObject = new GanttEvent(oid, sName, calcStartDate, 
				calcEndDate, 99);
		
		return gDataObject;
	}
	/**
	 * @see com.hp.ifc.ui.IAppViewer#setViewInfo(com.hp.ifc.rep.views.IAppViewInfo)
	 */
	public void setViewInfo(IAppViewInfo viewInfo) {
		// An equal view info is ignored. Any other type except null throws, and null clears the
		// view info.
		if (!Utils.equals(this.oViewInfo, viewInfo)) {
			/*
			 * Check the class of the viewInfo param and if correct typecast.
			 */
			if (viewInfo instanceof AppProjectViewInfo) {
				this.oViewInfo = (AppProjectViewInfo)viewInfo;
				// The filter is applied only when a filtered attribute is defined. A previously
				// set filter is not cleared here.
				if(this.oViewInfo.getFilteredAttributeID() != null) {
					this.setFilter(this.oViewInfo.getFilteredAttributeID(), this.oViewInfo.getFilteredAttributeValue());
				}
			} else if (viewInfo != null) {
				throw new RuntimeException("ViewInfo type not supported by this viewer");
			} else {
				this.oViewInfo = null;
			}
		}
	}
	/**
	* @see com.hp.ifc.wf.IAppEntitySetListener#entitySetEvent(com.hp.ifc.wf.IAppEntitySet, int, java.lang.Object)
	*/
	public void entitySetEvent(IAppEntitySet eg, int eventType, Object oldValue) {
		try {
			// This view listens to two sets: the combo's set (oEntitySet) and the set shown in the
			// table. Events from the combo's set reload the combo. Events from the table's set
			// rebuild the table and the chart.
			if(eg == oEntitySet) {
				switch(eventType) {
				/*
				* One of the items of the set has changed...so most likely
				* insert/delete/...
				*/
				case 1 :
				case 2 :
				case 4 :
				case 64 :
					this.reload();
					// reload() replaces the combo value with the newly fetched set. The value
					// passed with the event is selected again afterwards.
					this.cbfSelector.select(oldValue);//restore previous value
					break;
				}
			} else {
				switch(eventType) {
				// Case 2 has no break. It logs both messages and then refreshes exactly like case
				// 1.
				case 2 :
					AppDebug.println("DeleteRecord");
				case 1 :
					AppDebug.println("NewRecord");
					this.refreshData();
					break;
				case 4 :
					this.updateRecord(eg, (AppOID)oldValue);
					break;
	
				case 64 :
					this.refreshData();
					break;
	
				}
			}
	
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		}
	}
	/**
	 * Refreshes the whole view after a record of the table has been updated.
	 */
	private void updateRecord(IAppEntitySet eg, AppOID updatedChild) {
		this.refreshData();
		
	}
	
	
	//-----------------------------------------
	// All below methods defined by IAppDataViewer-interface 
	//There is no need to implement them, although some are easy to implement
	//-----------------------------------------
	
	
	/**
	 *@see IAppDataViewer#addSelectionChangedListener(ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}
	
	/**
	 *@see IAppDataViewer#copyItem
	 */
	public void copyItem() {
		ViewUtils.copyItem(this);
	}
	
	/**
	 *@see IAppDataViewer#getDataWindow(AppOID, boolean)
	 */
	public IAppDataWindow getDataWindow(AppOID selected, boolean isCopyMode) {
		// In copy mode no ID is passed, so the data window is not bound to the selected record.
		AppOID oDataWindowID = isCopyMode ? null : selected;
		
		/*
		 * Retrieve a AppDataWindow object from the UIManager
		 */
		IAppDataWindow dataWindow = AppUIManager.createDataWindow(this.getShell(), getEntityInfo(), oDataWindowID, 0);
		if (dataWindow != null) {
			dataWindow.setOnlyTransferChangesWhenSave(bOnlyTransferChangesWhenSave);
		}
		return dataWindow;
	}
	
	/**
	 *@see IAppDataViewer#getEntityInfo(AppOID)
	 */
	public AppEntityInfo getEntityInfo(AppOID id) {
		return getEntityInfo();
	}
	
	/**
	 *@see IAppDataViewer#getEntityInfo()
	 */
	public AppEntityInfo getEntityInfo() {
		if (getViewInfo() != null) {
			return getViewInfo().getEntityInfo();
		}
		return null;
	}
	
	/**
	 *@see IAppDataViewer#getFirstID()
	 */
	public AppOID getFirstID() {
		return null;
	}
	
	/**
	 *@see IAppDataViewer#getItems(int)
	 */
	public AppOID[] getItems(int accessType) {
		AppOID id = getSelectedID();
		if (id == null) return null;
		return new AppOID[] {id};
	}
	
	
	/**
	 *@see IAppDataViewer#getLastID()
	 */
	public AppOID getLastID() {
		return null;
	}
	
	/**
	 *@see IAppDataViewer#getNextID()
	 */
	public AppOID getNextID() {
		return null;
	}
	
	/**
	 *@see IAppDataViewer#getOnlyTransferChangesWhenSave()
	 */
	public boolean getOnlyTransferChangesWhenSave() {
		return bOnlyTransferChangesWhenSave;
	}
	
	/**
	 *@see IAppDataViewer#getPreviousID()
	 */
	public AppOID getPreviousID() {
		return null;
	}

	/**
	 *@see IAppDataViewer#getSelectedID()
	 */
	public AppOID getSelectedID() {
	   // The "selected" ID is the project in the combo, not the table row.
	   Object oValue = cbfSelector.getValue();
	   if(oValue instanceof AppOID) return (AppOID)oValue;
	   return null;
	}
	
	/**
	 *@see IAppDataViewer#getSelectedItems()
	 */
	public AppOID[] getSelectedItems() {
		AppOID[] items = getItems(2);
		// Never returns null. No selection gives an empty array.
		return items == null ? new AppOID[]{} : items;
	}
	
	/**
	 *@see IAppDataViewer#getShowContextMenu()
	 */
	public boolean getShowContextMenu() {
		return bShowContextMenu;
	}

	/**
	 *@see IAppDataViewer#moveDown()
	 */
	public void moveDown() {
		/*
		 * Select the item after the selected item
		 */
		ViewUtils.move(this, this.getNextID());
	}

	/**
	 *@see IAppDataViewer#moveFirst()
	 */
	public void moveFirst() {
	}

	/**
	 *@see IAppDataViewer#moveLast()
	 */
	public void moveLast() {
	}

	/**
	 *@see IAppDataViewer#moveNext()
	 */
	public void moveNext() {
	}

	/**
	 *@see IAppDataViewer#movePrevious()
	 */
	public void movePrevious() {
	}

	/**
	 *@see IAppDataViewer#moveTo(String)
	 */
	public void moveTo(String name) {
	}

	/**
	 *@see IAppDataViewer#moveToID(AppOID)
	 */
	public void moveToID(AppOID id) {
	}
	
	/**
	 *@see IAppDataViewer#moveUp()
	 */
	public void moveUp() {
		/*
		 * Select the item before the selected item
		 */
		ViewUtils.move(this, this.getPreviousID());
	}
	
	/**
	 *@see IAppDataViewer#newItem()
	 */
	public void newItem() {
		ViewUtils.newItem(this);
	}	
	
	/**
	 *@see IAppDataViewer#openItems(int)
	 */
	public void openItems(int accessType) {
		ViewUtils.openItems(this, accessType);
	}
	
	/**
	 *@see IAppDataViewer#openMultipleUpdate(int)
	 */
	public void openMultipleUpdate(int accessType) {
		ViewUtils.openMultipleUpdate(this, accessType);
	}	

	/**
	 *@see IAppDataViewer#removeItems(int)
	 */
	public void removeItems(int accessType) {
		ViewUtils.removeItems(this, accessType, true);
	}	

	/**
	 *@see IAppDataViewer#removeSelectionChangedListener(ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	}
	
	/**
	 *@see IAppDataViewer#selectAll()
	 */
	public void selectAll() {
	}
	
	/**
	 * Set the entitySet to use for this view.
	 * @param entitySet the entitySet
	 */
	public void setEntitySet(IAppEntitySet entitySet) {
		try {
			AppCursor.openWaitCursor(this);
			
			/*
			 * remove listener if set previuosly
			 */
			if (this.oEntitySet != null) {
				this.oEntitySet.removeEntitySetListener(this);
			}
			
			/*
			 * Set the data object and add listener
			 */
			this.oEntitySet = entitySet;
			if (this.oEntitySet != null) {
				this.oEntitySet.addEntitySetListener(this);
			}
			
			cbfSelector.setValue(this.oEntitySet);
			
		} finally {
			
			AppCursor.closeWaitCursor(this);
		
		}
		
	}
	
	/**
	 *@see IAppDataViewer#setOnlyTransferChangesWhenSave(boolean)
	 */
	public void setOnlyTransferChangesWhenSave(boolean onlyTransferChangesWhenSave) {
		bOnlyTransferChangesWhenSave = onlyTransferChangesWhenSave;
	}
	
	/**
	 *@see IAppDataViewer#setSelectedItems(AppOID[])
	 */
	public void setSelectedItems(AppOID[] ids) {
	}	

	/**
	 *@see IAppDataViewer#setShowContextMenu(boolean)
	 */
	public void setShowContextMenu(boolean show) {
		bShowContextMenu = show;
	}

	/**
	 * Customizes this grid viewer. If the customizer ends with an
	 * OK-button, the updated viewinfo object is reintroduced to
	 * the viewer.
	 */
	public void customize() {
		AppDataViewCustomizer customizer = new AppDataViewCustomizer(this.getShell());
		customizer.setViewInfo(this.oViewInfo);
		if(customizer.show() == Window.OK) {
			try {
				AppCursor.openWaitCursor(this);
				// Clearing the view info first makes the equality check in setViewInfo pass.
				// Without it, a customized info equal to the current one would be skipped, and its
				// filter would not be applied again.
				this.setViewInfo(null);
				this.setViewInfo(customizer.getViewInfo());
				tableView.setPreAutoFormat(true);
				this.reload();
			} finally {
				AppCursor.closeWaitCursor(this);
			}
		}
	}
	
	
	/**
	 * Combo box listing the projects of the view's entity set.
	 */
	private class ComboBoxField extends AppComboBoxField {

		public ComboBoxField(AppSession session, Composite parent, int flags) {
			super(session, parent, flags);
		}
		
		public void populateList(){
		}
		
		/**
		 * Fills the drop-down from an entity set value, or selects the item
		 * matching an id value.
		 */
		protected void onFormat() {
			Object oData = getValue();
			if(oData instanceof IAppEntitySet) {
				Combo oComboControl = (Combo)this.getDelegate();
				try {
					oComboControl.removeAll();

					AppField [] elements = null;
					AppRecordset rec = ((IAppEntitySet)oData).getRecordset();
					if(rec.getRecordCount() >0) {
						elements = rec.getFields();
						AppField fldID=elements[0];
						AppField fldName=elements[1];
						AppField fldCountry=elements[2];

						// Tracks the values already listed
						Hashtable ht = new Hashtable(rec.getRecordCount());

						Vector v = new Vector();
						String sValueName;
						Object oValue;
						long lID;

						while(!rec.getEOF()) {
							
							sValueName = fldName.getString();
							lID = fldID.getLong();
							oValue = fldCountry.getValue();
							
							// Duplicate IDs are listed once, and the first record wins. The label
							// is the third field's value, " - ", then the name.
							if (!ht.containsKey(lID)) {
								ListItem itm = new ListItem(oValue + " - " + sValueName, new AppOID(lID));
								ht.put(lID, itm);
								v.add(itm);
							}
							rec.moveNext();
						}
						Object obj[] = v.toArray(new Object[v.size()]);
						this.setItems(obj);
					}
				} finally {
				}
				
			} else if(oData instanceof AppOID) {
				/*
				 * Mantain selection according to the ID if refresh command is issued. Only done on driving Combo-Box!
				 */
				Object[] oItems = getItems();
				int iSelectedIndex = getSelectedIndex();
				for (int i = 0;i < oItems.length; i++) {
					// Items may be ListItems holding an AppOID or bare AppOIDs, so both forms are
					// compared.
					if ((oItems[i] instanceof ListItem && oData.equals(((ListItem)oItems[i]).getValue())) || (oItems[i] instanceof AppOID && oItems[i].equals(oData))) {
						// The refresh is triggered only on a real index change, so selecting the
						// same project again does not reload the table.
						if (iSelectedIndex != i) {
							setSelectedIndex(i);
							selectorValueChanged();
						}
					}
				}
			}
		}
		
		protected void onSelectedIndexChanged() {
			// The superclass handles the change first, then the table and chart are rebuilt for
			// the new project.
			super.onSelectedIndexChanged();
			selectorValueChanged();
		}
	}
	
	/**
	 * Customizer that allows to define the Start and End date columns.
	 *
	 */
	static class FieldsCustomizer extends AppFieldsCustomizer {
		private Text eStart, eEnd;
		
		/**
		 * Creates a new Customizer on the specified shell.
		 */
		public FieldsCustomizer(Shell wndParent) {
			super(wndParent);
		}

		/**
		 * Creates the dialog area for this field customzier.
		 */
		protected Control createDialogArea(Composite wndParent) {
			Composite oDialogArea = (Composite)super.createDialogArea(wndParent);
			// The inherited Add and Remove buttons are reused. Add sets the start field and Remove
			// sets the end field.
			getAddButton().setText("Start >>");
			getRemoveButton().setText("End >>");
			setShowFormatButton(false);
			updateFields();
			return oDialogArea;
		}
		
		/**
		 * @see AppFieldsCustomizer#createShownFieldsPane(Composite)
		 */
		protected Composite createShownFieldsPane(Composite wndParent) {
			wndParent.setLayout(new FillLayout());
			Group wndCustomize = new Group(wndParent, SWT.NONE);
			wndCustomize.setLayout(new FormLayout());
			wndCustomize.setText("Start and End fields");

			eStart = new Text(wndCustomize, SWT.BORDER | SWT.READ_ONLY);
			eEnd = new Text(wndCustomize, SWT.BORDER | SWT.READ_ONLY);
			Label eNote = new Label(wndCustomize, SWT.LEFT | SWT.WRAP);
			eNote.setText("The Start field and End field are used to determine where in time items are shown in the view.");
			
			FormData oData = new FormData();
			oData.top = new FormAttachment(0, 0);
			oData.left = new FormAttachment(0, 0);
			oData.right = new FormAttachment(100, 0);
			eStart.setLayoutData(oData);

			oData = new FormData();
			oData.top = new FormAttachment(eStart, 10);
			oData.left = new FormAttachment(0, 0);
			oData.right = new FormAttachment(100, 0);
			eEnd.setLayoutData(oData);
			
			oData = new FormData();
			oData.top = new FormAttachment(eEnd, 10);
			oData.left = new FormAttachment(0, 0);
			oData.right = new FormAttachment(100, 0);
			oData.bottom = new FormAttachment(100, 0);
			eNote.setLayoutData(oData);
			
			return wndParent;
		}
		
		/**
		 * Updates the active view info for this fields customizer.
		 * @param oActiveViewInfo the active view info.
		 */
		public void setViewInfo(IAppViewInfo oActiveViewInfo) {
			super.setViewInfo(oActiveViewInfo);
		}
		
		protected void updateButtons() {
			// Both buttons stay enabled whatever is selected.
			this.getAddButton().setEnabled(true);
			this.getRemoveButton().setEnabled(true);
		}
		
		/**
		 * @see com.hp.ifc.ui.AppFieldsCustomizer#allowFieldSelectable(AppFieldInfo)
		 */
		protected boolean allowFieldSelectable(AppFieldInfo oField) {
			// Only date/time attributes can be used
			return oField.getAttributeInfo().getPrimitiveType() == 1;
		}
		
		/**
		 * Called when the Start date needs to be set.
		 */
		protected void onAddClick() {
			AppFieldInfo oField = getSelectedAvailableField();
			
			IAppViewInfo oViewInfo = getViewInfo();
			if(oViewInfo instanceof AppProjectViewInfo) {
				((AppProjectViewInfo)oViewInfo).setStartDate(oField);
			} else if (oViewInfo instanceof AppGanttViewInfo) {
				((AppGanttViewInfo)oViewInfo).setStartDate(oField);
			}

			updateFields();
		}

		/**
		 * Called when the End date needs to be set.
		 */
		protected void onRemoveClick() {
			AppFieldInfo oField = getSelectedAvailableField();
			
			IAppViewInfo oViewInfo = getViewInfo();
			if(oViewInfo instanceof AppProjectViewInfo) {
				((AppProjectViewInfo)oViewInfo).setEndDate(oField);
			} else if (oViewInfo instanceof AppGanttViewInfo) {
				((AppGanttViewInfo)oViewInfo).setEndDate(oField);
			}

			updateFields();
		}

		private void updateFields(){
			IAppViewInfo oViewInfo = getViewInfo();
			if(oViewInfo instanceof AppGanttViewInfo) {
				AppGanttViewInfo gantt = (AppGanttViewInfo)oViewInfo;
				eStart.setText(gantt.getStartDate() == null ? "" : gantt.getStartDate().toString());
				eEnd.setText(gantt.getEndDate() == null ? "" : gantt.getEndDate().toString());
			} else if(oViewInfo instanceof AppProjectViewInfo) {
				// The project and Gantt infos are read the same way. Unset fields show as empty
				// text.
				AppProjectViewInfo gantt = (AppProjectViewInfo)oViewInfo;
				eStart.setText(gantt.getStartDate() == null ? "" : gantt.getStartDate().toString());
				eEnd.setText(gantt.getEndDate() == null ? "" : gantt.getEndDate().toString());
			} else {
				eStart.setText("");
				eEnd.setText("");
			}
		}
	}
	
	public static class CustomizerInfo extends IAppViewCustomizer.CustomizerInfo {
		/**
		 * @see IAppViewCustomizer.CustomizerInfo#getCustomizer(int)
		 */
		public Class getCustomizer(int customizerType) {
			switch (customizerType) {
				// Type 1 uses the start/end customizer. Types 2, 3, 5 and 6 have none. Any other
				// type falls back to the superclass.
				case 1: 	return AppProjectView.FieldsCustomizer.class;
				case 2: 	return null;
				case 3: 	return null;
				case 5: 	return null;
				case 6: 	return null;
			}
			return super.getCustomizer(customizerType);
}
}
}
