package i9.data.cluster.helper;

import i9.data.core.DBStorage;
import i9.data.core.DataStorageSet;
import i9.data.core.Instance;
import i9.data.specific.arff.ArffDataSet;
import i9.data.specific.speech.SpeechStorage;

import java.io.File;

/**
 * Converts speech and arff data into db storage files
 */
public class DataSetFormatter {

	/** holding structure of ManagedInstance instances */
	DBStorage m_dbStorage;
	/** holding speech instances */
	DataStorageSet m_dbSet;


	/**
	 * Create Speech Db file from speech files
	 * 
	 * @param speech
	 *            format information
	 * @param strDirectory
	 *            save directory
	 */
	public DataSetFormatter(SpeechStorage speech, String strDirectory) {
		// Any exception is printed and swallowed, so the constructor returns normally with a
		// possibly partial file; this path never sets m_dbStorage or m_dbSet.
		DBStorage dbStorageA = null;
		try {

			/*
			 * create db storage
			 */
			File dbFileA = new File( strDirectory + "/" + "0.dbs");

			// Load the structure first; the storage below is built from speech.getDataSet().
			speech.loadStructure();

			dbStorageA = new DBStorage(dbFileA, speech
					.getDataSet());

			/*
			 * add instances
			 */
			for (Instance i : speech) {
				// Keeps only instances with attribute 33 equal to 1 and class 1 or 2, relabelled
				// as class 0; all others are skipped.
				if ((i.value(33)==1)  && (i.classValue() == 1 || i.classValue() == 2)){
					i.setClassValue(0);
				}  else  {
					continue;
				}
				dbStorageA.appendInstance(i);

			}

			// Must run after the last append for the file to be complete.
			dbStorageA.closeFile();

		} catch (Exception ex) {
			ex.printStackTrace();
			if (dbStorageA != null) {
				try {
					dbStorageA.closeFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * read from arff file
	 * 
	 * @param file name of file
	 */
	public DataSetFormatter(String file) {
		try {

			/*
			 * create db storage
			 */
			File dbFile = new File(file+".dbs");
			File arffFile = new File(file+".arff");

			ArffDataSet arffData =  new ArffDataSet(arffFile);

			// The arff file needs an attribute named "class".
			arffData.setClass(arffData.attribute("class"));

			m_dbStorage = new DBStorage(dbFile, arffData);

			for (Instance i : arffData) {

				m_dbStorage.appendInstance(i);
			}
			
			m_dbStorage.closeFile();

			// Reopened from the closed file so m_dbSet reads every appended instance.
			m_dbStorage = new DBStorage(dbFile);
			m_dbSet = new DataStorageSet(m_dbStorage);

			
		} catch (Exception ex) {
			ex.printStackTrace();
			if (m_dbStorage != null) {
				try {
					m_dbStorage.closeFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return the storage used in this instance
	 */
	public DataStorageSet getDataStorage(){
		// Null for the speech constructor or when the arff load failed.
		return m_dbSet;
	}


	public static void main(String[] args) {

		File file = new File("O:\\Daten\\Sprachdaten Beispiel\\verbmobil-aligned-features-1");
		if (!file.isDirectory())
			throw new Error("directory does not exist");

		SpeechStorage speechData = new SpeechStorage(file.toString());

		@SuppressWarnings("unused")
		DataSetFormatter verifier = new DataSetFormatter(speechData, "D:");

	}
}
