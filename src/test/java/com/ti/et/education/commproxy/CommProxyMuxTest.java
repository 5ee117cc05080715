/*
 * Registers one HandheldCommProxy (type code 1, limits 255 and 128) under HandheldID.class, with
 * one Recorder as every listener, once for the whole class. Each test connects its own handhelds
 * directly on that proxy and then drives them through the mux. It checks the result in one of
 * three places: the shared events list, the proxy's message list, or the files under the temporary
 * root. Events, messages and files build up across tests that JUnit may run in any order, so
 * assertions test membership, not exact contents.
 */
package com.ti.et.education.commproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.exceptions.FolderStructureNotSupportedException;
import com.ti.et.education.commproxy.stub.HandheldCommProxy;
import com.ti.et.education.commproxy.stub.HandheldID;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job through the mux, with the handheld stand-in registered. Handheld names are distinct,
 * as the mux and its listeners are shared.
 */
public class CommProxyMuxTest {

	private static final CommProxyMux mux = CommProxyMux.getInstance();
	private static final HandheldCommProxy handhelds = new HandheldCommProxy((byte) 1, 255, 128);
	/** What the mux's listeners heard, a line an event. */
	private static final List<String> events = new Vector<String>();
	/**
	 * Prefix for the found and lost lines the Recorder writes, such as "found " + SESSION + "fay".
	 */
	private static final String SESSION = HandheldCommProxy.CLASS_NAME + " " + HandheldCommProxy.CLASS_DISPLAY_NAME + " ";
	/**
	 * A two-byte file holding "q1", placed at the temporary root beside the handheld folders and
	 * sent to them by several tests.
	 */
	private static File local;

	@BeforeClass
	public static void registerStandIn() throws Exception {
		File root = Files.createTempDirectory("handhelds").toFile();
		local = new File(root, "quiz.tns");
		Files.write(local.toPath(), "q1".getBytes());
		// Set before the proxy is added, and so before any connect, which creates each handheld's
		// folder under this root.
		mux.setTmpRootLocation(root.getPath());
		mux.addCommProxy(handhelds, HandheldID.class);
		Recorder recorder = new Recorder();
		mux.addNodeConnectionListener(recorder);
		mux.addNodeRequestListener(recorder);
		mux.addClassSessionListener(recorder);
		mux.addReponseChangeListener(recorder);
	}

	@Test
	public void connectionsReachTheMux() {
		INodeID alice = handhelds.connect("alice");
		// Relies on a HandheldID printing as its name, since the Recorder concatenates the node
		// into the line.
		assertTrue(events.contains("connected alice"));
		assertTrue(mux.isConnected(alice));
		assertTrue(Arrays.asList(mux.getConnectedNodes()).contains(alice));
	}

	@Test
	public void filesAreSentListedAndReceived() throws Exception {
		INodeID bob = handhelds.connect("bob");
		mux.sendFileToNode(bob, local.getPath(), "/quiz.tns");
		mux.sendFileToNode(bob, local.getPath(), "/copy.tns", new IProgressListener() {
		});
		// The proxy sorts the listing, so the result reads copy.tns, then quiz.tns, whatever order
		// the file system returns.
		assertArrayEquals(new String[] { "copy.tns", "quiz.tns" }, mux.listChildren(bob, "/"));
		File back = new File(local.getParent(), "back.tns");
		mux.receiveFileFromNode(bob, "/copy.tns", back.getPath());
		assertEquals("q1", new String(Files.readAllBytes(back.toPath())));
	}

	@Test
	public void folderCalls() throws Exception {
		INodeID cara = handhelds.connect("cara");
		mux.mkDir(cara, "/a");
		mux.mkDirs(cara, "/b/c");
		mux.sendFileToNode(cara, local.getPath(), "/b/c/f.tns");
		assertTrue(mux.isFolder(cara, "/b/c"));
		assertTrue(mux.isFile(cara, "/b/c/f.tns"));
		assertFalse(mux.isFile(cara, "/a"));
		mux.deleteFileFromNode(cara, "/b/c/f.tns");
		assertFalse(mux.doesPathExist(cara, "/b/c/f.tns"));
		// Trace: /b/c is already empty, so c is deleted and then b. /a matches the exemption and
		// is skipped, which leaves only "a" at the root.
		mux.deleteAllFilesFromNode(cara, Arrays.asList("/a"));
		assertArrayEquals(new String[] { "a" }, mux.listChildren(cara, "/"));
		mux.deleteAllFilesFromNode(cara);
		assertEquals(0, mux.listChildren(cara, "/").length);
		// "/" plus 128 characters is 129 long, one more than the folder limit of 128 the proxy was
		// built with.
		assertThrows(FolderStructureNotSupportedException.class,
				() -> mux.validateFolderStructureOnNode(cara, "/" + "d".repeat(128)));
	}

	@Test
	public void nodeInfoNamesTheLoggedInUser() throws Exception {
		INodeID dan = handhelds.connect("dan");
		assertEquals(0, mux.login(dan, "dan.s", "secret"));
		// Info reads "<node> user <username>". After logout the map has no entry, so string
		// concatenation prints null.
		assertEquals("dan user dan.s", mux.getNodeInfo(dan).toString());
		mux.logout(dan);
		assertEquals("dan user null", mux.getNodeInfo(dan).toString());
	}

	@Test
	public void connectedHandheldGetsItsProxysLimits() {
		INodeID max = handhelds.connect("max");
		assertEquals(255, mux.getMaxPathLength(max));
		assertEquals(128, mux.getFolderMaxPathLength(max));
		assertEquals("max user null", mux.getNodeInfoCached(max).toString());
	}

	@Test
	public void screenIsTheHandheldsWholeScreen() throws Exception {
		// Width 320 is the size the proxy uses for a whole-screen request.
		assertEquals(320, mux.getScreen(handhelds.connect("eve"), true).getWidth(null));
	}

	@Test
	public void classSessionReachesEveryProxyAddedBeforeOrDuring() {
		handhelds.connect("fay");
		// fay is connected before the session starts, so she is reported by startClassSession's
		// loop over connected nodes.
		mux.startClassSession(new IAuthenticator() {
		});
		// Registered for a class no node has, so that the stand-in above keeps its handhelds' calls.
		HandheldCommProxy late = new HandheldCommProxy((byte) 2, 255, 128);
		mux.addCommProxy(late, INodeID.class);
		// gus appears in events only if the mux passes both the running session and the listeners
		// on to a proxy added after startClassSession.
		late.connect("gus");
		mux.endClassSession();
		for (String node : new String[] { "fay", "gus" }) {
			assertTrue(events.contains("found " + SESSION + node));
			assertTrue(events.contains("lost " + SESSION + node));
		}
	}

	@Test
	public void nodeRequestsReachTheMux() throws Exception {
		// The proxy answers this call by firing a NodeRequestEvent whose source is hal.
		mux.sendPendingQueuedItemsNotification(handhelds.connect("hal"));
		assertTrue(events.contains("request hal"));
	}

	@Test
	public void quickPollResponsesReachTheMux() throws Exception {
		INodeID ida = handhelds.connect("ida");
		mux.startQuickPoll(ida, false, true, 7);
		mux.reportResponseChange(ida, "q1", "x=2", false);
		mux.reportResponseChange(ida, "q1", "x=4", true);
		mux.stopQuickPoll(ida);
		assertTrue(events.contains("changed ida q1 x=2"));
		assertTrue(events.contains("submitted ida q1 x=4"));
		// Message lines are the call name, then the arguments formatted by Arrays.toString.
		assertTrue(handhelds.getMessages().contains("startQuickPoll [ida, false, true, 7]"));
	}

	@Test
	public void messagesReachTheRightHandheld() throws Exception {
		INodeID jay = handhelds.connect("jay");
		handhelds.connect("kim");
		mux.startMonitoring(jay);
		mux.identifyNode(jay, true);
		mux.sendNetworkNameToNode(jay, "room 4");
		assertEquals(0, mux.startSyncService());
		List<String> messages = handhelds.getMessages();
		assertTrue(messages.containsAll(Arrays.asList("startMonitoring [jay]", "identifyNode [jay, true]",
				"sendNetworkNameToNode [jay, room 4]", "startSyncService []")));
		// kim is connected but never addressed, so any line naming kim would mean a call went to
		// the wrong node.
		assertFalse(messages.toString().contains("kim"));
	}

	@Test
	public void releasedHandheldIsDropped() throws Exception {
		INodeID lea = handhelds.connect("lea");
		// The proxy removes the node from its list and then fires the disconnect event.
		mux.releaseConnection(lea);
		assertTrue(events.contains("disconnected lea"));
		assertFalse(mux.isConnected(lea));
		assertFalse(Arrays.asList(mux.getConnectedNodes()).contains(lea));
	}

	/**
	 * Each method appends one line: a verb, then its arguments separated by spaces.
	 */
	private static class Recorder implements INodeConnectionListener, INodeRequestListener,
			ICommClassSessionListener, IResponseChangeListener {

		public void nodeConnected(INodeID nodeID) {
			events.add("connected " + nodeID);
		}

		public void nodeDisconnected(INodeID nodeID) {
			events.add("disconnected " + nodeID);
		}

		public void requestFromDevice(NodeRequestEvent event) {
			events.add("request " + event.getSource());
		}

		public void classSessionFound(String className, String classDisplayName, INodeID node) {
			events.add("found " + className + " " + classDisplayName + " " + node);
		}

		public void classSessionLost(String className, String classDisplayName, INodeID node) {
			events.add("lost " + className + " " + classDisplayName + " " + node);
		}

		public void responseChanged(INodeID node, String guid, String response) {
			events.add("changed " + node + " " + guid + " " + response);
		}

		public void responseSubmitted(INodeID node, String guid, String response) {
			events.add("submitted " + node + " " + guid + " " + response);
		}
	}
}
