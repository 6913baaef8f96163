package ixmedex.broker;

import ixmedex.rmishared.BrokerInterfaceForEAs;
import ixmedex.rmishared.JadeInterface;
import ixmedex.rmishared.ParsonsFitness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.garlavio.lib.comm.rmi.BrokerInterfaceForProblet;

/**
 * A broker started by its own main on port 1235, over the output folder target/NAME, reached
 * through RMI as the EAs and the problets reach it.
 */
public class TestBroker {

	public final String outputFolder;
	public final String printed;
	public final BrokerInterfaceForEAs forEAs;
	public final BrokerInterfaceForProblet forProblets;

	/** A fresh start deletes the output folder of an earlier one first. */
	public TestBroker(String name, boolean fresh) throws Exception {
		// A fresh start deletes target/NAME, so IDs and checkpoints begin again; RestartTest
		// passes false to keep them.
		outputFolder = "target/" + name;
		if (fresh)
			delete(new File(outputFolder));
		try (FileWriter w = new FileWriter("target/" + name + ".properties")) {
			w.write("hostname=127.0.0.1\nport=1235\noutputfolder=" + outputFolder + "\n");
		}
		// Must be set before main runs; each TestBroker points it at its own file.
		System.setProperty("configfile", "target/" + name + ".properties");
		// main must return once the broker is served, or this constructor never finishes.
		printed = capture(() -> {
			ParsonsBroker.main(new String[0]);
			return null;
		});
		Registry registry = LocateRegistry.getRegistry("127.0.0.1", 1235);
		forEAs = (BrokerInterfaceForEAs) registry.lookup("ParsonsBroker");
		// The same remote object, cast to each of its two interfaces.
		forProblets = (BrokerInterfaceForProblet) registry.lookup("ParsonsBroker");
	}

	/** What the broker saved of its students at its last checkpoint. */
	@SuppressWarnings("unchecked")
	public List<EvalDataForStudent> savedStudents() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(outputFolder + "/students.bro"))) {
			return (List<EvalDataForStudent>) in.readObject();
		}
	}

	/** Runs the call and returns what it printed, to System.out and System.err. */
	public static String capture(Callable<?> call) throws Exception {
		// System.out is global, so output from other threads during the call is captured too.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream both = new PrintStream(buffer, true);
		System.setOut(both);
		System.setErr(both);
		try {
			call.call();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Echoes the captured text so it still reaches the log; if the call throws, this is
		// skipped and the text is lost.
		out.print(buffer);
		return buffer.toString();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		// File.delete reports failure only by returning false, so a folder that cannot be removed
		// is left silently.
		f.delete();
	}

	/** An EA bound as "ea" on port 1223, where the broker returns its scores. */
	public static class RecordingEA implements JadeInterface {

		/**
		 * RMI delivers scores on its own threads while the test reads this list.
		 */
		public final List<ParsonsFitness> received = new CopyOnWriteArrayList<ParsonsFitness>();

		public RecordingEA() throws RemoteException {
			Registry registry;
			try {
				// The first RecordingEA in the JVM creates the registry on 1223. Later ones get an
				// ExportException, a RemoteException, and reuse that registry.
				registry = LocateRegistry.createRegistry(1223);
			} catch (RemoteException e) {
				registry = LocateRegistry.getRegistry("127.0.0.1", 1223);
			}
			// rebind replaces the previous test's EA, so scores go to the newest one.
			registry.rebind("ea", UnicastRemoteObject.exportObject(this, 0));
		}

		@Override
		public void setGenotypeFitness(ParsonsFitness fitness) {
			received.add(fitness);
		}
	}
}
