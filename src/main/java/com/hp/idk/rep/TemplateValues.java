/*
 * Models one field entry of a template: the attribute it fills, an optional aggregation attribute,
 * and one source for its content, which is a literal value, a reference to another template, or a
 * current-person flag. A non-null write to any of the three sources clears the other two. After
 * every such write, and after a query, calculateComputedFields derives a display caption, a
 * display value and a required flag. Insert, update and delete each re-run the owning Template's
 * afterUpdate and then write an audit entry. beforeInsert reuses an existing row that matches the
 * same two criteria.
 */
package com.hp.idk.rep;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;
import com.hp.ifc.wf.SpecificSet;

/**
 * Registers itself as a listener so that the literal value field can follow changes in a child
 * entity set.
 */
public class TemplateValues extends Entity implements IAppEntitySetListener {
	
	static public final short sShowAttribute           = 1;
	static public final short sShowValue               = 2;
	static public final short sPK                      = 3;
	static public final short sAttribute               = 4;
	static public final short sAttributeAggr           = 5;
	static public final short sTemplateValue           = 6;
	static public final short sValue                   = 7;
	static public final short sCurrentPerson           = 8;
	static public final short sRequired                = 9;
	static public final short sLockseq                 = 10;
	
	public static final String REVISION = "$Revision: 23 $";

	/**
	 * Binds five attribute ids to the setters below, so writes to those attributes run their extra
	 * logic.
	 */
	protected void register()
	{
		super.register();
		registerSpecificSet(81776L, new SpecificSet() {
			public void set(Object value) { setValueValue(value);}
		});
		registerSpecificSet(281478711672833L, new SpecificSet() {
			public void set(Object value) { setTemplateValue(value);}
		});
		registerSpecificSet(151676L, new SpecificSet() {
			public void set(Object value) { setAggregationAttribute(value);}
		});
		registerSpecificSet(81771L, new SpecificSet() {
			public void set(Object value) { setTemplatableAttribute(value);}
		});
		registerSpecificSet(281478300958846L, new SpecificSet() {
			public void set(Object value) { setValueCurrentPerson(value);}
		});
	}
	
	public void initialize() {
		super.initialize();
		// The listener is attached only when the set for 152793 exists; without that set, the
		// value field is never driven by set events.
		IAppEntitySet set = getValueAsSet(152793L);
		if (set != null)
			set.addEntitySetListener(this);
	}
	
	/**
	 * For event codes 1, 2 and 32, the value becomes "Yes" if the set holds at least one id and
	 * null if it is empty; for example, two ids give "Yes". Every other event code is ignored.
	 */
	public void entitySetEvent(IAppEntitySet set, int event, Object information) {
		switch (event) {
			case 1:
			case 2:
			case 32:
				setValue(81776L, (set.getIdList().length > 0)?"Yes":null);
				break;
		}
	}
	
	/**
	 * A non-null literal value clears the template reference and the current-person flag. Computed
	 * fields are recalculated even when the value is null.
	 */
	final void setValueValue(Object value) {
		standardSetValue(81776L, value);
		if (value != null) {
			setValue(281478711672833L, null);
			setValue(281478300958846L, null);
		}
		calculateComputedFields(this);
	}
	
	/**
	 * Same exclusivity rule as setValueValue, with the current-person flag as the winning source.
	 */
	final void setValueCurrentPerson(Object value) {
		standardSetValue(281478300958846L, value);
		if (value != null) {
			setValue(281478711672833L, null);
			setValue(81776L, null);
		}
		calculateComputedFields(this);
	}
	
	/**
	 * Same exclusivity rule, with the template reference as the winning source.
	 */
	final void setTemplateValue(Object value) {
		standardSetValue(281478711672833L, value);
		if (value != null) {
			setValue(81776L, null);
			setValue(281478300958846L, null);
		}
		calculateComputedFields(this);
	}
	
	/**
	 * Accepts an entity, or an OID that the object model resolves to an attribute. An unknown OID
	 * or any other type is silently ignored.
	 */
	final void setAggregationAttribute(Object value) {
		if (value instanceof IAppEntity)
		    standardSetValue(AppOIDPool.getOID(151676L), value, false);
		else if (value instanceof AppOID) {
			if (AppObjectModel.getAttributeInfo((AppOID)value) != null)
				setObject(151676L, value, false);
		}
	}
	
	/**
	 * Same acceptance rules as setAggregationAttribute, applied to the templatable attribute.
	 */
	final void setTemplatableAttribute(Object value) {
		if (value instanceof IAppEntity)
			standardSetValue(AppOIDPool.getOID(81771L), value, false);
		else if (value instanceof AppOID) {
			if (AppObjectModel.getAttributeInfo((AppOID)value) != null)
				setObject(81771L, value, false);
		}
	}
	
	protected void afterQuery() {
		super.afterQuery();
		calculateComputedFields(this);
	}

	public static void calculateComputedFields(IAppEntity entity) {
		AppOID toId = (AppOID)entity.getValue(81771L);
		AppOID aggId = (AppOID)entity.getValue(151676L);
		
		// Returns without touching any computed field when the templatable attribute id does not
		// resolve.
		AppAttributeInfo att = AppObjectModel.getAttributeInfo(toId);
		if (att == null)
			return;
        
        String displayedValue = null;
        
        // With an aggregation attribute, the caption reads "aggregation text, attribute text".
        if (aggId != null) 
            displayedValue = AppObjectModel.getAttributeInfo(aggId).getText() + ", " +
                             att.getText();
        else if (att != null)
            displayedValue = att.getText();
        else
            displayedValue = "";
        
        // The caption is cut to its first 80 characters before ampersands are removed; for
        // example, 95 characters become 80.
        if (displayedValue != null && displayedValue.length() > 80)
            displayedValue = displayedValue.substring(0, 80);
        
        displayedValue = AppUtilities.toCaptionWithoutAmpersand(displayedValue);
        entity.standardSetValue(AppOIDPool.getOID(281478770589697L), displayedValue, false);
		
		AppOID templateOID = entity.getSubOID(281478711672833L);
		String value = (String)entity.getValue(81776L);
		String currentPerson = (String)entity.getValue(281478300958846L);
		
		// A single space remains the display value when nothing below applies, such as a template
		// reference whose template is not loaded.
		String valueString = " ";
		// Precedence is: template reference, primitive type 1, system type 372965378, current
		// person, double or float parsing, and finally generic conversion.
		if (templateOID != null) {
			AppTemplateInfo template = AppTemplates.getTemplate(templateOID);

			// template of used attribute is loaded
			if (template != null) {
				String displayedTemplateName = AppUtilities.toCaptionWithoutAmpersand(entity.getSession().getDictionary().getLabelText(81690L));
				valueString = displayedTemplateName + ": " + template.toString();
			}
		} else if (att.getPrimitiveType() == 1) {
			if (value != null) {
				valueString = entity.getSession().getDictionary().getLabelText(151911L) + ": " + value + " "
						+ ((!value.equals("1") && !value.equals("-1"))
								? entity.getSession().getDictionary().getLabelText(171013L)
								: entity.getSession().getDictionary().getLabelText(4553900033L));
			}		
		} else if (att.getSystemType() == 372965378L) {
			if (value != null) {
				valueString = entity.getSession().getDictionary().getLabelText(1116405761L);
			}
		} else if (currentPerson != null) {
			valueString = entity.getSession().getDictionary().getLabelText(161270L);
		} else if ( (value instanceof String)  && ! "".equals(value)  &&  ("com.hp.ifc.types.AppDouble".equals(  att.getTypeClass().getName()  )) ) {
				valueString = att.valueToString(entity.getSession(), new Double(value));			
			} else if ( (value instanceof String)  && ! "".equals(value)  &&  ("com.hp.ifc.types.AppFloat".equals(  att.getTypeClass().getName()  )) ) {
				valueString = att.valueToString(entity.getSession(), new Float(value));			
			} else {
			valueString = att.valueToString(entity.getSession(), att.toObject(entity.getSession(), value));
		}
		
		entity.standardSetValue(AppOIDPool.getOID(281478770589700L), 
					valueString, false);
		
		// When the attribute is aggregated, the entity info comes from the attribute itself.
		// Otherwise it comes from the root of the owning Template, reached as entity, then set,
		// then Template. It stays null when that chain does not hold.
		AppEntityInfo ei = null;
		
		if (aggId != null)
			ei = att.getEntityInfo();
		else {
			if (entity.getParent() instanceof IAppEntitySet) {
				IAppEntitySet es = (IAppEntitySet)entity.getParent();
				if (es.getParent() instanceof Template) {
					AppOID root = ((Template)es.getParent()).getSubOID(81692L);
					if (root != null)
						ei = AppObjectModel.getEntityInfo(root);
				}
			}
		}
		
		// Required means always required, or required by the entity info, but never for primitive
		// type 3.
		boolean required =
			(att.isAllwaysRequired() || (ei != null && ei.isRequired(att)))
			&& att.getPrimitiveType() != 3;
		entity.standardSetValue(AppOIDPool.getOID(281478896287745L), 
				new Boolean(required), false);

	}
	
	/**
	 * Rebuilds the display value from original values, for the audit's old side; other ids fall
	 * through to the parent's original value. The current-person branch applies only when the
	 * stored string parses as true, and a literal value takes precedence over a template
	 * reference.
	 */
	protected Object getOrgiValue(long attId)  {
		if (attId == 281478770589700L) {
			String currentPerson = (String)this.getOriginalValue(281478300958846L);
			if (null != currentPerson && (Boolean.valueOf(currentPerson)).booleanValue()) {
				return getSession().getDictionary().getLabelText(161270L);
			}
			else {
				AppOID toId = (AppOID)this.getValue(81771L);
				
				Object value = this.getOriginalValue(81776L);

				if (null != value) {
					AppAttributeInfo att1 = AppObjectModel.getAttributeInfo (toId);
					
					if (att1.getPrimitiveType() == 1) {
						String valueString = getSession().getDictionary().getLabelText(151911L) + ": " + value + " "
								+ ((!value.equals("1") && !value.equals("-1"))
										? getSession().getDictionary().getLabelText(171013L)
										: getSession().getDictionary().getLabelText(4553900033L));
						return valueString;
					}	
					else return  AppAudit.getFieldRepresentation(getSession(),
							this, value, toId);
				}
				Object templateOID =  this.getOriginalValue(281478711672833L);
				if (null != templateOID) {
					AppTemplateInfo template = AppTemplates.getTemplate((AppOID)templateOID);
					if (template != null) {
						return AppUtilities.toCaptionWithoutAmpersand(getSession().getDictionary().getLabelText(81690L)) + ": " + template.toString();
					}
				}
				// Reached when there is no original literal value and no loaded template, so
				// templateOID may be null here.
				return  AppAudit.getFieldRepresentation(getSession(),
						this, templateOID, toId);
			}	
		}
		else {
			return super.getOriginalValue(attId);
		}
	}
	
	private void audit()
	{
		// Skips auditing when unparented. The cast below assumes the parent chain is entity set,
		// then Template.
		if (getParent() == null)
			return;
		
		Template parent = (Template)((IAppEntitySet)getParent()).getParent();
		
		// Only parent entity states 0 and 1 produce audit entries.
		if (parent.getEntityState() == 0 ||
				parent.getEntityState() == 1) {
		
				AppOID templatableAttribute = (AppOID)getValue(81771L);
				
				String oldValue = "" + getOrgiValue(281478770589700L);
				oldValue = oldValue.trim();
				
				String newValue = "" + getValue(281478770589700L);
				newValue = newValue.trim();
		
				String auditMsg = "Template Field '" + AppDictionary.getInstance(AppDictionary.getDefaultLocale()).getAttributeText(templatableAttribute) + 
						"' of " + AppObjectModel.getEntityInfo(parent.getSubOID(81692L)) + " " +
						parent.getEntityInfo().getText() + " '" + parent.getName() + "'";
		
				
				// Empty or "null" trimmed strings count as blank. A blank old value with a
				// non-blank new one gives "set to". A non-blank old value with a blank new one
				// gives "cleared from". Two differing non-blank values give "changed from". Equal
				// values, or both blank, write nothing.
				boolean changed = false;
				if (!(0 == oldValue.length() || "null".equals(oldValue)) || 
						0 == newValue.length() || "null".equals(newValue)) {
					if (!(0 == newValue.length() || "null".equals(newValue)) || 
							0 == oldValue.length() || "null".equals(oldValue)) {
						if (!(0 == newValue.length() || "null".equals(oldValue)) &&
							!(0 == oldValue.length() || "null".equals(newValue)) &&
							!oldValue.equals(newValue)) {
							auditMsg = auditMsg + " changed from '" + oldValue + "' to '" + newValue + "'.";
							
							changed = true;
						}
					} else {
						auditMsg = auditMsg + " cleared from '" + oldValue + "'."; 
						changed = true;
					}
				} else {
					auditMsg = auditMsg + " set to '" + newValue + "'."; 
					
					changed = true;
				}
						
				// The action is CREATED while the parent Template is newly inserted, and MODIFIED
				// otherwise.
				if (changed)
					AppAudit.audit(getSession(), ((AppAbstractInfo)parent.getEntityInfo()).getID(),
							this.getID(), parent.isInserted() ? 
									AppAudit.CREATED : AppAudit.MODIFIED, auditMsg);
		}
	}
	
	protected void afterUpdate()
	{
		super.afterUpdate();
		// The owning Template is refreshed before the audit entry is written.
		updateEntitySet ();
		audit();
	}

	protected void afterInsert()
	{
		super.afterInsert();
		updateEntitySet ();
		audit();
	}

	protected void afterDelete()
	{
		super.afterDelete();
		updateEntitySet ();
		audit();
	}

	private void updateEntitySet ()
	{
		// The cast assumes that the set's parent is a Template.
		if (getParent () != null && getParent () instanceof IAppEntitySet)
			((Template) ((IAppEntitySet) getParent ()).getParent ()).afterUpdate ();
	}
	/**
	 * @return Returns the attributeSelection.
	 */
	public static AppAttributeSelection getAttributeSelection() {
		AppAttributeSelection sel = new AppAttributeSelection();
		sel.putValue(281478770589697L);
		sel.putValue(281478770589700L);
		sel.putValue(21L);
		sel.putValue(81771L);
		sel.putValue(151676L); 
		sel.putValue(281478711672833L);
		sel.putValue(81776L);
		sel.putValue(281478300958846L);
		sel.putValue(281478896287745L);
		sel.putValue(29L);		
		return sel;
	}
	
	protected void beforeInsert() {
		super.beforeInsert();
		// do not save duplicate template values. use instead the existing one and mark it for update.
		AppWhere where = new AppWhere();
		// Entity values are reduced to their ids, so the search compares ids.
		AppCriterium strikeoutCrit 	    = new AppCriterium(81769L, toSimpleValue(getValue(81769L)));
        AppCriterium templAttCrit 	    = new AppCriterium(81771L, toSimpleValue(getValue(81771L)));        
		
		where.putValue(1, strikeoutCrit);
		where.putValue(1, templAttCrit);
        
		IAppEntitySet set = getHome().find(getAttributeSelection(), where);
		if (set.getEntityCount() > 0) {
			// found a template value with the same attribute, update that one instead
			setValue(21L, set.getIdList()[0]);
            setEntityState(1);
        }
	}

	/**
	 * Entities become their ids; every other value is returned unchanged.
	 */
	private Object toSimpleValue(Object value) {
		if(value instanceof AppEntity)
			return ((AppEntity)value).getID();
		
		return value;
	}
}
