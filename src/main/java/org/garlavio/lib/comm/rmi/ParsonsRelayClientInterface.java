package org.garlavio.lib.comm.rmi;

import java.rmi.Remote;

/**
 * A callback client that registers with the broker.
 */
public interface ParsonsRelayClientInterface extends Remote {
}
