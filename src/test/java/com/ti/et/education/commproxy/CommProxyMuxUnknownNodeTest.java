/*
 * Uses one anonymous INodeID that no proxy has connected. The first test expects each node call to
 * fail, some with NodeNotResponsiveException and the others with NodeCommException, and expects
 * the remaining calls to return defaults. The second test checks the limits and type codes
 * reported for a null node, first with no proxy and then after two proxies are added. There the
 * mux is expected to report the smallest limit of each kind and the type codes in the order the
 * proxies were added.
 */
package com.ti.et.education.commproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;
import com.ti.et.education.commproxy.stub.HandheldCommProxy;
import com.ti.et.education.commproxy.stub.HandheldID;

import java.util.Arrays;

import org.junit.Test;

/**
 * Nodes that are not connected, and the limits asked for no node. This class runs in a JVM of
 * its own, so its mux starts with no proxy.
 */
public class CommProxyMuxUnknownNodeTest {

	private final CommProxyMux mux = CommProxyMux.getInstance();
	/**
	 * An anonymous class inherits Object's equals, so this node can only ever match itself.
	 */
	private final INodeID node = new INodeID() {
	};

	@Test
	public void nodeNotConnectedIsRefused() throws Exception {
		// These calls are expected to raise NodeNotResponsiveException for an unknown node.
		Class<NodeNotResponsiveException> notResponsive = NodeNotResponsiveException.class;
		assertThrows(notResponsive, () -> mux.sendFileToNode(node, "a", "/a"));
		assertThrows(notResponsive, () -> mux.sendFileToNode(node, "a", "/a", null));
		assertThrows(notResponsive, () -> mux.receiveFileFromNode(node, "/a", "a"));
		assertThrows(notResponsive, () -> mux.deleteFileFromNode(node, "/a"));
		assertThrows(notResponsive, () -> mux.deleteAllFilesFromNode(node));
		assertThrows(notResponsive, () -> mux.mkDirs(node, "/a"));
		assertThrows(notResponsive, () -> mux.releaseConnection(node));
		// These calls, including the exempts overload of deleteAllFilesFromNode, are expected to
		// raise NodeCommException instead.
		Class<NodeCommException> comm = NodeCommException.class;
		assertThrows(comm, () -> mux.deleteAllFilesFromNode(node, Arrays.asList("/a")));
		assertThrows(comm, () -> mux.mkDir(node, "/a"));
		assertThrows(comm, () -> mux.doesPathExist(node, "/a"));
		assertThrows(comm, () -> mux.isFile(node, "/a"));
		assertThrows(comm, () -> mux.isFolder(node, "/a"));
		assertThrows(comm, () -> mux.listChildren(node, "/"));
		assertThrows(comm, () -> mux.validateFolderStructureOnNode(node, "/a"));
		assertThrows(comm, () -> mux.getNodeInfo(node));
		assertThrows(comm, () -> mux.getScreen(node, true));
		assertThrows(comm, () -> mux.login(node, "u", "p"));
		assertThrows(comm, () -> mux.logout(node));
		assertThrows(comm, () -> mux.sendEventToNode(node, null));
		assertThrows(comm, () -> mux.sendPendingQueuedItemsNotification(node));
		assertThrows(comm, () -> mux.sendQueueEmptyNotification(node));
		assertThrows(comm, () -> mux.sendSessionEndMessage(node));
		assertThrows(comm, () -> mux.reportResponseChange(node, "q", "r", true));
		assertThrows(comm, () -> mux.identifyNode(node, true));
		assertThrows(comm, () -> mux.updateTransferState(node, 1));
		assertThrows(comm, () -> mux.startQuickPoll(node, false, false, 0));
		assertThrows(comm, () -> mux.stopQuickPoll(node));
		assertThrows(comm, () -> mux.startMonitoring(node));
		assertThrows(comm, () -> mux.stopMonitoring(node));
		assertThrows(comm, () -> mux.pauseNodes(node));
		assertThrows(comm, () -> mux.resumeNodes(node));
		// these answer without a proxy
		mux.sendNetworkNameToNode(node, "room 4");
		mux.clearNetworkNameFromNode(node);
		assertFalse(mux.isConnected(node));
		// An empty string, unlike the "/" that HandheldCommProxy returns for its own nodes.
		assertEquals("", mux.getRoot(node));
		assertNull(mux.getNodeInfoCached(node));
		assertEquals("/", mux.getFileSeparator(node));
		// With no proxy for the node, both path limits are expected to fall back to 200.
		assertEquals(200, mux.getMaxPathLength(node));
		assertEquals(200, mux.getFolderMaxPathLength(node));
	}

	@Test
	public void nullNodeLimitsAndTypeCodesComeFromEveryProxy() {
		assertEquals(200, mux.getMaxPathLength(null));
		assertEquals(200, mux.getFolderMaxPathLength(null));
		// No proxy is added yet, so the expected type code array is empty.
		assertArrayEquals(new byte[0], mux.getSupportedNodesTypeCodes());
		mux.addCommProxy(new HandheldCommProxy((byte) 1, 255, 100), HandheldID.class);
		mux.addCommProxy(new HandheldCommProxy((byte) 2, 128, 150), HandheldID.class);
		// Trace: the maximum path lengths are 255 and 128, so 128 is expected. The folder limits
		// are 100 and 150, so 100 is expected.
		assertEquals(128, mux.getMaxPathLength(null));
		assertEquals(100, mux.getFolderMaxPathLength(null));
		// Codes 1 and 2, in the order the two proxies were added.
		assertArrayEquals(new byte[] { 1, 2 }, mux.getSupportedNodesTypeCodes());
	}
}
