package com.ti.et.education.commproxy;

/**
 * Hears nodes connecting and disconnecting.
 */
public interface INodeConnectionListener {

	void nodeConnected(INodeID nodeID);

	void nodeDisconnected(INodeID nodeID);
}
