/*
 * Builds and sends a notification mail as soon as it is constructed: the subject names the
 * algorithm, the text gives the run time, and a zip of the run's output directory is attached.
 * sendEmail first calls compressResults, which writes the archive to the working directory under a
 * timestamp-prefixed name. It only then attaches that same file, so both places must build the
 * name the same way. Sender, recipients, zip name and output directory come from the Parameters
 * object.
 */
package i9.subspace.subrank.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends the zipped results of a finished algorithm run by e-mail.
 */
public class ResultEmail {

	private Parameters pars;
	private String algorithm;
	private String timestamp;
	private String duration;
	
	/**
	 * Sending happens inside the constructor, so creating an instance blocks until the mail is
	 * handed to the SMTP transport or fails.
	 */
	public ResultEmail(Parameters par, String algoName, String timestamp, String duration) {
		pars = par;
		algorithm = algoName;
		this.timestamp = timestamp;
		this.duration = duration;
		sendEmail();
	}
	
	private void sendEmail() {
		Properties prop = new Properties();
		prop.put("mail.smtp.host", "relay.example");

		
		// getDefaultInstance returns a JVM-wide session, so the properties given here only take
		// effect on the first call in the process.
		Session session = Session.getDefaultInstance(prop, null);
		session.setDebug(false);
		
		try {
			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(pars.emailFrom));

			InternetAddress [] address = new InternetAddress[pars.emailRecipients.size()];
			
			for(int i=0; i<address.length; i++) {
				address[i] = new InternetAddress(pars.emailRecipients.get(i));	
			}
			msg.setRecipients(Message.RecipientType.TO, address);

			msg.setSubject("FINISHED: "+this.algorithm);
			msg.setSentDate(new Date());


			
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText("Algorithm finished successfully after "+this.duration);
			
			
			compressResults();
	
			
			MimeBodyPart mbp2 = new MimeBodyPart();
			
			DataSource source = new FileDataSource(this.timestamp+"_"+pars.emailzipFile);
			mbp2.setDataHandler(new DataHandler(source));
			mbp2.setFileName(this.timestamp+"_"+pars.emailzipFile);

			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp1);
			mp.addBodyPart(mbp2);

			msg.setContent(mp);

			
			
			Transport.send(msg);

		} catch (MessagingException e) {
			e.printStackTrace();
			Exception ee = null;
			// SMTP failures can carry the underlying cause as a chained exception, which is
			// printed as well.
			if ((ee = e.getNextException()) != null) {
				ee.printStackTrace();
			}

		}
	}

	private void compressResults(){
		// The timestamp is appended directly, so outputDirectory must end with a path separator.
		String toOpen = pars.outputDirectory+this.timestamp+"/";
			 
	        File file = new File(toOpen);
	        String[] entries = file.list();
	        byte[] buffer = new byte[4096];
	        ZipOutputStream out = null;
	        try {
	            out = new ZipOutputStream(new FileOutputStream(timestamp+"_"+pars.emailzipFile));
	            for (int i = 0; i < entries.length; i++) {
	                File f = new File(file, entries[i]);
	                // Subdirectories are skipped, not recursed into; only plain files at the top
	                // level are archived.
	                if (f.isDirectory()) continue;
	                FileInputStream in = new FileInputStream(f);
	                // Entry names use the full path of each file, so the archive keeps the output
	                // directory prefix.
	                ZipEntry entry = new ZipEntry(f.getPath());
	                out.putNextEntry(entry);
	                int bytesRead;
	                while ((bytesRead = in.read(buffer)) != -1) {
	                    out.write(buffer, 0, bytesRead);
	                }
	                in.close();
	            }
	            out.close();
		 
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (out != null) {
	                try {
	                    out.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	}
}
