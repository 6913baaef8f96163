package org.garlavio.lib.comm.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface for the RMI communication to the Parsons Puzzle servers. 
 */
public interface ParsonsRelayServerInterface extends Remote {
	/**
	 * Every method is a remote call and can throw RemoteException on any network or server
	 * failure, so callers must handle it.
	 */
	public ParsonsPuzzle getParsonsPuzzle(long pid, String user_id, int port) throws RemoteException;
	public void setParsonsEvaluation(ParsonsEvaluation re, String session_id, int port) throws RemoteException;
	/**
	 * The port argument is passed with each call rather than fixed by the stub.
	 */
	public long getStudentID(String user_id, String experiment_tag, int port) throws RemoteException;
}
