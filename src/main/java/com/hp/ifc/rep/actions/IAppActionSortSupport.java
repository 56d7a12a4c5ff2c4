package com.hp.ifc.rep.actions;

/**
 * An action (or action reference) with a place among the actions of a rule.
 */
public interface IAppActionSortSupport
{
  int getSortOrder();

  void setSortOrder(int sortOrder);
}
