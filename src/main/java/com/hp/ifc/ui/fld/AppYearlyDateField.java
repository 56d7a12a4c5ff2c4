/*
 * Edits a month and day with a read-only month combo and a two-digit day field, and stores the
 * result as a double for that date in year 2001. The month list is filled on the first onFormat
 * with a date or on the first mouse-up on the combo. onFormat splits the value into month and day,
 * and onValidate joins them back. The fireChangeEvent flag, shared by the fill, format and change
 * paths, keeps program updates from being reported as user changes.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDate;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * User defined custom field, class to enter date in the
 * yearly Format (Month and Day only. Year is fixed internally to 2001 )<br>
 * Field value is set as a double. <p>
 */
public final class AppYearlyDateField extends AppAbstractDataField {
	private Combo cbMonths;
	private boolean initialized = false;
	private AppNumberField nDays;


/**
 * While false, valueChanged does nothing; filling and formatting clear it and set it back
 * afterwards.
 */
private boolean fireChangeEvent = true;


  /**
   * Create a new yearly Date Field.
   */
  public AppYearlyDateField( AppSession theSession, Composite theParent, int theStyle ) {
    super( theSession, theParent, theStyle );
  }

  /**
   * Post Initialize, set the dataType.
   */
  @Override
protected void postInitialize() {
    setDataType( AppDataTypes.get(AppDate.class) );
  }

  /**
   * Create the Field Object.
   */
  @Override
protected Control createField( final Composite theParent ) {
    //Layout usage:
    Composite oComp = new Composite( theParent, SWT.NONE );
    fieldContainer = oComp;
    oComp.setLayout( new FormLayout() );

    //Month Field
    cbMonths = new Combo( oComp, SWT.READ_ONLY );

    cbMonths.setVisibleItemCount(15);

    cbMonths.addSelectionListener( new SelectionAdapter() {
        public void widgetSelected( SelectionEvent e ) {
          valueChanged();
        }
      } );

    // Mouse-up fills the month list if it has not been filled yet, so the names exist before the
    // user picks one.
    cbMonths.addListener( SWT.MouseUp, new Listener() {
        public void handleEvent( Event e ) {
          fieldDropDown();
        }
      } );

    //Day field
    nDays = new AppNumberField( AppUIManager.getSession(), oComp, Integer.MIN_VALUE );
    nDays.setMaxLength( 2 );
    nDays.addChangeListener( new ChangeListener() {
        public void valueChanged( ChangeEvent e ) {
          AppYearlyDateField.this.valueChanged();
        }
      } );

    // Months take the left 70 percent; days start 5 pixels right of the month combo and run to the
    // right edge.
    FormData oData1 = new FormData();
    oData1.left = new FormAttachment( 0, 0 );
    oData1.top = new FormAttachment( 0, 0 );
    oData1.right = new FormAttachment( 70, 0 );
    cbMonths.setLayoutData( oData1 );

    FormData oData2 = new FormData();
    oData2.left = new FormAttachment( cbMonths, 5 );
    oData2.top = new FormAttachment( 0, 0 );
    oData2.right = new FormAttachment( 100, 0 );
    nDays.setLayoutData( oData2 );

    return oComp;
  }

  //On Selection
  private void valueChanged() {
	  // When enabled, marks the field changed, validates the controls into the value and notifies
	  // value listeners.
	  if(fireChangeEvent){
	      setChanged( true );
	      validate();
	      super.fireValueChanged();
	  }
  }

  //Fill menu items
  protected void fillMonthsListBox() {
    try{
    	fireChangeEvent = false;
    	cbMonths.removeAll();

    	// An optional field gets a blank first entry, which moves January to index 1; onFormat and
    	// onValidate both allow for this through getRequired.
    	if(!getRequired())
    		cbMonths.add("");

    	// Month names follow the default locale; getMonths returns 13 entries and only the first
    	// 12 are added.
    	String[] as = new DateFormatSymbols( Locale.getDefault() )
		          .getMonths();
		  for (int i = 1; i <= 12; i++) {
		    cbMonths.add(as[i - 1]);
		    cbMonths.setData(as[i - 1], as[i - 1] );
		  }
    } catch( Throwable t ) {
      // Any failure is shown in a message box, and the finally block turns change events back on.
      AppMessageBox.showError( getLabelText(), t );
    }finally{
    	fireChangeEvent = true;
    }

  }

  /**
   * Affects both Month and Day fields.
   */
  @Override
public void setEnabled( boolean theEnabled ) {
    cbMonths.setEnabled( theEnabled );
    setColorMonthComboBox( !theEnabled );
    nDays.setEnabled( theEnabled );
  }

  /**
   * Affects both Month and Day fields.
   */
  @Override
public void setReadonly( boolean theReadonly ) {
    super.setReadonly( theReadonly );
    setColorMonthComboBox( theReadonly );
    nDays.setReadonly( theReadonly );
  }


  // Currently does nothing.
  private void setColorMonthComboBox( boolean theReadonly ) {
  }

  /**
   * Set the Value.
   */
  @Override
protected void onFormat() {
    AppCalendar oCal;
    Object value = getValue();
    Date dte = null;
    // A Date or a Double is shown; any other value, null included, clears both controls.
    if (value instanceof Date){
    	dte = (Date)value;
    }
    else if (value instanceof Double){
    	dte = AppUtilities.doubleToDate( (Double)value );
    }

    if( dte!= null ) {
      oCal = new AppCalendar(dte);

      int nMonth = oCal.getMonth();
      int nDay = oCal.getDay();

      //Get Installed Months on first format
      if( !initialized ) {
        fillMonthsListBox();
        initialized = true;
      }

      fireChangeEvent = false;
      // For March (3) a required field selects index 2 and an optional one index 3, past the blank
      // entry.
      cbMonths.select( getRequired() ? nMonth - 1 : nMonth );
      //Trigger change.
      valueChanged();

      // fireChangeEvent is still false here, so a change event from the day field does not reach
      // valueChanged.
      nDays.setValue( new Integer(nDay) );
    } else {
    	fireChangeEvent = false;
      cbMonths.deselectAll();
      nDays.setValue( null );
    }
    fireChangeEvent = true;
  }


  private void fieldDropDown() {
    if( !initialized ) {
      fillMonthsListBox();
      initialized = true;
    }
  }


  @Override
protected boolean onValidate() throws Exception {
    Double dVal;
    int nSelection;
    int myInt;

    try {
      // Reverses onFormat: a required index plus 1 is the month (index 2 gives 3), and an optional
      // index already is the month. The blank entry or no selection ends below 1 and stores null.
      nSelection = cbMonths.getSelectionIndex();
      if(getRequired())
          nSelection = nSelection + 1;
      myInt = nDays.getValueAsInt();
      // A day below 1 becomes 1, so a month with no day stores the first of that month.
      if( myInt < 1 )
        myInt = 1;

      dVal = null;
      if( nSelection > 0 && myInt > 0 ) {
        // The year is always 2001; March with day 15 becomes 15 March 2001, stored as a double.
        AppCalendar oCal = new AppCalendar( 2001, nSelection, myInt, 0, 0, 0 );
        dVal = oCal.toDouble();
      }
      super.setValue( dVal );
    } catch( Throwable t ) {
      // Errors are shown rather than thrown, and true is still returned.
      AppMessageBox.showError( t );
    }

    return true;
  }


  @Override
protected void onEnter() {
    super.onEnter();
    // Focus goes to the day field when it exists, otherwise to the month combo.
    if( nDays != null )
    	nDays.setFocus();
    else
    	if( cbMonths != null )
		  		cbMonths.setFocus();
  }

}
