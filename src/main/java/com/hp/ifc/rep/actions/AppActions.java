package com.hp.ifc.rep.actions;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;

import java.util.Vector;

/**
 * The console actions: the overview and smart actions of the repository,
 * loaded on first use, and the system actions the console adds at its start
 * (addAction).
 */
public final class AppActions
{
  private static final long CACHE_ID = 2720202755L;

  private static AppHashTable actions;

  private static final AppHashTable systemActions = new AppHashTable();

  static
  {
    AppCacheManager.addListener(new IAppCacheUpdateListener()
    {
      public void cacheUpdate(AppOID cacheId, Object data)
      {
        if (cacheId.equals(CACHE_ID))
          setActions(null);
      }
    });
  }

  private AppActions()
  {
  }

  /**
   * Sets the actions of the repository (AppOID to IAppActionInfo); null
   * loads them again on next use.
   */
  public static synchronized void setActions(AppHashTable table)
  {
    actions = table;
  }

  private static synchronized AppHashTable getTable()
  {
    if (actions == null)
    {
      actions = (AppHashTable) AppRepository.refresh(CACHE_ID, "actions.rep", "com.hp.ifc.bus.AppSrvRepository", "loadActions", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      if (actions == null)
        actions = new AppHashTable();
    }
    return actions;
  }

  /**
   * Adds a system action of the console.
   */
  public static synchronized void addAction(IAppActionInfo action)
  {
    systemActions.put(action.getID(), action);
  }

  /**
   * @return the action with the id, a system action or one of the repository; null if there is none.
   */
  public static synchronized IAppActionInfo getAction(AppOID id)
  {
    if (id == null)
      return null;
    IAppActionInfo action = (IAppActionInfo) systemActions.get(id);
    return (action != null) ? action : (IAppActionInfo) getTable().get(id);
  }

  /**
   * @return the actions of the repository followed by the system actions.
   */
  public static synchronized IAppActionInfo[] getActions()
  {
    Vector all = new Vector(getTable().values());
    all.addAll(systemActions.values());
    IAppActionInfo[] result = new IAppActionInfo[all.size()];
    all.copyInto(result);
    return result;
  }
}
