package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppDefineViewsDialog;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataObject;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.ViewUtils;
import com.hp.ifc.ui.widgets.grid.IGridViewer;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.widgets.Composite;

/**
 * AppDataViewViewInfo is a view info class listing the data views of an entity.
 *
 * It is a sub class of AppFilteredTableViewInfo.
 * It is used with a DataViewTableView which is a sub class of
 * AppTableView. This viewer can show all the tables data views.
 * We use <code>setFields</code> to set the columns appearance.
 */
public class AppDataViewViewInfo extends AppFilteredTableViewInfo
{
	/**
	 * Empty constructor
	 */
	public AppDataViewViewInfo()
	{
	}

	/**
	 * Constructor
	 * @param folderID the folderID referred
	 */
	public AppDataViewViewInfo(long initID, long factoryID, AppOID folderID)
	{
		// The info ID is the sum of the three values; for example 10 + 20 + 5 gives 35, so
		// different triples can give the same ID.
		this(initID + factoryID + folderID.longValue(), initID, factoryID, folderID);
	}

	/**
	 * Constructor
	 * @param infoID the ID of the view info
	 * @param factoryID the factory ID for this class.
	 * @param folderID the folderID referred
	 */

	public AppDataViewViewInfo(long infoID, long factoryID, long typeID, AppOID folderID)
	{
		super(infoID, factoryID, typeID, folderID);

		AppFieldInfo fiName = new AppFieldInfo(new AppOID[] { getEntityInfo().getDefaultShowAttributeID()
		});
		AppFieldInfo fiType = new AppFieldInfo(new AppOID[] { new AppOID(281478530138206L)
		});
		// addExtraColumns hides grid column 1 and shows its own ViewType column instead.
		setFields(new AppFieldInfo[] { fiName, fiType
		});
		setSortKeys(new AppOrderInfo[] { new AppOrderInfo(fiName, 1, 0)
		});
	}

	/**
	 * Extends AppTableView to specialize grid columns for this view type
	 */
	protected static class DataViewTableView extends AppTableView
	{
		/**
		 * Constructor
		 */
		public DataViewTableView(Composite cmp)
		{
			super(cmp, false);
		}

		public void setViewInfo(IAppViewInfo vi_info)
		{
			this.setViewInfo(vi_info, true);
		}

		public void setViewInfo(IAppViewInfo vi_info, boolean refresh)
		{
			super.setViewInfo(vi_info, refresh);
			// update filter.
			updateWhere(vi_info);
		}

		// Set the where.
		protected void updateWhere(IAppViewInfo vi_info)
		{
			if (vi_info instanceof AppFilteredTableViewInfo)
			{
				AppFilteredTableViewInfo ftvi = (AppFilteredTableViewInfo) vi_info;
				AppOID ftVal = ftvi.getFilteredAttributeValue();
				// get all the filtered types.
				// set the where.
				int[] types = AppViewTypeEnum.getAllTypes();
				// With 5 types from getAllTypes, allTypes has 7 entries; entries 5 and 6 hold the
				// view types 7 and 8.
				int[] allTypes = new int[types.length + 2]; // 2 more for the extra view types 7 and 8.
				for (int i = 0; i < types.length; i++)
					allTypes[i] = types[i];
				allTypes[types.length] = 7;
				allTypes[types.length + 1] = 8;
				// The cache is marked unfresh before the lookup so that the view IDs include views
				// added or removed since the last load.
				AppCacheManager.setAsUnFresh(281478530138201L);
				AppOID[] ids = AppViews.getEntityViewIDs(ftVal, allTypes);
				setWhere(new AppWhere(21L, ids));
			}
		}

		protected void preLoadAutoFormat()
		{
			super.preLoadAutoFormat();
			// The extra columns are added after the base formatting, so they follow the default
			// columns.
			addExtraColumns();
		}

		/**
		 * Add the columns to the grid.
		 */
		protected void addExtraColumns()
		{
			// hide the second column
			((AppGridView.GridViewColumn) gCtrl.getColumnAt(1)).setVisible(false);
			((IGridViewer) gCtrl).setColumnInvisible(1);
			((AppGridView.GridViewColumn) gCtrl.getColumnAt(1)).setAutoFit(false);

			DataViewColumn column;

			// Each key must match a key tested in DataViewColumn.getValue; an unmatched key shows
			// empty text in every row.
			column = new DataViewColumn(AppUIManager.getLabelProvider().getLabelText(1000055L), "ViewType");
			column.setAutoFit(true);
			gCtrl.addColumns(column);

			column = new DataViewColumn(AppUIManager.getLabelProvider().getLabelText(1000029L), "Fields");
			column.setAutoFit(true);
			gCtrl.addColumns(column);

			column = new DataViewColumn(AppUIManager.getLabelProvider().getLabelText(1000048L), "GroupBy");
			column.setAutoFit(true);
			gCtrl.addColumns(column);

			column = new DataViewColumn(AppUIManager.getLabelProvider().getLabelText(1000049L), "SortBy");
			column.setAutoFit(true);
			gCtrl.addColumns(column);

			column = new DataViewColumn(AppUIManager.getLabelProvider().getLabelText(1000050L), "Filter");
			column.setAutoFit(true);
			gCtrl.addColumns(column);
		}

		/**
		 * Open the 'define Views' dialog
		 */
		public void newItem()
		{
			// Without an entity OID as filter value, nothing is added.
			Object oValue = getFilteredAttributeValue();
			if (!(oValue instanceof AppOID))
				return;
			AppOID entityID = (AppOID) oValue;
			AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entityID);
			// for detail-only entities a different prompt mode is used
			int promptMode = -1;
			// For detail-only entities, a user who is not an application designer may add only one
			// view. If the grid already has a row, an error is shown and nothing is added.
			if (entityInfo.isOnlyDetail() && !AppRoleInfo.isApplicationDesigner())
			{
				if ((gCtrl.getRowCount() > 0))
				{
					AppMessageBox.showError(AppMsg.create(1005125633L, new AppOID(476381185L)));
					return;
				}
				else
				{
					promptMode = 1;
				}

			}
			// get the new info.
			IAppViewInfo newVi = AppDefineViewsDialog.addView(entityInfo, true, getShell(), promptMode);
			if (newVi != null)
			{
				// Setting the view info again rebuilds the where from the current views, so the
				// new view's ID is in the list before reload and moveToID can find it.
				setViewInfo(getViewInfo());
				reload();
				moveToID(newVi.getID());
			}
		}

		/**
		 * Open the 'define Views' dialog
		 */
		public void openItems(int key)
		{
			AppOID[] elements = null;
			try
			{
				elements = getItems(key);
				if (elements != null && !getReadOnly())
				{
					// The value 3 means confirmed. A single element opens without a question, and
					// an empty selection keeps -1, so nothing opens.
					int answer = -1;
					switch (elements.length)
					{
						case 0:
							break;
						case 1:
							{
								answer = 3; // open single records without questions
								break;
							}
						default:
							{
								String question = AppMsg.translate(155017L, null, null, new Integer(elements.length));
								answer = AppMessageBox.showConfirm(AppUIManager.getLabelText(1000076L), question, new Object[0]);
								break;
							}
					}
					if (answer == 3)
					{
						try
						{
							AppCursor.openWaitCursor(this);

							for (int i = 0; i < elements.length; i++)
							{
								IAppViewInfo changedVI = null;
								IAppViewInfo vi = (getViewInfo(elements[i]));
								if (vi != null)
								{
									changedVI = AppDefineViewsDialog.modifyView(vi, true, getShell());
									if (changedVI != null)
									{
										// this mean that the view was changed.
										AppCacheManager.setAsUnFresh(281478530138201L);
										this.refresh();
										moveToID(elements[i]);
									}
								}
							}
						}
						finally
						{
							AppCursor.closeWaitCursor(this);
						}
					}
				}
			}
			catch (Throwable t)
			{
				// Any failure, including one from the dialog, is logged and shown, not rethrown.
				AppDebug.printStackTrace(t);
				AppMessageBox.showError(t);
			}
		}

		/**
		 * Remove the selected views.
		 */
		public void removeItems(int key)
		{
			AppOID[] elements = null;
			try
			{
				if (!getReadOnly())
				{
					elements = getItems(key);
					if (elements != null)
					{
						int answer = -1;
						switch (elements.length)
						{
							case 0:
								break;
							case 1:
								answer = AppMessageBox.showConfirm(1000037L, 17L, new Object[] { AppUIManager.getLabelText(2244L) });
								break;
							default:
								String question = AppMsg.translate(155020L, null, null, new Integer(elements.length));
								answer = AppMessageBox.showConfirm(AppUIManager.getLabelText(1000037L), question, new Object[0]);
						}
						if (answer == 3)
						{
							try
							{
								AppCursor.openWaitCursor(this);
								for (int i = 0; i < elements.length; i++)
								{
									// Each removal has its own try, so one failure is shown and
									// the remaining elements are still handled.
									try
									{
										IAppViewInfo deletedVI = getViewInfo(elements[i]);
										if (deletedVI != null)
										{
											// views of type 7 and 8 cannot be removed
											if (deletedVI.getType() == 7
												|| deletedVI.getType() == 8)
											{
												// The view is kept and the loop goes on with the
												// next element.
												AppMessageBox.showError(AppMsg.create(1011417089L, new AppOID(476381185L)));
											}
											else
											{
												AppUIManager.getDataViewManager().unRegisterView(deletedVI);
												AppViews.getSingleton().removeInfo(AppUIManager.getSession(), deletedVI);
											}
										}
									}
									catch (Throwable t)
									{
										AppMessageBox.showError(t);
									}
								}
							}
							finally
							{
								AppCursor.closeWaitCursor(this);
								// The next ID is read before the refresh so the selection can land
								// near the removed rows. This block runs even if a removal failed,
								// so the grid is always refreshed.
								AppOID exmpleOID = getNextID();

								AppCacheManager.setAsUnFresh(281478530138201L);
								this.refresh();
								if (exmpleOID != null)
								{
									moveToID(exmpleOID);
								}
							}
						}
					}
				}
			}
			catch (Throwable t)
			{
				AppMessageBox.showError(t);
			}

		}

		/**
		 * Copy the selected views to the filtered entity.
		 */
		public void editPaste()
		{
			// Paste needs a writable grid and an entity set whose home allows inserts.
			if ((!getReadOnly() && getEntitySet().getHome().insertAllowed()))
			{
				AppDataObject object = DataObject.getDataObjectFromClipboard(getShell().getDisplay());
				if (object == null)
				{
					return;
				}
				// If entity is CanOnlyAddDetailView and there is already a detail view, refuse the paste
				Object oValue = getFilteredAttributeValue();
				if (oValue instanceof AppOID)
				{
					AppOID entityID = (AppOID) oValue;
					AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entityID);
					// Same one-view rule as in newItem, but here the message is thrown to the
					// caller instead of shown.
					if (entityInfo.isOnlyDetail() && !AppRoleInfo.isApplicationDesigner() && getItemCount() > 0)
					{
						throw AppMsg.create(1005125633L, new AppOID(476381185L));
					}
				}

				for (int i = 0; i < object.getIDs().length; i++)
				{
					IAppViewInfo vi = getViewInfo(object.getIDs()[i]);
					if (vi != null)
					{
						// get the new info.
						IAppViewInfo newVi = AppDefineViewsDialog.copyView(getShell(), vi, true);

						if (newVi != null)
						{
							// Now save the view.
							AppUIManager.getDataViewManager().saveView(true, newVi);
							// This runs once per pasted view, so each copy reloads the grid before
							// the next one is made.
							setViewInfo(getViewInfo());
							reload();
							moveToID(newVi.getID());
						}
					}
				}
			}
		}

		// Select the row and get its view info
		private IAppViewInfo getViewInfo(AppOID ID)
		{
			// Selecting the row is a side effect here; callers rely on it to show which view is
			// being handled.
			IAppViewInfo vi = null;
			moveToID(ID);
			vi = (AppViews.getView(ID));
			return vi;
		}

		/**
		 * DataViewColumn class, each column reads
		 * the entity view and converts the part selected by its key to text.
		 */
		class DataViewColumn extends AppGridView.GridViewColumn
		{
			private String key;

			/**
			 * Constructor, creates a column.
			 * @param label the column header label.
			 * @param key key.
			 */
			DataViewColumn(String label, String key)
			{
				super(label);
				this.key = key;
			}

			/**
			 * return the value to display.
			 * @param obj the grid record to get the value for.
			 * @return the value to display, or an empty string.
			 **/
			public Object getValue(Object obj)
			{
				GridRecordSet recSet = (GridRecordSet) obj;
				// The view is looked up for each cell; a record with no view shows an empty
				// string.
				IAppViewInfo vi = AppViews.getView(recSet.getOid());
				if (vi != null)
				{
					if ("ViewType".equals(key))
						return AppViewTypeEnum.toString(vi.getType());
					if ("Fields".equals(key))
						return ViewUtils.toString(vi.getEntityInfo(), vi.getFields());
					if ("GroupBy".equals(key))
						return ViewUtils.toString(vi.getGroups());
					if ("SortBy".equals(key))
						return ViewUtils.toString(vi.getSortKeys());
					if ("Filter".equals(key))
						return ViewUtils.toString(vi.getFilterInfo());
				}
				return "";
			}

		}
	}

	/**
	 * Static class that implements the bridge between the view info and the
	 * corresponding viewer.
	 */

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		/**
		 * @see com.hp.ifc.rep.views.AppAbstractViewInfo.TypeInfo#getViewerClass()
		 */
		public Class getViewerClass()
		{
			// Views of this type are shown by DataViewTableView.
			return DataViewTableView.class;
		}
	}
}
