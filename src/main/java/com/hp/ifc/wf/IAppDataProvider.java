package com.hp.ifc.wf;

/**
 * A source of entity data for an IAppDataConsumer (an entity home, a data binder).
 */
public interface IAppDataProvider
{
}
