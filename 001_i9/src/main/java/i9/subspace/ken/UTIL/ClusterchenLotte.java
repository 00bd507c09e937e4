package i9.subspace.ken.UTIL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ClusterchenLotte
{
	public double[] mittelwerte;

	public double[] varianzen;

	public boolean[] subspace;

	public int anzSubspaces;

	public int anzObjekte;

	public int dimensionality;

	public boolean overlapMitNachfolger;

	public int anzOverlap = 0;

	public double tauFürFälle;

	public boolean sprungDim;

	public static int sprungDimcounter;

	public static int dimGewinncounter;

	public static int dimVerlustcounter;

	public static double prozentSprungdimcounter;

	public static double totalSprungdimcounter;

	int epsilon;

	int minPoints;

	double a;

	double b;

	double alpha;

	double beta;

	double d;

	public void setTau(double tau)
	{
		tauFürFälle = tau;
	}

	public void seta(double a)
	{
		this.a = a;
		// With c fixed at 0.1 in the distance methods, a and b always sum to 0.9, so the three
		// weights sum to 1.
		b = 0.9 - a;
	}

	public void setd(double d)
	{
		this.d = d;
	}

	public void setOverlap(boolean e, int anzahl)
	{
		overlapMitNachfolger = e;
		anzOverlap = anzahl;

	}

	public int getAnzOverlap()
	{
		return anzOverlap;
	}

	public void setAlpha(double alpha)
	{
		this.alpha = alpha;
		// The two S weights always sum to 1.
		beta = 1 - alpha;
	}

	/**
	 * Arrays are kept by reference, so clusterChanger edits the caller's arrays in place.
	 */
	public ClusterchenLotte(double[] mittelwerte, boolean[] subspace, int anzObjekte, double[] varianzen)
	{
		this.anzObjekte = anzObjekte;
		this.subspace = subspace;
		this.mittelwerte = mittelwerte;
		anzSubspaces = countSubspace(subspace);
		this.varianzen = varianzen;
		// When dimensions are added, only the first dimensionality indices are drawn.
		dimensionality = 20;
	}

	public int getEpsilon()
	{
		return epsilon;
	}

	public boolean getOverlap()
	{
		return overlapMitNachfolger;
	}

	public int getMinPoints()
	{
		return minPoints;
	}

	public void setEpsilon(int eps)
	{
		epsilon = eps;
	}

	public void setMinPoints(int min)
	{
		minPoints = min;
	}

	public void setDimensionality(int dim)
	{
		dimensionality = dim;
	}

	// soll den Cluster verändern
	public boolean clusterChanger(int änderung, int intensity)
	{
		// ----------------------------------------------------------------------------------------keine Änderung,
		// da änderung=0
		if (änderung == 0)
		{
			return true;
		}
		// ---------------------------------------------------Hinzufügen von X(intensity)
		// Dimensionen-----------------------------------------------------
		if (änderung == 3)
		{
			// Fails when fewer than intensity dimensions among the drawable indices are unset,
			// since the redraw loop below would otherwise never end.
			boolean voll = true;
			int zähler = 0;
			int grenze = Math.min(dimensionality, subspace.length);
			for (int i = 0; i < grenze; i++)
			{
				if (!subspace[i]) zähler++;

				if (zähler >= intensity) voll = false;
			}
			if (voll)
			{
				System.out.println("es können keine dims mehr geaddet werden");
				return false;
			}

			for (int i = 0; i < intensity; i++)
			{
				Random rand = new Random();
				int neueDimension;
				do
				{
					// Redraws until an unset dimension comes up, so the intensity new dimensions
					// are distinct. Each one gets a random mean in 0..999.
					neueDimension = rand.nextInt(grenze);
				} while (subspace[neueDimension] == true);
				subspace[neueDimension] = true;
				mittelwerte[neueDimension] = rand.nextInt(1000);
			}
		}
		// ----------------------------------------------------Sprungdim------------------------------------------------
		if (änderung == 1)
		{
			// At least two dimensions are required so that one remains after a drop, and so
			// chooseDimension never reaches its empty case from here.
			if (countSubspace(subspace) < 2)
			{
				System.out.println("zu klein für sprungdims");
				return false;
			}

			int sprungDim = chooseDimension();
			double zuändern = mittelwerte[sprungDim];
			Random rand = new Random();
			if (rand.nextBoolean())
			{
				// Shifts the mean by 300 in a random direction, clamped to 0..1000.
				zuändern += 300.0;
				if (zuändern > 1000.0) zuändern = 1000.0;
			} else
			{
				zuändern -= 300.0;
				if (zuändern < 0.0) zuändern = 0.0;
			}
			mittelwerte[sprungDim] = zuändern;
		}
		// ----------------------------------------------Substract-------------------------------------------------------
		if (änderung == 2)
		{
			if (countSubspace(subspace) < 2)
			{
				System.out.println("zu klein für dimverlust");
				return false;
			}
			int dimverlust = chooseDimension();
			subspace[dimverlust] = false;
		}
		// Codes other than 0 to 3 also return true and leave the cluster unchanged.
		return true;
	}

	// wählt eine zufällige Dimension des Subspaces aus
	private int chooseDimension()
	{

		if (countSubspace(subspace) == 0)
		{
			System.out.println("Cluster leer!");
			// This is an out-of-range sentinel; any array access with it fails.
			return (subspace.length + 2);
		}
		Random rand = new Random();

		int dim;
		do
		{
			dim = rand.nextInt(subspace.length);
		} while (subspace[dim] == false);
		return dim;
	}

	// zählt die subspaces in einem Cluster
	private int countSubspace(boolean[] subspace)
	{
		int zähler = 0;
		for (int i = 0; i < subspace.length; i++)
		{
			if (subspace[i]) zähler++;
		}
		return zähler;
	}

	// ------------------------------------------------------------METHODEN ZUR
	// DISTANZBERECHNUNG--------------------------------------------------------
	public double[] distanzBasic(ClusterchenLotte clusterZwei, int anzInstanzen, double maxDist)
	{
		System.out.println("distanzBasic aufgerufen");
		// Slots 0 to 3 hold D, W, G and S; slot 4 stays 0.
		double[] Distanz = new double[5];
		double a = this.a;
		double b = this.b;
		double c = 0.1;
		double W = Double.MAX_VALUE;
		double S = 1.0;
		double G = 0.0;
		// Schneidet man die Subspaces beider Cluster aufeinander?
		boolean[] subspaces1 = subspace;
		boolean[] subspaces2 = clusterZwei.subspace;
		boolean[] subspacesBeide = new boolean[subspaces1.length];
		Arrays.fill(subspacesBeide, false);
		for (int i = 0; i < subspaces1.length; i++)
			if (subspaces1[i] && subspaces2[i]) subspacesBeide[i] = true;
		// Berechne Distanz Fall
		int anzDimBeideCluster = countSubspace(subspacesBeide);
		// Disjoint subspaces force S to 1000, so such pairs always get a distance far above any
		// overlapping pair.
		if (anzDimBeideCluster == 0)
		{
			S = 1000.0;
			W = 1.0;
			G = 0.0;
		}
		else
		{
			// berechne S
			int anzDimCl1 = countSubspace(subspaces1); // Anzahl der Dimensionen
			// für Cluster 1
			int anzDimCl2 = countSubspace(subspaces2); // Anzahl der Dimensionen
			// für Cluster 2
			double strafeFehlendeDimensionen = (1 - (double) anzDimBeideCluster / (double) anzDimCl1);
			/*
			 * Es wird die Anzahl der Dimensionen genau einer der beiden Cluster subtrahiert um die Anzahl der
			 * Dimensionen, in der beide Cluster ein subspace besitzen. -> (anzDimCl1/2-anzDimBeideCluster) % normieren
			 * auf die Anzahl der Dimensionen von Cluster1/2 und unterteilen in Strafe/Belohnung für fehlende/neue
			 * Dimension -> Ausdruck in Klammer drehen
			 */
			double belohnungZusätzlicheDimensionen = (1 - (((anzDimCl2 - anzDimBeideCluster)) / (double) anzDimCl2));
			double alphaD = 0.9;
			double betaD = 0.1;
			// The penalty is the share of cluster 1's dimensions missing in cluster 2, and the
			// reward is the share of cluster 2's dimensions that are shared. Example: 4 own, 5
			// other and 3 shared give 0.25 and 0.6, so S = 0.9*0.25 + 0.1*0.6 = 0.285.
			S = alphaD * strafeFehlendeDimensionen + betaD * belohnungZusätzlicheDimensionen;
			// berechne G
			int anzClEins = anzObjekte;
			int anzClZwei = clusterZwei.anzObjekte;
			// Relative size difference in 0..1. Example: 100 and 300 objects give 200/400 = 0.5.
			// Two empty clusters give 0/0, which is NaN.
			G = ((double) (Math.abs(anzClEins - anzClZwei)) / (double) (anzClEins + anzClZwei));
			// berechne W
			double[] müClusterAlt = mittelwerte;
			double[] müClusterNeu = clusterZwei.mittelwerte;
			double[] sigClusterAlt = varianzen;
			double[] sigClusterNeu = clusterZwei.varianzen;
			W = ValueWRTCommonSubspace(müClusterAlt, müClusterNeu, sigClusterAlt, sigClusterNeu, subspacesBeide, maxDist);
		}
		// berechne D
		Distanz[0] = a * W + b * S + c * G;
		// übernehme W, G, S
		Distanz[1] = W;
		Distanz[2] = G;
		Distanz[3] = S;
		return Distanz;

	}

	public double[] distanzAdvanced(ClusterchenLotte clusterZwei, int anzInstanzen, double maxDist)
	{
		// boolean um dimAdd und dimSubstract festzustellen
		boolean dimGewinn = false;
		boolean dimVerlust = false;
		// This must be reset before ValueAdvanced runs, since that method only ever sets the flag
		// to true.
		sprungDim = false;
		// Falls der alte mehr dimensionen hat, als der neue
		if (countSubspace(this.subspace) > countSubspace(clusterZwei.subspace))
		{
			dimVerlust = true;
		}
		// falls der alte Cluster weniger dimensionen hat
		if (countSubspace(this.subspace) < countSubspace(clusterZwei.subspace))
		{
			dimGewinn = true;
		}
		double[] Distanz = new double[5];
		double a = this.a;
		double b = this.b;
		double c = 0.1;
		double W = Double.MAX_VALUE;
		double S = 1.0;
		double G = 0.0;
		double prozSprungdim = 0;
		// Schneidet man die Subspaces beider Cluster aufeinander?
		boolean[] subspaces1 = subspace;
		boolean[] subspaces2 = clusterZwei.subspace;
		boolean[] subspacesBeide = new boolean[subspaces1.length];
		Arrays.fill(subspacesBeide, false);
		for (int i = 0; i < subspaces1.length; i++)
			if (subspaces1[i] && subspaces2[i]) subspacesBeide[i] = true;
		// Berechne Distanz Fall
		int anzDimBeideCluster = countSubspace(subspacesBeide);
		if (anzDimBeideCluster == 0)
		{
			S = 1000.0;
			W = 1.0;
			G = 0.0;
		}
		else
		{
			// berechne S
			int anzDimCl1 = countSubspace(subspaces1); // Anzahl der Dimensionen
			// für Cluster 1
			int anzDimCl2 = countSubspace(subspaces2); // Anzahl der Dimensionen
			// für Cluster 2
			double strafeFehlendeDimensionen = (1 - (double) anzDimBeideCluster / (double) anzDimCl1);
			/*
			 * Es wird die Anzahl der Dimensionen genau einer der beiden Cluster subtrahiert um die Anzahl der
			 * Dimensionen, in der beide Cluster ein subspace besitzen. -> (anzDimCl1/2-anzDimBeideCluster) % normieren
			 * auf die Anzahl der Dimensionen von Cluster1/2 und unterteilen in Strafe/Belohnung für fehlende/neue
			 * Dimension -> Ausdruck in Klammer drehen
			 */
			double belohnungZusätzlicheDimensionen = (1 - (((anzDimCl2 - anzDimBeideCluster)) / (double) anzDimCl2));
			double alphaD = this.alpha;
			double betaD = this.beta;
			// Same S as in distanzBasic, but weighted by alpha and beta instead of the fixed 0.9
			// and 0.1.
			S = alphaD * strafeFehlendeDimensionen + betaD * belohnungZusätzlicheDimensionen;
			// berechne G
			int anzClEins = anzObjekte;
			int anzClZwei = clusterZwei.anzObjekte;
			G = ((double) (Math.abs(anzClEins - anzClZwei)) / (double) (anzClEins + anzClZwei));
			// berechne W
			double[] müClusterAlt = mittelwerte;
			double[] müClusterNeu = clusterZwei.mittelwerte;
			double[] sigClusterAlt = varianzen;
			double[] sigClusterNeu = clusterZwei.varianzen;
			double[] test = ValueAdvanced(müClusterAlt, müClusterNeu, sigClusterAlt, sigClusterNeu, subspacesBeide, maxDist);
			W = test[0];
			prozSprungdim = test[1];
		}
		// berechne D
		Distanz[0] = a * W + b * S + c * G;
		// übernehme W, G, S
		Distanz[1] = W;
		Distanz[2] = G;
		Distanz[3] = S;
		// Alle Fälle, die richtig sind

		if (Distanz[0] < this.tauFürFälle && sprungDim == true)
		{
			// These static counters are shared by all instances and accumulate across calls. They
			// grow only when D falls below tauFürFälle.
			sprungDimcounter++;
		}
		if (Distanz[0] < this.tauFürFälle && dimGewinn == true)
		{
			dimGewinncounter++;
		}
		if (Distanz[0] < this.tauFürFälle && dimVerlust == true)
		{
			dimVerlustcounter++;
		}
		if (Distanz[0] < this.tauFürFälle)
		{
			ClusterchenLotte.totalSprungdimcounter += prozSprungdim;
		}
		return Distanz;
	}

	double ValueWRTCommonSubspace(double[] müClusterAlt, double[] müClusterNeu, double[] sigClusterAlt, double[] sigClusterNeu, boolean[] teilmengeSubspacesBeide, double maxDist)
	{
		double summeDistanzMittelwerte = 0;
		for (int j = 0; j < teilmengeSubspacesBeide.length; j++)
		{
			if (teilmengeSubspacesBeide[j] == true)
			{ // Es wird nur die Summe über die Schnittmenge der Subspaces gebildet
				// The mixture M uses the averaged mean and variance, so each half compares one
				// cluster against that single normal. The two halves sum to a Jensen-Shannon-style
				// value per dimension.
				double Msigma = (sigClusterAlt[j] + sigClusterNeu[j]) / 2;
				double Mmü = (müClusterAlt[j] + müClusterNeu[j]) / 2;
				double crazyJS1 = 0.5 * this.KL(sigClusterAlt[j], Msigma, müClusterAlt[j], Mmü); // KL nimmt die
				// schon ausgerechnete
				// Varianz Msigma
				double crazyJS2 = 0.5 * this.KL(sigClusterNeu[j], Msigma, müClusterNeu[j], Mmü);
				double crazyJS = crazyJS1 + crazyJS2;
				summeDistanzMittelwerte += crazyJS;
			}
		}
		// The mask must be non-empty, or this is 0/0 and gives NaN. Both callers guarantee a
		// non-empty mask.
		double W = summeDistanzMittelwerte / countSubspace(teilmengeSubspacesBeide);
		// Anything above maxDist becomes 10, far above the normalized range 0..1. Example: with
		// maxDist 2, 1.0 becomes 0.5 and 3.0 becomes 10.
		if (W > maxDist) W = 10;
		else W = W / maxDist;
		return W;
	}

	/**
	 * Searches all non-empty subsets of the shared dimensions for the lowest d*W + (1-d)*fraction
	 * left out. At least one shared dimension is required, otherwise no subset exists. Example:
	 * with 3 shared dims and d=0.8, a 2-dim subset costs 0.8*W + 0.2/3.
	 */
	double[] ValueAdvanced(double[] müClusterAlt, double[] müClusterNeu, double[] sigClusterAlt, double[] sigClusterNeu, boolean[] subspacesBeide, double maxDist)
	{
		// Wie viele Teilmengen teilmengen

		double d = this.d;
		int anzTeilmengen = (int) (Math.pow(2, countSubspace(subspacesBeide)) - 1);

		// Du hast n schnittmengen und jedesmal die Cluster zu betrachten
		// benötigst du ein Verhältnis das Anzahl t enthält (Anzahl Teilmengen)
		// jede W minus Strafe * c mal n -1
		double[] vTeilmenge = new double[anzTeilmengen];
		double[] strafen = new double[anzTeilmengen];
		double[] beides = new double[anzTeilmengen];
		double[] prozentSprungdims = new double[anzTeilmengen];
		double[] totalSprungdims = new double[anzTeilmengen];

		// berechne Teilmengen
		List<boolean[]> teilmengen = new ArrayList<>();
		teilmengen = berechneTeilmengen(subspacesBeide);

		int anzSubspacesBeide = countSubspace(subspacesBeide);
		// Für jede Teilmenge berechne W und wähle Minimum -> D zurückgeben
		for (int i = 0; i < vTeilmenge.length; i++)
		{
			vTeilmenge[i] = d * ValueWRTCommonSubspace(müClusterAlt, müClusterNeu, sigClusterAlt, sigClusterNeu, teilmengen.get(i), maxDist);
			strafen[i] = (1 - d) * (((double) anzSubspacesBeide - (double) countSubspace(teilmengen.get(i))) / (double) anzSubspacesBeide);
			prozentSprungdims[i] = ((double) anzSubspacesBeide - (double) countSubspace(teilmengen.get(i))) / (double) anzSubspacesBeide;
			totalSprungdims[i] = anzSubspacesBeide - countSubspace(teilmengen.get(i));
			beides[i] = (vTeilmenge[i] + strafen[i]);
		}
		// wähle Minimum
		double minimum = Double.MAX_VALUE;
		int zähler = Integer.MAX_VALUE;
		for (int i = 0; i < vTeilmenge.length; i++)
		{
			// The strict comparison keeps the earliest subset on ties, so the full subset wins
			// only when it is strictly cheaper than every smaller one.
			if (beides[i] < minimum)
			{
				minimum = beides[i];
				zähler = i;
			}
		}

		// Methode gibt das Minimum und die Anzahl der ausgelassenen Dimensionen der gewählten Teilmenge zurück
		double[] testrückgabe = new double[2];
		testrückgabe[0] = minimum;
		testrückgabe[1] = totalSprungdims[zähler];
		// wird keine Dimension ausgelassen, wird sprungDim gesetzt
		if (testrückgabe[1] == 0)
		{
			sprungDim = true;
		}
		return testrückgabe;
	}

	/**
	 * Places the entries of nächsteNummer, in order, at the true positions of hiereinfügen; all
	 * other positions stay false. nächsteNummer needs at least as many entries as there are true
	 * positions.
	 */
	public static boolean[] einbauen(boolean[] nächsteNummer, boolean[] hiereinfügen)
	{
		boolean[] output = new boolean[hiereinfügen.length];
		Arrays.fill(output, false);
		int zähler = 0;
		for (int i = 0; i < hiereinfügen.length; i++)
		{
			if (hiereinfügen[i])
			{
				output[i] = nächsteNummer[zähler];
				zähler++;
			}
		}
		return output;
	}

	/**
	 * Writes k in binary, right-aligned, into Länge slots. k must fit into Länge bits; otherwise
	 * differenz goes negative and the copy loop indexes out of bounds. Example: binär(5, 4) gives
	 * [F,T,F,T].
	 */
	public static boolean[] binär(int k, int Länge)
	{
		// erzeuge Ausgabe
		boolean[] output = new boolean[Länge];
		Arrays.fill(output, false);
		int AnzahlStellen = AnzBinärStellen(k);
		boolean[] binärdarstellung = new boolean[AnzahlStellen];
		// Fülle Binärdarstellung
		for (int i = AnzahlStellen; i > 0; i--)
		{
			if (k % 2 == 0) // es liegt gerade Zahl vor
			{
				binärdarstellung[i - 1] = false;
			}
			else
			{
				binärdarstellung[i - 1] = true;
			}
			k = k / 2;
		}
		if (AnzahlStellen > Länge)
		{
			System.out.println(AnzahlStellen);
			System.out.println(Länge);
			System.out.println("schrecklciher Fehler");
		}
		// input auf die Länge der Anzahl der Dimensionen setzen
		int differenz = output.length - binärdarstellung.length;
		for (int i = differenz; i < output.length; i++)
		{
			output[i] = binärdarstellung[i - differenz];
		}
		return output;
	}

	/**
	 * Enumerates every non-empty subset of the true entries of subspacesBeide, 2^n - 1 of them for
	 * n true entries. The counter j+1 starts at 1, so the empty subset never appears and the last
	 * subset is the full mask. Example: [T,F,T] yields [F,F,T], [T,F,F], [T,F,T]; the highest bit
	 * lands on the lowest true index.
	 */
	public static List<boolean[]> berechneTeilmengen(boolean[] subspacesBeide)
	{
		List<boolean[]> teilmengen = new ArrayList<boolean[]>();
		boolean[] nächsteTeilmenge = new boolean[subspacesBeide.length];
		Arrays.fill(nächsteTeilmenge, false);
		// Zählt die subspaces im subspaceBeide Ausgangscluster
		int AnzSubspaces = 0;
		for (int i = 0; i < subspacesBeide.length; i++)
		{
			if (subspacesBeide[i]) AnzSubspaces++;
		}
		// TeilmengenAufzähler initialisieren
		boolean[] TeilmengenAufzähler = new boolean[AnzSubspaces];
		Arrays.fill(TeilmengenAufzähler, false);
		// berechnet die Anzahl der Teilmengen, die überprüft werden müssen, hier werden keine dimensionslosen Teilmengen
		// berechnet
		int AnzTeilmengen = (int) (Math.pow(2, AnzSubspaces) - 1);
		// Subtrahierung um eins, damit leerer Cluster nicht mit eingefügt wird
		for (int j = 0; j < AnzTeilmengen; j++)
		{
			// berechnet Anzahl der zu verwendenen Zahlen im binärsystem
			double AnzahlStellen = AnzBinärStellen(AnzTeilmengen);
			// Wandle j+1 in eine passende Binärzahl um
			// Achte darauf, dabei den j+1-ten Zähler zu nehmen, da sonst 0->0000... -> sumspace keine Teilemenge enthält
			TeilmengenAufzähler = binär(j + 1, (int) AnzahlStellen);
			boolean[] subspacesBeide2 = new boolean[subspacesBeide.length];
			for (int i = 0; i < subspacesBeide.length; i++)
			{
				subspacesBeide2[i] = new Boolean(subspacesBeide[i]);
			}
			// Bau TeilmengenAufzähler in nächsteTeilmenge ein
			nächsteTeilmenge = einbauen(TeilmengenAufzähler, subspacesBeide2);
			// Teilmengen hinzufügen
			teilmengen.add(nächsteTeilmenge);
			// neu initialisieren, damit immer bei nullenden angefangen wird
			nächsteTeilmenge = new boolean[subspacesBeide.length];
		}
		return teilmengen;
	}

	// berechnet die anzahl der stellen bei einer binärdarstellung von k
	private static int AnzBinärStellen(int k)
	{
		String haha = Integer.toBinaryString(k);
		return haha.length();
	}

	// -------------------------------------------KULLBACK-LEIBLER DIVERGENZ (für die JENSEN-SHANNON
	// DISTANZ)----------------------------------------------------------------
	double KL(double sigma1, double sigma2, double mü1, double mü2)
	{
		// Closed-form KL divergence of two normal distributions given by their variances, not
		// their standard deviations. Both variances must be positive. Example: variances 1 and 1,
		// means 0 and 2 give 0 + (1+4)/2 - 0.5 = 2.0.
		double ln = Math.log(Math.sqrt(sigma2) / Math.sqrt(sigma1));
		double bruch = (sigma1 + Math.pow(mü2 - mü1, 2)) / (2 * sigma2);
		return ln + bruch - 0.5;

	}
}
