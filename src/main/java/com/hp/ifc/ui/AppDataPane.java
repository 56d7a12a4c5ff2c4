package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.rep.forms.AppPageInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppAggregationField;
import com.hp.ifc.ui.fld.DataFieldFactory;
import com.hp.ifc.ui.fld.IExpandable;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.MultiValueMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**  
 * UI-Class for Container for Form-layout. If only one page a row layout is used
 * for filling of fields. Otherwise the data fields are filled in in pages.
 * 
 */
public final class AppDataPane extends Composite
{
	/**
	 * Pages in display order: the main page first if it has attributes, then one per tab that has
	 * attributes. Empty pages are left out, so indices need not match the form info's pages.
	 */
	private Composite[] pages;
	/**
	 * Null when the first page has no attributes.
	 */
	private Composite main; // the main page in group 0
	private TabFolder tabFolder; // tab depending on page- field definition.
	/**
	 * Exists only when there are several pages and the first page has attributes.
	 */
	private SashForm sashForm;
	/** data fields for this form; Map (AppOID => List<IAppDataField) */
	private Map/*<AppOID, List<IAppDataField>*/ dataFields = new MultiValueMap();
    
    /**
     * @param parent
     */
    public AppDataPane(Composite parent)
    {
        super(parent, SWT.NONE);
    }

    /**
     * @return name of select page
     */
    public String getSelectPageName() {
        // Null without a tab folder, as for single-page forms, and when no tab is selected.
        if (null !=tabFolder) {
            TabItem item[] = tabFolder.getSelection();
            if (null ==item || 0 == item.length) {
                return null;
            }
            return item[0].getText();
        }
        return null;
    }

    /**
     * @param pageName name of page that should be selected
     */
    public void selectPageByName(String pageName) {
        if (null ==pageName) {
            return;
        }
        
        // Compares against the tab texts set from the page captions in the constructor. Without a
        // match the selection stays as it is.
        if (null !=tabFolder) {
            TabItem[] item = tabFolder.getItems();
            for (int i=0; i < item.length; i++) {
                if (pageName.equals(item[i].getText())) {
                    tabFolder.setSelection(item[i]);
                    return;     
                }
            }
        }
    }   

    /**
     * Constructor.
     * 
     * @param parent
     *            of parent.
     * @param fi
     *            AppFormInfo.
	 * @param binder
	 *            AppDataBinder, example AppFormDataBinder.
     */
    public AppDataPane(final Composite parent, final AppFormInfo fi, AppDataBinder binder)
    {
        super(parent, SWT.NONE);
        final AppPageInfo[] pages = fi.getPages();
        // Without pages the pane stays empty with no layout, and getPages() returns null.
        if (pages == null || pages.length == 0)
            return;

        setLayout(new FillLayout());

        Composite c = this;        
        
        List/*<Composite>*/ pagesList = new ArrayList/*<Composite>*/(pages.length); 

        // fill first page as main page
        final AppPageAttributeInfo[] pai =
            pages[0].getAttributes(fi.getEntityInfo(), AppUIManager.getSession().getRoleInfo());
        if (pai != null && pai.length > 0)
        {
            // The main page and the tabs sit side by side in a horizontal sash only when further
            // pages exist.
            if (pages.length > 1)
            {
                sashForm = new SashForm(this, SWT.HORIZONTAL);
                c = sashForm;
            }
            main = createPage(c, null, fi.getEntityInfo(), pai, binder);
	        pagesList.add(main);
        }

        if (pages.length > 1)
        {
            tabFolder = new TabFolder(c, SWT.TOP);
            // The cast below holds because a main page plus several pages means c was set to the
            // sash form.
            if (main != null)
            {
                // 40% for the main page, remaining for subpages
                ((SashForm) c).setWeights(new int[] { 40, 60 });
            }
        }

        // we start with 1, because 0 is the main page already filled!
        for (int i = 1; i < pages.length; i++)
        {
        	final AppPageAttributeInfo[] pai2 =
                pages[i].getAttributes(fi.getEntityInfo(), AppUIManager.getSession().getRoleInfo());
        	// A page with no attributes for this role gets no tab and no entry in pages.
        	if (pai2 == null || pai2.length == 0)
        		continue;

        	final TabItem tabItem = new TabItem(tabFolder, 514);

        	final String caption = AppUtilities.toCaptionWithoutAmpersand(pages[i].toString());
        	tabItem.setText(caption);
        	tabItem.setToolTipText(caption);

        	final Composite page = createPage(tabFolder, tabItem, fi.getEntityInfo(), pai2, binder);
            tabItem.setControl(page);        	
	        pagesList.add(page);
        }
	    
	    this.pages = (Composite[]) pagesList.toArray(new Composite[pagesList.size()]);
        
    }

    /**
     * Get weight of SashForm.
     * 
     * @return <code>int[]</code>{ main, sub }
     */
    public int[] getWeights()
    {
        // Null when there is no sash form, that is for a single page or an empty main page.
        return sashForm != null ? sashForm.getWeights() : null;
    }

    /**
     * Set weight of SashForm.
     * 
     * @param weights
     *            <code>int[]</code>{ main, sub }
     */
    public void setWeights(int... weights)
    {
        if (sashForm != null) 
            sashForm.setWeights(weights);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose()
    {
        // Pages and the tab folder are disposed before super.dispose(). Nulling pages makes later
        // getPage and getPages calls return null.
        for (int i = 0; pages != null && i < pages.length; i++)
            pages[i].dispose();

        pages = null;

        if (tabFolder != null)
        {
            tabFolder.dispose();
            tabFolder = null;
        }
        super.dispose();
    }

    /**
     * Check if the control fills all the cell or not.
     * Returns true if the control fills all the cell else
     * returns false
     * 
     * @param control control
     */
    private static boolean isExpandable(Control control)
    {
    	if (control instanceof IExpandable)
			return true;
		
		if (control instanceof AppAggregationField)
			return (((AppAggregationField) control).isExpandable());
		
		return false;
    }
    
    /**
     * Create page.
	 *
	 * @param parent parent composite
	 * @param parentItem parentTabItem 
     * @param ei
     * @param pageAttr
     */
    private Composite createPage(Composite parent, Object parentItem, AppEntityInfo ei,
    							 final AppPageAttributeInfo[] pageAttr, AppDataBinder binder)
    {
        // The page composite and every row created below share this one layout instance.
        final RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
        rowLayout.marginHeight = 5;
        rowLayout.marginWidth = 5;
        rowLayout.spacing = 4;
        
        final ScrolledComposite scrollParent = new ScrolledComposite(parent, SWT.V_SCROLL);
        scrollParent.setExpandVertical(true);
        scrollParent.setExpandHorizontal(true);
        scrollParent.getVerticalBar().setMaximum(100);
        scrollParent.getVerticalBar().setPageIncrement(30);
        scrollParent.getVerticalBar().setIncrement(10);
        
        Composite c = new Composite(scrollParent, SWT.NONE);
        c.setLayout(rowLayout);
        
        scrollParent.setContent(c);
        
        Group group = null; // current group box; if it holds an expandable control fill group-composite to parent
        Composite row = null; // current row; if it holds an expandable control fill composite to parent
        Composite parentComposite = c;
        // While true, fields go straight into the current group instead of into rows.
        boolean groupBoxBoundaries = false;
        
        for (int i = 0; i < pageAttr.length; i++)
        {
            final AppPageAttributeInfo atai = pageAttr[i];
            // skip filter line attributes
            if (atai.getAttributeType()==4 ||
			    atai.getAttributeType()==5 ||
			    atai.getAttributeType()==6)
              continue;
            
            // Opening a group ends the current row, which fills the width if any of its controls
            // is expandable. Fields after the group start a new row.
            if (atai.isGroupBoxTop())
            {
                // close current row
                if (row != null)
                {
                    Control[] list = row.getChildren();
                    for (int j=0; j<list.length; j++)
                        if (isExpandable(list[j]))
                        {
                            row.setLayoutData(new RowData(true));
                            break;
                        }
                    row = null;
                }
                
                // create/open group
                group = new Group(c, SWT.LEFT);
                RowLayout gl = new RowLayout();
                gl.marginTop = 0;
                gl.marginBottom = 2;
                gl.marginRight = 0;
                gl.marginLeft = 4;
                group.setLayout(gl);
                
                String s = atai.getTitle();
                if (s!=null)
                    group.setText(s);
                groupBoxBoundaries = true;
                parentComposite = group;
            } 
            else if (atai.isGroupBoxBottom())
            {
                // close group
                if (group!=null)
                {
                    // A group bottom without an open group is ignored. A group that is never
                    // closed keeps taking all remaining fields.
                    Control[] list = group.getChildren();
                    for (int j=0; j<list.length; j++)
                        if (isExpandable(list[j]))
                        {
                            group.setLayoutData(new RowData(true));
                            break;
                        }
                    
                    groupBoxBoundaries = false;
                    parentComposite = c;
                    group = null;
                }
            }
            else
            {
                IAppDataField df = null; 
                
                // Fields outside groups share one row until the next group starts.
                if (!groupBoxBoundaries)
                {
                    // create row if needed
                    if (row == null)
                    {
                        row = new Composite(c, SWT.NONE);
                        row.setLayout(rowLayout);
                        row.setLayoutData(new RowData());
                    }
                    
                    // add datafield to row
                    df = DataFieldFactory.createDataField(row, ei, atai, binder);
                }
                else
                {
                    // add data-field to groupbox
                    df = DataFieldFactory.createDataField(parentComposite, ei, atai, binder);
                    
                    // remove the group title from the start of the label text
                    String groupText=group.getText().trim();
                    // Example: with group "Address" and label "Address street", the label is
                    // longer than 8 and starts with the group text, so it becomes
                    // capitalize("street"). A label of just "Address" or "Address:" is left
                    // unchanged.
                    if (groupText!=null && groupText.length()>0)
                    {
                        if (df!=null && df.getLabelText()!=null && df.getLabelText().length()>groupText.length()+1) // 1 for the separator
                        {
                            String s=df.getLabelText();
                            if (s.startsWith(groupText))
                            {
                                // Stripping needs a session for its locale; without one the label
                                // is kept. The three listed locales also keep the full label.
                                if (AppUIManager.getSession() != null)
                                {
                                    int lcid = AppUIManager.getSession().getLocale();
                                    
                                can_reformat: 
                                    {
                                    	// Japanisch
                                    	if (lcid == 1041) break can_reformat;
                                    	// Chinesisch: China
                                    	if (lcid == 2052) break can_reformat;
                                    	// Chinesisch: Taiwan
                                    	if (lcid == 1028) break can_reformat;
                                    	
                                        df.setLabelText( AppUtilities.capitalize(s.substring(groupText.length()+1)) );
                                    } // can_reformat
                                }
                            }
                        }
                    }
                }
                                
                // A field the factory could not create is only logged and never enters dataFields.
                if (df == null)
                { 
                    AppAttributeInfo ai = atai.getAttributeInfo();
                    if (ai != null)
                        AppLog.log("GUI", "Bad UI-class for : " +  ai.getName() + ", class: " + ai.getUIClass());
                    else
                        AppLog.log("GUI", "Bad UI class for pageAttribute with title '" + atai.getTitle() + "', type " + atai.getAttributeType());
                }
                else
                {
                    // a field may occur several times, so the map keeps a list per attribute
                    dataFields.put(atai.getAttribute(), df);
                    df.getControl().setLayoutData(new RowData(isExpandable(df.getControl())));

                    // set parent page
                    df.getControl().setData("parentPage", scrollParent);
                    
                    // set the item of the page where this field belongs
                    if (parentItem != null) 
                        df.getControl().setData("parentItem", parentItem);
                }
            }
        }
        
        // close current row
        if (row != null)
        {
            Control[] list = row.getChildren();
            for (int j=0; j<list.length; j++)
                if (isExpandable(list[j]))
                    row.setLayoutData(new RowData(true));
        }
        
        // The minimum height is the content's preferred height, so the vertical scroll bar appears
        // when the page is shorter than its fields.
        scrollParent.setMinSize(c.getBounds().x, c.computeSize(-1,-1).y);
        
        return scrollParent;
    }
    
    /** @return first Data-Field belonging to oid if present, else null */
    public IAppDataField getDataField(AppOID oid)
    {
    	// MultiValueMap keeps the fields of one attribute in insertion order, so the first one
    	// added is returned.
    	List/*<IAppDataField>*/ list = (List/*<IAppDataField>*/) dataFields.get(oid);
    	
        if (list != null && list.size() > 0)
        {
        	return ((IAppDataField) list.get(0));
        }
        
        return null;
    }

    /** @return array of all Data-Fields belonging to oid - may be empty! */
    public IAppDataField[] getDataFields(AppOID oid)
    {
    	List/*<IAppDataField>*/ list = (List/*<IAppDataField>*/) dataFields.get(oid);

    	if (list == null)
    	{
    		// An unknown OID yields an empty array, never null.
    		return new IAppDataField[0];
    	}
    	else
    	{
    		return (IAppDataField[]) list.toArray(new IAppDataField[list.size()]);
    	}
    }

	/** @return array of all Data-Fields - may be empty! */
	public IAppDataField[] getDataFields()
	{
		List/*<IAppDataField>*/ list = new ArrayList/*<IAppDataField>*/();
				
		// Add all fields to list
		Iterator it = dataFields.values().iterator();
		// MultiValueMap.values() yields every field of every attribute, so the result is one flat
		// list.
		while (it.hasNext())
		{
			list.add(it.next());
		}

		return (IAppDataField[]) list.toArray(new IAppDataField[list.size()]);
	}
    
    public void setSelectedPage(int ix)
    {
    }
    
    public Composite getMainPage()
    {
        return main;
    }
    
    /**
     * Get visual Composite (Group) for given pageNumber.
     * @param pageNumber starting with 0.
     * @return Composite for given page or <code>null</code>.
     */
    public Composite getPage(int pageNumber)
    {   
    	if (pages == null)
    		return null;

    	if (pageNumber < 0)
    		return null;

    	if (pageNumber >= pages.length)
    		return null;

    	return pages[pageNumber];
    }

    /**
     * Get visual Composites. Page with pageNumber 0 is MainComposite.
     * @return Page-Composites of the Entity or <code>null</code>.
     */
    public Composite[] getPages()
    {
    	// Returns the internal array, not a copy. It is null for a pane without pages and after
    	// dispose.
    	return pages;
    }
}
