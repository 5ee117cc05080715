package com.ti.et.education.commproxy.events;

import com.ti.et.education.commproxy.INodeID;

import java.util.EventObject;

/**
 * A request that a node sends up. Its source is the requesting node.
 */
public class NodeRequestEvent extends EventObject {

	public NodeRequestEvent(INodeID node) {
		super(node);
	}
}
