package ixmedex.stubs;

import ixmedex.broker.ParsonsBrokerConfig;
import ixmedex.rmishared.BrokerInterfaceForEAs;
import ixmedex.rmishared.JadeInterface;
import ixmedex.rmishared.ParsonsFitness;
import ixmedex.rmishared.ParsonsGenotype;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Random;

/**
 * Stand-in for the evolutionary algorithm (EA), an outside program that is not part of this
 * project. It does no evolution: it binds "ea" in an RMI registry on port 1223 and prints every
 * score the broker returns, and it sends the broker one generation (0) of random genotypes, in
 * pairs whose pair hashes name each other. Start it after the broker:
 * java -cp target/classes ixmedex.stubs.StandInEA [brokerHost [brokerPort [genotypes]]]
 */
public class StandInEA implements JadeInterface {

	@Override
	public void setGenotypeFitness(ParsonsFitness fitness) throws RemoteException {
		log("Received ParsonsFitness { hash = " + fitness.getHashValue() + " mean = " + fitness.getMean()
				+ " stdDev = " + fitness.getStdDev() + " game value = " + fitness.getGameValue()
				+ " over minimum = " + fitness.getIsEvalThanMinimum() + " }");
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1235;
		int popSize = args.length > 2 ? Integer.parseInt(args[2]) : 4;

		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		Registry registry;
		try {
			registry = LocateRegistry.createRegistry(1223);
		} catch (RemoteException e) {
			registry = LocateRegistry.getRegistry(1223);
		}
		registry.rebind("ea", UnicastRemoteObject.exportObject(new StandInEA(), 0));
		log("Bound ea on port 1223");

		BrokerInterfaceForEAs broker = (BrokerInterfaceForEAs) LocateRegistry.getRegistry(host, port).lookup("ParsonsBroker");
		ParsonsBrokerConfig cfg = broker.getBrokerConfig();
		broker.setEAsMetaInfo(0, popSize);
		Random random = new Random();
		for (int i = 0; i + 1 < popSize; i += 2) {
			ParsonsGenotype genotype = randomGenotype(random, cfg);
			ParsonsGenotype pair = randomGenotype(random, cfg);
			genotype.setPairHash(pair.getHashValue());
			pair.setPairHash(genotype.getHashValue());
			broker.setGenotype(genotype);
			broker.setGenotype(pair);
			log("Sent genotypes " + genotype.getHashValue() + " and " + pair.getHashValue());
		}
		log("Waiting for scores");
	}

	/** A program number and three transform numbers, each 1-based. */
	private static ParsonsGenotype randomGenotype(Random random, ParsonsBrokerConfig cfg) {
		int[] dataRef = new int[4];
		dataRef[0] = 1 + random.nextInt(cfg.getNumberOfPrograms());
		for (int i = 1; i < dataRef.length; i++)
			dataRef[i] = 1 + random.nextInt(cfg.getNumberOfTransforms());
		return new ParsonsGenotype(0, dataRef);
	}

	private static void log(String message) {
		System.out.print("[StandInEA]\t\t");
		System.out.println(message);
	}
}
