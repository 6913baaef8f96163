package ixmedex.rmishared;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The EA's side: the broker returns the scores of the problets through it.
 */
public interface JadeInterface extends Remote {
	/**
	 * Receives one problet's score, matched to the problet by its hash value.
	 */
	public void setGenotypeFitness(ParsonsFitness fitness) throws RemoteException;
}
