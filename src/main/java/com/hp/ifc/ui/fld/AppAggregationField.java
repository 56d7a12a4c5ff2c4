/*
 * Edits an entity held as a field value. The fields of the first page of the role's default form
 * are built inline and bound through a data binder. Attributes of later pages are summarized in a
 * read-only text beside a "..." button that opens a full data window. Entity events drive the
 * flow: onFormat rebinds the binder, listens to the new entity and refreshes the summary, and
 * updateText rewrites only the summary. validate first validates changed nested fields, and clean
 * detaches the listeners and disposes the binder.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.rep.forms.AppPageInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AppAggregationField extends AppAbstractEntityRefField implements IAppTimeZoneListener 
{
	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	private Composite panel;
	private Composite extraPanel;
	private Button bMore;
	private Text reText;
	private Label label;
	private String labelText;
	private boolean expandable;
	private AppDataBinder binder;
	private AppAttributeInfo[] aisExtra;
	
	public AppAggregationField(AppSession session, Composite parent, int style) 
	{
		super(session, parent, style | SWT.NONE | 0x80000000);
	}
	
	protected Control createField(Composite parent) 
	{
		panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new RowLayout());
		return panel;
	}
		
	@Override
	protected void initialize() 
	{
		super.initialize();
		binder = new AppDataBinder();
	}	

	public boolean isExpandable() {
		return expandable;
	}
	
	public AppDataBinder getDataBinder() {
		return binder;
	}


	@Override
	public void setEntityInfo(AppEntityInfo entityInfo) 
	{	
		// Returns early for the same entity info, so the panel is not rebuilt; updateControl adds
		// new composites to panel on every call.
		if (Utils.equals(getEntityInfo(), entityInfo))
			return;
		super.setEntityInfo(entityInfo);
		updateControl();
		setIcon(entityInfo.getName());
	}
	
	public void setIcon(String formName)
	{
		if(bMore != null)
		{
			// With pictures on and a name given, the "..." text is cleared and a 16-pixel form
			// icon is used; if no image is found, the button keeps no text and its old image.
			if(AppDataForm.getShowPicturesInForms() && formName != null)
			{
				bMore.setText("");
				Image i = AppUIManager.getImageProvider().getImage(formName, 16, "Form");
				if(i != null)
					bMore.setImage(i);
			} else
				bMore.setImage(null);
		}
	}
	
	protected void updateControl()
	{
		{
			AppEntityInfo ei = getEntityInfo();
			if (ei == null) 
				return;
			
			// Only the first page's attributes become editable fields; any step that yields null
			// skips the inline fields.
			AppFormInfo fi = session.getRoleInfo().getDefaultForm(ei);
			AppPageInfo[] pis = (fi == null) ? null : fi.getPages();
			AppPageAttributeInfo[] pais = (pis == null) ? null :
								pis[0].getAttributes(getEntityInfo(), session.getRoleInfo());
			if (pais != null && pais.length != 0)
			{
				Composite fieldsPanel = new Composite(panel, SWT.NONE);
				fieldsPanel.setLayout(new RowLayout());
				binder.clear();
				// createFields returns whether the fields panel should expand, and that flag is
				// stored for isExpandable and passed into the panel's RowData.
				expandable = DataFieldFactory.createFields(fieldsPanel, getEntityInfo(), pais, binder);

				RowData rd = new RowData(expandable);
				fieldsPanel.setLayoutData(rd);
			}
			
			// attributes of all pages after the first are shown as text
			if(pis != null)
			{
				// Null entries are dropped; if the form has no pages, aisExtra keeps whatever an
				// earlier call left.
				List<AppAttributeInfo> aiList = new ArrayList<AppAttributeInfo>();
				for(int i = 1; i < pis.length; i++)
				{
					AppAttributeInfo[] ais = pis[i].getAttributeInfos();
					for(int ii = 0; ii < ais.length; ii++)
						if(ais[ii] != null)
							aiList.add(ais[ii]);
				}
				aisExtra = aiList.toArray(new AppAttributeInfo[aiList.size()]);
			}

			// The summary area is skipped only when pages exist but the later ones hold no
			// attributes: a one-page form gives an empty aisExtra and no text, while no form at
			// all leaves aisExtra null and the text falls back to the default show attribute.
			if(aisExtra == null || (aisExtra != null && aisExtra.length > 0))
			{
				extraPanel = new Composite(panel, SWT.NONE);
				extraPanel.setLayout(new FormLayout());

				label = new Label(extraPanel, SWT.PUSH);

				bMore = new Button(extraPanel, SWT.PUSH);
				bMore.setText("...");
				bMore.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						onButtonClick();
					}
				});
				
				reText = new Text(extraPanel, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER);
				
				// A label set before the label widget existed is applied now; otherwise a default
				// label text from the UI manager is used.
				if (labelText == null)
					setLabelText(AppUIManager.getLabelText(281478356729860L));
				else
					setLabelText(labelText);
				
				// Label on the left at the label width, a 20x20 button pinned top-right, and the
				// text filling the space between them down to the bottom, four lines high.
				FormData dat = new FormData();					
				dat.left = new FormAttachment(0);
				dat.right = new FormAttachment(0, getLabelWidth());
				dat.top = new FormAttachment(0, 3);
				label.setLayoutData(dat);
				
				dat = new FormData();
				dat.top = new FormAttachment(0, 0);
				dat.right = new FormAttachment(100, 0);
				dat.width = 20;
				dat.height = 20;
				bMore.setLayoutData(dat);

				dat = new FormData();
				dat.left = new FormAttachment(label, 2);
				dat.right = new FormAttachment(bMore, 0);
				dat.bottom = new FormAttachment(100, 0);
				dat.height = SWTUtils.getHeightByLines(reText, 4);
				reText.setLayoutData(dat);
			}

			panel.layout();
		}
	}
	
	@Override
	public void setLabelText(String text) {
		// The text is kept even with no label yet, so updateControl can apply it once the label is
		// created.
		labelText = text;
		if (label != null && text != null)
			label.setText(text);
	}
	
	@Override
	public void entityEvent(IAppEntity entity, AppEntityEvent event)
	{
		super.entityEvent(entity, event);
		// The inherited handling runs first; reason 1 only rewrites the summary, while 2 and 4
		// also rebind the binder through onFormat.
		switch (event.reason)
		{
			case 1: // update text
				updateText();
				break;
			case 2:
			case 4:
				onFormat();
				break;
		}
	}

	private void updatePendingChanges(final Control parent)
	{
		// Recursion stops at the first nested data field other than this one, validating it only
		// if changed and never descending into it.
		if(parent instanceof IAppDataField && parent != this)
		{
			if(((IAppDataField)parent).isChanged())
				((IAppDataField)parent).validate();
			return;
		}
		
		if(parent instanceof Composite)
			for (Control c : ((Composite)parent).getChildren())
				updatePendingChanges(c);
	}
	
	@Override
	public boolean validate()
	{
		// The child walk runs only while this field itself is unchanged.
		if(!isChanged())
			updatePendingChanges(this);
		
		boolean flag = super.validate();
		return flag;
	}
	
	protected final void updateText() 
	{
		if (reText == null) 
			return;

		IAppEntity entity = (IAppEntity) getValue();
		
		List<String> fields = new ArrayList<String>();
		if(aisExtra != null)
		{
			for(int i = 0; i < aisExtra.length; i++)
			{
				AppAttributeInfo ai = aisExtra[i];
				// Attributes of primitive type 1 register this field for time zone changes, so
				// timeZoneChanged can revalidate it.
				if(ai.getPrimitiveType() == 1) {
					AppTimeZone.addListener(this);
				}
				String s = entity.getValueAsString(ai.getID());
				// Missing values and the literal string "null" are left out; kept ones read as
				// "attribute text: value".
				if(s != null && !s.equals("null"))
					fields.add(ai.getText() + ": " + s);
			} 
		}
		else if(getEntityInfo().getDefaultShowAttributeID() != null)
		{
			// Without an extra attribute list, only the entity's default show attribute is shown,
			// with no label prefix.
			AppAttributeInfo ai = AppObjectModel.getAttributeInfo(getEntityInfo().getDefaultShowAttributeID());
			String s = entity.getValueAsString(ai.getID());
			if(s != null && !s.equals("null"))
				fields.add(s);
		}
		
		StringBuilder text = new StringBuilder();
		// Lines are joined with the platform separator, so "A: 1" and "B: 2" become two lines.
		for(int i = 0; i < fields.size(); i++)
		{
			if(i > 0)
				text.append(LINE_SEPARATOR);
			text.append(fields.get(i));
		}		
		reText.setText(text.toString());
	}

	@Override
	public void clean()
	{
		// Stops listening to the bound entity before the binder is disposed; the null binder makes
		// a later onFormat skip binding.
		if(binder != null) {
			IAppEntity oldEntity = binder.getEntity();
			if(oldEntity != null) {
				oldEntity.removeEntityListener(this);
			}
			binder.clear();
			binder.dispose();
			binder = null;
		}
		
		AppTimeZone.removeListener(this);
		
		super.clean();
	}

	@Override
	public void focusToDelegate()
	{
		// With a delegate present, moving focus to it also opens the detail window.
		if(getDelegate() != null)
		{
			super.focusToDelegate();
			onButtonClick();
		}
	}
	
	@Override
	protected boolean onValidate() throws Exception {
		return true;
	}
	protected void onFormat() 
	{
		IAppEntity entity = (IAppEntity) getValue();
		
		if(binder != null)
		{
			// Unregistering from the previous entity stops events of an entity no longer shown
			// from reaching this field.
			IAppEntity oldEntity = binder.getEntity();
			if(oldEntity != null) {
				oldEntity.removeEntityListener(this);
			}
			binder.setEntity(entity, getReadonly());
			binder.setFieldsReadonly(getReadonly());
		}		
		
		if (entity != null) 
		{
			entity.addEntityListener(this);
			entity.beginEdit();
			updateText();
		}
	}

	protected void onButtonClick() 
	{
		AppEntityInfo ei = getEntityInfo();
		if (ei == null) return;
		
		IAppEntity entity = (IAppEntity) getValue();
		if (entity == null) return;
		
		// Pending edits are pushed into the entity before the window opens it.
		if(entity instanceof AppEntity)
			((AppEntity)entity).transferChanges7490(0, false, false, true);
		else
			entity.transferWithoutValidation();
		
		try {
			IAppDataWindow window = AppUIManager.createDataWindow(getShell(), getEntityInfo());
			if(window.getDataPane() instanceof AppDataPane)
			{
    			AppDataPane dp = (AppDataPane)window.getDataPane();
    			Composite page = dp.getMainPage();
    			if(page != null)
    			{
    				// Hiding the main page and re-laying out leaves the window showing the other
    				// pages.
    				page.setVisible(false);
    				dp.layout(true, true);
    			}
    			window.setOnlyTransferChangesWhenSave(true);
    			// A window that fails to open is closed instead of shown.
    			if (window.open(entity, getReadonly()))
    				window.show();
    			else
    				window.close();
			}
		} catch(Throwable t) {
			// Any failure is only printed, and the field stays as it was.
			t.printStackTrace();
		}
	}

	public void timeZoneChanged() 
	{
		// Marking the field changed first makes validate skip the child walk and go straight to
		// the inherited validation.
		setChanged(true);
		validate();
	}	
}
