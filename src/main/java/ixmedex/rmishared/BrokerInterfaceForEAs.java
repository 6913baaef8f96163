package ixmedex.rmishared;

import ixmedex.broker.ParsonsBrokerConfig;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The broker's side for the EAs: they send their generation and genotypes through it.
 */
public interface BrokerInterfaceForEAs extends Remote {
	public void setEAsMetaInfo(int currentGeneration, int popSize) throws RemoteException;
	public void setGenotype(ParsonsGenotype genotype) throws RemoteException;
	/**
	 * The EAs read the program and transform counts from it; ParsonsLibrary sets them.
	 */
	public ParsonsBrokerConfig getBrokerConfig() throws RemoteException;
}
