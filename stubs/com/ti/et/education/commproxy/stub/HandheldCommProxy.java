/*
 * Answers every ICommProxy call at once, on the caller's thread, and never checks whether the node
 * is connected. Node paths become java.io.File paths, and each node is cast to HandheldID to get
 * its folder. NodeCommException comes only from a failed copy, delete, listing or folder creation.
 * Path limits come from the constructor, while the screen sizes and the login and service results
 * are fixed values.
 */
package com.ti.et.education.commproxy.stub;

import com.ti.et.education.commproxy.CommProxy;
import com.ti.et.education.commproxy.IAuthenticator;
import com.ti.et.education.commproxy.IEvent;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.INodeInfo;
import com.ti.et.education.commproxy.IProgressListener;
import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.exceptions.FolderStructureNotSupportedException;
import com.ti.et.education.commproxy.exceptions.NodeCommException;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the students' handhelds and their link, which are devices and are not rebuilt.
 * Each handheld keeps its files in a folder named after it under the tmp root location; what the
 * handhelds do goes out through CommProxy's fire methods, and each call that only carries a
 * message is written to getMessages().
 */
public class HandheldCommProxy extends CommProxy {

	public static final String CLASS_NAME = "stand-in-class";
	public static final String CLASS_DISPLAY_NAME = "Stand-in class";

	private final byte typeCode;
	private final int maxPathLength;
	private final int folderMaxPathLength;
	private final List<INodeID> connected = new Vector<INodeID>();
	private final Map<INodeID, String> users = new Hashtable<INodeID, String>();
	private final List<String> messages = new Vector<String>();
	private volatile IAuthenticator classSession;

	public HandheldCommProxy(byte typeCode, int maxPathLength, int folderMaxPathLength) {
		this.typeCode = typeCode;
		this.maxPathLength = maxPathLength;
		this.folderMaxPathLength = folderMaxPathLength;
	}

	/**
	 * A handheld joins: it gets its folder, and finds the class session if one runs.
	 */
	public INodeID connect(String name) {
		HandheldID node = new HandheldID(name);
		file(node, "/").mkdirs();
		connected.add(node);
		fireNodeConnected(node);
		if (classSession != null) {
			fireClassSessionFound(CLASS_NAME, CLASS_DISPLAY_NAME, node);
		}
		return node;
	}

	/**
	 * One line per message call: its name, the handheld and the arguments.
	 */
	public List<String> getMessages() {
		return messages;
	}

	private void record(String call, Object... arguments) {
		messages.add(call + " " + Arrays.toString(arguments));
	}

	private File file(INodeID node, String path) {
		return new File(new File(getTmpRootLocation(), ((HandheldID) node).getName()), path);
	}

	private void copy(File source, File dest) throws NodeCommException {
		try {
			Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new NodeCommException();
		}
	}

	public byte[] getSupportedNodesTypeCodes() {
		return new byte[] { typeCode };
	}

	public INodeID[] getConnectedNodes() {
		return connected.toArray(new INodeID[0]);
	}

	public boolean isConnected(INodeID nodeID) {
		return connected.contains(nodeID);
	}

	public void releaseConnection(INodeID nodeID) {
		connected.remove(nodeID);
		fireNodeDisconnected(nodeID);
	}

	public INodeInfo getNodeInfo(INodeID nodeID) {
		final String info = nodeID + " user " + users.get(nodeID);
		return new INodeInfo() {
			@Override
			public String toString() {
				return info;
			}
		};
	}

	public INodeInfo getNodeInfoCached(INodeID nodeID) {
		return getNodeInfo(nodeID);
	}

	public int login(INodeID nodeID, String username, String password) {
		users.put(nodeID, username);
		return 0;
	}

	public void logout(INodeID nodeID) {
		users.remove(nodeID);
	}

	public String getFileSeparator(INodeID nodeID) {
		return "/";
	}

	public String getRoot(INodeID nodeID) {
		return "/";
	}

	public int getFolderMaxPathLength(INodeID nodeID) {
		return folderMaxPathLength;
	}

	public int getMaxPathLength(INodeID nodeID) {
		return maxPathLength;
	}

	public Image getScreen(INodeID nodeID, boolean wholeScreen) {
		return wholeScreen ? new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
				: new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
	}

	public void sendFileToNode(INodeID nodeID, String sourceFilePath, String destFilePath)
			throws NodeCommException {
		copy(new File(sourceFilePath), file(nodeID, destFilePath));
	}

	public void sendFileToNode(INodeID nodeID, String sourceFilePath, String destFilePath,
			IProgressListener progListener) throws NodeCommException {
		sendFileToNode(nodeID, sourceFilePath, destFilePath);
	}

	public void receiveFileFromNode(INodeID nodeID, String sourceFilePath, String destFilePath)
			throws NodeCommException {
		copy(file(nodeID, sourceFilePath), new File(destFilePath));
	}

	public void deleteFileFromNode(INodeID nodeID, String sourceFilePath) throws NodeCommException {
		if (!file(nodeID, sourceFilePath).delete()) {
			throw new NodeCommException();
		}
	}

	public void deleteAllFilesFromNode(INodeID nodeID) throws NodeCommException {
		deleteAllFilesFromNode(nodeID, Collections.<String>emptyList());
	}

	public void deleteAllFilesFromNode(INodeID nodeID, List<String> exempts)
			throws NodeCommException {
		deleteChildren(file(nodeID, "/"), "", exempts);
	}

	/**
	 * A folder that still holds an exempt path stays.
	 */
	private void deleteChildren(File folder, String path, List<String> exempts)
			throws NodeCommException {
		for (File child : folder.listFiles()) {
			String childPath = path + "/" + child.getName();
			if (exempts.contains(childPath)) {
				continue;
			}
			if (child.isDirectory()) {
				deleteChildren(child, childPath, exempts);
			}
			if (!child.delete() && child.isFile()) {
				throw new NodeCommException();
			}
		}
	}

	public boolean doesPathExist(INodeID nodeID, String path) {
		return file(nodeID, path).exists();
	}

	public boolean isFile(INodeID nodeID, String path) {
		return file(nodeID, path).isFile();
	}

	public boolean isFolder(INodeID nodeID, String path) {
		return file(nodeID, path).isDirectory();
	}

	public String[] listChildren(INodeID nodeID, String folderName) throws NodeCommException {
		String[] children = file(nodeID, folderName).list();
		if (children == null) {
			throw new NodeCommException();
		}
		Arrays.sort(children);
		return children;
	}

	public void mkDir(INodeID nodeID, String path) throws NodeCommException {
		File folder = file(nodeID, path);
		if (!folder.mkdir() && !folder.isDirectory()) {
			throw new NodeCommException();
		}
	}

	public void mkDirs(INodeID nodeID, String path) throws NodeCommException {
		File folder = file(nodeID, path);
		if (!folder.mkdirs() && !folder.isDirectory()) {
			throw new NodeCommException();
		}
	}

	public void validateFolderStructureOnNode(INodeID nodeID, String folderPath)
			throws FolderStructureNotSupportedException {
		if (folderPath.length() > folderMaxPathLength) {
			throw new FolderStructureNotSupportedException();
		}
	}

	/**
	 * The handheld asks for its queued items.
	 */
	public void sendPendingQueuedItemsNotification(INodeID nodeID) {
		fireNodeRequestEvent(new NodeRequestEvent(nodeID));
	}

	public void reportResponseChange(INodeID nodeID, String guid, String response,
			boolean finalResponse) {
		if (finalResponse) {
			fireResponseSubmit(nodeID, guid, response);
		} else {
			fireResponseChange(nodeID, guid, response);
		}
	}

	public void startClassSession(IAuthenticator authenticator) {
		classSession = authenticator;
		for (INodeID node : getConnectedNodes()) {
			fireClassSessionFound(CLASS_NAME, CLASS_DISPLAY_NAME, node);
		}
	}

	public void endClassSession() {
		classSession = null;
		for (INodeID node : getConnectedNodes()) {
			fireClassSessionLost(CLASS_NAME, CLASS_DISPLAY_NAME, node);
		}
	}

	public void sendEventToNode(INodeID nodeID, IEvent event) {
		record("sendEventToNode", nodeID, event);
	}

	public void sendQueueEmptyNotification(INodeID nodeID) {
		record("sendQueueEmptyNotification", nodeID);
	}

	public void sendSessionEndMessage(INodeID nodeID) {
		record("sendSessionEndMessage", nodeID);
	}

	public void sendNetworkNameToNode(INodeID nodeID, String networkName) {
		record("sendNetworkNameToNode", nodeID, networkName);
	}

	public void clearNetworkNameFromNode(INodeID nodeID) {
		record("clearNetworkNameFromNode", nodeID);
	}

	public void identifyNode(INodeID nodeID, boolean state) {
		record("identifyNode", nodeID, state);
	}

	public void updateTransferState(INodeID nodeID, int state) {
		record("updateTransferState", nodeID, state);
	}

	public void startQuickPoll(INodeID nodeID, boolean resubmit, boolean allowDocAccess,
			int timestamp) {
		record("startQuickPoll", nodeID, resubmit, allowDocAccess, timestamp);
	}

	public void stopQuickPoll(INodeID nodeID) {
		record("stopQuickPoll", nodeID);
	}

	public void startMonitoring(INodeID nodeID) {
		record("startMonitoring", nodeID);
	}

	public void stopMonitoring(INodeID nodeID) {
		record("stopMonitoring", nodeID);
	}

	public void pauseNodes(INodeID nodeID) {
		record("pauseNodes", nodeID);
	}

	public void resumeNodes(INodeID nodeID) {
		record("resumeNodes", nodeID);
	}

	public int startSyncService() {
		record("startSyncService");
		return 0;
	}

	public int stopSyncService() {
		record("stopSyncService");
		return 0;
	}

	public int startLoginService() {
		record("startLoginService");
		return 0;
	}

	public int stopLoginService() {
		record("stopLoginService");
		return 0;
	}

	public void shutdown() {
		record("shutdown");
	}
}
