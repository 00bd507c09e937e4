/*
 * Keeps strings in a file and names each by the byte offset where it was written: addString
 * appends and returns that offset, getString seeks back to it and reads it.
 */
package i9.data.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This Class deals with string data. To reduce memory use the data can be 
 * accessed by an ID.
 * 
 *
 */
public class ID2StringFile{

	
	private File dataFile;
	RandomAccessFile raf;

	public ID2StringFile(File file){
		this.dataFile = file;
		try {
			this.raf = new RandomAccessFile(dataFile, "rw");
		} catch (IOException e) {
			System.err.println("Fehler beim Lesen der Datei"+dataFile.getAbsoluteFile());	
		}
	}
	
	public String getString(long id){
		String line;
		// raf is null when the constructor could not open the file.
		if (raf == null) {
			return null;
		}
		try {
			raf.seek(id);
			line = raf.readUTF();
			
			return line;
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void setString(int id, String data){
		
	}
	
	public long addString(String data){
		
		if (raf == null) {
			return -1;
		}
		try {
			// The id is the file length before writing; writeUTF's two-byte length prefix lets
			// readUTF stop at the string's end.
			long result = raf.length();
			raf.seek(result);
			raf.writeUTF(data);
			
			return result;
			
		} catch (IOException e) {
			System.err.println("Fehler beim Schreiben der Datei"+dataFile.getAbsoluteFile());
			return -1;
			
		}
	}
	
	
}
