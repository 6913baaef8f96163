/*
 * Holds one student's ID, name and the evaluations that student sent, in the order they were
 * added. The tests read a list of these back from the broker's students.bro checkpoint.
 */
package ixmedex.broker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.garlavio.lib.comm.rmi.ParsonsEvaluation;

public class EvalDataForStudent implements Serializable {
	
	private long studentID = 0;
	private String studentName;
	private List<ParsonsEvaluation> evaluatedPuzzles;
	
	/**
	 * The evaluation list starts empty, so getEvaluatedPuzzles never returns null. The name stays
	 * null until setStudentName is called.
	 */
	public EvalDataForStudent( long studentID){
		this.evaluatedPuzzles = new ArrayList<ParsonsEvaluation>();
		this.studentID = studentID;
	}

	public long getStudentID() {
		return studentID;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	/**
	 * Returns the field itself rather than a copy, so a caller that changes the list changes this
	 * record.
	 */
	public List<ParsonsEvaluation> getEvaluatedPuzzles() {
		return evaluatedPuzzles;
	}

	public void addEvaluatedPuzzles(ParsonsEvaluation evaluatedPuzzle) {
		this.evaluatedPuzzles.add(evaluatedPuzzle);
	}

}
