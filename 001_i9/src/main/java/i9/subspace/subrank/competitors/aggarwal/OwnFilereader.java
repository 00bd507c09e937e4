/*
 * Scans every file in a fixed directory for lines containing F1, reads a five-character number
 * starting at the first zero on the line, and remembers the file with the largest value. The path
 * of that file is printed and passed to schredfile, which extracts its SC lines.
 */
package i9.subspace.subrank.competitors.aggarwal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class OwnFilereader {

	public static void main(String[] argv) throws IOException{
		File dir = new File("C:/ResultsfilesUntouched/breast/CLIQUE");
		File[] fileList = dir.listFiles();
		
		BufferedReader bf;
		int index;
		String line;
		String buffer;
		String bestfile = null;
		// Starting at 0.0 means only a positive score selects a file; otherwise bestfile stays
		// null.
		double currentbestF1 = 0.0;
		String currentfile;
		for(File f : fileList){
			bf = new BufferedReader(new FileReader(f.getAbsoluteFile()));
			index = 0;
			line = bf.readLine();
			buffer = null;
			currentfile = f.getAbsolutePath();
			while(line != null){
			 
				if(line.indexOf("F1") != -1){
					// Example: a line ending in 0,8123 gives the text 0,812, which becomes 0.812
					// after the comma is swapped for a point.
					index = line.indexOf("0");
					buffer = line.substring(index, (index+5));
					buffer = buffer.replace(",", ".");
					Double f1 = Double.parseDouble(buffer);
					
					// Strictly greater, so on a tie the file listed first keeps the lead.
					if(f1 > currentbestF1){
						bestfile = currentfile;
						currentbestF1 = f1;
					}
				
				}
				line = bf.readLine();
			}
		}
		System.out.println(bestfile);
		schredfile(bestfile);

	}

	// writes the SC lines of the file, with brackets and '#' replaced by blanks, to <file>schred.txt
	private static void schredfile(String bestfile) throws IOException {
		
			File input = new File(bestfile);
			File output = new File(bestfile+"schred.txt");
			BufferedReader br;
			BufferedWriter bw;

			
			br = new BufferedReader(new FileReader(input));
			bw = new BufferedWriter(new FileWriter(output));
			int index;
			String line = br.readLine();
			String buffer = null;
			while(line != null){
				if(line.indexOf("SC") != -1){
					index = line.indexOf("[");
					buffer = line.substring(index,line.length());
					buffer = buffer.replace("[", " ");
					buffer = buffer.replace("{", " ");
					buffer = buffer.replace("]", " ");
					buffer = buffer.replace("}", " ");
					buffer = buffer.replace("#", " ");
					bw.write(buffer);
					bw.newLine();
				}
				line = br.readLine();
				bw.flush();
			}
			bw.close();
			br.close();
		}
	}
