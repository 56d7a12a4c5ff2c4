package com.hp.ifc.rep.actions;

/**
 * Types of the console actions (IAppActionInfo.getType()): overview actions
 * and smart actions are defined in the repository, system actions by the
 * console itself.
 */
public final class AppActionTypeEnum
{
  private AppActionTypeEnum()
  {
  }

  /**
   * @return the name of the action type, "Unknown" for an unknown type.
   */
  public static String toString(int type)
  {
    switch (type)
    {
      case 1:
        return "Overview action"; //$NON-NLS-1$
      case 2:
        return "Smart action"; //$NON-NLS-1$
      case 5:
        return "System action"; //$NON-NLS-1$
      default:
        return "Unknown"; //$NON-NLS-1$
    }
  }
}
