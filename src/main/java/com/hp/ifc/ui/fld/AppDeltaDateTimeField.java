/*
 * Edits a time span as five whole numbers (months, days, hours, minutes and seconds), each in its
 * own right-aligned text box with a unit label, laid out in one row beside a pair of up/down arrow
 * buttons. Typing runs onTextChanged, which parses the box into its int field and clamps it to
 * 0..Short.MAX_VALUE. Gaining focus picks the box the arrows act on and its step ceiling, and
 * losing focus rewrites the text in canonical form and picks the singular or plural label.
 * getValue and setValue convert between the five ints and an AppTimeSpan. Boolean flags stop
 * handlers from re-entering when their own setText calls raise new modify events.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppTimeSpan;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Field for getting a delta date/time value.
 * 
 */
public final class AppDeltaDateTimeField extends AppAbstractDataField 
{
	/**
	 * MAX is the ceiling for typed values (32767); MAXDAYS is used only as the arrow-button
	 * ceiling for days, so typing can still exceed it.
	 */
	private final static int MAX = Short.MAX_VALUE, MAXDAYS = 999;
	/**
	 * Arrow-button ceilings: MAXMINS serves both minutes and seconds.
	 */
	private final static int MAXMINS=59, MAXHOURS=23;
	private final static int MAXMONTH = 12;
	
	/**
	 * Lower bound for both typed and stepped values.
	 */
	private final static int MIN = 0;
	
	public static final String REVISION = "$Revision: 9 $";
	
	/**
	 * Parsed values of the five boxes, updated by onTextChanged on every edit and read by step and
	 * getValue.
	 */
	private int months = 0;
    private int days=0;
	private int hours=0;
	private int minutes=0;
    private int seconds=0;
	
    private String oldDays="", oldHours="", oldMinutes="";
    
    /**
     * Each flag is set while its handler runs, so a nested event caused by that handler's own
     * setText returns early.
     */
    private boolean inOnTextChanged=false;
    private boolean inOnValueChanged=false;
    private boolean inOnEnter=false;
    private boolean inOnLeave=false;

    /**
     * Box the arrow buttons change; set on focus gain and starts as eHours.
     */
    private Text eHasFocus;
    
    /**
     * Singular and plural unit names, chosen by format according to whether the box holds exactly
     * 1.
     */
    private String lbDays;
	private String lbHours;
	private String lbMinutes;
	
	private String lbDay;
	private String lbHour;
	private String lbMinute;
	
	private String lbSeconds;
	private String lbSecond;
	
	private String lbMonth;
	private String lbMonths;
	
	private Text eDays;
	private Text eHours;
	private Text eMinutes;
	
	private Label lDays;
	private Label lHours;
	private Label lMinutes;
	
	private Text eMonths;
	private Text eSeconds;
	private Label	lMonths;
	private Label lSeconds;
	
	private Button spinnerUp;
	private Button spinnerDown;
	
	/**
	 * Ceiling for the focused box, set in onGotFocus; until a box first gains focus it is 0, so
	 * step clamps every result to 0.
	 */
	private int btnMaxValue=0;
	private int btnCurrValue=0;
	
	/**
	 * Constructor.
	 * 
	 * @param	session	application session
	 * @param	parent	parent composite
	 */
    public AppDeltaDateTimeField(AppSession session, Composite parent)
    {
    	this(session, parent, 0);
    }
    
    /**
     * Constructor w/style.
	 * 
	 * @param	session	application session
	 * @param	parent	parent composite
     * @param style		SWT style bits
     */
    public AppDeltaDateTimeField(AppSession session, Composite parent, int style)
    {
        super(session, parent, style);
    }

	protected Control createField(Composite parent) 
	{
        // The container is published through the inherited fieldContainer and becomes the returned
        // control.
        Composite container = new Composite(parent,0);
        fieldContainer = container;
        container.setLayout(new FormLayout());
		eDays = new Text(container,SWT.RIGHT);
		lDays = new Label(container,SWT.SHADOW_OUT);
		
		eMonths = new Text(container, SWT.RIGHT);
		lMonths = new Label(container, SWT.SHADOW_OUT);
		
		eHours = new Text(container,SWT.RIGHT);
		lHours = new Label(container,SWT.SHADOW_OUT);
		
		eMinutes = new Text(container,SWT.RIGHT);
		lMinutes=new Label(container,SWT.SHADOW_OUT);

		eSeconds = new Text(container, SWT.RIGHT);
		lSeconds = new Label(container, SWT.SHADOW_OUT);
		
		spinnerUp=new Button(container,SWT.ARROW | SWT.UP); 
		spinnerDown=new Button(container, SWT.ARROW | SWT.DOWN);
		
		// Unit names come from label ids and are lowercased; minutes and seconds use the same id
		// for singular and plural, so those labels never change form.
		lbDays = AppUIManager.getLabelText(171013L).toLowerCase();
		lbHours=AppUIManager.getLabelText(171014L).toLowerCase();
		lbMinutes=AppUIManager.getLabelText(281478458900777L).toLowerCase();
		lbDay = AppUIManager.getLabelText(4553900033L).toLowerCase();
		lbHour=AppUIManager.getLabelText(4553900035L).toLowerCase();
		lbMinute=AppUIManager.getLabelText(281478458900777L).toLowerCase();
		
		lbSeconds=AppUIManager.getLabelText(281478458900774L).toLowerCase(); 
		lbSecond=AppUIManager.getLabelText(281478458900774L).toLowerCase();
		
		lbMonths = AppUIManager.getLabelText(281479235633645L).toLowerCase();
		lbMonth =AppUIManager.getLabelText(281481074835468L).toLowerCase();
		
		// Labels start plural; format switches them once a box holds a number.
		lDays.setText(lbDays);
		lHours.setText(lbHours);
		lMinutes.setText(lbMinutes);
		lSeconds.setText(lbSeconds);
		lMonths.setText(lbMonths);
		
		// Ten digits can exceed the int range, e.g. "9999999999" makes parseInt throw in
		// onTextChanged, which then stores 0 while the text stays as typed.
		eSeconds.setTextLimit(10);
		eMonths.setTextLimit(10);
		eDays.setTextLimit(10);
		eHours.setTextLimit(10);
		eMinutes.setTextLimit(10);
		
		
		// One adapter serves all five boxes; the handlers tell them apart by the event source.
		FocusAdapter fal = new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				onGotFocus(e); 
			}
			public void focusLost(FocusEvent e)
			{
				onLostFocus(e);
				
			}
		};
		
		eDays.addFocusListener(fal);
		eHours.addFocusListener(fal);
		eMinutes.addFocusListener(fal);
		eMonths.addFocusListener(fal);
		eSeconds.addFocusListener(fal);
		
		ModifyListener ml = new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				onTextChanged(e);
			}
		};
		eDays.addModifyListener(ml);
		eHours.addModifyListener(ml);
		eMinutes.addModifyListener(ml);
		eMonths.addModifyListener(ml);
		eSeconds.addModifyListener(ml);

		// At this point every box is empty, so parseInt fails in format, the labels stay plural
		// and only the select-all runs.
		formatEdits();
		lDays.setCursor(AppCursor.getCursor(4));
		lHours.setCursor(AppCursor.getCursor(4));
		lMinutes.setCursor(AppCursor.getCursor(4));
		lSeconds.setCursor(AppCursor.getCursor(4));
		lMonths.setCursor(AppCursor.getCursor(4));
		
		// Each arrow moves the value in eHasFocus by one, within 0 and btnMaxValue.
		spinnerUp.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				step(1); 
			}
		});

		spinnerDown.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				step(-1); 
			}
		});

		eHasFocus=eHours;

		// Preferred sizes are measured so each control's FormData height matches its natural
		// height.
		container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point btnUpSize=spinnerUp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lMonthsSize = lMonths.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lDaysSize=lDays.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lHoursSize=lHours.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lMinuteSize=lMinutes.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lSecondsSize=lSeconds.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point eSize=eDays.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		// Each control is attached 1 pixel right of its neighbour and its right edge sits at a
		// percentage of the container width: months box to 10%, its label to 15%, days to 25% and
		// 30%, hours to 40% and 45%, minutes to 55% and 60%, seconds to 70% and 75%, and the
		// arrows take the rest.
		FormData fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(0,0);
		fdetail.right=new FormAttachment(10, 0);
		fdetail.height=eSize.y;
		eMonths.setLayoutData(fdetail);

		fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(eMonths,1);
		fdetail.right=new FormAttachment(15, 0);
		fdetail.height=lMonthsSize.y;
		lMonths.setLayoutData(fdetail);
		
		fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(lMonths,1);
		fdetail.right=new FormAttachment(25, 0);
		fdetail.height=eSize.y;
		eDays.setLayoutData(fdetail);
		
		fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(eDays,1);
		fdetail.right=new FormAttachment(30, 0);
		fdetail.height=lDaysSize.y;
		lDays.setLayoutData(fdetail);

		fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(lDays,1);
		fdetail.right=new FormAttachment(40, 0);
		fdetail.height=eSize.y;
		eHours.setLayoutData(fdetail);

		fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(eHours,1);
		fdetail.right=new FormAttachment(45, 0);
		fdetail.height=lHoursSize.y;
		lHours.setLayoutData(fdetail);		

		fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(lHours,1);
		fdetail.right=new FormAttachment(55, 0);
		fdetail.height=eSize.y;
		eMinutes.setLayoutData(fdetail);	

		fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(eMinutes,1);
		fdetail.right=new FormAttachment(60, 0);
		fdetail.height=lMinuteSize.y;
		lMinutes.setLayoutData(fdetail);
		
		fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(lMinutes,1);
		fdetail.right=new FormAttachment(70, 0);
		fdetail.height=eSize.y;
		eSeconds.setLayoutData(fdetail);
		
		fdetail = new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(eSeconds,1);
		fdetail.right=new FormAttachment(75, 0);
		fdetail.height=lSecondsSize.y;
		lSeconds.setLayoutData(fdetail);
		
		// The up arrow starts at the top and the down arrow at 50% of the height, each half the up
		// arrow's preferred height, so they stack in one row height.
		fdetail=new FormData();
		fdetail.top=new FormAttachment(0,0);
		fdetail.left=new FormAttachment(lSeconds,1);
		fdetail.width=btnUpSize.y;
		fdetail.right=new FormAttachment(100,0);
		fdetail.height=btnUpSize.y/2;
		spinnerUp.setLayoutData(fdetail);
	
		fdetail=new FormData();
		fdetail.top=new FormAttachment(50,0);
		fdetail.left=new FormAttachment(lSeconds,1);
		fdetail.width=btnUpSize.y;
		fdetail.right=new FormAttachment(100,0);
		fdetail.height=(btnUpSize.y/2);
		spinnerDown.setLayoutData(fdetail);
		
		// Labels and container take the text-box background so the row reads as a single input.
		container.setBackground(eHours.getBackground());
		lDays.setBackground(eHours.getBackground());
		lHours.setBackground(eHours.getBackground());
		lMinutes.setBackground(eHours.getBackground());
		lSeconds.setBackground(eHours.getBackground());
		lMonths.setBackground(eHours.getBackground());

		return container;
	}

	public void setEnabled(boolean enabled)
	{
		// Every child is toggled, because disabling only the container would not grey out the
		// individual boxes and labels.
		spinnerDown.setEnabled(enabled);
		spinnerUp.setEnabled(enabled);
		lDays.setEnabled(enabled);
		lHours.setEnabled(enabled);
		lMinutes.setEnabled(enabled);	
		lSeconds.setEnabled(enabled);
		lMonths.setEnabled(enabled);
		eDays.setEnabled(enabled);
		eHours.setEnabled(enabled);
		eMinutes.setEnabled(enabled);
		eSeconds.setEnabled(enabled);
		eMonths.setEnabled(enabled);
		
		// Text backgrounds are set to the container's, which createField set to the text default
		// background.
		eDays.setBackground(eDays.getParent().getBackground());
		eHours.setBackground(eHours.getParent().getBackground());
		eMinutes.setBackground(eMinutes.getParent().getBackground());
		eSeconds.setBackground(eSeconds.getParent().getBackground());
		eMonths.setBackground(eMonths.getParent().getBackground());
	}
	
	/**
	 * Get time span days.
	 * 
	 * @return	time span days
     * @see com.hp.ifc.ui.fld.AppDeltaDateTimeField#setValue
	 */
	public int getDays() { return days; }

	/**
	 * Get time span hours.
	 * 
	 * @return	time span hours
     * @see com.hp.ifc.ui.fld.AppDeltaDateTimeField#setValue
	 */
	public int getHours() { return hours; }

	/**
	 * Get time span minutes.
	 * 
	 * @return	time span minutes
     * @see com.hp.ifc.ui.fld.AppDeltaDateTimeField#setValue
	 */
	public int getMinutes() { return minutes; }

	/**
	 * Get time span seconds.
	 * 
	 * @return	time span seconds
     * @see com.hp.ifc.ui.fld.AppDeltaDateTimeField#setValue
	 */
	public int getSeconds() { return seconds; }

	/**
	 * Get time span months.
	 * 
	 * @return	time span months
     * @see com.hp.ifc.ui.fld.AppDeltaDateTimeField#setValue
	 */
	public int getMonths() { return months; }

	/**
	 * Get the field value.
	 * 
	 * @return	field value (type AppTimeSpan)
     * @see com.hp.ifc.ui.fld.AppDeltaDateTimeField#setValue
	 */
	public Object getValue()
	{ 
		// A new AppTimeSpan is built from the current ints on each call, so later edits do not
		// change a span already returned.
		AppTimeSpan ts = new AppTimeSpan();
		ts.setSeconds(seconds);
		ts.setMinutes(minutes);
		ts.setHours(hours);
		ts.setDays(days);
		ts.setMonths(months); 
		return ts; 
	} 

	/**
	 * Set the field value.
	 * 
	 * @param obj	field value (type AppTimeSpan)
     * @see com.hp.ifc.ui.fld.AppDeltaDateTimeField#getValue
	 * @throws ClassCastException if not AppTimeSpan
	 */
	public void setValue(Object obj)
	{ 

		// A null argument fails with NullPointerException on the first getter, a wrong type with
		// ClassCastException.
		AppTimeSpan ts = (AppTimeSpan) obj;
			
		seconds = ts.getSeconds();
		minutes = ts.getMinutes();
		hours = ts.getHours(); 

		days = ts.getDays();
		months = ts.getMonths();

		// Each setText fires onTextChanged, which parses the value again and clamps it, e.g. a
		// span with 40000 months ends with months and its box both at 32767.
		eSeconds.setText(String.valueOf(seconds));
		eMinutes.setText(String.valueOf(minutes));
		eHours.setText(String.valueOf(hours));
		eDays.setText(String.valueOf(days));
		eMonths.setText(String.valueOf(months));
		
		// Picks singular or plural labels for the new numbers and selects each box's text.
		formatEdits();
	}
	
    /**
     * Skipped while a focus handler runs; setText here fires onTextChanged, which stores
     * btnCurrValue in the matching int field.
     */
    private void onValueChanged()
	{
		if (inOnValueChanged||inOnEnter||inOnLeave) return;
		inOnValueChanged=true;
		eHasFocus.setText(String.valueOf(btnCurrValue));
		format(eHasFocus);//sets selection and label text
		inOnValueChanged=false;
	}
	
    private void step(int step)
    {
    	// The current value is read from the int field of the focused box; any box other than
    	// days, hours, minutes or seconds counts as months.
    	btnCurrValue = eHasFocus == eDays ? days : eHasFocus == eHours ? hours : eHasFocus == eMinutes ? minutes : eHasFocus == eSeconds ? seconds : months;
    	// Results are clamped rather than wrapped: hours at 23 stepping up stays 23, and a typed
    	// hours value of 30 jumps to 23 in either direction because both 31 and 29 exceed the
    	// ceiling.
    	if(btnCurrValue+step<MIN)
    	{
    		btnCurrValue=MIN;	
    	}
    	else if(btnCurrValue+step>btnMaxValue)
    	{
    		btnCurrValue=btnMaxValue;
    	}
    	else
    	{
    		btnCurrValue+=step;
    	}        
   		onValueChanged();
    }

	private void selectAll(Text e)
	{
		e.selectAll();
	}
    
	/**
	 * Do formatting of fields.
	 */
    private void formatEdits()
	{
    	format(eHours);
		format(eMinutes);
		format(eDays);
		format(eSeconds);
		format(eMonths);
	}
	
	private void format(Text e)
	{
		// A parsed value is written back in canonical form, e.g. "007" becomes "7"; empty or
		// non-numeric text leaves text and label unchanged, and the whole text is selected in
		// either case.
		int v = 0;
		try
		{
			v = Integer.parseInt(e.getText());	
			e.setText(String.valueOf(v));
			
			if (e == eHours) 
				lHours.setText(v == 1 ? lbHour : lbHours);
			else if (e == eMinutes) 
				lMinutes.setText(v == 1 ? lbMinute : lbMinutes);
			else if (e == eDays) 
				lDays.setText(v == 1 ? lbDay : lbDays);
			else if (e == eSeconds)
				lSeconds.setText(v == 1 ? lbSecond : lbSeconds);
			else if (e == eMonths)
				lMonths.setText(v == 1 ? lbMonth : lbMonths);	
		}
		catch (NumberFormatException nfe)
		{
		}
		selectAll(e);
	}
	
	/**
	 * Every listener source is one of the five Text boxes, so the casts hold; the ceilings are 59
	 * for minutes and seconds, 23 for hours, 12 for months and 999 for days.
	 */
	private void onGotFocus(FocusEvent e)
	{
		Object source=e.getSource();
		if(inOnEnter) return;
		inOnEnter=true;

		if ((Text)source == eMinutes)
		{			
			btnCurrValue = minutes;
			btnMaxValue = MAXMINS;			
		}
		else if ((Text)source == eHours)
		{			
			btnCurrValue = hours;
			btnMaxValue = MAXHOURS;
		}
		else if ((Text)source == eMonths)
		{			
			btnCurrValue = months;
			btnMaxValue = MAXMONTH;
		}
		else if ((Text)source == eSeconds)
		{			
			btnCurrValue = seconds;
			btnMaxValue = MAXMINS;
		}
		else if ((Text)source == eDays)
		{			
			btnCurrValue = days;
			btnMaxValue = MAXDAYS;
		}

		selectAll((Text)source);
		// eHasFocus is updated only after the box's ceiling is set, so step always pairs the
		// focused box with its own limit.
		eHasFocus=(Text)source;
		inOnEnter=false;
	}
	/**
	 * Leaving a box rewrites its text in canonical form and updates its singular or plural label.
	 */
	private void onLostFocus(FocusEvent e)
	{
		if(inOnLeave) return;
		Object source=e.getSource();
		inOnLeave=true;
		format((Text)source);
		inOnLeave=false;
	}

	/**
	 * Empty text counts as 0, a negative number becomes 0 with its text reset to "0", and a number
	 * above MAX becomes MAX; "abc" stores 0 but keeps showing "abc".
	 */
	private void onTextChanged(ModifyEvent e)
	{
		Object source = e.getSource();

		if (inOnTextChanged) return;
		// The flag makes the corrective setText calls below return at once instead of parsing
		// again.
		inOnTextChanged=true;

		int v = 0;

		if ((Text)source == eDays)
		{
			try
			{
				if (eDays.getText().length()==0)
					days=0;
				else
					days = Integer.parseInt(eDays.getText());
						
				if (days < 0)
				{
					days=0;
					eDays.setText("0");
				}
				
				if(days > MAX)
				{
					days = MAX;
					eDays.setText(String.valueOf(days));
				}

			}
			catch (NumberFormatException nfe)
			{
				days=0;
			}
		}
		else if ((Text)source == eMinutes)
		{
			try
			{
				if (eMinutes.getText().length()==0)
					minutes=0;
				else
					minutes = Integer.parseInt(eMinutes.getText());
					
					
				if (minutes < 0)
				{
					minutes = MIN;
					eMinutes.setText("0");
				}

				if(minutes > MAX)
				{
					minutes = MAX;
					eMinutes.setText(String.valueOf(MAX));
				}						
			}
			catch (NumberFormatException nfe)
			{
				minutes=0;
			}
		}
		else if ((Text)source == eHours)
		{
			try
			{
					if (eHours.getText().length()==0)
						hours=0;
					else
						hours = Integer.parseInt(eHours.getText());
					
					if (hours < 0)
					{
						hours = MIN;
						eHours.setText("0");
					}

					if(hours > MAX)
					{
						hours = MAX;
						eHours.setText(String.valueOf(hours));
					}
			}
			catch (NumberFormatException nfe)
			{
				hours=0;
			}
		}
		else if ((Text) source == eSeconds)
		{
			try
			{
				if(eSeconds.getText().length() == 0)
					seconds = 0;
				else
					seconds = Integer.parseInt(eSeconds.getText());

				if(seconds < 0)
				{
					seconds = MIN;
					eSeconds.setText("0");
				}
				if(seconds> MAX)
				{
					seconds = MAX;
					eSeconds.setText(String.valueOf(MAX));
				}
			}
			catch(NumberFormatException nfe)
			{
				seconds = 0;
			}
		}
		else if((Text)source == eMonths)
		{
			try
			{
				if(eMonths.getText().length() == 0)
					months= 0;
				else
					months= Integer.parseInt(eMonths.getText());

				if(months < 0)
				{
					months = MIN;
					eMonths.setText("0");
				}
				if(months> MAX)
				{
					months = MAX;
					eMonths.setText(String.valueOf(MAX));
				}
			}
			catch(NumberFormatException nfe)
			{
				months = 0;
			}
		}
		
		// Cleared on every path, since each parse failure is caught inside its branch.
		inOnTextChanged=false;
	}
}
