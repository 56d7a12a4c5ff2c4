package com.hp.ifc.net.mq;

import java.io.Serializable;

/**
 * A message of the message queue of the servers of an installation.
 */
public interface IAppMessage extends Serializable
{
}
