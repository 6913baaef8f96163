/*
 * RMI server that sits between the evolutionary algorithm and the puzzle clients. The EA pushes
 * genotypes in through setGenotype. Clients log in with getStudentID, fetch puzzles built from a
 * genotype's program and transforms with getParsonsPuzzle, and report results through
 * setParsonsEvaluation. That last call forwards a fitness back to the EA once checkMyStatus yields
 * one. These calls share one EvaluationDataStore and ParsonsLibrary built from a single
 * ParsonsBrokerConfig, and each persists state with saveState after its change. main must set
 * dataLoc before constructing the broker, because the field initialisers read it.
 */
package ixmedex.broker;

import ixmedex.rmishared.BrokerInterfaceForEAs;
import ixmedex.rmishared.JadeInterface;
import ixmedex.rmishared.ParsonsFitness;
import ixmedex.rmishared.ParsonsGenotype;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.garlavio.lib.comm.rmi.BrokerInterfaceForProblet;
import org.garlavio.lib.comm.rmi.ParsonsEvaluation;
import org.garlavio.lib.comm.rmi.ParsonsPuzzle;
import org.garlavio.lib.comm.rmi.ParsonsRelayClientInterface;

public class ParsonsBroker implements BrokerInterfaceForEAs, BrokerInterfaceForProblet {

	private static final long serialVersionUID = 1L;
    /**
     * Callback clients added by registerForCallback.
     */
    private Vector<ParsonsRelayClientInterface> clientList = new Vector<ParsonsRelayClientInterface>();
	
    Registry registry = null;

	/**
	 * Stub to the EA, looked up lazily by getEvoInterface the first time a fitness must be sent.
	 */
	private JadeInterface ea;

	/**
	 * Reads the static dataLoc while the object is being built, so main must assign it first. lib
	 * and evals depend on cfg and are therefore declared after it.
	 */
	private ParsonsBrokerConfig cfg = new ParsonsBrokerConfig(dataLoc);

	private ParsonsLibrary lib = new ParsonsLibrary(cfg);

	private EvaluationDataStore evals = new EvaluationDataStore(cfg);

	/**
	 * Holds the most recently issued student ID.
	 */
	private long tmp_userID;

	private static String dataLoc; 
	
	/** Broker constructor */
	public ParsonsBroker() throws RemoteException {
		// The class extends no remote base class, so this calls Object's constructor; main exports
		// the object explicitly.
		super();
		ea = null;
		tmp_userID = 0;
	}


	@Override
	public synchronized ParsonsPuzzle getParsonsPuzzle(long studentID) throws RemoteException{

		int i,j;
		ParsonsPuzzle pp = new ParsonsPuzzle();
		Program prog = null;
		int programNum;
		ParsonsGenotype genotype = null;
		// Blocks until the store offers a genotype for this student, re-checking every 500 ms.
		// Unlike sleep, wait releases the broker's lock.
		while ((genotype = evals.getRecommendedGenotype(studentID)) == null){
			log(String.format("genotypeQueue isEmpty at getParsonsPuzzle line %d", 92));
			try {
				// waits without holding the broker, so evaluations and logins go on meanwhile
				wait(500);
			} catch (InterruptedException e1) {
				// Restores the interrupt flag before reporting the interruption to the RMI caller.
				Thread.currentThread().interrupt();
				throw new RemoteException("Interrupted while waiting for a genotype", e1);
			}
		}

		pp.setHashValue(genotype.getHashValue());

		// The first gene is a 1-based program number, hence the minus one: gene 3 selects program
		// index 2.
		programNum = genotype.getDataRef()[0];
		log(String.format("programNum = %d", programNum));
		prog = lib.getProgram(programNum-1);

		pp.setTitle(prog.getTitle());
		pp.setDescription(prog.getDescription());
		pp.setProgram(prog.getBody());

		String[] programLines = prog.getBody();

		// origProgramLines: the original program lines
		// newProgramLines: the transformed (distracter) lines
		List<String> origProgramLines = new ArrayList<String>();
		List<String> newProgramLines = new ArrayList<String>();

		List<Integer> theTransforms = new ArrayList<Integer>();
		List<Integer> transformLines = new ArrayList<Integer>();
		int transformId;
		
		for(i=0; i<programLines.length; i++)
			origProgramLines.add(programLines[i]);

		// The remaining genes name transforms, also 1-based. After subtracting one, IDs of 0 or
		// less and repeats are skipped. For genes {3, 1, 4, 4}, gene 1 becomes 0 and is skipped,
		// the first 4 applies transform 3, and the second 4 is ignored.
		for(i=1; i<genotype.getDataRef().length; i++)
		{
			transformId = genotype.getDataRef()[i]-1;
			if(transformId <= 0) continue;
			if(theTransforms.contains(transformId)) continue;

			Pattern pattern = Pattern.compile(lib.getATransform(transformId).getFragmentSelect());
			
			for(j = 0; j<origProgramLines.size(); j++){
				
				Matcher matcher = pattern.matcher(origProgramLines.get(j));
				
				// matches requires the selector to cover the whole line, not just part of it.
				if(matcher.matches()){
					String replacedStr =  matcher.replaceFirst(lib.getATransform(transformId).getTransform());
					
					boolean isTransformFound = newProgramLines.contains(replacedStr);
					
					// Only the first matching line whose rewrite is not already a distracter is
					// used. If no line qualifies, the transform is left out entirely.
					if (!isTransformFound){
						theTransforms.add(transformId);
						newProgramLines.add(replacedStr);
						transformLines.add(j);
						break;
					}
				}
			}
		}

		// theTransforms and transformLines grow together, so dids and dlines are parallel arrays
		// of equal length.
		int dLen = transformLines.size();

		int[] dlines = new int[dLen];	
		int[] dids  = new int[theTransforms.size()];

		for(i=0;i<dids.length;i++)
			dids[i] = theTransforms.get(i);
		for(j=0; j<dLen; j++){

			dlines[j] = transformLines.get(j);
		}

		pp.setDistracterLines(dlines);
		pp.setDistracterIds(dids);
		pp.setTransforms(newProgramLines.toArray(new String[newProgramLines.size()]));

		log("Asked for new ParsonsPuzzle for studentID " + studentID + 
				" Sent back { hash = " + pp.getHashValue() + "}");
		evals.saveState();
		// writePuzzlesIntoDisk swallows its IOExceptions, so a failed file copy never keeps the
		// puzzle from being returned.
		writePuzzlesIntoDisk(pp);
		return pp;
	}

	private void writePuzzlesIntoDisk(ParsonsPuzzle pp){

		BufferedWriter bwr = null;
		try {

			String[] origLines = pp.getOriginalStrings();
			String[] distrLines = pp.getDistractorStrings();
			String[] programDescription = pp.getDescription();
			String[] programTitle = pp.getTitle();
			String titleTemp = "";
			for(int j = 0; j < programTitle.length; j++)
				titleTemp += programTitle[j].trim();
			// The file name is the trimmed title lines joined, then " . ", the hash and ".puzzle",
			// placed in the working directory.
			bwr = new BufferedWriter(new FileWriter(titleTemp + " . " +pp.getHashValue() + ".puzzle"));
			// The header line holds the hash, the original line count, the distracter count, then
			// the untrimmed title.
			bwr.write(pp.getHashValue() + " " + origLines.length + " " +
					distrLines.length + " ");
			for(int i = 0; i < programTitle.length; i++)
				bwr.write(programTitle[i]);
			bwr.newLine();
			bwr.write(" ### Program Title ### ");
			bwr.newLine();
			for(int i = 0; i < programDescription.length; i++){
				bwr.write(programDescription[i]);
				bwr.newLine();
			}
			bwr.newLine();
			bwr.write(" ### PROGRAM BODY ### \n");
			bwr.newLine();
			for(int i=0; i < origLines.length; i++){
				bwr.write(origLines[i]);
				bwr.newLine();
			}
			bwr.newLine();
			bwr.write(" ### DISTRACTORS  ### \n");
			bwr.newLine();
			for(int j = 0; j < distrLines.length; j++){
				bwr.write(distrLines[j]);
				bwr.newLine();
			}
			bwr.newLine();
			bwr.write("### DATA FORMAT ### \nFirst Line ( Program Hash #Line #Distractor Program Title\nOther lines : self descriptive. In any difficulties/suggestions, please contact IxmeDex Team");
			bwr.newLine();
		} catch (IOException e) {

			try {
				if(bwr != null)
					bwr.close();
			} catch (IOException e1) {

			}
			return;
		} finally {
			// finally closes the writer on every path; closing an already-closed BufferedWriter
			// has no effect.
			try {

				if(bwr != null)
					bwr.close();
			} catch (IOException e) {

			}
		}
	}

	@Override
	public void setEAsMetaInfo(int currentGeneration, int popSizeEA) {
		evals.setEAsMetaInfo(currentGeneration, popSizeEA);
	}

	@Override
	public synchronized long getStudentID(String login) throws RemoteException {

		// studentNumberCheck runs after the ID is issued, and saveState then persists both.
		tmp_userID  = evals.addStudent(login);
		log("Asked for studentID for login " + login + " Sent back { value " + tmp_userID + " }");
		evals.studentNumberCheck();
		evals.saveState();
		return tmp_userID;
	}


	@Override
	public synchronized void setParsonsEvaluation(ParsonsEvaluation eval) throws RemoteException {

		ParsonsFitness maxMin = null;

		// Formats the time taken as milliseconds, so 83000 prints as 01:23.
		DateFormat df = new SimpleDateFormat("mm:ss");
		// The evaluation is recorded under both its genotype and its student before the limit
		// checks run.
		evals.addGenotype(eval);
		evals.addToStudentEvals(eval);			
		log("Received ParsonsEvaluation data { studentID = " + eval.getStudentID() + 
				" hash = " + eval.getHashValue() + " fitness = " + eval.getFitness() +
				" time taken = " + df.format(eval.getTimeTaken()) + 
				" gave up = " + eval.getGaveUp() + " }");

		evals.checkMaxGenotypes();
		evals.checkMaxStudents();	

		// A non-null result is forwarded to the EA; null means nothing is sent this time.
		maxMin = evals.checkMyStatus(eval);

		if(maxMin!=null) {
			// getEvoInterface retries until it connects, and its sleep keeps this method's lock,
			// so other synchronized calls wait meanwhile.
			if (ea == null) getEvoInterface();
			// Failures reaching the EA are only logged, so the evaluation stays recorded and state
			// is still saved.
			try{
				ea.setGenotypeFitness(maxMin);
				log("Returned using Pareto Comparison");
			}catch(RemoteException e){
				log("RemoteException when returning fitness to Jade");
				e.printStackTrace();
			}
			catch(Exception e){
				log("Exception when returning fitness to Jade");
				e.printStackTrace();
			}
		}
		else{
			System.out.println("My Pair does not have sufficient evaluation yet");
		}
		evals.saveState();
	}


	@Override
	public void setGenotype(ParsonsGenotype genotype) throws RemoteException {
		// The genotype is queued and state is saved before the log line.
		evals.enQueue(genotype);
		evals.saveState();
		log("Received genotype { hashvalue = " + genotype.getHashValue() + " }");
	}

	@Override
	public ParsonsBrokerConfig getBrokerConfig() throws RemoteException {
		return cfg;		
	}	

	public static void main(String args[]) {
		String hostname = "";
		int port = 0;

		String userDir = System.getProperty("user.dir");
		String configFile = System.getProperty("configfile");
		// The config path comes from -Dconfigfile and is resolved against the working directory.
		if(configFile == null) {
			logStatic("Usage: java -Dconfigfile=\"...\" -jar Broker.java" );
			System.exit(-1);
		}

		String configFilePath = userDir + "/" + configFile;
		Properties cfg = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(configFilePath);
			cfg.load(is);
			// hostname, port and outputfolder must all be present; only IOException is caught
			// here.
			hostname = cfg.getProperty("hostname").trim();
			port = Integer.parseInt(cfg.getProperty("port"));
			dataLoc = cfg.getProperty("outputfolder").trim();

			logStatic("Broker is running under: " + hostname + ":" + port);
		} catch(IOException e) { 
			e.printStackTrace();
			System.exit(-1);
		}finally {
			if(is != null) { 
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


		final String NAME = "ParsonsBroker";
		Remote service;

		try {
			// Set before exporting, so the stub handed to clients carries this host name.
			System.setProperty("java.rmi.server.hostname",hostname);

			//publish a new broker and two interfaces
			ParsonsBroker obj = new ParsonsBroker();

			//create rmi registry on the server
			startRegistry(port);

			// The object is exported on the same port as the registry.
			service = UnicastRemoteObject.exportObject(obj, port);
			// rebind replaces any earlier binding under this name.
			LocateRegistry.getRegistry(port).rebind(NAME, service);

			logStatic("ParsonsBroker Server ready.");
		} catch (Exception e) {
			logStatic("Exception in ParsonsBroker when starting RMI server " + e);
			e.printStackTrace();
			System.exit(-1);
		}
	}


	private void getEvoInterface() {
		// The EA is always looked up at this fixed local address.
		String jadePort = "1223";
		String jadeHost = "127.0.0.1";
		String jadeName = "ea";
		ea = null;
		while(ea == null) {
			try {
				String serverAddress = String.format("rmi://%s:%s/%s", jadeHost, jadePort, jadeName);
				log("Connecting to " + serverAddress);                 
				ea = (JadeInterface) Naming.lookup(serverAddress);
				if (ea != null) log("Ready to RMI to Jade");
			} catch (Exception e) {
				log("Could not connect to EA. Will try again in 5 seconds.");       
				ea = null;
			
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
					// An interrupt during the retry pause ends the whole process.
					System.exit(0);
				}	            
			}           
		}
	}


	private static void startRegistry(int rmiPort) throws RemoteException {
		Registry registry = null;
		try {
			registry = LocateRegistry.getRegistry(rmiPort);
			// getRegistry only builds a reference; list makes a real call, and its RemoteException
			// is how a missing registry is detected.
			registry.list();  
		}
		catch (RemoteException e) { 
			//No valid registry at provided port, try to create one
			try{
				logStatic("RMI registry is not located at port " + rmiPort);
				registry = LocateRegistry.createRegistry(rmiPort);    
				logStatic("RMI registry created at port " + rmiPort);
			}catch(Exception me) {
				logStatic("Unrecoverable RMI error, exiting now.");
				me.printStackTrace();
				System.exit(-1);
			}
		}
	}

	private void log(String message) {
		logStatic(message);
	}

	private static void logStatic(String message) {
		System.out.print("[ParsonsBroker]\t\t");
		System.out.println(message);
	}
	
	/*Handlers for observable interface*/

    @Override
    public synchronized void registerForCallback(ParsonsRelayClientInterface callbackClientObject) throws RemoteException {

        // contains compares by equals, so registering the same client again adds nothing.
        if (!clientList.contains(callbackClientObject)) {
            clientList.addElement(callbackClientObject);
            log("Registered new client ");
         }     
    }

    @Override
    public synchronized void unregisterForCallback(ParsonsRelayClientInterface callbackClientObject) throws RemoteException {
    	
        // removeElement reports whether the client was present, which decides the log message.
        if(clientList.removeElement(callbackClientObject)) {
            log("Unregistered client ");
        } else {
            log(
            "Unregister: Client wasn't registered.");
        }
    }
}
