/*
 * Opens a data window for a new entity of a requested type and pre-fills it from the entity shown
 * in the calling data window. When that window closes after a save, it links the new entity back
 * to the caller. execute creates the window, registers a closing listener and opens the entity
 * from the role's default template. The listener calls addRelation, which opens a second window on
 * one fixed relation entity type, bound either to the caller's entity-set field or, when that
 * field is missing, directly to the caller's entity. Two lookups map the caller's entity type to
 * the attributes used, and give -1 for any type other than the four they handle.
 */
package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCommand;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This command is used to create entities of a different entity type and 
 * create a relation between the newly created entity and the current 
 * entity.
 */
public class UIAbstractCreateAction extends AppCommand
{
	/**
	 * Executes the actions and opens a data window on the entity
	 * @param actionInfo The action info          
	 * @param entityId The id of the entity type to create
	 * @param targetAttributeId The target relation attribute of the action
	 */
	public void execute(final IAppActionInfo actionInfo, final long entityId, 
																				final long targetAttributeId)
	{
		// Only a parent control that is a data window is handled; from any other control the
		// action does nothing, because the new window goes into that window's data pane and copies
		// its entity.
		if (actionInfo.getParamParentControl() instanceof IAppDataWindow)
		{
			final IAppDataWindow dataWindowOriginal = (IAppDataWindow)actionInfo.getParamParentControl();
			AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(new AppOID(entityId));

			// createDataWindow may return null, in which case no window is opened and no listener
			// is registered.
			final IAppDataWindow dw = AppUIManager.createDataWindow((Composite)dataWindowOriginal.getDataPane(), entityInfo);
			if (dw != null) 
			{
				// Registered before openNew, so it is in place whenever the window closes; only a
				// saved entity is related back to the caller, and an unsaved one is dropped.
				dw.addOnClosing(new Listener(){
					public void handleEvent(Event event)
					{
						if (dw.isSaved())
						{
							UIAbstractCreateAction.this.addRelation(dw.getEntity(), dataWindowOriginal, targetAttributeId);
						}
					}	
				});
				AppAttributeSelection attributeSelection = dw.getAttributeSelection();
				
				AppOID defaultTemplate = null;
				// The role's default template for the new type seeds the entity, together with the
				// window's attribute selection.
				defaultTemplate = AppUIManager.getSession().getRoleInfo().getDefaultTemplate(entityInfo);
				
				IAppEntity entity = AppUIManager.getSession().getEntityHome(entityId).openNew(defaultTemplate, attributeSelection);
				// Values are copied from the caller's entity before the window shows the new one,
				// so it starts with data taken from the caller.
				entity.copyAttributeValues(dataWindowOriginal.getEntity());
				// If openNew fails, the window is closed instead of shown.
				if (dw.openNew(entity))
				{
					dw.show();
				}
				else
				{
					dw.close();
				}
			}
		}
	}



	/**
	 * This method adds a relation between the entries in the entitySetControl 
	 * and the passed entity.
	 * 
	 * @param entity the entity to add to the entity set control
	 */
	private void addRelation(IAppEntity entity, IAppDataWindow dataWindowOriginal, long newAttributeId)
	{
		// Relating is skipped when both entities report the same getEntity value;
		// getEntityAttribute treats that same value as the caller's entity type.
		if (!entity.getEntity().equals(dataWindowOriginal.getEntity().getEntity()))
		{
			// A caller window that is no longer visible cannot host the relation window, so an
			// error message is shown, with both entity infos as its arguments.
			if (!((AppDataForm)dataWindowOriginal).getVisible())
			{
				AppMessageBox.showError(AppMsg.create(281478309871701L, new Object[] {dataWindowOriginal.getEntity().getEntityInfo(), entity.getEntityInfo()}));
			}
			else
			{
				Control control = null;
	
				if (dataWindowOriginal != null) 
				{
					control = dataWindowOriginal.getDataPane();
				}
	
				try
				{
					// The wait cursor opened here is closed in the finally block on every path,
					// including when an error is shown.
					AppCursor.openWaitCursor(control);
	
					if (dataWindowOriginal != null)
					{
										
						// Maps the caller's entity type to the field that lists its relations;
						// that data field may be absent, which leads to the direct branch below.
						long currentAffectAttr = getServiceEventRelationAttribute(dataWindowOriginal.getEntityInfo());
						IAppDataField df = dataWindowOriginal.getDataField(new AppOID(currentAffectAttr));
	
						IAppEntitySetControl entitySetControl = null;
						if (df != null)
						{
							df.focusToDelegate();		
							// The field's delegate is cast to an entity-set control, which becomes
							// the container the relation window opens into.
							entitySetControl = (IAppEntitySetControl) df.getDelegate();
						}	
						
						// The relation window is always of one fixed entity type, whatever the
						// type of the new entity, and it transfers changes only when saved.
						IAppDataWindow dw = AppUIManager.createDataWindow((Composite)control, AppObjectModel.getEntityInfo(new AppOID(923336728L)));
						dw.setOnlyTransferChangesWhenSave(true);
						// openNew receives the set control (null when the caller has no such
						// field), the attribute given to execute and the id of the saved new
						// entity.
						if (dw.openNew(entitySetControl, new AppOID(newAttributeId), 
									   entity.getID(), null, null))
						{
							if (df == null)
							{
								//do a direct relation
								IAppEntity dwEntity = dw.getEntity();
								IAppEntity originalEntity = dataWindowOriginal.getEntity();
								
								// With no set control, the caller's entity is written into the
								// attribute chosen by getEntityAttribute. The four caller-side
								// attributes are then locked, and the attribute given to execute
								// stays editable.
								dwEntity.setValue(getEntityAttribute(originalEntity), originalEntity);
								dwEntity.setReadOnly(AppOIDPool.getOID(936837133L), true);
								dwEntity.setReadOnly(AppOIDPool.getOID(936837135L), true);
								dwEntity.setReadOnly(AppOIDPool.getOID(166265L), true);
								dwEntity.setReadOnly(AppOIDPool.getOID(936837137L), true);
								dwEntity.setReadOnly(AppOIDPool.getOID(newAttributeId), false);
							}
							
							dw.addOnClosing(new Listener(){
								public void handleEvent(Event event)
								{
									IAppEntity originalEntity = dataWindowOriginal.getEntity();
									boolean directRelation = (df != null);
								
									// On a saved close with a set field, the caller's entity is
									// saved. Otherwise any pending caller changes are saved first,
									// and then the relation entity itself is saved.
									if (dw.isSaved())
									{	
										if (directRelation)
										{
											originalEntity.saveEdit();
										}
										else
										{
											//save pending changes on the current entity first
											if (originalEntity.isChanged())
											{
												originalEntity.saveEdit();
											}
											
											dw.getEntity().saveEdit();
										}
									}
								}
							});
							dw.show();
						}
						else
						{
							dw.close();
						}
					}
				}
				catch (Throwable throwable)
				{
					// Any failure, Errors included, ends in a message box rather than propagating
					// into the first window's closing listener.
					AppMessageBox.showError(throwable);
				}
				finally
				{
					AppCursor.closeWaitCursor(control);
				}
			}
		}
	}
	
	/**
	 * Maps one of four caller entity types to the attribute whose data field holds its related
	 * set; any other type yields -1.
	 */
	private static long getServiceEventRelationAttribute(AppEntityInfo entityInfo)
	{
		long rc = -1l;
		
		long entity = entityInfo.getID().longValue();
		
		if (entity == 563019801L)
		{
			rc = 923336732L;
		}
		else if (entity == 717488173L)
		{
			rc = 929955900L;
		}
		else if (entity == 743309320L)
		{
			rc = 929955870L;
		}
		else if (entity == 724041768L)
		{
			rc = 166009L;
		}

		return rc;
	}
	
	/**
	 * Maps the same four caller types to the attribute on the relation entity that points back at
	 * the caller. These are the four ids addRelation locks read-only, so a caller of type
	 * 563019801 gets 936837133. Any other type yields -1.
	 */
	private long getEntityAttribute(IAppEntity entity)
	{
		long rc = -1l;
		
		long entity1 = entity.getEntity().longValue();
		
		if (entity1 == 563019801L)
		{
			rc = 936837133L;
		}
		else if (entity1 == 717488173L)
		{
			rc = 936837135L;
		}
		else if (entity1 == 743309320L)
		{
			rc = 936837137L;
		}
		else if (entity1 == 724041768L)
		{
			rc = 166265L;
		}

		return rc;
	}
}
