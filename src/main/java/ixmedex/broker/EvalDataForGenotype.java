/*
 * Serializable holder that collects the ParsonsEvaluation objects received for one genotype hash,
 * starting from an empty list.
 */
package ixmedex.broker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.garlavio.lib.comm.rmi.ParsonsEvaluation;

public class EvalDataForGenotype implements Serializable {
	
	private int genHashValue = 0;
	private List<ParsonsEvaluation> studEvaluatedGenotypes;
	
	public EvalDataForGenotype( int hashValue){
		this.studEvaluatedGenotypes = new ArrayList<ParsonsEvaluation>();
		setGenHashValue(hashValue);
	}

	public int getGenHashValue() {
		return genHashValue;
	}

	public void setGenHashValue(int hashValue) {
		this.genHashValue = hashValue;
	}

	/**
	 * Returns the internal list itself, so callers see later additions and can change the list.
	 */
	public List<ParsonsEvaluation> getStudEvaluatedGenotypes() {
		return studEvaluatedGenotypes;
	}

	public void addStudEvaluatedGenotypes(ParsonsEvaluation studEvaluatedGenotype) {
		this.studEvaluatedGenotypes.add(studEvaluatedGenotype);
	}

}
