/*
 * Declares every call a program makes on the nodes of one kind. CommProxy implements the listener
 * registration and the tmp root once, and a subclass such as HandheldCommProxy implements the
 * rest. Nearly all node calls take the INodeID first and may throw the checked
 * NodeNotResponsiveException or NodeCommException. The getters for limits, separator, root, cached
 * info and connection state declare no exceptions. The class session, the services and shutdown
 * take no node at all.
 */
package com.ti.et.education.commproxy;

import com.ti.et.education.commproxy.exceptions.FolderStructureNotSupportedException;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;

import java.awt.Image;
import java.util.List;

/**
 * A link to the nodes of one kind: it reaches them, and reports their events to its listeners.
 */
public interface ICommProxy {

	/**
	 * No remove method is declared for any of the four listener kinds.
	 */
	void addNodeConnectionListener(INodeConnectionListener listener);

	void addNodeRequestListener(INodeRequestListener listener);

	void addClassSessionListener(ICommClassSessionListener listener);

	void addReponseChangeListener(IResponseChangeListener listener);

	/**
	 * HandheldCommProxy resolves each handheld's folder under this location when it connects, so
	 * the location has to be set before connect is called.
	 */
	void setTmpRootLocation(String tmpRootLocation);

	/**
	 * HandheldCommProxy returns an array holding just its own type code.
	 */
	byte[] getSupportedNodesTypeCodes();

	INodeID[] getConnectedNodes();

	boolean isConnected(INodeID nodeID);

	void releaseConnection(INodeID nodeID) throws NodeNotResponsiveException, NodeCommException;

	INodeInfo getNodeInfo(INodeID nodeID) throws NodeNotResponsiveException, NodeCommException;

	/**
	 * Declares no exceptions, unlike getNodeInfo. HandheldCommProxy simply delegates to
	 * getNodeInfo.
	 */
	INodeInfo getNodeInfoCached(INodeID nodeID);

	String getFileSeparator(INodeID nodeID);

	String getRoot(INodeID nodeID);

	/**
	 * HandheldCommProxy returns its constructor values here and in getMaxPathLength, whatever node
	 * is passed.
	 */
	int getFolderMaxPathLength(INodeID nodeID);

	int getMaxPathLength(INodeID nodeID);

	/**
	 * In HandheldCommProxy, true yields a 320 by 240 image and false yields 160 by 120.
	 */
	Image getScreen(INodeID nodeID, boolean wholeScreen)
			throws NodeNotResponsiveException, NodeCommException;

	void sendFileToNode(INodeID nodeID, String sourceFilePath, String destFilePath)
			throws NodeNotResponsiveException, NodeCommException;

	void sendFileToNode(INodeID nodeID, String sourceFilePath, String destFilePath,
			IProgressListener progListener) throws NodeNotResponsiveException, NodeCommException;

	void receiveFileFromNode(INodeID nodeID, String sourceFilePath, String destFilePath)
			throws NodeNotResponsiveException, NodeCommException;

	void deleteFileFromNode(INodeID nodeID, String sourceFilePath)
			throws NodeNotResponsiveException, NodeCommException;

	void deleteAllFilesFromNode(INodeID nodeID) throws NodeNotResponsiveException, NodeCommException;

	/**
	 * Exempt entries are node paths such as "/a". In HandheldCommProxy they are matched exactly,
	 * and a folder that still holds an exempt path survives.
	 */
	void deleteAllFilesFromNode(INodeID nodeID, List<String> exempts)
			throws NodeNotResponsiveException, NodeCommException;

	boolean doesPathExist(INodeID nodeID, String path)
			throws NodeNotResponsiveException, NodeCommException;

	boolean isFile(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;

	boolean isFolder(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;

	String[] listChildren(INodeID nodeID, String folderName)
			throws NodeNotResponsiveException, NodeCommException;

	void mkDir(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;

	void mkDirs(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;

	/**
	 * The only method that adds FolderStructureNotSupportedException. HandheldCommProxy throws it
	 * when folderPath is longer than its folder limit; for example, "/" followed by 128 characters
	 * is 129 long, which exceeds 128.
	 */
	void validateFolderStructureOnNode(INodeID nodeID, String folderPath) throws NodeCommException,
			NodeNotResponsiveException, FolderStructureNotSupportedException;

	void sendEventToNode(INodeID nodeID, IEvent event)
			throws NodeNotResponsiveException, NodeCommException;

	void sendPendingQueuedItemsNotification(INodeID nodeID)
			throws NodeNotResponsiveException, NodeCommException;

	void sendQueueEmptyNotification(INodeID nodeID)
			throws NodeNotResponsiveException, NodeCommException;

	void sendSessionEndMessage(INodeID nodeID) throws NodeNotResponsiveException, NodeCommException;

	/**
	 * Declares only NodeNotResponsiveException, as does clearNetworkNameFromNode, so neither can
	 * report a NodeCommException.
	 */
	void sendNetworkNameToNode(INodeID nodeID, String networkName) throws NodeNotResponsiveException;

	void clearNetworkNameFromNode(INodeID nodeID) throws NodeNotResponsiveException;

	void identifyNode(INodeID nodeID, boolean state)
			throws NodeNotResponsiveException, NodeCommException;

	void updateTransferState(INodeID nodeID, int state)
			throws NodeNotResponsiveException, NodeCommException;

	/**
	 * The int result is returned to the caller; HandheldCommProxy always returns 0.
	 */
	int login(INodeID nodeID, String username, String password)
			throws NodeNotResponsiveException, NodeCommException;

	void logout(INodeID nodeID) throws NodeNotResponsiveException, NodeCommException;

	/**
	 * finalResponse selects which listener method hears the response: responseSubmitted when true,
	 * responseChanged when false.
	 */
	void reportResponseChange(INodeID nodeID, String guid, String response, boolean finalResponse)
			throws NodeNotResponsiveException, NodeCommException;

	void startQuickPoll(INodeID nodeID, boolean resubmit, boolean allowDocAccess, int timestamp)
			throws NodeNotResponsiveException, NodeCommException;

	void stopQuickPoll(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException;

	void startMonitoring(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException;

	void stopMonitoring(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException;

	void pauseNodes(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException;

	void resumeNodes(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException;

	void startClassSession(IAuthenticator authenticator);

	void endClassSession();

	/**
	 * All four service calls return an int and declare no exceptions; HandheldCommProxy returns 0
	 * from each.
	 */
	int startSyncService();

	int stopSyncService();

	int startLoginService();

	int stopLoginService();

	void shutdown();
}
