/*
 * A date-time input field built on a CalendarCombo popup widget, whose typed or picked value feeds
 * the base field's value, validation and change tracking. createField builds the widget and routes
 * its focus, calendar, text-modify, key and mouse events into onLeave, dateSelected, setChanged,
 * onKeyPress and popup repositioning. A date picked in the popup gets the current local time of
 * day, is stored as a double, then validated. Typed text is parsed by the data type in onValidate,
 * and onFormat writes the value back as text with isOnFormat set so that write is not counted as a
 * user change. The inner settings class sizes the popup from font metrics and takes its date
 * pattern from the field's display format.
 */
package com.hp.ifc.ui.fld;

import com.hexapixel.widgets.calendarcombo.AbstractColorManager;
import com.hexapixel.widgets.calendarcombo.AbstractSettings;
import com.hexapixel.widgets.calendarcombo.CalendarCombo;
import com.hexapixel.widgets.calendarcombo.ICalendarListener;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.types.AppAbstractDate;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDateTime;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("synthetic-access")
public class AppDateTimeField extends AppAbstractDataField implements IAppTimeZoneListener {

   /**
    * Created in createField before the CalendarCombo, because the widget receives it in its
    * constructor.
    */
   private CalendarComboDefaultSettings ccSettings;

   public AppDateTimeField(AppSession session, Composite parent, int style) {

      super(session, parent, style);
   }

   protected void postInitialize() {

      super.postInitialize();
      // Fixes the data type that onValidate parses with and onFormat formats with.
      setDataType(AppDataTypes.get(AppDateTime.class));
   }

   protected Control createLabel(Composite parent) {

      return super.createLabel(parent);
   }

   
   /**
    * Only the displayed text is redrawn; onFormat re-renders the stored value without changing it.
    */
   public void timeZoneChanged() {
       this.onFormat();
   }
   
   protected CalendarCombo dateTime;

   public void setReadonly(boolean readonly) {
	  // Disabling the whole combo blocks both typing and the popup.
	  dateTime.setEnabled(!readonly);
   }

   protected Control createField(Composite parent) {

   	  ccSettings = new CalendarComboDefaultSettings();
	  CalendarColorManager manager = new CalendarColorManager(1);
      dateTime = new CalendarCombo(parent, 4, ccSettings, manager);
      // Focus loss on the outer widget and on its inner text combo both run onLeave.
      dateTime.addFocusListener(new FocusAdapter(){
      	public void focusLost(FocusEvent ev) {
            onLeave();
		}	
      });
      dateTime.addCalendarListener(new ICalendarListener() {
		// Picks go through dateSelected, which treats a null calendar as clearing the value.
		public void dateChanged(Calendar calendar) {
			dateSelected(calendar);
		}
		public void popupClosed() {		
		}
      });
      dateTime.getCombo().addFocusListener(new FocusAdapter(){
        	public void focusLost(FocusEvent ev) {
              onLeave();
  		}	
        });      
      dateTime.getCombo().addModifyListener(new ModifyListener(){
      	public void modifyText(ModifyEvent event) {
      		// isOnFormat is true only while onFormat sets text from code, so only user edits mark
      		// the field changed.
      		if(!isOnFormat)
      			setChanged(true);
      	}
      });
      dateTime.getCombo().addKeyListener(new KeyAdapter(){
      	public void keyPressed(KeyEvent ev) {
  	       onKeyPress(ev);
  		} 
      });
	   // keep the calendar popup inside the monitor's client area
      dateTime.getCombo().addMouseListener(new MouseAdapter() {
    	  public void mouseDown(MouseEvent ev) {
    		  // Finds the popup by scanning every shell for a direct child of the calendar
    		  // composite class.
    		  Shell[] shells = Display.getCurrent().getShells();
    		  for (Shell sh : shells) {
				Control[] controls = sh.getChildren();
				for(Control control : controls ){
					if(control.getClass().getName().equals("com.hexapixel.widgets.calendarcombo.CalendarComposite")){
						Point comboPoint = new Point(ev.x,ev.y);
	                      Rectangle monitorBounds = SWTUtils.getMonitorByPoint(((Control) ev.getSource()).toDisplay(comboPoint)).getClientArea();
	                      Point location = sh.getLocation();
	                      Point size = sh.getSize();
	                      boolean moved = false;
	                      // A popup past the monitor's left edge is moved to that edge.
	                      if (location.x < monitorBounds.x) {
	                          location.x = monitorBounds.x;
	                          moved = true;
	                      }
	                      // If the popup would run past the monitor's bottom, it is moved up so
	                      // its bottom sits at the combo's location converted to display
	                      // coordinates.
	                      if (location.y + size.y > monitorBounds.y + monitorBounds.height) {
	                          Combo combo = dateTime.getCombo();
	                          Point comboLocation = combo.getLocation();
	                          location.y = combo.toDisplay(comboLocation).y - size.y;
	                          moved = true;
	                      }
	                      if (moved){
	                          sh.setLocation(location);
	                      }
	                      // Stops after the first popup found, so other shells are left alone.
	                      return; 
					}
				}
			}
    	  }
      });
      return dateTime;
   }



   private void dateSelected(Calendar calendar) {
		if (calendar != null){
			// Only the day comes from the popup: picking a day at 14:05:30 local time stores that
			// day at 14:05:30.
			AppCalendar cal = AppTimeZone.getCurrentLocal();
	        calendar.set(Calendar.HOUR_OF_DAY, cal.getHour());
	        calendar.set(Calendar.MINUTE, cal.getMinute());
	        calendar.set(Calendar.SECOND, cal.getSecond());
	        double tempDouble = AppUtilities.dateToDouble(calendar.getTime());
	        AppAttributeInfo info = getAttributeInfo();
	        // Time-zone-independent attributes are converted with toLocalTime using the calendar's
	        // zone ID; others keep the raw double.
	        if(info != null && info.isTimeZoneIndependent())
	        	setValue(AppTimeZone.toLocalTime(calendar.getTimeZone().getID(), tempDouble));
	        else
	        	setValue(tempDouble);
		}else{
			setValue(null);
		}
		// Marked changed both when a date is picked and when it is cleared.
		setChanged(true);
		
		// On success focus moves to the next control unless the field was disposed; on failure the
		// field stays marked changed.
		if(validate()){
			if (!isDisposed() ) 
				focusNext(dateTime);			
		}else{
			setChanged(true);
		}
	}



   protected boolean onValidate() throws Exception  {

	  // Validation reads the text shown in the combo, not the stored value.
	  String value = ((CalendarCombo) getDelegate()).getCombo().getText();   
		
      if (getDataType() != null) {
    	  
          // A bad text makes the data type throw, which leaves this method before setValue.
          getDataType().validate(session, getAttributeInfo(), value);
          setValue(getDataType().toObject(session, value));
       } else {
          // Without a data type the raw text becomes the value; the method returns true whenever
          // nothing is thrown.
          setValue(((CalendarCombo) getDelegate()).getCombo().getText());
       }
      
       return true;
   }

 
   
   protected SimpleDateFormat getSimpleDateFormat(AppSession session, int displayFormat) {
 	
   	   String formatString = AppAbstractDate.getFormatString(session, displayFormat);
   	   // No format string for the display format gives null, which getDateFormat turns into
   	   // MM/dd/yyyy.
   	   if (formatString != null) {
   	      return new SimpleDateFormat(formatString);
   	   }
   	   return null;
   	}
   
  private boolean isOnFormat = false;
  protected void onFormat() {
	  try{
	      isOnFormat = true;
	      Object value = getValue();
	      IAppDataType tempDataType = getDataType();
	      if(tempDataType != null && value != null)
	    	  ((CalendarCombo) getDelegate()).setText(tempDataType.format(session, value, getDisplayFormat()));
	      else if(value != null)
	    	  ((CalendarCombo) getDelegate()).setText(value.toString());
	      else
	    	  ((CalendarCombo) getDelegate()).setText("");
	  } finally {
		  // Reset in finally so a failing format does not leave user edits ignored.
		  isOnFormat = false;
	  }
   }

   public void clean() {

      super.clean();
   }

   /**
    * Numbers give their double value, Dates their epoch milliseconds, and anything else, null
    * included, gives 0.
    */
   public double getValueAsDouble() {

      Object value = getValue();
      if (value instanceof Number)
         return ((Number) value).doubleValue();
      if (value instanceof Date)
         return ((Date) value).getTime();
      return 0;
   }
   class CalendarColorManager extends AbstractColorManager {

      public CalendarColorManager() {

         this(3);
      }

      public CalendarColorManager(int type) {

         super(type);
      }
   }

  /**
   * The constructor records the widest localized weekday name in the field's font; each date box
   * is one pixel wider than that.
   */
  class CalendarComboDefaultSettings extends AbstractSettings{
     private int maxWidth;
   
     public CalendarComboDefaultSettings() {

         String weekdays[] = (new DateFormatSymbols(Locale.getDefault())).getWeekdays();
         for (String weekday : weekdays) {
            int width = SWTUtils.getTextSize(AppDateTimeField.this, weekday).x;
            if (maxWidth < width)
               maxWidth = width;
         }
      }

	  public String getDateFormat() {

	      // Uses MM/dd/yyyy when there is no data type or no pattern for the display format.
	      if(getDataType() == null)
	    	  return "MM/dd/yyyy";
	      SimpleDateFormat format = getSimpleDateFormat(session, getDisplayFormat());
	      if(format == null)
	    	  return "MM/dd/yyyy";
	      else 
  	   	      return format.toPattern();
	   }
	
	   public String getNoDateSetText() {
	
		   return "Invalid date format";
	   }

	   public int getCalendarHeight() {

	      // Six rows of date cells, each one pixel taller than a digit: with 14-pixel text that is
	      // 6 × 15 = 90, plus two header strips, fixed gaps and the button row.
	      int rowHeight = SWTUtils.getTextSize(AppDateTimeField.this, "8").y + 1;
	      int height = rowHeight * 6;
	      height += getHeaderHeight() + getHeaderTopMargin() + 2;
	      height += getHeaderHeight() + 2;
	      height += 3;
	      height += 3;
	      height += getButtonHeight();
	      height += 4;
	      return height;
	   }

      public int getCalendarWidth() {

	      // Seven day columns, each a box plus spacer, between the left and right margins: with a
	      // 60-pixel weekday name each box is 61 wide.
	      return getDatesLeftMargin() + getDatesRightMargin() + 7
	        * (getOneDateBoxSize() + getBoxSpacer());
      }

	  public int getOneDateBoxSize() {

	      return maxWidth + 1;
	   }
	
	   public int getHeaderHeight() {

	      int textHeight = SWTUtils.getTextSize(AppDateTimeField.this, "HHH").y;
	      return textHeight + getHeaderTopMargin();
	   }
	
	   public String getTodayText() {

	      // The today and none captions are read from the UI label provider.
	      String text = AppUIManager.getLabelProvider().getLabelText(0x31711ad5L);
	      return text;
	   }
	
	   public String getNoneText() {

	      String text = AppUIManager.getLabelProvider().getLabelText(0xa73133daL);
	      return text;
   }
	
      public int getButtonHeight() {

	         // Button height is the text height of "HHH" plus 6 pixels of padding.
	         int height = SWTUtils.getTextSize(AppDateTimeField.this, "HHH").y + 6;
	         return height;
	      }
   }  
 }
