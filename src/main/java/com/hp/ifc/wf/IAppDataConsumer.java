package com.hp.ifc.wf;

/**
 * A receiver of data (a view or form) that an IAppDataProvider serves.
 */
public interface IAppDataConsumer
{
}
