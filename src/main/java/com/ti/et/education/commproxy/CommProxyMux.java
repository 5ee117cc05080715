/*
 * Combines several ICommProxy transports behind one CommProxy, so callers can address any node
 * without knowing which transport serves it. Each registered proxy is keyed by the runtime class
 * of the node IDs it handles. Every per-node call first checks that the node is in the connected
 * list, then looks up the proxy by nodeID.getClass() and forwards the call. The connected list
 * changes only through the per-proxy NodeListener as nodes connect and disconnect, while session,
 * request and response events from all proxies are re-raised through the inherited fire methods.
 * Class-session, service and shutdown calls are broadcast to every registered proxy.
 */
package com.ti.et.education.commproxy;

import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.exceptions.FolderStructureNotSupportedException;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

public class CommProxyMux extends CommProxy {

	/**
	 * Separator reported when no node is given or the node is not in the connected list.
	 */
	private final static String DEFAULT_FILE_SEPARATOR = "/";
	/**
	 * Path length limit returned when the max-length queries find no real limit, that is, when the
	 * running minimum stays at Integer.MAX_VALUE.
	 */
	private final static int DEFAULT_MAX_LENGTH = 200;

	// Singleton design pattern. The single instance method that will be used to
	// retrieve the only instance of this class.
	private static CommProxyMux instance;

	/**
	 * Lazily creates the single mux on first call; the method is synchronized on the class, so two
	 * threads calling it at once cannot build two instances.
	 */
	public final static synchronized CommProxyMux getInstance() {

		if (instance == null) {
			instance = new CommProxyMux();
		}

		return instance;
	}

	/**
	 * Maps a node ID class to the proxy that serves it; per-node methods find their proxy here, so
	 * a node whose class was never registered has no entry.
	 */
	private Map<Class<?>, ICommProxy> comms;
	/**
	 * Registered proxies in registration order, used for broadcasts, the aggregate queries and
	 * reverse-order shutdown.
	 */
	private List<ICommProxy> allComms;
	/**
	 * IDs of currently connected nodes, added and removed by NodeListener; membership here is the
	 * gate for nearly every per-node call. The list is synchronized so that adds, removes and
	 * contains checks do not interleave.
	 */
	private List<INodeID> clients;
	/**
	 * Authenticator of the active class session, or null when none is running; it is kept so that
	 * proxies registered later join the same session.
	 */
	private IAuthenticator commAuthenticator;
	/**
	 * This and the next two listeners are single instances shared by every registered proxy, each
	 * forwarding its events to the mux's own listeners.
	 */
	private final INodeRequestListener nodeRequestListener;
	private final ICommClassSessionListener classSessionListener;
	private final IResponseChangeListener responseChangeListener;

	private CommProxyMux() {
		comms = new Hashtable<Class<?>, ICommProxy>();
		allComms = new Vector<ICommProxy>();
		clients = Collections.synchronizedList(new Vector<INodeID>());
		nodeRequestListener = new NodeRequestListener();
		classSessionListener = new ClassSessionListener();
		responseChangeListener = new ResponseChangeListener();
	}
	
	/**
	 * Returns the internal registration list itself, not a copy, so changes a caller makes to it
	 * change which proxies the mux broadcasts to.
	 */
	public synchronized List<ICommProxy> getNspireNetworkInterfacesAvailable(){
		return allComms;
	}

	/**
	 * Registers a transport: it is recorded for lookup and broadcast, joined to any running class
	 * session, and wired so its events reach the mux. It must be called before any node of
	 * nodeClass is used, since per-node lookups go through comms.
	 */
	public synchronized void addCommProxy(ICommProxy commProxy,
			Class<? extends INodeID> nodeClass) {
		if (!comms.containsKey(commProxy)) {
			comms.put(nodeClass, commProxy);
		}

		if (!allComms.contains(commProxy)) {
			allComms.add(commProxy);
		}

		// A proxy added while a class session is active starts that session straight away, so it
		// matches the proxies added earlier.
		if (commAuthenticator != null) {
			commProxy.startClassSession(commAuthenticator);
		}

		// Each proxy gets its own NodeListener, while the other three listeners are shared across
		// proxies.
		commProxy.addNodeConnectionListener(new NodeListener(commProxy));
		commProxy.addNodeRequestListener(nodeRequestListener);
		commProxy.addClassSessionListener(classSessionListener);
		commProxy.addReponseChangeListener(responseChangeListener);
		commProxy.setTmpRootLocation(getTmpRootLocation());
	}

	@Override
	public void deleteAllFilesFromNode(INodeID nodeID)
			throws NodeNotResponsiveException, NodeCommException {
		// A node not in the connected list is rejected before any proxy is touched; this method
		// reports that as NodeNotResponsiveException, whereas most of the query methods below use
		// NodeCommException.
		if (!clients.contains(nodeID)) {
			throw new NodeNotResponsiveException();
		}

		// Dispatch uses the exact runtime class of the ID, so an ID whose class is a subclass of
		// the registered class finds no entry in comms.
		ICommProxy comm = comms.get(nodeID.getClass());
		comm.deleteAllFilesFromNode(nodeID);
	}

	public void deleteFileFromNode(INodeID nodeID, String sourceFilePath)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeNotResponsiveException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.deleteFileFromNode(nodeID, sourceFilePath);

	}

	public boolean doesPathExist(INodeID nodeID, String path)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		return comm.doesPathExist(nodeID, path);
	}

	/**
	 * Builds the result by asking each proxy for its connected nodes rather than reading the
	 * clients list, concatenated in registration order; with no proxies registered the result is
	 * an empty array.
	 */
	public INodeID[] getConnectedNodes() {

		List<INodeID> allClients = new ArrayList<INodeID>();

		for (ICommProxy comm : allComms) {
			INodeID[] commClients = comm.getConnectedNodes();
			for (INodeID client : commClients) {
				allClients.add(client);
			}
		}

		return allClients.toArray(new INodeID[allClients.size()]);
	}

	public INodeInfo getNodeInfo(INodeID nodeID)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		return comm.getNodeInfo(nodeID);
	}

	/**
	 * Unlike getNodeInfo, a node outside the connected list yields null instead of an exception;
	 * for a listed node the proxy's getNodeInfoCached gives the answer.
	 */
	public INodeInfo getNodeInfoCached(INodeID nodeID) {
		INodeInfo deviceInfo = null;

		ICommProxy comm = comms.get(nodeID.getClass());
		if (clients.contains(nodeID)) {
			deviceInfo = comm.getNodeInfoCached(nodeID);
		}

		return deviceInfo;
	}

	/**
	 * Falls back to "/" both for a null node and for one not in the connected list; only a
	 * connected node gets its proxy's separator.
	 */
	public String getFileSeparator(INodeID nodeID) {
		String fileSeparator = DEFAULT_FILE_SEPARATOR;
		if (nodeID != null) {
			ICommProxy comm = comms.get(nodeID.getClass());
			if (clients.contains(nodeID)) {
				fileSeparator = comm.getFileSeparator(nodeID);
			}
		}
		return fileSeparator;
	}

	public Image getScreen(INodeID nodeID, boolean wholeScreen)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		return comm.getScreen(nodeID, wholeScreen);
	}

	public boolean isFile(INodeID nodeID, String path)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		return comm.isFile(nodeID, path);
	}

	public boolean isFolder(INodeID nodeID, String path)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}
		ICommProxy comm = comms.get(nodeID.getClass());
		return comm.isFolder(nodeID, path);
	}

	public String[] listChildren(INodeID nodeID, String folderName)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		return comm.listChildren(nodeID, folderName);
	}

	public void mkDir(INodeID nodeID, String path)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.mkDir(nodeID, path);
	}

	public void receiveFileFromNode(INodeID nodeID, String sourceFilePath,
			String destFilePath) throws NodeNotResponsiveException,
			NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeNotResponsiveException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.receiveFileFromNode(nodeID, sourceFilePath, destFilePath);
	}

	public void releaseConnection(INodeID nodeID)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeNotResponsiveException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.releaseConnection(nodeID);
	}

	public void sendFileToNode(INodeID nodeID, String sourceFilePath,
			String destFilePath) throws NodeNotResponsiveException,
			NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeNotResponsiveException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.sendFileToNode(nodeID, sourceFilePath, destFilePath);
	}
	
	/**
	 * Same connection check as the three-argument form; the progress listener is passed through to
	 * the node's proxy unchanged.
	 */
	public void sendFileToNode(INodeID nodeID, String sourceFilePath, String destFilePath, IProgressListener progListener) 
			throws NodeNotResponsiveException,NodeCommException {
		
		if (!clients.contains(nodeID)) {
			throw new NodeNotResponsiveException();
		}
		
		ICommProxy comm = comms.get(nodeID.getClass());		
		comm.sendFileToNode(nodeID, sourceFilePath, destFilePath, progListener);
	}

	public void sendEventToNode(INodeID nodeID, IEvent event)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.sendEventToNode(nodeID, event);
	}

	public void sendPendingQueuedItemsNotification(INodeID nodeID)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.sendPendingQueuedItemsNotification(nodeID);
	}

	public void sendQueueEmptyNotification(INodeID nodeID)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.sendQueueEmptyNotification(nodeID);
	}

	public void sendSessionEndMessage(INodeID nodeID)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.sendSessionEndMessage(nodeID);
	}

	/**
	 * Stores the authenticator before broadcasting, so addCommProxy can start the same session on
	 * proxies registered afterwards. Both methods are synchronized on the mux, so a proxy cannot
	 * be added between the store and the loop and miss the session.
	 */
	public synchronized void startClassSession(IAuthenticator authenticator) {
		commAuthenticator = authenticator;
		for (ICommProxy comm : allComms) {
			comm.startClassSession(authenticator);
		}
	}

	/**
	 * Clears the authenticator so that proxies registered after this point do not start a session,
	 * then ends the session on every registered proxy.
	 */
	public synchronized void endClassSession() {
		commAuthenticator = null;
		for (ICommProxy comm : allComms) {
			comm.endClassSession();
		}
	}

	/**
	 * Shuts proxies down in reverse registration order, last added first, walking the list by
	 * index.
	 */
	public void shutdown() {
		for (int i = allComms.size() - 1; i >= 0; i--) {
			allComms.get(i).shutdown();
		}
	}

	public int login(INodeID nodeID, String username, String password)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		return comm.login(nodeID, username, password);
	}

	public void logout(INodeID nodeID) throws NodeNotResponsiveException,
			NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.logout(nodeID);
	}

	/**
	 * Relays class-session found and lost events from any proxy to the mux's own class-session
	 * listeners with their arguments unchanged.
	 */
	private class ClassSessionListener implements ICommClassSessionListener {

		@Override
		public void classSessionFound(String className,
				String classDisplayName, INodeID node) {
			fireClassSessionFound(className, classDisplayName, node);
		}

		@Override
		public void classSessionLost(String className,
				String classDisplayName, INodeID node) {
			fireClassSessionLost(className, classDisplayName, node);

		}

	}

	/**
	 * Relays node request events from any proxy to the mux's own request listeners.
	 */
	private class NodeRequestListener implements INodeRequestListener {

		@Override
		public void requestFromDevice(NodeRequestEvent event) {
			fireNodeRequestEvent(event);
		}

	}

	/**
	 * Bound to one proxy at registration; its two callbacks are the only place in this class where
	 * the connected list changes.
	 */
	private class NodeListener implements INodeConnectionListener {

		private ICommProxy commProxy;
		private final Logger LOGGER = Logger.getLogger("NodeListener");

		public NodeListener(ICommProxy commProxy) {
			this.commProxy = commProxy;
		}

		/**
		 * The node is added to the connected list before listeners are told, so a listener that
		 * calls back into the mux for this node passes the membership check.
		 */
		public void nodeConnected(INodeID nodeID) {
			clients.add(nodeID);
			LOGGER.info("Node Connected " + nodeID);
			fireNodeConnected(nodeID);
		}

		/**
		 * Removal comes first, so listeners reacting to the disconnect already find the node
		 * unknown, and per-node calls for it are rejected.
		 */
		public void nodeDisconnected(INodeID nodeID) {
			clients.remove(nodeID);
			LOGGER.info("Node Disconnected " + nodeID);
			fireNodeDisconnected(nodeID);
		}
	}

	/**
	 * Relays response changes and submissions from any proxy, passing on the node, guid and
	 * response as received.
	 */
	private class ResponseChangeListener implements IResponseChangeListener {

		@Override
		public void responseChanged(INodeID node, String guid, String response) {
			fireResponseChange(node, guid, response);

		}

		@Override
		public void responseSubmitted(INodeID node, String guid, String response) {
			fireResponseSubmit(node, guid, response);

		}

	}

	public void reportResponseChange(INodeID nodeID, String guid,
			String response, boolean finalResponse)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.reportResponseChange(nodeID, guid, response, finalResponse);
	}

	@Override
	public void deleteAllFilesFromNode(INodeID nodeID, List<String> exempts)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.deleteAllFilesFromNode(nodeID, exempts);
	}

	/**
	 * For a null node, returns the smallest folder limit reported by any registered proxy; for a
	 * connected node, that node's own limit. For example, proxies reporting 255 and 128 give 128
	 * for a null node.
	 */
	public int getFolderMaxPathLength(INodeID nodeID) {
		int length = Integer.MAX_VALUE;
		if (nodeID == null) {
			for (ICommProxy comm : allComms) {
				length = Math.min(length, comm.getFolderMaxPathLength(null));
			}
		} else {
			ICommProxy comm = comms.get(nodeID.getClass());
			if (clients.contains(nodeID)) {
				length = comm.getFolderMaxPathLength(nodeID);
			}
		}
		// Integer.MAX_VALUE here means no limit was found: no proxies are registered, the node is
		// not connected, or a proxy itself reported MAX_VALUE. Any of these yields 200.
		if (length == Integer.MAX_VALUE) {
			length = DEFAULT_MAX_LENGTH;
		}
		return length;
	}

	/**
	 * Applies the same rule as getFolderMaxPathLength to full path length, including the minimum
	 * across proxies for a null node and the fallback to 200.
	 */
	public int getMaxPathLength(INodeID nodeID) {
		int length = Integer.MAX_VALUE;
		if (nodeID == null) {
			for (ICommProxy comm : allComms) {
				length = Math.min(length, comm.getMaxPathLength(null));
			}
		} else {
			ICommProxy comm = comms.get(nodeID.getClass());
			if (clients.contains(nodeID)) {
				length = comm.getMaxPathLength(nodeID);
			}
		}
		if (length == Integer.MAX_VALUE) {
			length = DEFAULT_MAX_LENGTH;
		}
		return length;

	}

	/**
	 * Returns the empty string for a null node or one not connected; otherwise returns the proxy's
	 * root for that node.
	 */
	public String getRoot(INodeID nodeID) {
		String root = "";
		if (nodeID != null) {
			ICommProxy comm = comms.get(nodeID.getClass());
			if (clients.contains(nodeID)) {
				root = comm.getRoot(nodeID);
			}
		}
		return root;
	}

	/**
	 * Answers false rather than throwing for an unknown node; for a listed node, the proxy's own
	 * answer decides.
	 */
	public boolean isConnected(INodeID nodeID) {
		if (!clients.contains(nodeID)) {
			return false;
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		return comm.isConnected(nodeID);
	}

	public void mkDirs(INodeID nodeID, String path)
			throws NodeNotResponsiveException, NodeCommException {
		if (!clients.contains(nodeID)) {
			throw new NodeNotResponsiveException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.mkDirs(nodeID, path);
	}

	/**
	 * Starts the sync service on each proxy and always returns 0, whatever the proxies do; the
	 * three methods below follow the same pattern for stopping sync and for the login service.
	 */
	public int startSyncService() {
		for (ICommProxy comm : allComms) {
			comm.startSyncService();
		}
		return 0;
	}

	public int stopSyncService() {
		for (ICommProxy comm : allComms) {
			comm.stopSyncService();
		}
		return 0;
	}

	public int startLoginService() {
		for (ICommProxy comm : allComms) {
			comm.startLoginService();
		}
		return 0;
	}

	public int stopLoginService() {
		for (ICommProxy comm : allComms) {
			comm.stopLoginService();
		}
		return 0;
	}

	/**
	 * Beyond the connection check, the mux adds nothing; FolderStructureNotSupportedException can
	 * only come from the node's proxy.
	 */
	public void validateFolderStructureOnNode(INodeID nodeID, String folderPath)
			throws NodeCommException, NodeNotResponsiveException,
			FolderStructureNotSupportedException {
		
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.validateFolderStructureOnNode(nodeID, folderPath);
		
	}

	public void identifyNode(INodeID nodeID, boolean state)
			throws NodeNotResponsiveException, NodeCommException {

		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.identifyNode(nodeID, state);
		
	}

	public void updateTransferState(INodeID nodeID, int state)
			throws NodeNotResponsiveException, NodeCommException {

		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.updateTransferState(nodeID, state);
		
	}


	/**
	 * The type codes of every registered proxy, in the order they were registered.
	 */
	public byte[] getSupportedNodesTypeCodes() {
		// Concatenates each proxy's codes into one array; writeBytes writes the whole array, so a
		// proxy returning an empty array contributes nothing.
		ByteArrayOutputStream supportedNodesTypeCodes = new ByteArrayOutputStream();
		for (ICommProxy comm : allComms) {
			supportedNodesTypeCodes.writeBytes(comm.getSupportedNodesTypeCodes());
		}
		return supportedNodesTypeCodes.toByteArray();
	}

	/**
	 * The resubmit flag, document access flag and timestamp are forwarded unchanged to the node's
	 * proxy.
	 */
	public void startQuickPoll(INodeID nodeID, boolean resubmit, boolean allowDocAccess, int timestamp)
			throws NodeNotResponsiveException, NodeCommException {
		
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.startQuickPoll(nodeID, resubmit, allowDocAccess, timestamp);
		
	}

	public void stopQuickPoll(INodeID nodeID) throws NodeCommException,
			NodeNotResponsiveException {
		
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.stopQuickPoll(nodeID);
		
	}

	public void startMonitoring(INodeID nodeID) throws NodeCommException,
			NodeNotResponsiveException {
		
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.startMonitoring(nodeID);
	}

	public void stopMonitoring(INodeID nodeID) throws NodeCommException,
			NodeNotResponsiveException {
		
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.stopMonitoring(nodeID);
	}
	
	public void pauseNodes(INodeID nodeID) throws NodeCommException,
			NodeNotResponsiveException {
		
		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.pauseNodes(nodeID);
		
	}

	public void resumeNodes(INodeID nodeID) throws NodeCommException,
	NodeNotResponsiveException {

		if (!clients.contains(nodeID)) {
			throw new NodeCommException();
		}
		
		ICommProxy comm = comms.get(nodeID.getClass());
		comm.resumeNodes(nodeID);

	}

	/**
	 * For a node outside the connected list, this returns silently instead of throwing, and
	 * clearNetworkNameFromNode below does the same.
	 */
	public void sendNetworkNameToNode(INodeID nodeID, String networkName) throws NodeNotResponsiveException {
		if (!clients.contains(nodeID)) {
			return;
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.sendNetworkNameToNode(nodeID, networkName);

	}
	
	public void clearNetworkNameFromNode(INodeID nodeID) throws NodeNotResponsiveException {
		if (!clients.contains(nodeID)) {
			return;
		}

		ICommProxy comm = comms.get(nodeID.getClass());
		comm.clearNetworkNameFromNode(nodeID);

	}
}
