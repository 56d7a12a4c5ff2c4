/*
 * Edits a relation path: a source attribute chosen from a menu, then a chain of relTypesCount
 * lookup fields, each holding one relation type. Choosing a source restricts the first field to
 * relation types that start at the source's target entity, and choosing a relation type restricts
 * the next field to relation types that start where the chosen one ends; each change clears and
 * enables or disables the following field. Every change is also reported to the caller's
 * onRequiredFieldsChanged listener. getPath and setPath convert between the fields and an
 * AppRelationPathInfo, and isAllRequiredFieldsFilled checks whether the last filled relation type
 * ends at a given entity.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRelationPathInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AbstractAttributeVisitor;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class AppRelationsPathPanel extends Composite
{
   /**
    * Supplied by the caller; onSourceChanged calls it, and it is also added as a change listener
    * to every relation type field.
    */
   private ChangeListener onRequiredFieldsChanged;
   
   protected AppSeparator sep;
   
   protected AppFieldArrowButton sourceControl;

   protected AppLookupField[] relTypeFields;
   protected AppEntityInfo entityInfo;
   protected AppEntityHome relationTypeHome;
   
   protected int clientWidth;
   /**
    * The default is replaced by the constructor argument, which also sets the length of
    * relTypeFields.
    */
   protected int relTypesCount = 4; 
   
   public AppRelationsPathPanel(Composite parent, int style, AppEntityInfo entityInfo, ChangeListener onRequiredFieldsChanged, int relTypesCount)
   {
      super(parent, style);
      setLayout(new RowLayout());
      this.relTypesCount = relTypesCount;
      
      this.entityInfo = entityInfo;
      this.onRequiredFieldsChanged = onRequiredFieldsChanged;
      AppSession session = AppUIManager.getSession();

      // Relation type records are looked up through this home, both for the lookup fields and when
      // reading a type's sub-OIDs.
      this.relationTypeHome = session.getEntityHome(633318787187182L);

      sep = new AppSeparator(session, this, 16384);
      sep.setLabelText(633318789152848L);

      sourceControl = new AppFieldArrowButton(this, 131072, 633318789152851L);
      sourceControl.setEntityInfo(entityInfo);
      sourceControl.setRequired(true);
      
      // The anonymous visitor's instance initializer runs once, when the visitor is created: it
      // loads the set of available entity OIDs, then builds, prunes and indexes the tree of
      // reference attributes that decides which attributes the menu shows.
      sourceControl.setAttributeVisitor(new AbstractAttributeVisitor()
      {
         // The OIDs stored in attribute 633318787187190L on each relation type record that the
         // where clause matches; isAvailable tests an attribute's target entity against this list.
         private List<AppOID> itemsSet;
         private AttributeTreeNode root;
         // For each menu depth, the attribute infos that remain in the pruned tree at that depth;
         // hasSubMenu uses it through isInReference.
         private List<ArrayList<AppAttributeInfo>> references;

         {
            this.root = new AttributeTreeNode();
            this.references = new ArrayList<ArrayList<AppAttributeInfo>>();
            AppEntityHome entityHome = AppUIManager.getSession().getEntityHome(633318787187182L);
            AppWhere where = new AppWhere(281480895201284L, Boolean.FALSE);
            AppAttributeSelection selection = new AppAttributeSelection();
            selection.putValue(633318787187190L);
            IAppEntitySet set = entityHome.find(selection, where);
            AppOID[] idList = set.getIdList();
            this.itemsSet = new ArrayList<AppOID>();
            for (int i = 0; i < idList.length; i++)
            {
               AppOID attributeValue = (AppOID) set.getAttributeValue(idList[i], 633318787187190L);
               this.itemsSet.add(attributeValue);
            }
            // Any exception here stops the tree work, leaving the tree and references only partly
            // built.
            try
            {
               buildTree(root, AppRelationsPathPanel.this.entityInfo, 1);
               extractTree(root);
               buildLevelReference(root, 0);
            }
            catch (Exception e)
            {
               //ignore exceptions during tree building
            }
         }
         
         public int getMaxDepth()
         {
            return 3;
         }

         // Appends the children of the nodes at depth i to list i, creating the list on first
         // visit; the root's children go to level 0 and their children to level 1.
         private void buildLevelReference(AttributeTreeNode node, int i)
         {
            if (references.size() <= i)
            {
               ArrayList<AppAttributeInfo> list = new ArrayList<AppAttributeInfo>();
               references.add(i, list);
            }
            ArrayList<AppAttributeInfo> list = references.get(i);
            for (Iterator<AttributeTreeNode> it = node.children.iterator(); it.hasNext();)
            {
               AttributeTreeNode node1 = it.next();
               list.add(node1.info);
               buildLevelReference(node1, i + 1);
            }
         }

         // Removes reference children whose subtree contains no valid node; non-reference children
         // are never removed.
         private void extractTree(AttributeTreeNode node)
         {
            for (Iterator<AttributeTreeNode> it = node.children.iterator(); it.hasNext();)
            {
               AttributeTreeNode node1 = it.next();
               if (isReference(node1.info))
               {
                  extractTree(node1);
                  if (node1.isInvalid())
                  {
                     it.remove();
                  }
               }
            }
         }

         // Reference attributes are always added, and they are expanded only while i is below
         // getMaxDepth, so starting at 1 gives at most three levels; a non-reference attribute is
         // added only if its target entity is available.
         private void buildTree(AttributeTreeNode node, AppEntityInfo info, int i)
         {
            for (AppAttributeInfo info1 : info.getAttributes())
            {
               AttributeTreeNode node1 = new AttributeTreeNode();
               node1.setInfo(info1);
               if (isReference(info1))
               {
                  node.addChild(node1);
                  if (i < getMaxDepth())
                  {
                     buildTree(node1, info1.getEntityToInfo(), i + 1);
                  }
               }
               else if (isAvailable(info1))
               {
                  node.addChild(node1);
               }
               else
               {
                  node1 = null;
               }
            }
         }

         private boolean isAvailable(AppAttributeInfo info)
         {
            AppEntityInfo entityToInfo = info.getEntityToInfo();
            return (entityToInfo == null) ? false : itemsSet.contains(entityToInfo.getID());
         }

         private boolean isReference(AppAttributeInfo info)
         {
            return (info.getSystemType() == 372965377L);
         }

         // An attribute is offered as a menu item only if it is a reference whose target entity is
         // in itemsSet.
         public boolean isShown(AppAttributeInfo info, int i)
         {
            return (isAvailable(info) && isReference(info));
         }

         // A reference gets a submenu only when its own target is not available but it stays in
         // the pruned tree at level i, that is, when it leads on to available targets.
         public boolean hasSubMenu(AppAttributeInfo info, int i)
         {
            return (isReference(info) && ((isAvailable(info) == false) && isInReference(info, i)));
         }

         private boolean isInReference(AppAttributeInfo info, int i)
         {
            if (references.get(i) == null)
            {
               return true;
            }
            return references.get(i).contains(info);
         }
         
         class AttributeTreeNode
         {
            private AppAttributeInfo info;
            private List<AttributeTreeNode> children = new ArrayList<AttributeTreeNode>();
            
            public void setInfo(AppAttributeInfo info)
            {
               this.info = info;
            }
            
            public void addChild(AttributeTreeNode node)
            {
               children.add(node);
            }
            
            /**
             * A leaf is valid only if it is an available reference; an inner node is valid if at
             * least one child is, so a node with one invalid leaf and one available reference
             * child stays in the tree.
             */
            public boolean isInvalid()
            {
               if (children.isEmpty())
               {
                  return !(isReference(info) && isAvailable(info));
               }

               boolean ret = true;
               for (Iterator<AttributeTreeNode> it = children.iterator(); it.hasNext();)
               {
                  if (it.next().isInvalid() == false)
                  {
                     ret = false;
                     break;
                  }
               }
               return ret;
            }
            
            /**
             * Renders the node as its info followed by children in parentheses, each followed by
             * ", ", for example "A(B, C, )".
             */
            public String toString()
            {
               StringBuffer buffer = new StringBuffer();
               buffer.append(info.toString());
               if (children.isEmpty() == false)
               {
                  buffer.append('(');
                  for (Iterator<AttributeTreeNode> it = children.iterator(); it.hasNext();)
                  {
                     buffer.append(it.next().toString());
                     buffer.append(", ");
                  }
                  buffer.append(')');
               }
               return buffer.toString();
            }

         }
      });
      // Both menu selection and typed text in the source control lead to onSourceChanged.
      sourceControl.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            AppRelationsPathPanel.this.onSourceChanged();
         }
      });
      
      sourceControl.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent event)
         {
            AppRelationsPathPanel.this.onSourceChanged();
         }
      });
      
      sourceControl.setLayoutData(new RowData(true));

      // Each field's label is built from a 1-based index, so the first field is labelled with "1".
      relTypeFields = new AppLookupField[relTypesCount];
      for (int i = 0; i < relTypesCount; i++)
      {
         String labelText = AppUIManager.getLabelText(633318789152854L, new String[]
         {""+(i+1)});
         relTypeFields[i] = createLookupField(session, this, labelText);
         // The last field has no successor, so it gets no chaining listener; getNext would return
         // null for it.
         if (i < relTypesCount - 1) 
         {
            relTypeFields[i].addChangeListener(new ChangeListener()
            {
               public void valueChanged(ChangeEvent event)
               {
                  AppRelationsPathPanel.this.onRelTypeChanged(event);
               }
            });
         }
         // Every field, including the last, reports its changes to the caller.
         relTypeFields[i].addChangeListener(onRequiredFieldsChanged);
         relTypeFields[i].setLayoutData(new RowData(true));
      }
   }

   /**
    * Narrows and resets the field after the changed one; when the changed field is emptied, the
    * next field keeps its old where clause but is cleared and disabled.
    */
   protected void onRelTypeChanged(ChangeEvent event)
   {
      AppLookupField source = (AppLookupField) event.getSource();
      AppLookupField next = getNext(source);
      boolean hasValue = source.getValue() != null;
      if (hasValue)
      {
         AppAttributeSelection selection = new AppAttributeSelection();
         selection.putValue(633318787187186L);
         selection.putValue(633318787514448L);
         
         IAppEntity entity = relationTypeHome.open(source.getValueAsOID(), selection);
         // Sub-OID 633318787187186L is what getTargetItem treats as a relation type's target, and
         // attribute 633318787187190L is the one onSourceChanged matches against the source's
         // entity, so the next field lists only relation types starting where this one ends.
         AppOID subOID = entity.getSubOID(633318787187186L);
         AppOID subOID1 = entity.getSubOID(633318787514448L);
         
         AppWhere where = new AppWhere(633318787187190L, subOID);
         // When the chosen type has a second sub-OID, the next field is further restricted by a
         // criterion on attribute 633318787514452L.
         if (subOID1 != null)
         {
            where.putValue(1, new AppCriterium(633318787514452L, subOID1));
         }
         next.setWhere(where);
      }
      clear(next);
      next.setEnabled(hasValue);
   }

   protected void clear(AppLookupField field)
   {
      updateValue(field, null);
   }

   /**
    * A linear scan by identity; returns null for the last field or for a field not in the array.
    */
   protected AppLookupField getNext(AppLookupField field)
   {
      for (int i = 0; i < relTypeFields.length - 1; i++)
      {
         if (field == relTypeFields[i])
         {
            return relTypeFields[i+1];
         }
      }
      return null;
   }

   protected AppLookupField createLookupField(AppSession session, Composite composite, String labelText)
   {
      AppLookupField field = new AppLookupField(session, composite, 0);
      field.setClearWhereOnTextChange(false);
      field.setLabelText(labelText);
      field.setEntityInfo(relationTypeHome.getEntityInfo());
      // New fields start disabled; a field is enabled only once its source or previous field has a
      // value.
      field.setEnabled(false);
      return field;
   }

   protected void onSourceChanged()
   {
      // A source that is empty or only whitespace disables the first field.
      boolean hasSource = getSourceName().length() != 0;
      if (hasSource)
      {
         AppOID attributeEntityOID = getAttributeEntityOID(getSourceName());
         AppWhere where = new AppWhere(633318787187190L, attributeEntityOID);
         relTypeFields[0].setWhere(where);
      }
      // The first field is reset on every source change, even when the text did not change its
      // value.
      updateValue(relTypeFields[0], null); // invalidate next
      relTypeFields[0].setEnabled(hasSource);

      // The caller is notified with the source control as the event source.
      ChangeEvent event = new ChangeEvent(sourceControl);
      onRequiredFieldsChanged.valueChanged(event);
   }

   public String getSourceName()
   {
      return sourceControl.getSelection().trim();
   }

   /**
    * Resolves the attribute path for the name and returns the target entity of its last element;
    * for a three-step path, this is the third attribute's target entity.
    */
   private AppOID getAttributeEntityOID(String value)
   {
      AppOID[] attribute = entityInfo.getAttribute(value);
      AppEntityInfo entityInfo = AppObjectModel.getAttributeInfo(attribute[attribute.length-1]).getEntityToInfo();
      return entityInfo.getID();
   }

   /**
    * Sets, marks changed and validates only when the value really differs, so setting the same
    * value again does nothing.
    */
   protected void updateValue(AppLookupField field, Object value)
   {
      if (AppUtilities.equals(field.getValue(), value) == false)
      {
         field.setValue(value);
         field.setChanged(true);
         field.validate();
      }
   }

   public void clear()
   {
      sourceControl.setSelection(null);
   }

   /**
    * Stops at the first empty field: with values [a, b, null, d] it returns b.
    */
   public AppOID findLastRelType()
   {
      AppOID oid = null;
      for (int i = 0; i < relTypesCount; i++)
      {
         AppOID valueAsOID = relTypeFields[i].getValueAsOID();
         if (valueAsOID == null)
         {
            break;
         }
         else
         {
            oid = valueAsOID;
         }
      }
      return oid;
   }
   
   public boolean isAllRequiredFieldsFilled(String attribute)
   {
      return isAllRequiredFieldsFilled(getAttributeEntityOID(attribute));
   }

   /**
    * False when no relation type is filled; otherwise true only if the last filled type's target
    * equals the given entity.
    */
   public boolean isAllRequiredFieldsFilled(AppOID target)
   {
      AppOID targetItem = getTargetItem();
      if (targetItem == null)
      {
         return false;
      }
      return targetItem.equals(target);
   }
   
   public AppOID getTargetItem()
   {
      AppOID oid = findLastRelType();
      if (oid == null)
      {
         return null;
      }
      // Opens the relation type with only attribute 633318787187186L selected and returns that
      // sub-OID as the target.
      return relationTypeHome.open(oid, new AppAttributeSelection(633318787187186L)).getSubOID(633318787187186L);
   }

   public AppRelationPathInfo getPath()
   {
      AppRelationPathInfo info = new AppRelationPathInfo();
      // Only the first attribute set that the source name resolves to is stored as the source
      // attribute.
      AppOID[][] attribsSetFromAttributeName = entityInfo.getAttribsSetFromAttributeName(getSourceName());
      if (attribsSetFromAttributeName != null && attribsSetFromAttributeName.length > 0)
      {
         info.setSourceAttribute(attribsSetFromAttributeName[0]);
      }
   	List list = new ArrayList();
   	// Uses the same stop-at-first-empty rule as findLastRelType, so a filled field after an empty
   	// one is not part of the path.
   	for (int i = 0; i < relTypesCount; i++)
   	{
   		AppOID valueAsOID = relTypeFields[i].getValueAsOID();
   		if (valueAsOID == null)
   		{
   			break;
   		}
   		list.add(valueAsOID);
   	}
   	AppOID[] oids = new AppOID[list.size()];
   	list.toArray(oids);
   	info.setRelationTypes(oids);
   	return info;
   }

   public void setPath(AppRelationPathInfo info)
   {
      sourceControl.setSelection(info.getSourceAttributeAsString());
      AppOID[] relationTypes = info.getRelationTypes();
      if (relationTypes != null)
      {
         // The index is declared outside the loop so the catch block knows which relation type
         // failed.
         int i = 0;
         try
         {
            for (i = 0; i < relationTypes.length; i++)
            {
               updateValue(relTypeFields[i], relationTypes[i]);
            }
         }
         catch (AppException e)
         {
            // Exceptions with any other ID are rethrown; for this ID the failing OID is reported,
            // that field is cleared, and the relation types after it are not applied.
            if (e.getId() != 4474929155L)
            {
               throw e;
            }
            AppMessageBox.showError(AppMsg.create(633318793413121L, relationTypes[i].toString()));
            
            // clear the relation type that could not be set
            updateValue(relTypeFields[i], null);
         }
      }
   }
}
