/*
 * Base of the console actions: it holds the action id, the owning entity, the name, a disabled
 * flag and a sort order, and streams them after the base info. The parameter entity and parent
 * control are set while the action runs and are never streamed. Subclasses supply the type and the
 * command. getCommand builds a command by reflection, and getAttributeSelection lists the
 * attributes all action items share.
 */
package com.hp.ifc.rep.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

/**
 * Base of the console actions: the action id, the entity it belongs to,
 * its name, whether it is shown (enabled) and its place among the actions.
 */
public abstract class AppAbstractActionInfo extends AppAbstractInfo implements IAppActionInfo, IAppActionSortSupport
{
  /**
   * load rejects a stream whose version is higher than this one; equal or lower versions are read.
   */
  private static final int VERSION = 1;

  /** Attributes of an action item: name, entity, visible, sort order. */
  private static final long NAME = 100401L, ENTITY = 100402L, VISIBLE = 100403L, SORT_ORDER = 100404L;

  private AppOID entityID;
  private String name;
  /**
   * Stored inverted: the constructor takes visible and negates it, and isEnabled negates it back.
   * So the default false means an action made with the no-argument constructor is enabled.
   */
  private boolean disabled;
  /**
   * Stays -1 until setSortOrder or load sets it.
   */
  private int sortOrder = -1;

  /**
   * Transient and not written by save, so after load both parameters are null until they are set
   * again.
   */
  private transient IAppEntity paramEntity;
  private transient Object paramParentControl;

  protected AppAbstractActionInfo()
  {
  }

  protected AppAbstractActionInfo(long actionID, boolean visible, long entityID, String name)
  {
    setID(AppOIDPool.getOID(actionID));
    this.disabled = !visible;
    this.entityID = AppOIDPool.getOID(entityID);
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public AppOID getEntityID()
  {
    return entityID;
  }

  public AppEntityInfo getEntityInfo()
  {
    return AppObjectModel.getEntityInfo(entityID);
  }

  public boolean isEnabled()
  {
    return !disabled;
  }

  public void setDisabled(boolean disabled)
  {
    this.disabled = disabled;
  }

  public int getSortOrder()
  {
    return sortOrder;
  }

  public void setSortOrder(int sortOrder)
  {
    this.sortOrder = sortOrder;
  }

  public String getIconName()
  {
    return null;
  }

  public IAppEntity getParamEntity()
  {
    return paramEntity;
  }

  public void setParamEntity(IAppEntity entity)
  {
    this.paramEntity = entity;
  }

  public Object getParamParentControl()
  {
    return paramParentControl;
  }

  public void setParamParentControl(Object control)
  {
    this.paramParentControl = control;
  }

  /**
   * @return the attributes of an action item that all kinds of actions
   *         have; the subclasses add their own.
   */
  public static AppAttributeSelection getAttributeSelection()
  {
    AppAttributeSelection selection = new AppAttributeSelection();
    selection.putValue(21L);
    selection.putValue(NAME);
    selection.putValue(ENTITY);
    selection.putValue(VISIBLE);
    selection.putValue(SORT_ORDER);
    return selection;
  }

  /**
   * @return a new instance of the command class of the action.
   */
  protected IAppCommand getCommand(String className)
  {
    try
    {
      // The class needs a no-argument constructor. Any reflective failure, such as an unknown
      // class or no such constructor, becomes an AppException naming the command and the action. A
      // class that is not an IAppCommand fails the cast instead.
      return (IAppCommand) Class.forName(className).getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new AppException("The command " + className + " of the action " + name + " cannot be created: " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
  }

  public String toString(AppSession session)
  {
    return name;
  }

  public String toString()
  {
    return name;
  }

  public String toStringEx()
  {
    // getType comes from the subclass; a name "Open" with type 1 gives "Open (1)".
    return name + " (" + getType() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void load(IAppDataStream stream)
  {
    // The base info is read first, then the version, then the fields in the exact order save
    // writes them.
    super.load(stream);
    if (stream.readInt() > VERSION)
      throw new AppClassVersionException();
    entityID = AppStreamer.readOID(stream);
    name = AppStreamer.readString(stream);
    disabled = stream.readBoolean();
    sortOrder = stream.readInt();
  }

  public void save(IAppDataStream stream)
  {
    super.save(stream);
    stream.writeInt(VERSION);
    AppStreamer.writeOID(stream, entityID);
    AppStreamer.writeString(stream, name);
    stream.writeBoolean(disabled);
    stream.writeInt(sortOrder);
  }
}
