package i9.subspace.base;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * log appending texts to a file and/or to stdout
 */
public class Log {

	private String m_file;
	private boolean m_toFile;
	private boolean m_toStdout;

	public Log(String file, boolean toFile, boolean toStdout) {
		m_file = file;
		m_toFile = toFile;
		m_toStdout = toStdout;
	}

	/**
	 * appends text as it is, without a line break
	 */
	public void log(String text) {
		if (m_toStdout) {
			System.out.print(text);
		}
		if (m_toFile) {
			try {
				FileWriter writer = new FileWriter(m_file, true);
				writer.write(text);
				writer.close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
