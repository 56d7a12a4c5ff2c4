/*
 * Shows a drop-down of 24 hourly times of day and keeps the combo text and the field's AppTime
 * value in step. createField builds and fills the combo and registers the field as a time zone
 * listener, which clean removes again. User edits mark the field changed. Selection or focus loss
 * runs validation, which turns the text into the value, and onFormat writes the value back as
 * text. The isOnFormat flag, shared by onFormat and the modify listener, keeps text written by
 * onFormat from counting as a user change.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppTime;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This field allow user to select the time of day from a
 * drop down list with 1 hour increments.
 * <p> Every instance of this field registers as a time zone
 * listener and reformats its value when the timeZone changes.
 */
public class AppTimeField extends AppAbstractDataField implements IAppTimeZoneListener {
	static final public String REVISION = "$Revision: 10 $"; //$NON-NLS-1$

    private Combo oField;
    private String sOldValue;
    /**
     * True only while onFormat is writing the combo text, so the modify listener can tell program
     * updates from typing.
     */
    private boolean isOnFormat;

    public AppTimeField( AppSession theSession, Composite theParent, int theStyle ) {
        super(theSession, theParent, theStyle);
    }

    @Override
	protected void postInitialize() {
        setDataType( AppDataTypes.get(AppTime.class) );
    }

    @Override
	protected Control createField( Composite theParent ) {
        // DROP_DOWN allows typing as well as picking, which is why onValidate also handles text
        // with no selected item.
        oField = new Combo( theParent, SWT.DROP_DOWN );
        fillListBox();
        oField.addKeyListener( new KeyAdapter() {
            @Override
			public void keyPressed( KeyEvent e ) {
				fieldKeyPress( e );
			}
		});
        oField.addSelectionListener( new SelectionAdapter() {
            @Override
			public void widgetSelected( SelectionEvent e ) {
				fieldTextChanged();
                validate();
			}
		});
        oField.addFocusListener( new FocusAdapter() {
            @Override
			public void focusLost( FocusEvent e ) {
                validate();
			}
		});
        oField.addModifyListener( new ModifyListener(){
            @Override
			public void modifyText( ModifyEvent e ) {
                // Reacts to typed text, but setText from onFormat is skipped here, so showing a
                // loaded value does not mark the field changed.
                if( !isOnFormat )
                    fieldTextChanged();
            }
        });

        AppTimeZone.addListener(this);

        return oField;
    }

    private void fieldKeyPress( KeyEvent e ) {
        onKeyPress(e);
    }

    private void fillListBox() {
        //TODO: format hh:mm a... according to locale
        String sText;
        IAppDataType oDataType = getDataType();
        // If no data type is set yet, the AppTime type is used so the list can still be built.
        if( oDataType == null )
            oDataType = AppDataTypes.get(AppTime.class);
        AppCalendar oCal = new AppCalendar();
        oCal.setTimeOfDay( null );
        // Steps the calendar one hour per pass for 24 entries; each time goes through
        // AppTimeZone.toUTC before formatting.
        for( int i=0; i < 24; i++ ) {
            //TODO: if meridian then 12:00 AM should be before 1:00 AM etc.
            sText = oDataType.format( AppUIManager.getSession(), AppTimeZone.toUTC(oCal));
            oField.add( sText );
            // Each item's text is stored as its own data, so onValidate reads back the same string
            // for a selected item.
            oField.setData( sText, sText ); //simple
            oCal.addHours( 1L );
        }
    }

    public String getShowValue() {
        return oField.getText();
    }

    /**
     * Enable/disable this field
     * @param theReadonly
     */
    @Override
    public void setReadonly( boolean theReadonly ) {
        // Does nothing when the state is unchanged; otherwise the combo is disabled while
        // read-only.
        if( getReadonly() != theReadonly ) {
            super.setReadonly( theReadonly );
            oField.setEnabled( !theReadonly );
        }
    }

    //On Modify (field Change)
    private void fieldTextChanged() {
        //Mark the field as changed when user modifies it
        setChanged(true);
    }

    @Override
	protected boolean onValidate() throws Exception {
        Object oVal;
        // With no selected item the typed text is used; otherwise the data stored for the selected
        // item.
        if( oField.getSelectionIndex() == -1 )
            oVal = oField.getText();
        else {
            //value for complex, text for simple
            oVal = oField.getData(oField.getItem(oField.getSelectionIndex()));
        }

        if( getDataType() != null ) {
            // An exception from validate propagates before setValue, leaving the previous value in
            // place.
            getDataType().validate( AppUIManager.getSession(), getAttributeInfo(), oVal );
            setValue(getDataType().toObject(AppUIManager.getSession(), oVal));
        }
        else {
            setValue(oField.getText());
        }

        return true;
    }


    //Set Data
    @Override
	protected void onFormat() {
        Object oVal;
        String sFormatted;
        try{
        isOnFormat = true;
        oVal = getValue();
        IAppDataType oDataType = getDataType();
        if( oDataType != null && oVal!=null ) {
            sFormatted = oDataType.format( AppUIManager.getSession(), oVal, getDisplayFormat() );
            // Text is set only when it differs, so no needless modify events fire; a null value
            // clears the combo.
            if(!oField.getText().equals(sFormatted))
                oField.setText( sFormatted );
        }
        else //String
            if( oVal != null ) {
                if(!oField.getText().equals(oVal.toString()))
                    oField.setText( oVal.toString() );
            }
            else
                if(!oField.getText().equals("")) //$NON-NLS-1$
                    oField.setText( "" ); //$NON-NLS-1$
        }
        finally{
            // Reset in finally so that an exception while formatting cannot leave later typing
            // ignored.
            isOnFormat = false;
        }
    }


    @Override
	protected void onEnter() {
        super.onEnter();

        // An empty field selects the first hour on entry.
        if( getValue() == null && oField.getItemCount() > 0 )
            oField.select( 0 );
    }

    public void timeZoneChanged() {
        // Reformats the current value for the new zone; the hourly list is not rebuilt.
        onFormat();
    }

    public double getValueAsDouble() {
        Object o = getValue();
        // A Number gives its double value and a Date its milliseconds since the epoch; anything
        // else, null included, gives 0.0.
        if( o instanceof Number )
            return ((Number)o).doubleValue();
        if( o instanceof Date )
            return ((Date)o).getTime();
        return 0.0;
    }

    @Override
	public void clean() {
        AppTimeZone.removeListener(this);
    }
}
