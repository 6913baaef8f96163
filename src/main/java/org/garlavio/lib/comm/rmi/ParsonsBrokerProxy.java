package org.garlavio.lib.comm.rmi;

import java.rmi.registry.LocateRegistry;

/**
 * The problet's link to the broker. It keeps the student's ID and the hash of the last puzzle,
 * so that the evaluation is sent for them, and logs RMI failures itself.
 */
public class ParsonsBrokerProxy {

	private static final String NAME = "ParsonsBroker";

	private BrokerInterfaceForProblet broker;

	/**
	 * 0 until setStudentID succeeds; a failed login keeps the earlier ID.
	 */
	private long studentID;

	/**
	 * Hash of the last puzzle received. setParsonsEvaluation reports against it, so each
	 * evaluation must be sent before the next puzzle is fetched.
	 */
	private int hashValue;

	/** Looks up the broker at ip:port, and at rip:rport when the first cannot be reached. */
	public ParsonsBrokerProxy(String ip, int port, String rip, int rport) {
		// When neither lookup succeeds broker stays null; the later calls then catch the
		// NullPointerException and only log it.
		broker = lookup(ip, port);
		if (broker == null)
			broker = lookup(rip, rport);
	}

	private BrokerInterfaceForProblet lookup(String host, int port) {
		try {
			BrokerInterfaceForProblet found = (BrokerInterfaceForProblet) LocateRegistry.getRegistry(host, port).lookup(NAME);
			log("Connected to " + NAME + " at " + host + ":" + port);
			return found;
		} catch (Exception e) {
			log("Could not reach " + NAME + " at " + host + ":" + port + " " + e);
			return null;
		}
	}

	public void setStudentID(String login) {
		try {
			studentID = broker.getStudentID(login);
			log("Student " + login + " has studentID " + studentID);
		} catch (Exception e) {
			log("Exception when asking for the studentID");
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any failure; hashValue then still names the previous puzzle.
	 */
	public ParsonsPuzzle getParsonsPuzzle() {
		try {
			ParsonsPuzzle pp = broker.getParsonsPuzzle(studentID);
			hashValue = pp.getHashValue();
			log("Received ParsonsPuzzle { hash = " + hashValue + " }");
			return pp;
		} catch (Exception e) {
			log("Exception when asking for a ParsonsPuzzle");
			e.printStackTrace();
			return null;
		}
	}

	public void setParsonsEvaluation(double fitness, long timeTaken, boolean gaveUp) {
		try {
			broker.setParsonsEvaluation(new ParsonsEvaluation(studentID, hashValue, fitness, timeTaken, gaveUp));
		} catch (Exception e) {
			log("Exception when sending the ParsonsEvaluation");
			e.printStackTrace();
		}
	}

	private void log(String message) {
		System.out.print("[ParsonsBrokerProxy]\t");
		System.out.println(message);
	}
}
