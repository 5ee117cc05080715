/*
 * Gives ICommProxy implementations their shared listener lists and tmp root, and leaves every node
 * call to subclasses. The add methods only append, with no null check and no removal, so a
 * listener added twice hears each event twice. Each fire method passes its arguments through
 * unchanged. If a listener throws, the exception leaves the loop and the listeners after it are
 * not called.
 */
package com.ti.et.education.commproxy;

import com.ti.et.education.commproxy.events.NodeRequestEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Base of the comm proxies: keeps their listeners and tmp root location, and tells the
 * listeners, in the order they were added, what the nodes do. Proxies fire from their own
 * threads, so each fire method walks a copy of its list.
 */
public abstract class CommProxy implements ICommProxy {

	/**
	 * Vector synchronizes each add. Copying it into an ArrayList before looping means a listener
	 * added on another thread during a fire cannot break the iteration, and that listener first
	 * hears the next event.
	 */
	private final List<INodeConnectionListener> nodeConnectionListeners = new Vector<INodeConnectionListener>();
	private final List<INodeRequestListener> nodeRequestListeners = new Vector<INodeRequestListener>();
	private final List<ICommClassSessionListener> classSessionListeners = new Vector<ICommClassSessionListener>();
	private final List<IResponseChangeListener> responseChangeListeners = new Vector<IResponseChangeListener>();
	/**
	 * Volatile, so a value set on one thread is seen by proxy threads reading it. It stays null
	 * until setTmpRootLocation is called.
	 */
	private volatile String tmpRootLocation;

	public void addNodeConnectionListener(INodeConnectionListener listener) {
		nodeConnectionListeners.add(listener);
	}

	public void addNodeRequestListener(INodeRequestListener listener) {
		nodeRequestListeners.add(listener);
	}

	public void addClassSessionListener(ICommClassSessionListener listener) {
		classSessionListeners.add(listener);
	}

	/**
	 * The misspelling is kept because it matches the ICommProxy declaration this method
	 * implements.
	 */
	public void addReponseChangeListener(IResponseChangeListener listener) {
		responseChangeListeners.add(listener);
	}

	public String getTmpRootLocation() {
		return tmpRootLocation;
	}

	public void setTmpRootLocation(String tmpRootLocation) {
		this.tmpRootLocation = tmpRootLocation;
	}

	protected void fireNodeConnected(INodeID nodeID) {
		for (INodeConnectionListener listener : new ArrayList<INodeConnectionListener>(nodeConnectionListeners)) {
			listener.nodeConnected(nodeID);
		}
	}

	protected void fireNodeDisconnected(INodeID nodeID) {
		for (INodeConnectionListener listener : new ArrayList<INodeConnectionListener>(nodeConnectionListeners)) {
			listener.nodeDisconnected(nodeID);
		}
	}

	protected void fireNodeRequestEvent(NodeRequestEvent event) {
		for (INodeRequestListener listener : new ArrayList<INodeRequestListener>(nodeRequestListeners)) {
			listener.requestFromDevice(event);
		}
	}

	protected void fireClassSessionFound(String className, String classDisplayName, INodeID node) {
		for (ICommClassSessionListener listener : new ArrayList<ICommClassSessionListener>(classSessionListeners)) {
			listener.classSessionFound(className, classDisplayName, node);
		}
	}

	protected void fireClassSessionLost(String className, String classDisplayName, INodeID node) {
		for (ICommClassSessionListener listener : new ArrayList<ICommClassSessionListener>(classSessionListeners)) {
			listener.classSessionLost(className, classDisplayName, node);
		}
	}

	/**
	 * Changes and submissions share one list. The subclass chooses which method to call; for
	 * example, HandheldCommProxy picks by its finalResponse flag.
	 */
	protected void fireResponseChange(INodeID node, String guid, String response) {
		for (IResponseChangeListener listener : new ArrayList<IResponseChangeListener>(responseChangeListeners)) {
			listener.responseChanged(node, guid, response);
		}
	}

	protected void fireResponseSubmit(INodeID node, String guid, String response) {
		for (IResponseChangeListener listener : new ArrayList<IResponseChangeListener>(responseChangeListeners)) {
			listener.responseSubmitted(node, guid, response);
		}
	}
}
