/*
 * A serializable puzzle that the broker builds from one queued genotype. It holds title and
 * description lines, the program body, and the distracter lines that the transforms made from that
 * body.
 */
package org.garlavio.lib.comm.rmi;

import java.io.Serializable;

/**
 * A puzzle as the broker sends it: the program's lines, and the distracter lines made from them
 * by the transforms.
 */
public class ParsonsPuzzle implements Serializable {

	private static final long serialVersionUID = 1L;

	private int hashValue;
	private String[] title;
	private String[] description;
	private String[] program;
	private String[] transforms;
	private int[] distracterLines;
	private int[] distracterIds;

	/**
	 * PuzzleTest expects this to equal the hash of the genotype the puzzle was made from.
	 */
	public int getHashValue() {
		return hashValue;
	}

	public void setHashValue(int hashValue) {
		this.hashValue = hashValue;
	}

	public String[] getTitle() {
		return title;
	}

	public void setTitle(String[] title) {
		this.title = title;
	}

	public String[] getDescription() {
		return description;
	}

	public void setDescription(String[] description) {
		this.description = description;
	}

	/**
	 * Returns the array passed to setProgram. The getter and setter have different names, so a
	 * change to one must be matched in the other.
	 */
	public String[] getOriginalStrings() {
		return program;
	}

	public void setProgram(String[] program) {
		this.program = program;
	}

	/**
	 * Returns the array passed to setTransforms. In PuzzleTest, transforms 3 and 4 give exactly
	 * two such lines.
	 */
	public String[] getDistractorStrings() {
		return transforms;
	}

	public void setTransforms(String[] transforms) {
		this.transforms = transforms;
	}

	public void setDistracterLines(int[] distracterLines) {
		this.distracterLines = distracterLines;
	}

	public void setDistracterIds(int[] distracterIds) {
		this.distracterIds = distracterIds;
	}

}
