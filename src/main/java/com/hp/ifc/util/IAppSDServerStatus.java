package com.hp.ifc.util;

/**
 * A part of the server that reports its state to AppSDServerStatus.
 */
public interface IAppSDServerStatus
{
}
