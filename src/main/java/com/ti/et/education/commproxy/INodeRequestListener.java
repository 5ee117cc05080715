package com.ti.et.education.commproxy;

import com.ti.et.education.commproxy.events.NodeRequestEvent;

/**
 * Hears the requests that nodes send up.
 */
public interface INodeRequestListener {

	void requestFromDevice(NodeRequestEvent event);
}
