package com.hp.ifc.rep.actions;

/**
 * The command that carries out an action (see
 * AppAbstractActionInfo.getCommand): the console class named by the action.
 */
public interface IAppCommand
{
  /**
   * Carries out the action.
   *
   * @param actionInfo the action with its parameters and parent control
   */
  void execute(IAppActionInfo actionInfo);
}
