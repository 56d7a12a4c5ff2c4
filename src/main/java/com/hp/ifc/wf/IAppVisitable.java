package com.hp.ifc.wf;

/**
 * An object that lets an IAppVisitor walk through it.
 */
public interface IAppVisitable
{
	void accept(IAppVisitor visitor);
}
