/*
 * Shows a read-only text listing of every stored rule of one kind, UI rules or DB rules, and
 * reports which of them cannot be loaded. The constructor fixes the kind and the title, and
 * createDialogArea builds the text widget. afterShow then calls showRule, which picks the query,
 * and checkRules, which fetches the rule OIDs through a remote query, loads each rule and prints
 * its name, entity, blocked flag, conditions and actions. Rules that come back null or throw
 * AppException are gathered, and one DELETE statement per failed OID is appended at the end.
 */
package com.hp.ifc.ui;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleEmailInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The rules viewer. It will show content and serialization
 * state of all available rules. (e.g. it will show which rules
 * can be serialized and which not).
 */
public class AppRuleViewerDialog extends AppDialog 
{
    /**
     * Values for the constructor's type argument; the chosen value selects the title, the OID
     * query and whether AppUIRules or AppDBRules loads each rule.
     */
    public static final int TYPE_UIRULE=1;
    public static final int TYPE_DBRULE=2;

    /**
     * Any value other than TYPE_UIRULE gets the second title and the DB query, but checkRules then
     * loads nothing, so every OID would be listed as not deserialized.
     */
    private int ruleType=TYPE_UIRULE;
    /**
     * Set by checkRules only when a rule load throws AppException; showRule reads it afterwards to
     * pick the log line.
     */
    private boolean errorFound=false;
    /**
     * Created in createDialogArea; checkRules appends to it, so it must exist before showRule
     * runs.
     */
    private Text edit=null;
	/**
	 * Constructor
	 * @param shell Parent shell
	 * @param type Ruletype to show. One of TYPE_UIRULE or TYPE_DBRULE
	 */
	public AppRuleViewerDialog(Shell shell,int type) 
	{
		super(shell);
        this.ruleType=type;
		// The title is a label id looked up by AppDialog, one per rule kind.
		if(ruleType==TYPE_UIRULE){
			setText(281481141747904L);
		} else {
			setText(281481595191298L);
		}
		// Resizable with only a close button, since the dialog only displays text.
		setResizable();
		setHelpAvailable(false);
		setOnlyCloseButton();
	}

    /**
     * {@inheritDoc}
     */
	protected Control createDialogArea(Composite parent) 
	{
	    Composite dialogArea=new Composite(parent,SWT.NONE);
	    GridData dialogGD = new GridData(GridData.FILL,GridData.FILL,true,true);
	    dialogArea.setLayoutData(dialogGD);
	    dialogArea.setLayout(new GridLayout());
	   
		// Read-only, multi-line and wrapped, so long condition and action strings stay readable
		// with vertical scrolling only.
		edit=new Text(dialogArea,SWT.V_SCROLL|SWT.BORDER|SWT.LEFT|SWT.MULTI|SWT.WRAP);
        edit.setEditable(false);
        edit.setLayoutData(dialogGD);
        return dialogArea;
	}
	
	/**
	 * Starts testing the rules.
	 * {@inheritDoc}
	 */
	protected void afterShow(){
		// The base class runs first, so the dialog is already on screen while the rules are loaded
		// and appended on the UI thread.
		super.afterShow();
		showRule();	
	}
	
	/**
	 * Starts testing the rules.
	 */
	private void showRule(){
        String TITLE="Rule Viewer";
        AppLog.log(TITLE,"BEGIN testing rules");
        
        String SqlStatement="";
        // UI rules are selected by one jav_entity value and DB rules by two; only the jav_oid
        // column is returned.
        if(ruleType==TYPE_UIRULE){
            SqlStatement="SELECT jav_oid FROM rep_javaobjects WHERE jav_entity = 281481206431748";
        } else {
            SqlStatement="SELECT jav_oid FROM rep_javaobjects WHERE jav_entity IN (4034461700, 281481595191297)";
        }

        checkRules(SqlStatement);
        
        // errorFound reflects exceptions only; rules that load as null are reported in the text
        // but leave this summary unchanged.
        if(!errorFound){
            AppLog.log(TITLE,"No problems found. All rules could be deserialized");
        } else {
            AppLog.log(TITLE,"Errors have been found while attempting to read the rules.");
        }
	}

	/**
	 * Reads/deserializes and prints the specified rules.
	 * @param SqlStatement The SQL-statement that fetches the desired rules.
	 */
	private void checkRules(String SqlStatement){
	    // Collects text for one section at a time; it is flushed to the widget and replaced after
	    // the header and each rule.
	    StringBuilder msg=new StringBuilder();
	    
	    if(ruleType==TYPE_UIRULE){
	        msg.append("The following UI Rules exists in the database (table rep_javaobjects):\n");  
	    } else if(ruleType==TYPE_DBRULE){
	        msg.append("The following DB Rules exists in the database (table rep_javaobjects):\n");
	    }
	    
	    // Execute query
	    IAppSrvDispatch proxy=(IAppSrvDispatch)AppORB.proxyOf(IAppSrvDispatch.class);
	    // The query runs through the server dispatch proxy and returns a recordset whose first
	    // field is jav_oid.
	    AppRecordset rsQuery=(AppRecordset)proxy.invokeStatic("com.hp.ifc.da.AppQueryManager","executeQuery",new Object[]{SqlStatement,new Integer(1)});
	    int rules=rsQuery.getRecordCount();
		msg.append("Total " + rules + " rules.\n");
	    
	    // Populate array
	    Vector vecRuleOIDs=new Vector();	    
	    // With zero records, no field is read and the loop is skipped, so the dialog shows "Total
	    // 0 rules." and the no-problems text.
	    if (rules>0) {
		    // The field is fetched once, and getLong is read after each moveNext, so the loop
		    // depends on the field tracking the current record.
		    AppField  fldRuleOID=rsQuery.getField(0);
		    rsQuery.moveFirst();
		    for(int n=0;n<rules;n++)
			    {
	            vecRuleOIDs.add(new AppOID(fldRuleOID.getLong()));
	            rsQuery.moveNext();
			    }
	    }
	    // The recordset is released once all OIDs are copied, before any rule is loaded.
	    rsQuery.release();
	    
	    // Fetch rules
	    AppOID arOIDs[] = new AppOID[vecRuleOIDs.size()];
	    AppAbstractRuleInfo rulInfo=null;
	    vecRuleOIDs.copyInto(arOIDs);
	    
	    // All OIDs are listed first, so the full set is visible even if loading a later rule
	    // fails.
	    for(int i=0;i<arOIDs.length;i++){
			msg.append(arOIDs[i].toString());
			msg.append("\n");
	    }
	    msg.append("\n");
	    
	    Vector vecFaults=new Vector();
	    // Each rule is loaded in its own try block, so one failing rule does not stop the rest
	    // from being shown.
	    for(int i=0;i<arOIDs.length;i++){
	        AppOID oidRule=arOIDs[i];

	        try{
	            // Reset on each pass so a rule loaded in an earlier iteration is never printed for
	            // this OID.
	            rulInfo=null;
	            if(ruleType==TYPE_UIRULE){
	                rulInfo=AppUIRules.getRule(oidRule);
	            } else if(ruleType==TYPE_DBRULE){
	                rulInfo=AppDBRules.getRule(oidRule);
	            }
	            
	            if(rulInfo!=null){
	                msg.append("Rule\t\t: " +rulInfo.getName()+"\n");
	                msg.append("OID\t\t: " +rulInfo.getID()+"\n");
	                msg.append("Entity\t: " +rulInfo.getEntityInfo()+"\n");
	                msg.append("Blocked\t: " +getBoolean(rulInfo.getBlocked())+"\n");
	                msg.append("Conditions : ");
	                // Conditions are rendered against the current UI session.
	                msg.append(rulInfo.getConditionsString(AppUIManager.getSession()));
	                msg.append("\n"); 
	                
	                // Inline actions and action references are both printed under one Actions
	                // heading, inline ones first.
	                IAppActionInfo[] 		actions 	= rulInfo.getActions();
	                AppRuleActionRefInfo[] actionRefs 	= rulInfo.getActionRefs();
	                
	                msg.append("Actions\t:\n");
	                String strActionDescription=null;
	                if(actions!=null && actions.length>0){
		                for(int a=0;a<actions.length;a++){
		                	        // Data updates, command executions and emails get multi-line
		                	        // formatting from the helpers below; any other action falls
		                	        // back to its session-based toString.
		                	        if(actions[a] instanceof AppRuleDataUpdatesInfo){
		                	            strActionDescription=getDataUpdate((AppRuleDataUpdatesInfo)actions[a]);
		                	        } else if(actions[a] instanceof AppRuleCmdExecInfo){
		                	            strActionDescription=getCommandExec((AppRuleCmdExecInfo)actions[a]);
		                	        } else if (actions[a] instanceof AppRuleEmailInfo) {
										strActionDescription=getSendEmail((AppRuleEmailInfo)actions[a]);
		                	        } else {
		                	            strActionDescription=actions[a].toString(AppUIManager.getSession());
		                	        }						            
				                
				                msg.append("- " +strActionDescription+"\n");
		                }
	                }
	                
	                if(actionRefs!=null && actionRefs.length>0){
		                for(int a=0;a<actionRefs.length;a++){
				                String strActionRefDescription=actionRefs[a].toStringEx();
				                
				                msg.append("- " +strActionRefDescription+"\n");
		                }
	                }

	                msg.append("\n");    


	            } else {
	                // A null result counts as a fault and gets a DELETE line, but does not set
	                // errorFound.
	                msg.append("Rule with OID: " + arOIDs[i] + " could not be deserialized");
	                msg.append("\n");   
	                vecFaults.addElement(arOIDs[i]);
	            }
	        } catch (AppException e){
	            msg.append("Rule with OID: " + arOIDs[i] + " could not be deserialized: "+ e);
	            msg.append("\n");
	            vecFaults.addElement(arOIDs[i]);
	            errorFound=true;
	        }
	        // Appending after every rule makes the text grow rule by rule instead of in one block
	        // at the end.
	        edit.append(msg.toString());
	        msg=new StringBuilder();
	      
	    }
	    
	    msg.append("\n");    
	        // For example, two failed rules give "The following 2 rules could not be
	        // deserialized…" followed by two DELETE lines, one per OID.
	        if(!vecFaults.isEmpty()){
	            msg.append("The following " +vecFaults.size() + " rules could not be deserialized and it is adviced to delete them.\n");
	            msg.append("Execute the following SQL-statement(s) on your repo-user:\n");
	            AppOID arFaultOIDs[] = new AppOID[vecFaults.size()];
	            vecFaults.copyInto(arFaultOIDs);
	            for(int n=0;n<arFaultOIDs.length;n++){
	                msg.append("DELETE FROM rep_javaobjects WHERE jav_oid = " + arFaultOIDs[n].toString() + ";\n");
	            }
	        } else {
	            msg.append("No problems found. All rules could be deserialized\n");
	        }
		edit.append(msg.toString());
	}

    /**
     * 
     * Returns 'Yes' or 'No' based on the given boolean
     * 
     * @param b The value as boolean 
     * @return Returns 'Yes' or 'No' based on the given boolean
     * 
     */   
	private String getBoolean(boolean b){
	    // Yes or No text for the Blocked line.
	    if(b){ return "Yes"; }
	    return "No";
	}
	
	
    /**
     * 
     * Returns the DataUpdates for showing
     * 
     * @param infDataUpdate The data update
     * @return The description
     * 
     */   
	private String getDataUpdate(AppRuleDataUpdatesInfo infDataUpdate){
        // Builds the action's own text, then one line per contained update indented with a tab and
        // dash; two updates give header, "\n\t- u1", "\n\t- u2".
        AppRuleUpdateDataInfo[] update = infDataUpdate.getUpdateDataInfos();
        // Concatenating with "" turns a null toStringEx result into the text "null" instead of
        // failing.
        String strActionDescription=infDataUpdate.toStringEx()+"";
	    		                
        for(int u=0;u<update.length;u++){
            String strDt=update[u].toString(AppUIManager.getSession());
            strDt="\n\t- "+strDt;
            strActionDescription+=strDt;
        }
        return strActionDescription;
	}
	
    /**
     * 
     * Returns the command execute for showing
     * 
     * @param infCmdEx The command execute
     * @return The description
     * 
     */   
	private String getCommandExec(AppRuleCmdExecInfo infCmdEx){
        // Produces the header, then a tabbed line with the application followed by each
        // parameter's pre-text; for example, pre-text "-f " with attribute "Path" adds "-f
        // [Path]".
        String strActionDescription=infCmdEx.toStringEx()+":\n";
        strActionDescription+="\t"+infCmdEx.getApplication() + " ";

        AppRuleParameterInfo[] params = infCmdEx.getCmdLineParameters();
        for(int p=0;p<params.length;p++){
            strActionDescription+=params[p].getPreText();
            String strParam=params[p].getParamAttributeToString();
            // The bracketed attribute is left out when it is null or empty, so plain pre-text
            // parameters print as they are.
            if(strParam!=null && strParam.length()>0){
                strActionDescription+="["+strParam+"]";
            }
        }

        return strActionDescription;
	}

    /**
     * 
     * Returns the send e-mail execute for showing
     * 
     * @param infEmail The e-mail execute
     * @return The description
     * 
     */   
	private String getSendEmail(AppRuleEmailInfo infEmail){
		// Lists To, Subject and Body on their own tabbed lines, concatenating each group's
		// parameters with no separator.
		String strActionDescription = infEmail.toStringEx();

        AppRuleParameterInfo[] params;
		params = infEmail.getToParams();
		strActionDescription+="\n\tTo\t\t: ";
        for(int p=0;p<params.length;p++){
            strActionDescription += params[p].toString();
        }

		params = infEmail.getSubjectParams();
		strActionDescription+="\n\tSubject\t: ";
        for(int p=0;p<params.length;p++){
            strActionDescription += params[p].toString();
        }
        
		params = infEmail.getBodyParams();
		strActionDescription+="\n\tBody: \n\t\t";
        for(int p=0;p<params.length;p++){
        	String body = params[p].toString();
        	// Every line break inside the body is re-indented so multi-line bodies stay under the
        	// Body heading.
        	body = replace(body,"\n","\n\t\t");
            strActionDescription += body;
        }
        
        return strActionDescription;
	}

	
	/**
	 * replace all occurances of 'from' in 'baseStr' with 'to'.
	 * @param baseStr 	Base string.
	 * @param from		String to replace.
	 * @param to	new string
	 * @return string with all occurances from replaced with to
	 */
	private String replace(String baseStr, String from, String to) {
		// Scans left to right, and after each replacement skips past the inserted text so a
		// replacement that contains the search string is not matched again; "a\nb" with
		// "\n"→"\n\t\t" matches at index 1, then resumes at index 4, giving "a\n\t\tb".
		int from_length = from.length();
		int i = 0;
		String str = baseStr;
		// A null base string is returned as null without scanning.
		if(str!=null){
			while(str.indexOf(from,i)>=0){
				i = str.indexOf(from,i);
				str = str.substring(0,i) + to + str.substring(i+from_length);
				i = i + to.length();
			}
		}
		return str;
	}
	
    /**
     * The preferable dialog size as Point.
     * @return The preferable dialog size
     */
	protected Point getPreferedSize()
	{
		// Default size in pixels; the dialog stays resizable.
		return new Point(600,500);
	}
}
