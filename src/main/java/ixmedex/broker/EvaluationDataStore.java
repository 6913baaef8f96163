/*
 * Keeps the broker's record of which students have evaluated which puzzle genotypes, and uses it
 * both to pick the next genotype for a student and to turn finished evaluations into a fitness for
 * the evolutionary algorithm. Student and genotype evaluation lists and the queue of genotypes
 * awaiting scores are read from serialized files at construction and written back by saveState.
 * Two ID lists map student IDs and genotype hashes to the rows and columns of an int matrix whose
 * cells hold the truncated score of that evaluation, with 0 meaning none yet.
 * getRecommendedGenotype selects either by completeness or by a random-or-best-average rule among
 * current-generation genotypes, while checkMyStatus records a score and, once enough shared
 * evaluators exist, compares a genotype with its pair by Pareto dominance. Only queued genotypes
 * whose generation equals the value last passed to setEAsMetaInfo (0 before any call) can be
 * offered or scored.
 */
package ixmedex.broker;

import ixmedex.rmishared.ParsonsFitness;
import ixmedex.rmishared.ParsonsGenotype;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.garlavio.lib.comm.rmi.ParsonsEvaluation;

public class EvaluationDataStore {
	
	
	/**
	 * Initial row count of the interaction matrix; ensureInteractionCapacity grows rows exactly to
	 * the student count once it passes this.
	 */
	private static final int STUDENT = 1000;
	
	/**
	 * Initial column count, and also the cell value getProbletSequential writes to mark a genotype
	 * handed out but not yet scored, so a real score of 10000 would read the same.
	 */
	private static final int PUZZLE = 10000;
	
	// the array must be dimensioned accordingly
	private int interaction[][];

	/**
	 * Genotype hashes in column order: the position of a hash here is its column in the
	 * interaction matrix, and entries are only appended.
	 */
	private List<Integer> uniqueGenotypeHolder;

	/**
	 * Student IDs in row order; a student's row is its position here, not its ID, so an ID of 42
	 * may sit in row 0.
	 */
	private List<Integer> uniqueStudentHolder;

	/**
	 * Chance that getProbletFatigue explores with a random choice instead of taking the best
	 * average; with the 0.7 share of picks that reach fatigue mode, about 0.7 × 0.15 = 0.105 of
	 * all picks are random.
	 */
	private final static double EPSILON = 0.15;

	/**
	 * Generation the EA reports as current; isProbletInCurrentGen only matches queue entries of
	 * this generation. Being static, it is shared by every instance.
	 */
	public static int currentGeneration = 0; // setEAMETAINFO

	/**
	 * Population size reported by the EA; getProbletSequential treats column popSizeEA-1 as the
	 * one it sends last, after all lower columns are done.
	 */
	public static int popSizeEA = 0; // setEAMETAINFO

	/**
	 * Supplies the three file names and the evaluation count limits and thresholds.
	 */
	private ParsonsBrokerConfig cfg;

	/**
	 * Genotypes sent by the EA in arrival order; the same hash may occur more than once, and
	 * lookups take the first entry with a matching hash and generation.
	 */
	private List<ParsonsGenotype> genotypeQueueForScore;

	/**
	 * Evaluation history per student in insertion order, so index 0 is the oldest record, the one
	 * studentNumberCheck drops first.
	 */
	private List<EvalDataForStudent> students;

	/**
	 * Evaluation history per genotype hash; addGenotype keeps one record per hash.
	 */
	private List<EvalDataForGenotype> genotypes;

	/**
	 * Scratch flag shared by addStudent and addGenotype, reset at the start of each call to say
	 * whether a matching record was found.
	 */
	private boolean matchCheck;
	
	public EvaluationDataStore(ParsonsBrokerConfig cfg) {

		this.cfg = cfg;
		uniqueStudentHolder = Collections
				.synchronizedList(new ArrayList<Integer>());
		uniqueGenotypeHolder = new ArrayList<Integer>();
		interaction = new int[STUDENT][PUZZLE];
		// The loaders run after both ID lists are created because they append to them; genotype
		// columns come only from the restored queue, not from the genotype file.
		loadStudentEvalData(); // retrieve the student list from the file
		loadGenotypeEvalData(); // retrieve the genotype list from the file
		loadGenotypeQueueForScore(); // restore genotypeQueueForScore
		// Grows the matrix to fit the restored rows and columns before loadInteractions indexes
		// into it.
		ensureInteractionCapacity();
		
		// also initialize the interaction matrix from the student list and the genotype list
		loadInteractions(uniqueGenotypeHolder, uniqueStudentHolder, interaction, students, genotypes, genotypeQueueForScore);
		// Runs after loadInteractions, so writeInteractions receives the already filled matrix.
		new DataAnalyzer().writeInteractions(uniqueGenotypeHolder, uniqueStudentHolder, interaction, students, genotypes, genotypeQueueForScore);
		matchCheck = false;
	}

	/**
	 * Any failure, including a missing file, leaves an empty list and is logged as nothing to
	 * load.
	 */
	private void loadStudentEvalData() {
		students = new ArrayList<EvalDataForStudent>();

		try {
			FileInputStream fis = new FileInputStream(
					cfg.getStudentEvalDataFileName());
			ObjectInputStream ois = new ObjectInputStream(fis);
			students = ((ArrayList<EvalDataForStudent>) ois.readObject());
			ois.close();

			for (EvalDataForStudent s : students) {
				if (!uniqueStudentHolder.contains(s.getStudentID()))
					uniqueStudentHolder.add((int) s.getStudentID());
				log("Student " + s.getStudentID() + " data loaded from file");
			}
			// userCount resumes from the last record's ID so addStudent continues numbering; if
			// the last saved student has ID 7, the next new name gets 8. An empty saved list makes
			// get(-1) throw into the catch, leaving userCount at 0.
			userCount = students.get(students.size() - 1).getStudentID();
		} catch (Exception e) {
			log("No students to load");
		}
	}

	/**
	 * Starts empty on any read failure; unlike the other loaders it adds nothing to the ID lists.
	 */
	private void loadGenotypeEvalData() {
		genotypes = new ArrayList<EvalDataForGenotype>();
		try {
			FileInputStream fis = new FileInputStream(
					cfg.getGenotypeEvalDataFileName());
			ObjectInputStream ois = new ObjectInputStream(fis);
			genotypes = ((ArrayList<EvalDataForGenotype>) ois.readObject());
			ois.close();

			for (EvalDataForGenotype g : genotypes) {
				log("Genotype " + g.getGenHashValue() + " data loaded from file");
			}
		} catch (Exception e) {
			log("No genotypes to load");
		}

	}
	
	/**
	 * Registers each distinct queued hash as a column, so after a restart columns follow queue
	 * order; an unreadable file leaves an empty queue.
	 */
	private void loadGenotypeQueueForScore() {
		log("Restoring genotypeQueueForScore if available...");
		genotypeQueueForScore = new ArrayList<ParsonsGenotype>();		
		try {
			FileInputStream fis = new FileInputStream(cfg.getGenotypeQueueForScoreFileName());
			ObjectInputStream ois = new ObjectInputStream(fis);
			genotypeQueueForScore = ((ArrayList<ParsonsGenotype>) ois.readObject());
			ois.close();
			for (ParsonsGenotype g : genotypeQueueForScore) {
				if (!uniqueGenotypeHolder.contains(g.getHashValue())) {
					uniqueGenotypeHolder.add(g.getHashValue());
				}				
				log("GenotypeQueueForScore " + g.getHashValue() + " data loaded from file");
			}
		} catch (Exception e) {
			log("No genotypes to queueForScore");
		}
	}

	/**
	 * Here genotypes is the column hash list and students the row ID list, not the evaluation
	 * records of the same name in the fields. Each evaluation fills the cell for its student row
	 * and hash column with its truncated fitness; records whose student or hash has no row or
	 * column are skipped, and a later evaluation of the same pair overwrites an earlier one.
	 */
	private void loadInteractions(List<Integer> genotypes,
			List<Integer> students, int[][] interactions,List<EvalDataForStudent> studentevaldataForStudents, List<EvalDataForGenotype> eval
			, List<ParsonsGenotype> genQueue ) {
		
		for(int i=0;i<studentevaldataForStudents.size();i++){
			int st_indexOfInteractionMatrix=students.indexOf((int) studentevaldataForStudents.get(i).getStudentID());
			if (st_indexOfInteractionMatrix < 0)
				continue;
			int number_student_puzzles=studentevaldataForStudents.get(i).getEvaluatedPuzzles().size();
			for(int k=0;k<number_student_puzzles;k++){
				int genotypeIndex=genotypes.indexOf(studentevaldataForStudents.get(i).getEvaluatedPuzzles().get(k).getHashValue());
				if (genotypeIndex < 0)
					continue;
				interactions[st_indexOfInteractionMatrix][genotypeIndex]=(int) studentevaldataForStudents.get(i).getEvaluatedPuzzles().get(k).getFitness();
			}
		}
				
		// Prints only the used part of the matrix, rows up to the student count and columns up to
		// the genotype count.
		int countStudent=uniqueStudentHolder.size();
		int countPuzzle=uniqueGenotypeHolder.size();
		
		if (countPuzzle > 0) {
			System.out.println("Interaction matrix just after reloaded from checkpoint");

			for(int i=0;i<countStudent;i++){
				for(int j=0;j<countPuzzle;j++){
					System.out.print(interaction[i][j]+"    ");
				}
				System.out.println();
			}
		}
	}

	
	// stores the EA's current generation and population size
	public void setEAsMetaInfo(int currentGeneration, int popSizeEA){
		// Assigns the static fields through this, so the values are seen by every instance and by
		// isProbletInCurrentGen.
		this.currentGeneration=currentGeneration; // setEAMETAINFO
		this.popSizeEA=popSizeEA; // setEAMETAINFO
		log("Current Generation : "+ currentGeneration+ " Population Size : "+popSizeEA);
	}
	// ENQUEUED garlavio from the EA
	public void enQueue(ParsonsGenotype genotype){
		// The hash becomes a column only once, while the queue below gets every call's genotype,
		// so a hash sent again in a later generation has one column but several queue entries.
		if(!uniqueGenotypeHolder.contains(genotype.getHashValue())){
		    uniqueGenotypeHolder.add(genotype.getHashValue());
		}
		// Must follow the add above so the new column exists before any selection or score indexes
		// it.
		ensureInteractionCapacity();
		genotypeQueueForScore.add(genotype);
	}

	/**
	 * Keeps the matrix at least as large as both ID lists. Rows grow exactly to the student count;
	 * columns at least double when exceeded, so 10000 columns with 10001 hashes become 20000. Old
	 * cells are copied, new cells are 0, the unevaluated value, and the array is replaced rather
	 * than changed in place.
	 */
	private void ensureInteractionCapacity() {
		int rows = Math.max(interaction.length, uniqueStudentHolder.size());
		int oldCols = interaction.length > 0 ? interaction[0].length : 0;
		int neededCols = uniqueGenotypeHolder.size();
		int cols = neededCols > oldCols ? Math.max(neededCols, oldCols * 2) : oldCols;
		if (rows == interaction.length && cols == oldCols)
			return;
		int[][] grown = new int[rows][];
		for (int i = 0; i < rows; i++) {
			grown[i] = i < interaction.length ? Arrays.copyOf(interaction[i], cols) : new int[cols];
		}
		interaction = grown;
	}
	private  Random rand = new Random();
	private EvalDataForGenotype tempStoredGenotype;
	private ParsonsFitness parsonsFitness;
	private int length;
	private List<ParsonsEvaluation> uniqueStudentList;
	private double mean;
	private double stdDev;
	int fatigueHash;
	Hashtable<Integer, Double> currGarlavioInfo = new Hashtable<Integer, Double>();

	/**
	 * Linear search for the first queued genotype with this hash whose generation equals
	 * currentGeneration; null if the hash is queued only in other generations.
	 */
	private ParsonsGenotype isProbletInCurrentGen(int hash){
		for(int i=0;i<genotypeQueueForScore.size();i++){
			if (genotypeQueueForScore.get(i).getHashValue()== hash && (genotypeQueueForScore.get(i).getGeneration()==currentGeneration)) {
				return genotypeQueueForScore.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Among current-generation columns, picks the least completed genotype this student has a 0
	 * cell in, where completeness is the share of student rows with a nonzero cell. With 4
	 * students, a column with 1 nonzero cell scores 0.25 and beats one with 3 at 0.75 if the
	 * student has 0 in both. Because the comparison is strict against a start of 1.0, a column
	 * every student has touched is never picked here, and ties keep the earlier column. The
	 * student must already have a row, since index -1 would fail.
	 */
	private ParsonsGenotype getProbletCompleteness(int studentID){
		
		int countPuzzle=uniqueGenotypeHolder.size();
		int countStudent=uniqueStudentHolder.size();
		int stud_index=uniqueStudentHolder.indexOf(studentID);
		double leastCompleteness=1.0;
		ParsonsGenotype genotype=null;
		ParsonsGenotype genotypeLast=null;
	    for(int i=0;i<countPuzzle;i++){
	    	ParsonsGenotype currentGenGenotype = isProbletInCurrentGen(uniqueGenotypeHolder.get(i));
	    	if(currentGenGenotype!=null){
	    		genotypeLast=currentGenGenotype;
		    	double compPuzzle=0, nocompPuzzle=0,completeness=0;
		    	for(int s=0;s<countStudent;s++){
		    		// A PUZZLE mark from sequential mode counts as completed here, just like a
		    		// score.
		    		if(interaction[s][i]==0){
		    			nocompPuzzle++;
		    		}
		    		else{
		    			compPuzzle++;
		    		}
		    	}
		    	
		    	// True when no row has a zero cell, which also covers having no students, where
		    	// dividing would be 0/0; completeness is then 1.
		    	if(compPuzzle+nocompPuzzle==compPuzzle)// ZERO CHECK
		    		 completeness=1;
		    	else 
		    		completeness=compPuzzle/(compPuzzle+nocompPuzzle);
		    	
		    	if(completeness<leastCompleteness){
		    		if(interaction[stud_index][i]==0){
		    			leastCompleteness=completeness;
		    			genotype=currentGenGenotype;
		    		}
		    	}
		    }
	    	
	    }
	    
	    if(genotype==null){
	    	// Falls back to the last current-generation problet; when there is none there is
	    	// nothing to offer, and null makes the caller wait.
	    	genotype=genotypeLast;	
	    	if(genotype==null)
	    		return null;
	    	log(" All the garlavio are evaluated by all the students ");
	    	log(" The system will now offer an already evaluated problet to the student ");
	    	log(" The hash of this problet is "+ genotype.getHashValue());
	    	
	    }
		return genotype;
	}
	
	/**
	 * Mean fitness over all stored evaluations of the hash, so fitnesses 4, 6 and 8 give 6; with
	 * no record or no evaluations the divisor becomes 1 and the result is 0.
	 */
	private double getAvgMove(int hash){
		
		int oldSize =0;
		double avgMove=0;
		for(int i=0;i<genotypes.size();i++){
			if(genotypes.get(i).getGenHashValue()==hash){
				oldSize=genotypes.get(i).getStudEvaluatedGenotypes().size();
				for(int k=0;k<oldSize;k++){
					avgMove=avgMove+(genotypes.get(i).getStudEvaluatedGenotypes().get(k).getFitness());
				}
			}
		}
		return avgMove/ (oldSize==0?1:oldSize);
	}
	
	/**
	 * Candidates are current-generation columns where the student's cell is 0. With probability
	 * EPSILON one is drawn uniformly; otherwise the one with the highest getAvgMove wins, ties
	 * going to the earlier column. With no candidate it falls back to the last current-generation
	 * genotype seen, or null if there is none.
	 */
	private ParsonsGenotype getProbletFatigue(int studentID){
		
		
		int countPuzzle=uniqueGenotypeHolder.size();
		int stud_index=uniqueStudentHolder.indexOf(studentID);
		ParsonsGenotype genotype=null;
		ParsonsGenotype genotypeLast=null;
		Random explore = new Random();
		if(explore.nextDouble()<=EPSILON){
			log("Exploration here ");
			// does not know about the population mean....
			ArrayList<ParsonsGenotype> listPuzzles =new ArrayList<ParsonsGenotype>();
			for(int i=0;i<uniqueGenotypeHolder.size();i++){
				ParsonsGenotype currentGenGenotype = isProbletInCurrentGen(uniqueGenotypeHolder.get(i));
				if(currentGenGenotype!=null)
					genotypeLast=currentGenGenotype;
				if(currentGenGenotype!=null && interaction[stud_index][i]==0){
			        listPuzzles.add(currentGenGenotype);
				}
			}
			if(!listPuzzles.isEmpty()){
				int listPuzzle_index=explore.nextInt(listPuzzles.size());
				genotype=listPuzzles.get(listPuzzle_index);
				
			}
		}else{
			log("Exploitation here ");
			// Starts below zero so that a candidate whose average is 0, such as one with no
			// evaluations yet, can still be chosen.
			double exploitFitness=-1;
			for(int i=0;i<countPuzzle;i++){
				ParsonsGenotype currentGenGenotype = isProbletInCurrentGen(uniqueGenotypeHolder.get(i));
				if(currentGenGenotype!=null)
					genotypeLast=currentGenGenotype;
				if(currentGenGenotype!=null  && interaction[stud_index][i]==0){   
						// pick the not yet evaluated problet with the highest average move
						double exploitTemp=getAvgMove(currentGenGenotype.getHashValue());
						if(exploitTemp>exploitFitness ){

							exploitFitness=exploitTemp;
							genotype=currentGenGenotype;
						}
				}	
			}
		}
		if(genotype==null){
			genotype=genotypeLast;
			if(genotype==null)
				return null;
			log("The student "+ studentID+" has already evaluated all the garlavio in current generation");
			log("The system will provide him/her an already evaluated problet");
			log(" The reevalute hash is : "+ genotype.getHashValue());
		}
		return genotype;
	}

	/**
	 * Resolves a column hash to its current-generation queue entry; null when that hash is not
	 * queued for currentGeneration.
	 */
	private ParsonsGenotype getParsonsGenotype(int hashValue) {
		return isProbletInCurrentGen(hashValue);
	}
	/**
	 * Hands out columns in index order: first the lowest column below popSizeEA-1 with a 0 cell,
	 * marking it PUZZLE as handed out; then any column still marked PUZZLE; and only when neither
	 * exists, column popSizeEA-1. Requires a student row and popSizeEA between 1 and the column
	 * count, else indexing fails. With popSizeEA 5, columns 0 to 3 go out one per call before
	 * anything else.
	 */
	private ParsonsGenotype getProbletSequential(int studentID){
		
		int stud_index=uniqueStudentHolder.indexOf(studentID);
		

		for(int i=0;i<uniqueGenotypeHolder.size();i++){
			if(interaction[stud_index][i]==0 && i<popSizeEA-1){
				log("Sent from not distributed yet");
				interaction[stud_index][i]=PUZZLE; // Has been distributed but has not been evaluated
				return getParsonsGenotype(uniqueGenotypeHolder.get(i));
			}
		}
		
		for(int i=0;i<uniqueGenotypeHolder.size();i++){
			if(interaction[stud_index][i]==PUZZLE){
				log("Sent from distributed but not evaluated yet");
				return getParsonsGenotype(uniqueGenotypeHolder.get(i));
				
			}
		}
		log("The student has finished evaluated all the garlavioHence, " + uniqueGenotypeHolder.get(popSizeEA-1)+" is sent as a congratulation message"+ 
				"to note that the student has solved all the problems");
		return getParsonsGenotype(uniqueGenotypeHolder.get(popSizeEA-1));
	}

	/**
	 * About 30% of calls go to getProbletCompleteness and the rest to getProbletFatigue. With
	 * decisionOfNoob fixed at 0, the sequential branch is not reached.
	 */
	private ParsonsGenotype getSelectedProblet(int studentID){
		
		Random r = new Random();
		double decisionOfNoob=0;
		// if a student is noob(newComer) for the moment is has the probability to
		// get the problet sequentially
		if(decisionOfNoob!=0){
			log("MODE : SEQUENTIAL DISBURSEMENT");
			return getProbletSequential(studentID);
		}
		// game of 80-30
		else if(r.nextDouble() <=0.3){
			log("Turn for completenes based on  80-30 rule ");
			return getProbletCompleteness(studentID);
		  	
		}
		else {
			log("Turn for user fatigue based on 80-30 rule");
			return getProbletFatigue(studentID);
		}
	}
	
	// selects the next problet for the given student and prints the interaction matrix
    public ParsonsGenotype getRecommendedGenotype(long studentID) {
    	// An unseen ID becomes a new row and the matrix grows before selection indexes that row;
    	// the long ID is narrowed to int for the row list. The result is null when no queued
    	// genotype belongs to the current generation.
    	if (!uniqueStudentHolder.contains((int) studentID)) {
			uniqueStudentHolder.add((int) studentID);
		}
    	ensureInteractionCapacity();
    	ParsonsGenotype genotype=getSelectedProblet((int)studentID);
    	
    	int countStudent=uniqueStudentHolder.size();
		int countPuzzle=uniqueGenotypeHolder.size();

			System.out.println("####### Post disbursement interaction matrix (row = student, col = problet, value = #move) #######");

			for(int i=0;i<countStudent;i++){
				for(int j=0;j<countPuzzle;j++){
					System.out.print(interaction[i][j]+"    ");
				}
				System.out.println();
			}
    	return genotype;
    }
    
    /**
     * Appends the evaluation to the history of each student record with the same ID; an unknown ID
     * records nothing. The interaction matrix is updated separately by checkMyStatus.
     */
    public void addToStudentEvals(ParsonsEvaluation evalResult) {
		for (int i = 0; i < students.size(); i++) {
			if (evalResult.getStudentID() == students.get(i).getStudentID()) {
		    	
					students.get(i).addEvaluatedPuzzles(evalResult);
					log("Student: " + evalResult.getStudentID()
							+ ", Genotype: " + evalResult.getHashValue()
							+ ", Fitness: " + evalResult.getFitness() + " added");
				
			}
		}
	}
    /**
     * Highest ID handed out so far; each new student gets userCount + 1.
     */
    private long userCount;
	/**
	 * Returns the existing ID when a record has this exact name (the last such record if names
	 * repeat), otherwise creates a record with the next ID; an empty list restarts numbering at 1.
	 * The new student gets no matrix row until getRecommendedGenotype sees the ID.
	 */
	public long addStudent(String studentName) {
		matchCheck = false;
		long studentID=0L;
		if (students.isEmpty()) {
			userCount = 1;
			studentID=userCount;

			EvalDataForStudent newStudent = new EvalDataForStudent(studentID);
			newStudent.setStudentName(studentName);
			students.add(newStudent);
			log("Student:  " + studentName + " added to students database");
		} else {
			for (int i = 0; i < students.size(); i++) {
				if (studentName.equals(students.get(i).getStudentName())) {
					matchCheck = true;
					studentID=students.get(i).getStudentID();
				}
			}
			if (matchCheck == false) {
				userCount+=1;
				studentID=userCount;
				
				EvalDataForStudent newStudent = new EvalDataForStudent(studentID);
				newStudent.setStudentName(studentName);
				students.add(newStudent);
				log("Student:  " + studentName + " added to students database");
			}
		}
		return studentID;
	}
	/**
	 * Appends the evaluation to the record for its hash, creating that record on the hash's first
	 * evaluation; the empty-list branch is the same creation without the search.
	 */
	public void addGenotype(ParsonsEvaluation evalResult) {
		matchCheck = false;
		if (genotypes.isEmpty()) {
			EvalDataForGenotype newGenotype = new EvalDataForGenotype(evalResult.getHashValue());
			newGenotype.addStudEvaluatedGenotypes(evalResult);
			genotypes.add(newGenotype);
			log("(genotypes.isEmpty==true) "+"Genotype:  " + evalResult.getHashValue() + " added to genotypes database");
		} else {
			for (int i = 0; i < genotypes.size(); i++) {
				if (evalResult.getHashValue() == genotypes.get(i).getGenHashValue()) {
					matchCheck = true;
					genotypes.get(i).addStudEvaluatedGenotypes(evalResult);
				}
			}
			if (matchCheck == false) {
				EvalDataForGenotype newGenotype = new EvalDataForGenotype(evalResult.getHashValue());
				newGenotype.addStudEvaluatedGenotypes(evalResult);
				genotypes.add(newGenotype);
			log("(matchCheck==false) "+"Genotype:  " + evalResult.getHashValue() + " added to genotypes database");
			}
		}
	}
	/**
	 * Drops the oldest student records until at most getNumberOfStudentEvals remain, and removes
	 * each dropped student's evaluations from all genotype histories. The row list and interaction
	 * matrix keep their rows.
	 */
	public void studentNumberCheck() {
		
		while(students.size()>cfg.getNumberOfStudentEvals()){
			EvalDataForStudent removeThisStudent = students.remove(0);
			for(int i=0;i<genotypes.size();i++){
				for(int j=0;j<genotypes.get(i).getStudEvaluatedGenotypes().size();j++){
					if(removeThisStudent.getStudentID()==genotypes.get(i).getStudEvaluatedGenotypes().get(j).getStudentID()){
						genotypes.get(i).getStudEvaluatedGenotypes().remove(j);
						// Steps back because the next evaluation shifts into index j after a
						// removal; without it, the second of two consecutive evaluations by the
						// dropped student would be skipped.
						j--;
					}
				}
			}
			log("Data on student " + removeThisStudent.getStudentID() + " removed from databases due to size limits");
			removeThisStudent = null;
		}

	}
	/**
	 * Caps each student's history at getMaxNumberOfStudentEvals by removing the oldest entries
	 * from the front; a cap of 3 with 5 entries removes the first two.
	 */
	public void checkMaxStudents() {
		for (int i = 0; i < students.size(); i++) {
			while (students.get(i).getEvaluatedPuzzles().size() > cfg.getMaxNumberOfStudentEvals()) {
				ParsonsEvaluation removeThisStudentsEvalPuzzle = students.get(i).getEvaluatedPuzzles().remove(0);
				log("Evaluation for StudentID " + removeThisStudentsEvalPuzzle.getStudentID() + " and genotype "
						+ removeThisStudentsEvalPuzzle.getHashValue() + " removed from students data due to max size");
			}
		}
	}
	/**
	 * Same front trimming for each genotype's history against getMaxNumberOfGenotypeEvals; since
	 * checkMyEvaluators keeps each student's first evaluation, trimming changes which scores it
	 * uses.
	 */
	public void checkMaxGenotypes() {
		for (int i = 0; i < genotypes.size(); i++) {
			while (genotypes.get(i).getStudEvaluatedGenotypes().size() > cfg.getMaxNumberOfGenotypeEvals()) {
				ParsonsEvaluation removeThisGenotypesEvalStudent = genotypes.get(i).getStudEvaluatedGenotypes().remove(0);
				log("Evaluation for genotype " + removeThisGenotypesEvalStudent.getHashValue() + " and StudentID "
						+ removeThisGenotypesEvalStudent.getStudentID() + " removed from genotypes data due to max size");
			}
		}
	}
	
	// ========private api for interaction and checkMyStatus========
	private void fillInteraction(int studentID, int hashValue, 
			double score){
		// An unknown student or hash leaves the matrix unchanged. The cast truncates toward zero,
		// so 3.7 is stored as 3 and any score between -1 and 1 becomes 0, the same value as not
		// yet evaluated.
		int stud_index=uniqueStudentHolder.indexOf(studentID);
		int puzzle_index=uniqueGenotypeHolder.indexOf(hashValue);
		if (stud_index < 0 || puzzle_index < 0)
			return;
		ensureInteractionCapacity();
		interaction[stud_index][puzzle_index]=(int) score;
		}
	
	// only records the evaluation in the interaction matrix
	public int checkMyStatus(ParsonsEvaluation evalResult,int oldGen) {
		// Records the score only and always returns 0.
		fillInteraction((int) evalResult.getStudentID(), evalResult.getHashValue(),
				evalResult.getFitness());
		return 0;
	}
	
	/**
	 * Builds a fitness only when the genotype is queued for the current generation, it and its
	 * pair each have at least getNumberOfEvalsBeforeReturn distinct evaluators, and at least that
	 * many students evaluated both; otherwise returns null after recording the score.
	 */
	public ParsonsFitness checkMyStatus(ParsonsEvaluation evalResult) {
		boolean overMin = false;
		fillInteraction((int) evalResult.getStudentID(), evalResult.getHashValue(),
				evalResult.getFitness());
		ParsonsGenotype problem=isProbletInCurrentGen(evalResult.getHashValue());
		if(problem==null){
			log("The EA is now in forward generation. So, this evaluation will not affect on EAs decision");
			
				
			return null;
		}
		int pairHashVal=problem.getPairHash();
		
		List<ParsonsEvaluation> problem_HashEvaluator = checkMyEvaluators(problem.getHashValue());
		if(problem_HashEvaluator == null)
			return null;
		List<ParsonsEvaluation> pair_HashEvaluator = checkMyEvaluators(pairHashVal);
		if(pair_HashEvaluator == null)
			return null;
		
		System.out.println("####The Evaluators unique IDs are : ####");
		for(int i=0;i<problem_HashEvaluator.size();i++){
			System.out.print(problem_HashEvaluator.get(i).getStudentID()+"   ");
		}
		System.out.println();
		System.out.println("Pair Evaluators unique IDs are : ");
		for(int i=0;i<pair_HashEvaluator.size();i++){
			System.out.print(pair_HashEvaluator.get(i).getStudentID()+"   ");
		}
		System.out.println();
		// compare the outcome vectors of the students who evaluated both garlavio
		
		
		List<Integer> commonEvaluatorIDs = new ArrayList<Integer>();
		
		// Each evaluator list holds one entry per student, so each shared student ID is added
		// once; the break ends the inner search at the first match.
		for(int i=0;i<problem_HashEvaluator.size();i++){
			for(int j=0;j<pair_HashEvaluator.size();j++){
				if(problem_HashEvaluator.get(i).getStudentID()==pair_HashEvaluator.get(j).getStudentID()){
					commonEvaluatorIDs.add((int)(problem_HashEvaluator.get(i).getStudentID()));
					break;
				}
					
			}
		}
		// Exactly the threshold leaves overMin false and more sets it; a threshold of 3 with 4
		// shared evaluators gives true.
		if(commonEvaluatorIDs.size()<cfg.getNumberOfEvalsBeforeReturn())
			return null;
		else if(commonEvaluatorIDs.size()>cfg.getNumberOfEvalsBeforeReturn())
			overMin=true;
		
		// Position i in both vectors belongs to the same shared student, which the Pareto
		// comparison relies on.
		double [] score_1= new double [commonEvaluatorIDs.size()];
		double [] score_2= new double [commonEvaluatorIDs.size()];
		for(int i=0;i<commonEvaluatorIDs.size();i++){
			int evaluatorID=commonEvaluatorIDs.get(i);
			for(ParsonsEvaluation e : problem_HashEvaluator){
				if((int) e.getStudentID()==evaluatorID){
					score_1[i]=e.getFitness();
					break;
				}
			}
			for(ParsonsEvaluation e : pair_HashEvaluator){
				if((int) e.getStudentID()==evaluatorID){
					score_2[i]=e.getFitness();
					break;
				}
			}
		}
		System.out.println("#####Common Evaluator IDs are#####");
		for(int i=0;i<commonEvaluatorIDs.size();i++){
			System.out.print(commonEvaluatorIDs.get(i)+"  ");
		}
		System.out.println();
		System.out.println("#### Outcome vectors #####");
		for(int j=0;j<2;j++){
			if(j==0){
				System.out.print(" Problet   ");
				for(int i=0;i<commonEvaluatorIDs.size();i++){
					
					System.out.print(score_1[i]+"  ");
				}
				System.out.println();
			}else{
				System.out.print(" Pair      ");
				for(int i=0;i<commonEvaluatorIDs.size();i++){
					System.out.print(score_2[i]+"  ");
				}
				System.out.println();
					
			}
		}
		
		return getParsonsFitness(score_1,score_2,problem.getHashValue(), 
				pairHashVal, problem_HashEvaluator, pair_HashEvaluator,overMin);
		
		}
	
	/**
	 * Game values are 1 for the dominating side and 0 for the other, or -1 for both when neither
	 * dominates, which includes identical vectors. Mean and spread use each genotype's own
	 * evaluator list, not only the shared students. Both fitness objects are filled, but only the
	 * problet's is returned.
	 */
	private ParsonsFitness getParsonsFitness(double[] problem_Fitness,double[] pair_Fitness,int problem_hash, int pair_hash,List<ParsonsEvaluation> problem_eval,
			List<ParsonsEvaluation> pair_eval,boolean overMin){
		int problem_GameValue, pair_GameValue;
		if(ParetoDominance(problem_Fitness,pair_Fitness) ){
				problem_GameValue=1;
				pair_GameValue=0;
		
		}else if(ParetoDominance(pair_Fitness,problem_Fitness )){
				pair_GameValue=1;
				problem_GameValue=0;
			
		}else{
			problem_GameValue=-1;
			pair_GameValue=-1;
		}
		
		double problem_Mean=calcMean(problem_eval);
		double problem_StdDev=calcStdDev(problem_eval);
		double pair_Mean=calcMean(pair_eval);
		double pair_StdDev=calcStdDev(pair_eval);
		
		log("Problet       "+problem_hash+" has mean "+problem_Mean+ " and stdDev "+problem_StdDev);
		log("Pair Problet  "+pair_hash+" has mean  "+pair_Mean+ " and stdDev "+pair_StdDev);
		
		ParsonsFitness parsonsFitness_problem = new ParsonsFitness();
		parsonsFitness_problem.setHashValue(problem_hash);
		parsonsFitness_problem.setMean(problem_Mean);
		parsonsFitness_problem.setStdDev(problem_StdDev);
		parsonsFitness_problem.setGameValue(problem_GameValue);
		parsonsFitness_problem.setIsEvalThanMinimum(overMin);
		
		ParsonsFitness parsonsFitness_Pair = new ParsonsFitness();
		parsonsFitness_Pair.setHashValue(pair_hash);
		parsonsFitness_Pair.setMean(pair_Mean);
		parsonsFitness_Pair.setStdDev(pair_StdDev);
		parsonsFitness_Pair.setGameValue(pair_GameValue);
		parsonsFitness_Pair.setIsEvalThanMinimum(overMin);
		
		return parsonsFitness_problem;
	
	}

	/**
	 * Holds when no position is lower and at least one is higher: [3,5] against [3,4] gives true,
	 * [3,5] against [4,1] gives false, and equal or empty vectors give false. score_2 must be at
	 * least as long as score_1.
	 */
	private boolean ParetoDominance(double score_1[], double score_2[]) { /* True if score_1 Pareto-dominates score_2. */
		boolean result = false;

		for (int i = 0; i < score_1.length; i++) {
			if (score_1[i] > score_2[i])
				result = true;
			else if (score_1[i] < score_2[i])
				return false;
		}
		return result;
	}

	/**
	 * Takes the first history record for the hash and returns its evaluations with repeat students
	 * removed, keeping each student's earliest. Returns null when the raw or distinct count is
	 * below getNumberOfEvalsBeforeReturn: with threshold 3, students 5, 7, 5, 9 give [5, 7, 9],
	 * while 5, 7, 5 give null.
	 */
	private  List<ParsonsEvaluation> checkMyEvaluators(int probletHash){
		
		EvalDataForGenotype temp = null;
		for (int q = 0; q < genotypes.size(); q++) {
			if (genotypes.get(q).getGenHashValue() == probletHash) {
					temp= genotypes.get(q);
				break;
			}
		}
			int temp_size = 0;
			if (temp != null) {
				temp_size = temp.getStudEvaluatedGenotypes().size();
			}
		
		// A missing record counts as 0 evaluations, so it returns here before temp is read.
		if(temp_size < cfg.getNumberOfEvalsBeforeReturn()){
			return null;}
		
		// remove duplicates
		List<ParsonsEvaluation> uniqueStudentList = new ArrayList<ParsonsEvaluation>();
		uniqueStudentList.add(temp.getStudEvaluatedGenotypes().get(0));
		int studI;
		boolean isListed;
		int uniqueStudIsize;
		for(int j=1;j<temp_size;j++){
			isListed=false;
			studI=(int) temp.getStudEvaluatedGenotypes().get(j).getStudentID();
			uniqueStudIsize=uniqueStudentList.size();
			for(int k=0;k<uniqueStudIsize;k++){
				if((int)uniqueStudentList.get(k).getStudentID()==studI )
						isListed=true;
			}
			if(!isListed){
				uniqueStudentList.add(temp.getStudEvaluatedGenotypes().get(j));
			}
		}
		if(uniqueStudentList.size()<cfg.getNumberOfEvalsBeforeReturn())
			return null;
	
		return uniqueStudentList;
	
}// checkMyEvaluators
	
	/**
	 * Averages only the first getNumberOfEvalsBeforeReturn entries, which checkMyEvaluators
	 * guarantees exist; threshold 3 with fitnesses 2, 4, 9 gives 5.
	 */
	private  double calcMean(List<ParsonsEvaluation >problem_HashEvaluator){
		
		double sum=0;
		for (int i=0; i<cfg.getNumberOfEvalsBeforeReturn(); i++){
			sum=sum+problem_HashEvaluator.get(i).getFitness();
		}
		
		return sum/cfg.getNumberOfEvalsBeforeReturn();
		
	}
	
	/**
	 * Population standard deviation over the same first entries, dividing by the count: for 2, 4,
	 * 9 the squared deviations from 5 are 9, 1 and 16, summing to 26, so the variance is about
	 * 8.67 and the result about 2.94.
	 */
	private  double calcStdDev(List<ParsonsEvaluation >problem_HashEvaluator){
		
		
		final double mean=calcMean(problem_HashEvaluator);
		double stdDev=0, variance=0, sum=0;
		for (int i=0; i<cfg.getNumberOfEvalsBeforeReturn(); i++){
			sum=sum+Math.pow(problem_HashEvaluator.get(i).getFitness()-mean, 2);
		}
		variance=sum/cfg.getNumberOfEvalsBeforeReturn();
		stdDev=Math.sqrt(variance);  
		
	return stdDev;
}

	/**
	 * Writes each of the three lists with Java serialization to its configured file, replacing its
	 * contents, for the constructor's loaders to read back; an empty list is skipped, so its
	 * previous file stays. I/O errors are printed and the saving message is logged anyway.
	 */
	public void saveState() {
		
		if (!students.isEmpty()) {
			try {
				File storeStudentEvalData = new File(
						cfg.getStudentEvalDataFileName());
				storeStudentEvalData.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(
						cfg.getStudentEvalDataFileName());
						ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					oos.writeObject(students);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			log("Saving students!");
		} else {
			log("Students database is empty!");
		}
		if (!genotypes.isEmpty()) {
			try {
				File storeGenotypeEvalData = new File(
						cfg.getGenotypeEvalDataFileName());
				storeGenotypeEvalData.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(
						cfg.getGenotypeEvalDataFileName());
						ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					oos.writeObject(genotypes);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			log("Saving genotypes!");
		} else {
			log("Genotypes database is empty!");
		}
		if (!genotypeQueueForScore.isEmpty()) {
			log(String.format("genotypeQueueForScore has %d items.", genotypeQueueForScore.size()));
			try {
				File storeGenotypeQueueForScore = new File(
						cfg.getGenotypeQueueForScoreFileName());
				storeGenotypeQueueForScore.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(
						cfg.getGenotypeQueueForScoreFileName());
						ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					oos.writeObject(genotypeQueueForScore);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			log("Saving genotype queue in genotypeQueueForScore!");
		} else {
			log("Genotype queue is empty in genotypeQueueForScore!");
		}
	} // saveState()

	
	/**
	 * Prefixes each message with the class tag and writes it to standard output.
	 */
	private void log(String message) {

		System.out.print("[EvaluationDataStore]\t");

		System.out.println(message);

	}
	
	
	

}
