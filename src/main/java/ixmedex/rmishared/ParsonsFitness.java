/*
 * Carries one problet's score back to the EA through JadeInterface. The hash names the genotype,
 * the mean and standard deviation sum up its students' fitness values, and gameValue gives its
 * result against its pair.
 */
package ixmedex.rmishared;

import java.io.Serializable;

/**
 * The score of a problet against its pair, returned to the EA.
 */
public class ParsonsFitness implements Serializable {

	/**
	 * Fixed so that the broker's and the EA's copies of the class stay compatible when RMI
	 * serializes it.
	 */
	private static final long serialVersionUID = 1L;

	private int hashValue;
	private double mean;
	private double stdDev;
	/**
	 * ScoringTest expects 1 when the problet dominates its pair, 0 when its pair dominates it, and
	 * -1 when neither does.
	 */
	private int gameValue;
	private boolean isEvalThanMinimum;

	public int getHashValue() {
		return hashValue;
	}

	public void setHashValue(int hashValue) {
		this.hashValue = hashValue;
	}

	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public double getStdDev() {
		return stdDev;
	}

	public void setStdDev(double stdDev) {
		this.stdDev = stdDev;
	}

	public int getGameValue() {
		return gameValue;
	}

	public void setGameValue(int gameValue) {
		this.gameValue = gameValue;
	}

	public boolean getIsEvalThanMinimum() {
		return isEvalThanMinimum;
	}

	public void setIsEvalThanMinimum(boolean isEvalThanMinimum) {
		this.isEvalThanMinimum = isEvalThanMinimum;
	}

}
