package ixmedex.rmishared;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A problet as the EA sends it: dataRef[0] is the 1-based program number and the entries after
 * it are 1-based transform numbers. The hash names the content, so the same dataRef gives the
 * same hash; the pair hash names the genotype this one is compared with.
 */
public class ParsonsGenotype implements Serializable {

	private static final long serialVersionUID = 1L;

	private int hashValue;
	private int generation;
	private int[] dataRef;
	/**
	 * Stays 0 until setPairHash is called.
	 */
	private int pairHash;

	public ParsonsGenotype(int generation, int[] dataRef) {
		this.generation = generation;
		this.dataRef = dataRef;
		// The array is kept, not copied, and hashed now, so changing its elements later leaves the
		// hash stale. Equal contents give equal hashes, but different contents can share one.
		this.hashValue = Arrays.hashCode(dataRef);
	}

	public int getHashValue() {
		return hashValue;
	}

	public int getGeneration() {
		return generation;
	}

	public int[] getDataRef() {
		return dataRef;
	}

	public int getPairHash() {
		return pairHash;
	}

	public void setPairHash(int pairHash) {
		this.pairHash = pairHash;
	}

}
