package org.garlavio.lib.comm.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The broker's side for the problets: a student logs in, asks for a puzzle and sends its
 * evaluation back.
 */
public interface BrokerInterfaceForProblet extends Remote {
	public ParsonsPuzzle getParsonsPuzzle(long studentID) throws RemoteException;
	/**
	 * A known login keeps its ID; a new one gets the next number from 1 (see BrokerStartTest).
	 */
	public long getStudentID(String login) throws RemoteException;
	public void setParsonsEvaluation(ParsonsEvaluation eval) throws RemoteException;
	public void registerForCallback(ParsonsRelayClientInterface callbackClientObject) throws RemoteException;
	public void unregisterForCallback(ParsonsRelayClientInterface callbackClientObject) throws RemoteException;
}
