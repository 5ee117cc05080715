package com.ti.et.education.commproxy.stub;

import com.ti.et.education.commproxy.INodeID;

/**
 * Stand-in: the node id of one of HandheldCommProxy's handhelds, named by the handheld.
 */
public class HandheldID implements INodeID {

	private final String name;

	HandheldID(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
