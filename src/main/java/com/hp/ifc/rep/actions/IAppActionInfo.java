package com.hp.ifc.rep.actions;

import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

/**
 * An action: a console action (overview, smart link ...) or an action of a
 * rule. The type tells the kind (see AppAbstractRuleInfo.getAttributeSelection
 * for the rule action types). While it runs, the action knows the item it
 * runs for and the control that started it.
 */
public interface IAppActionInfo extends IAppPersistable
{
  AppOID getID();

  void setID(AppOID id);

  int getType();

  boolean isEnabled();

  /**
   * @return the entity type the action belongs to, or null
   */
  AppOID getEntityID();

  AppEntityInfo getEntityInfo();

  /**
   * @return the command that carries out the action, or null if the action has none
   */
  IAppCommand getCommand();

  String getIconName();

  IAppEntity getParamEntity();

  void setParamEntity(IAppEntity entity);

  Object getParamParentControl();

  void setParamParentControl(Object control);

  /**
   * @return the description of the action for the user.
   */
  String toString(AppSession session);

  /**
   * @return the description of the action with its settings.
   */
  String toStringEx();
}
