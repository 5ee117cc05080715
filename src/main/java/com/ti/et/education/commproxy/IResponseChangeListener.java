package com.ti.et.education.commproxy;

/**
 * Hears the poll responses of nodes, changed and submitted.
 */
public interface IResponseChangeListener {

	void responseChanged(INodeID node, String guid, String response);

	void responseSubmitted(INodeID node, String guid, String response);
}
