/*
 * Shows two attributes of a referenced entity as data fields stacked in a vertical panel, followed
 * by a button that opens the entity in its own data window. A change of entity type rebuilds the
 * fields through updateControl, and getSubSelection makes sure both attributes are fetched with
 * the reference. onFormat binds the current value to the AppDataBinder, listens to it and begins
 * an edit. Entity events with reason 2 or 4 run onFormat again, and clean detaches the listener
 * and disposes the binder.
 */
package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.fld.AppAbstractEntityRefField;
import com.hp.ifc.ui.fld.DataFieldFactory;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class displays the occasional outage values of the referenced entity
 * in a panel. A button next to the fields opens the data window of the
 * entity, where the values can be edited.
 */
public class UIOccasionalOutageField extends AppAbstractEntityRefField 
                                        implements IAppTimeZoneListener {
	/**
	 * The binder is created in initialize. It links the fields built by DataFieldFactory to the
	 * referenced entity.
	 */
	private AppDataBinder binder;
	private Composite panel;	
	private Button bSuggestion;


	public static final String REVISION = "$Revision: 11 $";


	public UIOccasionalOutageField(AppSession tSession, 
									Composite tParent, 
									int tStyle) {
		super(tSession, tParent, tStyle | 0x80000000);						
	}

	
	protected void initialize() {
		super.initialize();		
		binder = new AppDataBinder();
	}

	
	protected Control createField(Composite tParent) {
		panel = new Composite(tParent, SWT.NONE);
		RowLayout pLayout = new RowLayout(SWT.VERTICAL);
		pLayout.spacing = 3;
		panel.setLayout(pLayout);
		return panel;
	}


	public void setEntityInfo(AppEntityInfo tEntityInfo) {
	  // The Utils.equals check means the panel is rebuilt only when the entity type actually
	  // changes.
	  if (!Utils.equals(getEntityInfo(), tEntityInfo)) {
		 super.setEntityInfo(tEntityInfo);
		 updateControl();						
	  }
	}

	protected void updateControl() {
	  if (getEntityInfo() != null) {
		  AppPageAttributeInfo tSusRmvOccurOs = new AppPageAttributeInfo(
		    	new AppOID(281481180872720L), 
		    	null, 
		    	new AppOID(281481180872720L), 0);
		  AppPageAttributeInfo tResSugRmvOccurOs = new AppPageAttributeInfo(
			    	new AppOID(281481180872727L), 
			    	null, 
			    	new AppOID(281481180872727L), 0);

		  AppPageAttributeInfo[] tOccasOutageAttrs = {tSusRmvOccurOs, tResSugRmvOccurOs};
 	      // The binder is cleared before createFields, so it holds only the fields of the current
 	      // build.
 	      binder.clear();

		  // shared control panel             
		  DataFieldFactory.createFields(panel, getEntityInfo(), 
		  			tOccasOutageAttrs, binder);

	      // the button that opens the data window
	      bSuggestion = new Button(panel, SWT.PUSH | SWT.LEFT);
	      bSuggestion.setText(" " + AppUIManager.getLabelText(281481410052103L) + "...");
	      bSuggestion.setToolTipText(AppUIManager.getLabelText(281481410052103L) + "..." );
	      bSuggestion.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					onButtonClick();
				}
			});	
		  // The button is given the same width as the field labels.
		  bSuggestion.setLayoutData(new RowData(super.getLabelWidth(), -1, 1));
		  layout(true);  
	  }
	}
	
	public int getPreferedHeight(){
	  // The height is at least 80. For example, a base height of 50 gives 80 and a base height of
	  // 120 stays 120.
	  return Math.max(80, super.getPreferedHeight());
	}

	public AppAttributeSelection getSubSelection(AppAttributeInfo attr) {
		// If the superclass returns null, a new selection is created. putValueIfNotExists adds
		// each of the two displayed attributes only once.
		AppAttributeSelection existingSub = super.getSubSelection(attr);
		if (existingSub == null) {
			existingSub = new AppAttributeSelection();
		}
		existingSub.putValueIfNotExists(new AppOID(281481180872720L));
		existingSub.putValueIfNotExists(new AppOID(281481180872727L));
		return existingSub;
	}

	public void clean(){
		// The listener is removed from the entity that is still bound before the binder that holds
		// it is disposed.
		IAppEntity entity = binder.getEntity();
		if (entity != null) {
			entity.removeEntityListener(this);
		}
		binder.dispose();
		AppTimeZone.removeListener(this);
		super.clean();		
	}




	public void focusToDelegate() {
		if (getDelegate() != null) {
			super.focusToDelegate();
			// Focusing the field opens the data window straight away, but only once a delegate
			// exists.
			onButtonClick();
		}
	}


	protected boolean onValidate() throws Exception {
		return true;
	}


	protected void onFormat() { 		
		IAppEntity entity = (IAppEntity) getValue();
		if (binder != null) {
			// The listener moves from the old entity to the new one, so events arrive only from
			// the current value. onFormat also tolerates a null binder.
			IAppEntity _oldEntity = binder.getEntity();
			if (_oldEntity != null) {
				_oldEntity.removeEntityListener(this);
			}
			binder.setEntity(entity, getReadonly());
			binder.setFieldsReadonly(getReadonly());
		}
		// A null value leaves the binder with no entity, and no listener is added.
		if (entity != null) {
			entity.addEntityListener(this);		
			entity.beginEdit();
		}		
    }

	protected void onButtonClick() {
		if (getEntityInfo() != null && getValue() != null) {
			IAppDataWindow _form = 
			  AppUIManager.createDataWindow(getShell(), getEntityInfo());
			// Only changes are transferred on save. The entity is transferred without validation
			// before the window opens it, honouring the field's read-only state.
			_form.setOnlyTransferChangesWhenSave(true);            
			IAppEntity _occasionalOutage = (IAppEntity)getValue();
			_occasionalOutage.transferWithoutValidation();
			if (_form.open(_occasionalOutage, getReadonly())) {
				_form.show();			
			} else {
				_form.close();
			}
		}		
	}

	public void setEnabled(boolean enabled) {		
		super.setEnabled(enabled);        
        // The button exists only after updateControl has run with entity info set.
        if (bSuggestion != null) {
        	bSuggestion.setEnabled(enabled);
        }
	}

	public void activateList() {
	}


	@Override
	public void timeZoneChanged(){
		// A time zone change marks the field as changed and revalidates it.
		this.setChanged(true);
		validate();
	}
	
	@Override
    public void entityEvent(IAppEntity entity, AppEntityEvent event) {
		super.entityEvent(entity, event);
		// Only reasons 2 and 4 rebind the fields. Every event first goes to the superclass.
		switch(event.reason) {
		case 2:
		case 4:
	        onFormat();
	        break;				
		}
	}
	
	public Control getTrickyDelegate() {
		// Returns null until createField has built the panel.
		if (this.panel != null) {
			return this.getDelegate();					
		} else {
			return null;
		}
	}
}
