/*
 * Runs one classroom pass through the CommProxyMux singleton: it registers a HandheldCommProxy for
 * HandheldID nodes and adds one Printer as all four kinds of listener. It then connects two
 * handhelds, starts a class session, copies each file argument to every connected node, lists each
 * node's root and pulls the first file back from amy. Last, it runs a quick poll on each node,
 * ends the session and shuts the mux down. Each step prints its result, so the output shows both
 * direct answers and the listener callbacks.
 */
package com.ti.et.education.commproxy.example;

import com.ti.et.education.commproxy.CommProxyMux;
import com.ti.et.education.commproxy.IAuthenticator;
import com.ti.et.education.commproxy.ICommClassSessionListener;
import com.ti.et.education.commproxy.INodeConnectionListener;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.INodeRequestListener;
import com.ti.et.education.commproxy.IResponseChangeListener;
import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.stub.HandheldCommProxy;
import com.ti.et.education.commproxy.stub.HandheldID;

import java.io.File;
import java.util.Arrays;

/**
 * What a classroom program does with the library, run against the handheld stand-in.
 * Arguments: the tmp root folder for the handhelds, then the files to send to each of them.
 */
public class ClassroomExample {

	public static void main(String[] args) throws Exception {
		CommProxyMux mux = CommProxyMux.getInstance();
		mux.setTmpRootLocation(args[0]);
		// Type code 1, a maximum path length of 255 and a folder maximum path length of 128, in
		// the constructor's order.
		HandheldCommProxy handhelds = new HandheldCommProxy((byte) 1, 255, 128);
		mux.addCommProxy(handhelds, HandheldID.class);
		Printer printer = new Printer();
		mux.addNodeConnectionListener(printer);
		mux.addClassSessionListener(printer);
		mux.addNodeRequestListener(printer);
		// The method name is spelled this way in ICommProxy, so it must be called as written.
		mux.addReponseChangeListener(printer);

		// Only amy is kept, because she is the node the file is read back from after the send
		// loop.
		INodeID amy = handhelds.connect("amy");
		handhelds.connect("ben");
		System.out.println("connected nodes: " + Arrays.toString(mux.getConnectedNodes()));
		// IAuthenticator declares no methods, so an empty anonymous class satisfies it.
		mux.startClassSession(new IAuthenticator() {
		});
		// Starts at 1 because args[0] is the tmp root. With no file arguments the loop does
		// nothing.
		for (int i = 1; i < args.length; i++) {
			String name = new File(args[i]).getName();
			for (INodeID node : mux.getConnectedNodes()) {
				mux.sendFileToNode(node, args[i], "/" + name);
				System.out.println("sent " + args[i] + " to " + node + ": " + mux.isFile(node, "/" + name));
			}
		}
		for (INodeID node : mux.getConnectedNodes()) {
			System.out.println(node + " holds " + Arrays.toString(mux.listChildren(node, "/")));
		}
		// Guards the args[1] read. For example, args[1] = "notes/quiz.tns" fetches "/quiz.tns"
		// from amy into args[0]/received-quiz.tns, which exists only because the loop above sent
		// that file to amy.
		if (args.length > 1) {
			File received = new File(args[0], "received-" + new File(args[1]).getName());
			mux.receiveFileFromNode(amy, "/" + new File(args[1]).getName(), received.getPath());
			System.out.println("received " + received + ": " + received.length() + " bytes");
		}
		for (INodeID node : mux.getConnectedNodes()) {
			mux.startQuickPoll(node, false, false, 0);
			// A false finalResponse reports an edit and true reports the submission, so Printer
			// prints one "changed" line and then one "submitted" line.
			mux.reportResponseChange(node, "poll-1", "x = 2", false);
			mux.reportResponseChange(node, "poll-1", "x = 4", true);
			mux.stopQuickPoll(node);
		}
		mux.endClassSession();
		mux.shutdown();
		System.out.println("messages to the handhelds: " + handhelds.getMessages());
	}

	/**
	 * One object implements all four listener interfaces, so main can register a single instance
	 * four times.
	 */
	private static class Printer implements INodeConnectionListener, ICommClassSessionListener,
			INodeRequestListener, IResponseChangeListener {

		public void nodeConnected(INodeID nodeID) {
			System.out.println("node connected: " + nodeID);
		}

		public void nodeDisconnected(INodeID nodeID) {
			System.out.println("node disconnected: " + nodeID);
		}

		public void classSessionFound(String className, String classDisplayName, INodeID node) {
			System.out.println(node + " found class session " + classDisplayName);
		}

		public void classSessionLost(String className, String classDisplayName, INodeID node) {
			System.out.println(node + " lost class session " + classDisplayName);
		}

		public void requestFromDevice(NodeRequestEvent event) {
			System.out.println("request from " + event.getSource());
		}

		public void responseChanged(INodeID node, String guid, String response) {
			System.out.println(node + " changed " + guid + " to " + response);
		}

		public void responseSubmitted(INodeID node, String guid, String response) {
			System.out.println(node + " submitted " + guid + ": " + response);
		}
	}
}
