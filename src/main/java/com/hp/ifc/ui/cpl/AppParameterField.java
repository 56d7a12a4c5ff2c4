package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.ui.AppLabelFieldArrowButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
  * This field is much like the AppMemoField and extends it.  However this
  * field adds an arrow button that inserts attribute labels of the
  * associated entity into the memo text.<br>
  * <br>
  * This class overwrites the createField method of the AppMemoField.
  *
  * @see com.hp.ifc.ui.fld.AppField
  */


public class AppParameterField extends AppMemoField
{

	private String sOrgText;
    protected AppLabelFieldArrowButton bFields;
	public static final String REVISION = "$Revision: 1 $";
	/*
	 *******************************************************************************
	 *  Constructor and UI initialization
	 *******************************************************************************
	 */
	/**
	 * constructor
	 */
	public AppParameterField( AppSession s, Composite parent, int style )
	{
		// Whatever context menu the base memo field sets up is removed; insertion goes through the
		// arrow button instead.
		super( s, parent, style );
		setMenu( null );
		setMode( 0 );
	}/*end of ctor*/
	
	
	protected Control createField( Composite parent )
	{
		// The memo text and the arrow button share one row container, stored in the inherited
		// fieldContainer, but the method still returns the text control itself.
		Composite fieldContainer = (Composite) (this.fieldContainer = new Composite( parent, SWT.NONE ));
		RowLayout rl = new RowLayout();
		rl.spacing = 3;
		fieldContainer.setLayout(rl);
		
		
		Control ctrl = super.createField(fieldContainer);
		ctrl.setLayoutData( new RowData( true ) );

		bFields = new AppLabelFieldArrowButton( fieldContainer, SWT.NONE );
		bFields.setInsertLabelText( AppUIManager.getLabelText( 281479176192023L ) );
				
		bFields.getDelegate().setRequired( true );
		bFields.getDelegate().setMenuDepth( 3 );
		bFields.setTargetControl( (Text)ctrl );
		
		bFields.setLayoutData( new RowData( -1, -1, 3 ) );
		
		return ctrl;
	}

	/*****************************************************************************
	 * public methods
	 *****************************************************************************/ 
	/**
	 * compute the prefered height of this control
	 */
	public int getPreferedHeight()
	{
		// Adds the button's height plus 3 pixels, the row spacing, to the memo height, e.g. 60 + 3
		// + 22 = 85.
		return super.getPreferedHeight() + 3 + bFields.computeSize( -1, -1 ).y;
	}/*end of getPreferedHeight()*/
	
	
	/**
	 * flag for showing 64k field button
	 */
	public void setShow64KField( boolean b ) {

		bFields.setShow64KField( b );
	}/*end of setShow64KField()*/
	
	
	public void setReadonly( boolean bReadonly )
	{
		// Acts only on a real change; the button stays enabled exactly while the field is
		// editable.
		if( getReadonly() != bReadonly )
		{
			super.setReadonly( bReadonly );
			bFields.setEnabled( ! bReadonly);
		}
	}/*end of setReadonly()*/
		
	/**
	 *  set the entity info associated with this control
	 */
	public void setEntityInfo( AppEntityInfo entity )
	{
		// bFields is null until createField has run, so entity info set earlier is dropped. The
		// getters below do not guard and need the button.
		if( bFields != null )
			bFields.setEntityInfo( entity );
	}/*end of setEntityInfo()*/
	

	public AppEntityInfo getEntityInfo()
	{
		return bFields.getDelegate().getEntityInfo();
	}
	
        public boolean getAttributeIsSelectable( AppAttributeInfo attr, int truncLength )
        {
            // Checks against the entity held by the button's delegate, not one passed in.
            return bFields.getDelegate().getAttributeIsSelectable( attr, bFields.getDelegate().getEntityInfo(), truncLength );
        }

	protected void setOriginalText( String sText )
	{
		sOrgText = sText;
	}
        
	protected String getOriginalText() {
		return sOrgText;
	}        

	/*----------------end of methods----------------*/
	
} /*eof*/
