/*
 * One immutable result that a problet sends to the broker. ParsonsBrokerProxy builds it from the
 * student ID it stored at login and the hash of the last puzzle it received.
 */
package org.garlavio.lib.comm.rmi;

import java.io.Serializable;

/**
 * One student's result on one puzzle. The time taken is in milliseconds.
 */
public class ParsonsEvaluation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long studentID;
	private int hashValue;
	private double fitness;
	private long timeTaken;
	private boolean gaveUp;

	public ParsonsEvaluation(long studentID, int hashValue, double fitness, long timeTaken, boolean gaveUp) {
		this.studentID = studentID;
		// The tests pass the genotype's hash here, and the broker scores and records the
		// evaluation against the problet with that hash.
		this.hashValue = hashValue;
		this.fitness = fitness;
		this.timeTaken = timeTaken;
		this.gaveUp = gaveUp;
	}

	public long getStudentID() {
		return studentID;
	}

	public int getHashValue() {
		return hashValue;
	}

	public double getFitness() {
		return fitness;
	}

	/**
	 * Milliseconds. RestartTest expects 1000 and 4000 to average to 3000.0 in the problet summary.
	 */
	public long getTimeTaken() {
		return timeTaken;
	}

	public boolean getGaveUp() {
		return gaveUp;
	}

}
