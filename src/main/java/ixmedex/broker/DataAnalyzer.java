/*
 * Turns the evaluation results of a run into plain-text reports in the working directory.
 * writeInteractions is the entry point: it fills the student-by-puzzle matrix and writes it along
 * with the puzzle and student ID lists. It then calls summaryGarlavio for per-genotype means and
 * writeLastGenerationalMatrix for which students evaluated each genotype of the newest generation.
 * Every file is truncated and rewritten on each call, and an IOException is printed and only cuts
 * short the file being written.
 */
package ixmedex.broker;

import ixmedex.rmishared.ParsonsGenotype;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.garlavio.lib.comm.rmi.ParsonsEvaluation;

public class DataAnalyzer {

	/**
	 * These are relative names, so FileWriter places the files in the JVM's working directory.
	 */
	private String F_INTERACTION = "interaction.txt";
	private String F_PROBLEMS = "garlavio.txt";
	private String F_STUDENTS = "students.txt";
	private String F_PROBLET_SUMMARY = "probletSummary.txt";
	private String F_LAST_GEN_MATRIX = "lastGenMat.txt";

	/**
	 * Built anew by each writeLastGenerationalMatrix call; it maps a genotype hash to the IDs of
	 * the students who evaluated it.
	 */
	private Map<Integer, List<Integer>> evalGarlavio;

	public void writeInteractions(List<Integer> garlavio, List<Integer> students, int[][] interactions,
			List<EvalDataForStudent> evalStudents, List<EvalDataForGenotype> evalGenotypes,
			List<ParsonsGenotype> genotypes) {
		int studentLoc = -1;
		// Rows are positions in students and columns are positions in garlavio. Each evaluated
		// student ID and puzzle hash must appear in those lists, because indexOf gives -1
		// otherwise and -1 is not a valid index. Cells that no evaluation touches keep whatever
		// the caller put in the array.
		for (int i = 0; i < evalStudents.size(); i++) {
			studentLoc = students.indexOf((int) evalStudents.get(i).getStudentID());
			int probletLoc = -1;
			int evalPuzzSize = evalStudents.get(i).getEvaluatedPuzzles().size();
			for (int j = 0; j < evalPuzzSize; j++) {
				probletLoc = garlavio.indexOf(evalStudents.get(i).getEvaluatedPuzzles().get(j).getHashValue());
				// The cast drops any fraction, so a fitness of 2.9 is stored as 2. A later
				// evaluation of the same student and puzzle overwrites an earlier one.
				interactions[studentLoc][probletLoc] = (int) evalStudents.get(i).getEvaluatedPuzzles().get(j)
						.getFitness();
			}
		}

		BufferedWriter bwr = null;
		try {
			bwr = new BufferedWriter(new FileWriter(F_INTERACTION));
			for (int i = 0; i < students.size(); i++) {
				for (int j = 0; j < garlavio.size(); j++)
					bwr.write(Double.toString(interactions[i][j]) + " ");
				bwr.newLine();
			}
			bwr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			bwr = new BufferedWriter(new FileWriter(F_PROBLEMS));
			for (int i = 0; i < garlavio.size(); i++) {
				bwr.write(Double.toString(garlavio.get(i)));
				bwr.newLine();
			}
			bwr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			bwr = new BufferedWriter(new FileWriter(F_STUDENTS));
			for (int i = 0; i < students.size(); i++) {
				bwr.write(Double.toString(students.get(i)));
				bwr.newLine();
			}
			bwr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		log("Total unique students : " + students.size());
		log("Total unique garlavio : " + garlavio.size());

		// Summary of Files
		log("Total saved garlavio   :" + evalGenotypes.size());
		log("Total saved students   :" + evalStudents.size());

		// Both reports read only the evaluation and genotype lists, not the matrix.
		summaryGarlavio(evalGenotypes, genotypes);
		writeLastGenerationalMatrix(evalGenotypes, genotypes, evalStudents);
	}

	private void writeLastGenerationalMatrix(List<EvalDataForGenotype> evalGenotypes, List<ParsonsGenotype> genotypes,
			List<EvalDataForStudent> evalStudents) {

		evalGarlavio = new LinkedHashMap<Integer, List<Integer>>();
		// Only genotypes of this generation are reported.
		int maxGeneration = getMaxGeneration(genotypes);

		for (int i = 0; i < genotypes.size(); i++) {
			if (genotypes.get(i).getGeneration() != maxGeneration)
				continue;

			boolean stateToWrite = false;
			int studId = -1;
			List<Integer> studentList = new ArrayList<Integer>();
			// A student who evaluated the same hash more than once is added once per evaluation,
			// so the list can hold duplicates.
			for (int j = 0; j < evalStudents.size(); j++) {
				studId = (int) evalStudents.get(j).getStudentID();
				int problemSize = evalStudents.get(j).getEvaluatedPuzzles().size();
				for (int k = 0; k < problemSize; k++) {
					if (evalStudents.get(j).getEvaluatedPuzzles().get(k).getHashValue() == genotypes.get(i)
							.getHashValue()) {
						stateToWrite = true;
						studentList.add(studId);
					}
				}
			}
			// Genotypes that nobody evaluated get no line. LinkedHashMap keeps genotype-list
			// order, and a repeated hash replaces its list but keeps its first position.
			if (stateToWrite) {
				evalGarlavio.put(genotypes.get(i).getHashValue(), studentList);
			}
		}

		writeNow(evalGarlavio);
	}

	private void writeNow(Map<Integer, List<Integer>> evaluatorsByHash) {
		BufferedWriter bwr = null;
		try {
			bwr = new BufferedWriter(new FileWriter(F_LAST_GEN_MATRIX));
			Iterator<Map.Entry<Integer, List<Integer>>> it = evaluatorsByHash.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, List<Integer>> pair = it.next();
				// Each line reads the hash followed by the student IDs, all in Double form, e.g.
				// "17.0 3.0 5.0 ".
				bwr.write(Double.toString(pair.getKey()) + " ");
				for (int j = 0; j < pair.getValue().size(); j++) {
					bwr.write(Double.toString(pair.getValue().get(j)) + " ");
				}
				bwr.newLine();
			}
			bwr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int getMaxGeneration(List<ParsonsGenotype> genotypes) {
		// Because it starts at 0, an empty list, or one with only negative generations, gives 0.
		int maxGeneration = 0;
		for (ParsonsGenotype g : genotypes)
			maxGeneration = Math.max(maxGeneration, g.getGeneration());
		return maxGeneration;
	}

	private void summaryGarlavio(List<EvalDataForGenotype> evalGenotypes, List<ParsonsGenotype> genotypes) {
		BufferedWriter bwr = null;
		int hashValue = -1;
		try {
			// Each line is "hash , meanTime , meanFitness , count , " followed by the
			// space-separated genotype values.
			bwr = new BufferedWriter(new FileWriter(F_PROBLET_SUMMARY));
			// Write into Disk with hash, md, genotype
			for (int i = 0; i < evalGenotypes.size(); i++) {
				hashValue = evalGenotypes.get(i).getGenHashValue();
				// getGenotype returns null for a hash that is absent from genotypes, and
				// writeIntoDisk reads its length, so each evaluated hash needs a matching
				// genotype.
				writeIntoDisk(hashValue, getMetaData(evalGenotypes.get(i)), getGenotype(hashValue, genotypes), bwr);
			}
			bwr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Catches its own IOException, so one failed line does not stop the caller's loop. The writer
	 * is owned and closed by summaryGarlavio.
	 */
	private void writeIntoDisk(int hashValue, double[] metaData, int[] genotype, BufferedWriter bwr) {
		try {
			bwr.write(Integer.toString(hashValue) + " , ");
			for (int i = 0; i < metaData.length; i++) {
				bwr.write(Double.toString(metaData[i]) + " , ");
			}
			for (int i = 0; i < genotype.length; i++)
				bwr.write(Integer.toString(genotype[i]) + " ");
			bwr.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int[] getGenotype(int hashValue, List<ParsonsGenotype> genotypes) {

		for (int i = 0; i < genotypes.size(); i++) {
			if (genotypes.get(i).getHashValue() == hashValue)
				return genotypes.get(i).getDataRef();
		}

		return null;
	}

	/**
	 * Returns {mean time, mean fitness, evaluation count}; e.g. times 10 and 20 with fitnesses 1
	 * and 3 give {15.0, 2.0, 2.0}. With no evaluations, both means are 0.0/0, which is NaN.
	 */
	private double[] getMetaData(EvalDataForGenotype evalGenotype) {
		double meanTime = 0, meanFitness = 0;
		double[] metaData = new double[3];
		List<ParsonsEvaluation> list = evalGenotype.getStudEvaluatedGenotypes();

		for (int i = 0; i < list.size(); i++) {
			meanTime += list.get(i).getTimeTaken();
			meanFitness += list.get(i).getFitness();
		}
		metaData[0] = meanTime / list.size();
		metaData[1] = meanFitness / list.size();
		metaData[2] = list.size();

		return metaData;
	}

	private void log(String message) {
		System.out.print("[DataAnalyzer]\t\t");
		System.out.println(message);
	}

}
