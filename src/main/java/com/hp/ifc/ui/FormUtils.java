/*
 * Static helpers for forms: toXML writes a data window's current record as an XML document for
 * printing, and addCMDBListener attaches an entity listener that reacts to one attribute change on
 * a WFWorkorder. toXML walks the form's pages in order, writing one group per page and one field
 * per attribute, expanding dependent related attributes into fields of the related entity and
 * embedding grid tables through ViewUtils. The listener asks the user for confirmation, may run
 * executeCMDBUpdate, then writes a value back and saves, reopening the entity when the save fails
 * with one particular error id.
 */
package com.hp.ifc.ui;

import com.hp.ifc.io.AppXmlWriter;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppPageInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntityListener;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.itsm.servicedesk.cl.WFWorkorder;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class provides some utility methods for working with forms
 *
 */
public final class FormUtils
{
	/**
	 * Latest modification of this file.
	 */
	public static final String REVISION = "$Revision: 21 $";

	/**
	 * Hidden constructor
	 */
	private FormUtils() 
	{
	}
	
	/**
	 * Writes the data from the supplied IAppDataWindow to an XML stream.
	 * This is used for printing forms.
	 * @param window	The IAppDataWindow from which the data is to be saved
	 * @param stream 	The OutputStream to which the data should be printed
	 * @param info	Additional information about the form (header, footer, etc.)
	 * @throws IOException If there is a problem writing to the stream
	 */
	public static void toXML(IAppDataWindow window, OutputStream stream, AppPrintInfo info) throws IOException
	{
		AppXmlWriter writer = new AppXmlWriter(stream);
		
		try
		{
			// Document shape: an OpenView root holding an info element with header, right header,
			// footer and header style, then a data element with one entity that contains a group
			// per form page.
			writer.startElement("OpenView");
			writer.write("\n");
			
			writer.startElement("info");
			// The print info's header and footer must both be non-null; their center and right
			// texts become attributes.
			writer.attribute("header", info.getHeader().getCenterText());
			writer.attribute("headerright", info.getHeader().getRightText());
			writer.attribute("footer", info.getFooter().getCenterText());
			writer.startAttribute("headerStyle");
			// background color of the header area
			writer.write("background:" + AppXmlWriter.toString(AppColor.CONTROL));
			writer.endAttribute();
			writer.endElement("info");

			writer.write("\n");
			writer.startElement("data");
			writer.write("\n");
			
			writer.startElement("entity");
			writer.attribute("key", window.getEntityInfo().getID());
			writer.attribute("caption", window.getEntityInfo().getText());
			writer.write("\n");
			
			// fields
			AppFormInfo form = window.getFormInfo();
			// A window without form info yields an entity element with no groups.
			if (form != null)
			{
				AppPageInfo[] pages = form.getPages();
				for (int i=0;i<pages.length;i++)
				{
					AppPageInfo page = pages[i];
					writer.startElement("group");
					writer.attribute("caption", page.toString());
					AppAttributeInfo[] attributes = page.getAttributeInfos();

					for (int j=0;j<attributes.length;j++)
					{
						// Null attributes and attributes without an ID are skipped.
						AppAttributeInfo attribute = attributes[j];

						// process all user attribute and relations
						if (attribute == null || attribute.getID() == null)
							continue;

						// special handling for tables
						if (attribute.getSystemType() == 372965378L)
						{
							// related table
							IAppDataField field = window.getDataField(attribute.getID());
							// The field's value is refreshed from the entity before export so the
							// grid shows the entity's current value; only an AppGridView delegate
							// produces a table element, and any other field of this type produces
							// nothing.
							if (field != null)
							{
								// must refresh field from window
								field.setValue(window.getEntity().getValue(attribute.getID()));

								// is table
								if (field.getDelegate() instanceof AppGridView)
								{
									AppGridView gridView = (AppGridView) field.getDelegate();

									// emit the table data
									writer.write("\n");
									writer.startElement("table");
									writer.attribute("caption", attribute.getText());
									writer.write("\n");
									
									// write gridfields
									ViewUtils.fieldsToXML(gridView, writer);
									
									// write
									writer.endElement("table");
								}					
							}
						}
						else
						if (attribute.getSystemType() == 372965377L
							&& attribute.isDependent())
						{
							// related attribute
							AppEntityInfo related = attribute.getEntityToInfo();
							
							// related form
							AppFormInfo relatedForm = AppUIManager.getSession().getRoleInfo().getDefaultForm(related);
							// The role's default form for the related entity decides which related
							// attributes are written and in what order; without such a form every
							// attribute of the related entity is used instead.
							if (relatedForm != null)
							{
								AppOID[] relatedAttributes = relatedForm.getAttributeIds();
								for (int k=0;k<relatedAttributes.length;k++)
								{
									// Attribute IDs with no attribute info are skipped, as are
									// attributes of the table system type.
									AppAttributeInfo relatedAttribute = AppObjectModel.getAttributeInfo(relatedAttributes[k]);
									if (relatedAttribute != null && relatedAttribute.getSystemType() != 372965378L)
									{
										writer.write("\n");
										writer.startElement("field");
										writer.attribute("key", relatedAttribute.getID());
										writer.attribute("caption", relatedAttribute.getText());
										writer.attribute("type", relatedAttribute.getAttributeTypeName());
										
										String valueText = window.getEntity().getValueAsString(new AppOID[] { attribute.getID(), relatedAttribute.getID() } );
										
										// Values are read through the two-step path (this
										// attribute, related attribute); null is written as empty
										// text, and unlike plain fields these values are not
										// passed through ViewUtils.filter.
										writer.write(valueText != null ? valueText : "");
										writer.endElement("field");
									}
								}
							}
							else
							{
								AppAttributeInfo[] relatedAttributes = related.getAttributes();
								for (int k=0;k<relatedAttributes.length;k++)
								{
									AppAttributeInfo relatedAttribute = relatedAttributes[k];
									if (relatedAttribute != null && relatedAttribute.getSystemType() != 372965378L)
									{
										writer.write("\n");
										writer.startElement("field");
										writer.attribute("key", relatedAttribute.getID());
										writer.attribute("caption", relatedAttribute.getText());
										writer.attribute("type", relatedAttribute.getAttributeTypeName());
										
										String valueText = window.getEntity().getValueAsString(new AppOID[] { attribute.getID(), relatedAttribute.getID() } );
										
										writer.write(valueText != null ? valueText : "");
										writer.endElement("field");
									}
								}								
							}
						}
						else
						{
							writer.write("\n");
							writer.startElement("field");
							writer.attribute("key", attribute.getID());
							writer.attribute("caption", attribute.getText());
							writer.attribute("type", attribute.getAttributeTypeName());

							String str = window.getEntity().getValueAsString(attribute.getID());
							// Plain field values are passed through ViewUtils.filter and null is
							// written as empty text.
							str = ViewUtils.filter(str);
							
							writer.write(str != null ? str : "");
							writer.endElement("field");
						}
					}
					
					writer.write("\n");
					writer.endElement("group");
				}				
			}
			
			writer.write("\n");
			writer.endElement("entity");
			writer.write("\n");
			writer.endElement("data");
			writer.write("\n");
			writer.endElement("OpenView");
		}
		catch (Throwable e)
		{
			throw e;
		}

		writer.flush();
		writer.close();
	}

	public static void addCMDBListener (IAppEntity target)
	{
		target.addEntityListener(new IAppEntityListener()
		{

			public void entityEvent(IAppEntity source, AppEntityEvent event)
			{
				// Only reason 10001 is handled; every other reason falls to default and does
				// nothing.
				switch (event.reason)
				{
					case 10001: 
					{
						// Acts only when the first changed attribute is that ID and target is a
						// WFWorkorder whose hasPlannedCiValues() is true; the check uses the
						// captured target, not the event source.
						if (event.attribute[0].equals(854589449L) &&		
								target instanceof WFWorkorder)
						{
							WFWorkorder wo = (WFWorkorder)target;
							if (wo.hasPlannedCiValues())
							{
								boolean updatePlannedCis = true;
								// Display.getCurrent() is null off the UI thread, so this listener
								// must fire on the UI thread for the shell lookup to work.
								Shell shell =  Display.getCurrent().getActiveShell();
								AppCursor.openWaitCursor(shell);
								try
								{
									// Only result 3 runs the update and clears updatePlannedCis;
									// any other result keeps it true.
									int res = AppMessageBox.showConfirm (281484378767545L, 281484378767543L);
									if (res == 3)
									{
										updatePlannedCis = false;
										// A non-null result set from executeCMDBUpdate is shown in
										// a multi-update error box titled with the same label as
										// the confirmation; null gets an information message
										// instead.
										IAppEntitySet cis = wo.executeCMDBUpdate();
										if (cis != null)
										{
											AppMultiUpdateErrorBox ue =  new AppMultiUpdateErrorBox(shell,cis);
											ue.setText(AppDictionary.getInstance().getLabelText(281484378767545L));
											ue.open();
										}
										else
										{
											AppMessageBox.showInformation(281484379423212L, new String[0]);
										}
									}
									// Is entity locked ?
									try
									{
										// Either way the workorder is saved: after an update a
										// different attribute is set to TRUE, otherwise the
										// changed attribute is set to the event's argument.
										if (updatePlannedCis == false)
											wo.setValue(281484348096523L, Boolean.TRUE, false);
										else
											wo.setValue(854589449L, event.argument, false);

										wo.saveEdit();
									}
									catch (AppException e)
									{
										if (e.getId() == 18L)
										{
											// For error id 18 the entity is reopened by its ID
											// with a new attribute selection, put into edit mode
											// and given the same value before saving; any other
											// AppException is rethrown to the outer catch.
											IAppEntity entity = wo.getHome().open(wo.getID(), new AppAttributeSelection(),false);
											entity.beginEdit();
											if (updatePlannedCis == false)
												entity.setValue(281484348096523L, Boolean.TRUE, false);
											else
												entity.setValue(854589449L, event.argument, false);
											entity.saveEdit();
										}
										else
											e.rethrow();
									}

								}
								catch (Throwable e)
								{
									// Any failure, including a rethrown one, ends in an error box,
									// and the wait cursor is closed in finally on every path.
									AppMessageBox.showError(e);
								}
								finally
								{
									AppCursor.closeWaitCursor(shell);
								}
							}
						}
						break;
					}
					default:
						break;
				}
				
			}
			
		});
		

	}
	
}
