package com.hp.ifc.rep.rules;

import com.hp.ifc.ev.rules.AppExecuteCmdLine;
import com.hp.ifc.ev.rules.AppExecuteDataUpdate;
import com.hp.ifc.ev.rules.AppExecuteExternalDataUpdate;
import com.hp.ifc.ev.rules.AppExecuteSendEmail;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleEmailInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import java.util.Objects;
import java.util.Vector;

/**
 * Represents the data shared by all types of rules. The data is streamed
 * through load and save.
 */
public abstract class AppAbstractRuleInfo extends AppAbstractInfo
		implements Cloneable
{

	/**
	 * Stream format version written by save and accepted by load.
	 */
	private static final int CLASSVERSION = 6;

	protected String sName;
	protected AppOID iEntityID;
	private AppRuleConditionCompound expression;
	protected IAppActionInfo[] oActions;
	protected AppRuleActionRefInfo[] oActionRefs;
	protected AppOID oCategory;
	protected boolean bBlocked = false;
	protected int iSortOrder = -1;
	protected int _iEventType = -1;
	protected Vector eventTypes = null;

	/**
	 * Transient, so never streamed. They are rebuilt lazily while null, and only setExpression
	 * resets them.
	 */
	private transient AppOID[][] cachedTriggerAttributes = null;
	private transient AppAttributeSelection cachedAttributeSelection = null;

	/**
	 * Revision information
	 */
	public final static String REVISION = "$Revision: 8 $";

	public AppAbstractRuleInfo()
	{
		super();
		setNewID();
		sName = null;
		iEntityID = null;
		oActions = null;
		oActionRefs = null;
		oCategory = null;
		// A fresh rule starts with an empty compound and an empty Vector. The other constructors
		// store their arguments as given, which may be null.
		expression = new AppRuleConditionCompound();
		eventTypes = new Vector();
	}

	/**
	 * @param oActionRefs can be null
	 * @param eventTypes the event types of the rule
	 */
	public AppAbstractRuleInfo(String sNameArg, AppOID iEntityIDArg,
			AppRuleConditionCompound expressionArg,
			IAppActionInfo[] oActionsArg, AppRuleActionRefInfo[] oActionRefs,
			AppOID oCategoryArg, boolean bBlockedArg, int iSortOrderArg,
			Vector eventTypes)
	{
		super();
		setNewID();
		sName = sNameArg;
		iEntityID = iEntityIDArg;
		expression = expressionArg;
		oActions = oActionsArg;
		this.oActionRefs = oActionRefs;
		oCategory = oCategoryArg;
		bBlocked = bBlockedArg;
		iSortOrder = iSortOrderArg;
		this.eventTypes = eventTypes;
	}

	/**
	 * Creates a rule with a single event type.
	 */
	public AppAbstractRuleInfo(String sNameArg, AppOID iEntityIDArg,
			AppRuleConditionCompound oExpression,
			IAppActionInfo[] oActionsArg, AppRuleActionRefInfo[] oActionRefs,
			AppOID oCategoryArg, boolean bBlockedArg, int iSortOrderArg,
			int iEventType)
	{
		super();
		setNewID();
		sName = sNameArg;
		iEntityID = iEntityIDArg;
		expression = oExpression;
		oActions = oActionsArg;
		this.oActionRefs = oActionRefs;
		oCategory = oCategoryArg;
		bBlocked = bBlockedArg;
		iSortOrder = iSortOrderArg;
		// The single event type is wrapped in a one-element Vector. _iEventType is not set here
		// and stays -1 until setEventType or load.
		Vector v = new Vector();
		Integer val = new Integer(iEventType);
		v.addElement(val);
		this.eventTypes = v;
	}

	/**
	 * Compares this object with another and return Vector of delta objects. The
	 * current object is used as a baseline when comparing.
	 * 
	 * @param oRule The other rule that should be compared with the current.
	 * @return A reference to a Vector containing delta information.
	 * @see com.hp.ifc.rep.AppAbstractInfo
	 */
	public Vector getDeltas(AppAbstractRuleInfo oRule, AppSession oSession)
	{
		// deltas is an inherited field that is cleared and refilled on every call. The returned
		// Vector is that same object, so an earlier result changes on the next call.
		deltas.removeAllElements();
		if (oRule != null)
		{
			if(!Objects.equals(this.getEventTypesAsString(oSession), oRule.getEventTypesAsString(oSession)))
			{
				deltas.addElement(new Delta(this, getID(), AppDictionary
						.getInstance().getLabelText(
								4025024522L),
								this.getEventTypesAsString(oSession), oRule.getEventTypesAsString(oSession)));
			}

			String v1, v2;
			v1 = this.getExpression().toString(oSession, true);
			v2 = oRule.getExpression().toString(oSession, true);
			// Both rules must have a non-null expression.
			if (v1.equals(v2) == false)
			{
				deltas.addElement(new Delta(this, getID(), AppDictionary
						.getInstance().getLabelText(
								281479176192007L),
						v1, v2));
			}
			v1 = this.getActionsString(oSession);
			v2 = oRule.getActionsString(oSession);
			// Action, name and category differences are reported only when this rule's value is
			// non-null. Event types are compared null-safely, and the blocked flag is always
			// compared.
			if ((this.getActions() != null) && (v1.equals(v2) == false))
			{
				deltas.addElement(new Delta(
						this,
						getID(),
						AppDictionary.getInstance().getLabelText(
								281479176192008L), v1, v2));
			}
			if ((this.getName() != null) && (sName.equals(oRule.getName()) == false))
			{
				deltas.addElement(new Delta(
						this,
						getID(),
						AppDictionary.getInstance().getLabelText(
								281479176192009L),
						this.getName(), oRule.getName()));
			}
			if (getBlocked() != oRule.getBlocked())
			{
				deltas.addElement(new Delta(
						this,
						getID(),
						AppDictionary.getInstance().getLabelText(
								281479176192010L), new Boolean(
								getBlocked()), new Boolean(oRule.getBlocked())));
			}
			if ((this.getCategory() != null)
					&& (this.getCategory().equals(oRule.getCategory()) == false))
			{
				deltas.addElement(new Delta(
						this,
						getID(),
						AppDictionary.getInstance().getLabelText(
								281484156469561L), (null != getCategory()
								? AppRuleCategories.getCategory(getCategory()).getText()
								: ""), (null != oRule.getCategory()
								? AppRuleCategories
										.getCategory(oRule.getCategory()).getText()
								: "")));
			}
		}

		return deltas;
	}

	/**
	 * Loads this object from the input data stream.
	 * 
	 * @param oIn The input data stream.
	 * @see com.hp.ifc.io.AppStreamer
	 */
	public void load(IAppDataStream oIn)
	{
		super.load(oIn);

		// Every field below must be read in exactly the order save writes it. The version decides
		// which optional blocks are present.
		int iVersion = oIn.readInt();

		if ((iVersion < 1) && (iVersion > CLASSVERSION))
		{
			throw new com.hp.ifc.util.AppClassVersionException();
		}

		sName = com.hp.ifc.io.AppStreamer.readString(oIn);
		// Former description field, still present in the stream
		com.hp.ifc.io.AppStreamer.readString(oIn);
		iEntityID = com.hp.ifc.io.AppStreamer.readOID(oIn);
		// Before version 5 the conditions are a flat array wrapped in a new compound. A version 4
		// stream also carries a compound further on, and that one replaces this.
		if (iVersion < 5)
		{
			AppRuleConditionInfo[] oConditions = (AppRuleConditionInfo[]) com.hp.ifc.io.AppStreamer
					.readValue(oIn);
			expression = new AppRuleConditionCompound();
			expression.setExpressions(oConditions);
		}
		oActions = (IAppActionInfo[]) com.hp.ifc.io.AppStreamer
				.readValue(oIn);
		oCategory = com.hp.ifc.io.AppStreamer.readOID(oIn);
		bBlocked = oIn.readBoolean();
		iSortOrder = oIn.readInt();
		// Version 1 held actions and references in one array, so they are split here. From version
		// 2 the references are read separately below.
		if (iVersion == 1)
			splitActionInfos();
		if (iVersion >= 2)
		{
			oActionRefs = (AppRuleActionRefInfo[]) com.hp.ifc.io.AppStreamer
					.readValue(oIn);
		}
		if (iVersion >= 3)
		{
			_iEventType = oIn.readInt();
		}
		else
		{
			// Streams before version 3 carry no event type, so 0 is assumed. The trigger fix-up
			// below keys on this value.
			_iEventType = 0;
		}
		if (iVersion >= 4)
		{
			expression = (AppRuleConditionCompound) com.hp.ifc.io.AppStreamer
					.readValue(oIn);
		}
		else
		{
			// Older formats carry no trigger flags, so only the first
			// condition triggers.
			if ((_iEventType == 0)
					&& (expression.getExpressions() != null)
					&& (expression.getExpressions().length > 0)
					&& (expression.getExpressions()[0] instanceof AppRuleConditionInfo))
			{
				setTriggerOnAllAttributes(getExpression(), false);
				AppRuleConditionInfo ruleCond = (AppRuleConditionInfo) (expression
						.getExpressions())[0];
				ruleCond.setTriggerOnThisAttribute(true);
			}
		}
		// Before version 6, eventTypes keeps whatever the object already held, for example the
		// empty Vector from the no-argument constructor.
		if (iVersion >= 6)
		{
			eventTypes = (Vector) com.hp.ifc.io.AppStreamer.readValue(oIn);
		}
	}

	/**
	 * Saves this object to the specified output data stream.
	 * 
	 * @param oOut The output data stream.
	 * @see com.hp.ifc.io.AppStreamer
	 */
	public void save(IAppDataStream oOut)
	{
		super.save(oOut);

		// Always writes the newest layout, so an object loaded from an older format is upgraded on
		// its next save.
		oOut.writeInt(CLASSVERSION);

		com.hp.ifc.io.AppStreamer.writeString(oOut, sName);
		// Fills the former description slot that load reads and discards.
		com.hp.ifc.io.AppStreamer.writeString(oOut, "");
		com.hp.ifc.io.AppStreamer.writeOID(oOut, iEntityID);
		com.hp.ifc.io.AppStreamer.writeValue(oOut, oActions);
		com.hp.ifc.io.AppStreamer.writeOID(oOut, oCategory);
		oOut.writeBoolean(bBlocked);
		oOut.writeInt(iSortOrder);
		com.hp.ifc.io.AppStreamer.writeValue(oOut, oActionRefs);
		// Turns the unset default -1 into 0, the same value load assigns to pre-version-3 streams.
		// Note that this changes the field itself.
		if (_iEventType == -1)
			_iEventType = 0;
		oOut.writeInt(_iEventType);
		com.hp.ifc.io.AppStreamer.writeValue(oOut, expression);
		com.hp.ifc.io.AppStreamer.writeValue(oOut, getEventTypes());
	}

	/**
	 * Rule action infos stay in oActions. Other AppAbstractActionInfo objects become references
	 * built from their name, ID, type and enabled flag. Anything else is dropped. oActions must be
	 * non-null.
	 */
	private void splitActionInfos()
	{
		Object tmp = null;
		AppAbstractActionInfo actionInfo = null;
		AppAbstractRuleActionInfo ruleActionInfo = null;
		Vector actionInfoVec = new Vector();
		Vector actionRefInfoVec = new Vector();

		for (int i = 0; i < oActions.length; i++)
		{
			tmp = oActions[i];

			if (tmp instanceof AppAbstractRuleActionInfo)
			{
				ruleActionInfo = (AppAbstractRuleActionInfo) tmp;
				actionInfoVec.addElement(ruleActionInfo);
			}
			else
			{
				if (tmp instanceof AppAbstractActionInfo)
				{
					actionInfo = (AppAbstractActionInfo) tmp;
					actionRefInfoVec.addElement(new AppRuleActionRefInfo(
							actionInfo.getName(), actionInfo.getID(),
							actionInfo.getType(), false, actionInfo
									.isEnabled(), -1));
				}
			}
		}

		oActions = new IAppActionInfo[actionInfoVec.size()];
		oActionRefs = new AppRuleActionRefInfo[actionRefInfoVec.size()];

		actionInfoVec.copyInto(oActions);
		actionRefInfoVec.copyInto(oActionRefs);
	}

	/**
	 * Returns the name of this rule.
	 * 
	 * @return The name of this rule.
	 */
	public String getName()
	{
		return sName;
	}

	/**
	 * Returns the OID of the entity for this rule.
	 * 
	 * @return The OID of the entity for this rule.
	 */
	public AppOID getEntityID()
	{
		return iEntityID;
	}

	/**
	 * Returns the name of the entity for this rule.
	 */
	public String getEntityInfo()
	{
		return AppObjectModel.getEntityInfo(iEntityID).getName();
	}

	/**
	 * 
	 * @return Returns the expressions.
	 */
	public AppRuleConditionCompound getExpression()
	{
		return expression;
	}

	/**
	 * 
	 * @param expressionArg The expressions to set.
	 */
	public void setExpression(AppRuleConditionCompound expressionArg)
	{
		// Both caches are derived from the expression.
		this.expression = expressionArg;
		// must invalidate cache
		cachedTriggerAttributes = null;
		cachedAttributeSelection = null;
	}

	/**
	 * Returns the actions array of this rule.
	 * 
	 * @return The actions array of this rule.
	 */
	public IAppActionInfo[] getActions()
	{
		return oActions;
	}

	/**
	 * @return Returns the actionRefs.
	 */
	public AppRuleActionRefInfo[] getActionRefs()
	{
		return oActionRefs;
	}

	/**
	 * Returns the category of this rule.
	 * 
	 * @return The action category of this rule.
	 */
	public AppOID getCategory()
	{
		return oCategory;
	}

	/**
	 * Returns true if this rule is blocked.
	 * 
	 * @return True if this rule is blocked.
	 */
	public boolean getBlocked()
	{
		return bBlocked;
	}

	/**
	 * Returns the sort order of this rule.
	 * 
	 * @return The sort order of this rule.
	 */
	public int getSortOrder()
	{
		return iSortOrder;
	}

	/**
	 * Returns the vector of event types of this rule.
	 */
	public Vector getEventTypes()
	{
		return eventTypes;
	}

	/**
	 * @param eventType The event type to look for
	 * @return Returns true if the eventType was set for the rule
	 */
	public boolean hasEventType(int eventType)
	{
		// Vector.contains uses Integer.equals, so matching is by value.
		Integer val = new Integer(eventType);
		return eventTypes.contains(val);
	}

	/**
	 * Allow to add a new event type for this rule.
	 * 
	 * @param eventType The event type to add
	 */
	public void addEventType(int eventType)
	{
		Integer val = new Integer(eventType);
		// Duplicates are ignored here. setEventTypes stores any Vector as given, without checking.
		if (!eventTypes.contains(val))
			eventTypes.addElement(val);
	}

	/**
	 * @param eventTypes The event types to set
	 */
	public void setEventTypes(Vector eventTypes)
	{
		this.eventTypes = eventTypes;
	}

	public boolean removeEventType(int eventType)
	{
		Integer val = new Integer(eventType);
		return eventTypes.removeElement(val);
	}

	/**
	 * Sets the single event type that is written to the stream.
	 */
	public void setEventType(int eventType)
	{
		this._iEventType = eventType;
	}

	/**
	 * 
	 * @return null
	 */
	public String getExtension()
	{
		return null;
	}


	/**
	 * Provides a shallow copy of the object.
	 * 
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// Shallow: the clone shares the arrays, the eventTypes Vector, the expression and any
		// cached values with this rule.
		AppAbstractRuleInfo retval = (AppAbstractRuleInfo) super.clone();

		return retval;
	}

	/**
	 * Sets the name of this rule to the specified value.
	 * 
	 * @param sNameArg The name of this rule.
	 */
	public void setName(String sNameArg)
	{
		sName = sNameArg;
	}

	/**
	 * Sets the OID of the entity for this rule to the specified value.
	 * 
	 * @param iEntityIDArg The OID of the entity for this rule.
	 */
	public void setEntityID(AppOID iEntityIDArg)
	{
		iEntityID = iEntityIDArg;
	}

	/**
	 * Sets the array of actions for this rule to the specified value.
	 * 
	 * @param oActionsArg The array of actions for this rule.
	 */
	public void setActions(IAppActionInfo[] oActionsArg)
	{
		oActions = oActionsArg;
	}

	/**
	 * Sets the array of action references for this rule to the specified value.
	 * 
	 * @param oActionRefsArg The array of action references for this rule.
	 */
	public void setActionRefs(AppRuleActionRefInfo[] oActionRefsArg)
	{
		oActionRefs = oActionRefsArg;
	}

	/**
	 * Sets the category of this rule to the specified value.
	 * 
	 * @param oCategoryArg The category of this rule.
	 */
	public void setCategory(AppOID oCategoryArg)
	{
		oCategory = oCategoryArg;
	}

	/**
	 * Sets the state of this rule to the specified value.
	 * 
	 * @param bEnabledArg The state of this rule.
	 */
	public void setEnabled(boolean bEnabledArg)
	{
		// The inverse of the argument is stored, because the field records the blocked state.
		bBlocked = !bEnabledArg;
	}

	/**
	 * Sets the sort order of this rule to the specified value.
	 * 
	 * @param iSortOrderArg The sort order of this rule.
	 */
	public void setSortOrder(int iSortOrderArg)
	{
		iSortOrder = iSortOrderArg;
	}

	/**
	 * Loops through nested group of AppRuleConditionInfo objects has
	 * setTriggerOnThisAttribute to true or false
	 */
	protected static void setTriggerOnAllAttributes(
			AppRuleConditionCompound expression, boolean triggerValue)
	{
		IRuleExpression[] conds = expression.getExpressions();

		if (null != conds)
		{
			for (int i = 0; i < conds.length; i++)
			{
				if (conds[i] instanceof AppRuleConditionCompound)
				{
					setTriggerOnAllAttributes((AppRuleConditionCompound) conds[i], triggerValue);
				}
				else if (conds[i] instanceof AppRuleConditionInfo)
				{
					((AppRuleConditionInfo) conds[i])
							.setTriggerOnThisAttribute(triggerValue);
				}
			}
		}
	}

	/**
	 * @return a non-null array of objects each with two AppOIDs
	 *         identifying the object ID and the attribute ID to trigger on.
	 *         This is cached
	 */
	public synchronized AppOID[][] getTriggerAttributes()
	{
		// Synchronized so concurrent first callers build the array once. Every caller receives the
		// same cached array.
		if (cachedTriggerAttributes == null)
		{
			Vector triggers = new Vector();

			getExpression().getTriggerAttributes(triggers);
			cachedTriggerAttributes = new AppOID[triggers.size()][];
			triggers.copyInto(cachedTriggerAttributes);
		}
		return cachedTriggerAttributes;
	}

	/**
	 * Provides comparison of rules according to their sort order.
	 * 
	 * @param oObj
	 * @return -1 if this rule has lower sort order than oObj, 0 if this rule
	 *         and oObj has equal sort order or 1 if this rule has a higher sort
	 *         order.
	 */
	public int compareTo(Object oObj)
	{
		try
		{
			// Any failure, such as oObj being null or not a rule, yields 0, so the two are treated
			// as equal.
			int iSortOrder1 = getSortOrder();
			int iSortOrder2 = ((AppAbstractRuleInfo) oObj).getSortOrder();
			if (iSortOrder1 < iSortOrder2)
				return -1;
			else if (iSortOrder1 > iSortOrder2)
				return 1;
		}
		catch (Throwable ex)
		{
		}
		return 0;
	}

	/**
	 * Returns the conditions of this rule as a string.
	 * 
	 * @param oSession
	 */
	public String getConditionsString(AppSession oSession)
	{
		return expression.toString(oSession, true);
	}

	/**
	 * Returns the enabled actions of this rule as a string that is delimited
	 * by the delimiter sequence ",\r\n".
	 * 
	 * @return The actions of this rule as a delimited string.
	 */
	public String getActionsString(AppSession oSession)
	{
		StringBuffer oBuffer = new StringBuffer();
		int iCount = 0;

		Object tmp = null;
		// Entries appear in sort order. References are skipped when blocked and other actions when
		// not enabled. The delimiter goes only between entries, so two enabled actions give
		// "a,\r\nb" and none gives "".
		Object[] actions = getSortedActions();

		for (int i = 0; i < actions.length; i++)
		{
			// Get the action
			tmp = actions[i];

			if (tmp instanceof AppRuleActionRefInfo)
			{
				AppRuleActionRefInfo action = (AppRuleActionRefInfo) tmp;

				if (action.getBlocked() == false)
				{
					if (iCount > 0)
					{
						oBuffer.append(",\r\n");
					}

					oBuffer.append(action.toStringEx());
					iCount++;
				}
			}
			else
			{
				if (tmp instanceof IAppActionInfo)
				{
					IAppActionInfo action = (IAppActionInfo) tmp;

					if (action.isEnabled() == true)
					{
						if (iCount > 0)
						{
							oBuffer.append(",\r\n");
						}

						oBuffer.append(action.toString(oSession));
						iCount++;
					}
				}
			}
		}

		return oBuffer.toString();
	}
	
	/**
	 * Returns the event types of this rule, implemented in the subclass.
	 * 
	 * @return The event types as a string.
	 */
	public abstract String getEventTypesAsString(AppSession oSession);

	/**
	 * Returns a string based representation of this rule.
	 * 
	 * @return The conditions and actions of this rule as a string.
	 */
	public String toString(AppSession oSession)
	{
		StringBuffer oBuffer = new StringBuffer();

		oBuffer.append(getConditionsString(oSession));
		oBuffer.append(" \r\n");
		oBuffer.append(getActionsString(oSession));

		return oBuffer.toString();
	}

	/**
	 * Returns the cached AppAttributeSelection for the rule.
	 */
	public synchronized AppAttributeSelection getAttributeSelection()
	{
		// Starts from the expression's selection. Each enabled action of type 3, 6, 7 or 9 adds to
		// it, and other types add nothing. The result is condensed once and cached.
		if (cachedAttributeSelection == null)
		{
			AppAttributeSelection ret;
			ret = getExpression().getAttributeSelection();

			IAppActionInfo a[] = getActions();
			AppOID entityOid = getEntityID();
			int l = (a == null) ? 0 : a.length;
			for (int i = 0; i < l; i++)
			{
				IAppActionInfo actionInfo = a[i];
				if (isEnabled(actionInfo))
				{
					switch (actionInfo.getType())
					{
						// external update
						case 3:
							ret = AppExecuteExternalDataUpdate
									.getAttributeSelection(ret,
											(AppRuleExternalUpdateInfo) actionInfo, entityOid);
							break;

						// command line execution
						case 6:
							ret = AppExecuteCmdLine.getAttributeSelection(ret,
									(AppRuleCmdExecInfo) actionInfo);
							break;

						// data update
						case 7:
							ret = AppExecuteDataUpdate.getAttributeSelection(
									ret, (AppRuleDataUpdatesInfo) actionInfo, entityOid);
							break;

						// send e-mail
						case 9:
							ret = AppExecuteSendEmail.getAttributeSelection(ret,
									(AppRuleEmailInfo) actionInfo);
							break;
					}
				}
			}
			cachedAttributeSelection = ret.condense();
		}
		return cachedAttributeSelection;
	}

	/**
	 * Only the two abstract action bases expose an enabled flag here.
	 */
	private static boolean isEnabled(IAppActionInfo ai)
	{
		if (ai instanceof AppAbstractRuleActionInfo)
		{
			return ((AppAbstractRuleActionInfo) ai).isEnabled();
		}
		else
		{
			if (ai instanceof AppAbstractActionInfo)
			{
				return ((AppAbstractActionInfo) ai).isEnabled();
			}
		}

		// Any other action type is treated as disabled.
		return false;
	}

	/**
	 * Unsorted: actions come first, then references. Null or empty arrays add nothing, and the
	 * result is never null.
	 */
	public Object[] getActionObjects()
	{
		Vector actions = new Vector();

		/**
		 * We need to take in to account all action. That is both rule and
		 * action references.
		 */
		if ((oActions != null) && (oActions.length > 0))
		{
			for (int i = 0; i < oActions.length; i++)
			{
				actions.addElement(oActions[i]);
			}
		}

		if ((oActionRefs != null) && (oActionRefs.length > 0))
		{
			for (int i = 0; i < oActionRefs.length; i++)
			{
				actions.addElement(oActionRefs[i]);
			}
		}

		Object[] retActions = new Object[actions.size()];
		if (actions.size() > 0)
		{
			actions.copyInto(retActions);
		}

		return retActions;
	}

	/**
	 * Return an array of merged action references and actions, sorted ascending
	 * by sortOrder.
	 * 
	 * @return sorted actions, maybe empty, not null
	 */
	public Object[] getSortedActions()
	{
		return AppActionSorter.sortActions(oActions, oActionRefs);
	}

	/**
	 * @param arule Can be null, in which case a zero length array is returned
	 * @return a non-null array of sorted actions
	 */
	public static Object[] sortActions(AppAbstractRuleInfo arule)
	{
		Object[] actions = new Object[]
		{};
		if (arule != null)
		{
			actions = arule.getActionObjects();
			actions = AppActionSorter.sortActions(actions);
		}
		return actions;
	}

	/**
	 * Helper class to house the logic of sorting actions and action references
	 * on their sort order.
	 */
	private static final class AppActionSorter
	{
		/**
		 * Will sort the given array of objects(IAppActionSortSupport objects)
		 * by weightage
		 * 
		 * @param actions
		 * @return the given array, sorted in place
		 */
		public static Object[] sortActions(Object[] actions)
		{
			// Bubble sort, which is stable, so entries with equal sort order keep their relative
			// order and actions stay ahead of references. It sorts the caller's array in place.
			// Every element must implement IAppActionSortSupport, or a ClassCastException is
			// thrown.
			int tempOrder = 0;
			int numItems = actions.length;
			Object _temp = null;
			for (int i = 0; i < numItems; i++)
			{
				for (int j = 0; j < numItems - i - 1; j++)
				{
					tempOrder = ((IAppActionSortSupport) actions[j])
							.getSortOrder();

					if (tempOrder > ((IAppActionSortSupport) actions[j + 1])
							.getSortOrder())
					{
						_temp = actions[j];
						actions[j] = actions[j + 1];
						actions[j + 1] = _temp;
					}
				}
			}
			return actions;
		}

		/**
		 * Sorts the combined rule action and action reference array in
		 * ascending order of sort order
		 * 
		 * @param actions
		 * @param actionRefs
		 * @return never null, maybe empty
		 */
		public static Object[] sortActions(IAppActionInfo[] actions,
				AppRuleActionRefInfo[] actionRefs)
		{
			Vector actionVec = new Vector();
			if ((actions != null) && (actions.length > 0))
			{
				for (int i = 0; i < actions.length; i++)
				{
					actionVec.addElement(actions[i]);
				}
			}

			if ((actionRefs != null) && (actionRefs.length > 0))
			{
				for (int i = 0; i < actionRefs.length; i++)
				{
					actionVec.addElement(actionRefs[i]);
				}
			}

			Object[] merged = new Object[actionVec.size()];
			actionVec.copyInto(merged);

			return sortActions(merged);
		}
	}

	public boolean checkConditionIsAnything()
	{
		// True only if every leaf condition uses operator 29.
		return checkConditionOperator(29);
	}

	public boolean checkConditionOperator(int operator)
	{
		return checkConditionOperator(getExpression(), operator);
	}

	/**
	 * Recurses through nested compounds and returns false at the first leaf with a different
	 * operator. Non-compound leaves are cast to AppRuleConditionInfo.
	 */
	private boolean checkConditionOperator(IRuleExpression expression,
			int operator)
	{
		if (expression instanceof AppRuleConditionCompound)
		{
			IRuleExpression[] expressions = ((AppRuleConditionCompound) expression)
					.getExpressions();

			// A compound with a null or empty array counts as matching.
			for (int i = 0; null != expressions && i < expressions.length; i++)
			{
				if (!checkConditionOperator(expressions[i], operator))
				{
					return false;
				}
			}
		}
		else
		{
			AppConditionInfo condition = (AppRuleConditionInfo) expression;
			if (null != expression && condition.getOperator() != operator)
			{
				return false;
			}
		}

		return true;
	}
}
