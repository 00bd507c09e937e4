package i9.subspace.osclu.Tools;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Text file that lines are appended to. An existing file is continued, so a log collects the
 * runs that write to it. Each line is flushed at once, because most writers never close the file.
 */
public class LogFile {

	private BufferedWriter m_writer;

	/**
	 * opens path for appending, creating the file if it does not exist
	 */
	public LogFile(String path) throws IOException {
		m_writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8));
	}

	/**
	 * writes line and a line break
	 */
	public void appendLine(String line) throws IOException {
		m_writer.write(line);
		m_writer.newLine();
		m_writer.flush();
	}

	public void closeLogFile() throws IOException {
		if (m_writer != null) {
			m_writer.close();
			m_writer = null;
		}
	}

	/**
	 * closes the file if it is still open
	 */
	@Override
	public void finalize() {
		try {
			closeLogFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
