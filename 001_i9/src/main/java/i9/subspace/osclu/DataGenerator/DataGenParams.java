/*
 * Holds the settings of one synthetic data set: full dimensionality, value range, database size
 * and output file names. For each concept it keeps a subspace, epsilon, minimum points and cluster
 * sizes in parallel lists that share the concept index. setFile derives the log and true-cluster
 * names from the data file. addEps has no effect until initializeVarEps has run; after that, each
 * call appends an epsilon computed from the subspace dimensionality. The settings are written out
 * as text through toString and writeLog, or as an XML parameter file through writeXML.
 */
package i9.subspace.osclu.DataGenerator;

import i9.subspace.osclu.Tools.FormatTools;
import i9.subspace.osclu.Tools.LogFile;
import i9.subspace.osclu.varEps.VarEpsMethod4;
import i9.subspace.osclu.varEps.VariableEpsilon;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class DataGenParams
{
    public int m_dimensions;
    public double m_minValue=0;
    public double m_maxValue;
    public int m_dbSize;
    public String m_file;
    public String m_logFile;
    public String m_clusterFile;
    
    enum FormatType {
        fix ,exp
    };
    
    public List<boolean[]> m_subspaces;
    public List<Double> m_eps;
    public List<Integer> m_minpoints;
    public List<List<Integer>> m_objcounts;
    
    //varEps
    public int varEpsMethod=0;
    /**
     * initializeVarEps passes startEps and startDim to VarEpsMethod4 together with m_dbSize and
     * m_dimensions, so all four must be set before that call.
     */
    public double varEpsStartEps=10;
    public int varEpsStartDim=1;
    public VariableEpsilon varEps;
    /**
     * This stays false until initializeVarEps runs, and addEps depends on it.
     */
    private boolean m_varEps=false;
    
    
    
    
    public void setFile(String file)
    {
        m_file= file;
        // Drops the last four characters of the file name, so "data.bin" becomes "data_log.txt"
        // (the name needs at least four characters), and drops the extension for
        // "data_trueCluster.txt", the name that EvalMetrics.readParametersXML looks up.
        m_logFile=file.substring(0,file.length()-4)+"_log.txt";
        m_clusterFile=file.replaceFirst("\\.[^./\\\\]*$", "")+"_trueCluster.txt";
    }
    
    public void initializeVarEps()
    {
        varEps= new VarEpsMethod4(varEpsStartEps,varEpsStartDim,m_dbSize,m_dimensions);
        m_varEps=true;
    }
    
    public void addEps(boolean[] subspace)
    {
        // Without variable epsilon, nothing is appended, so m_eps stays shorter than m_subspaces
        // unless it is filled elsewhere.
        if(!m_varEps)
            return;
        
        int dimensionality=0;
        
        // Counts the active dimensions; the mask {true,false,true} asks varEps for the epsilon of
        // dimensionality 2. m_eps must already be a list.
        for(int i=0;i<subspace.length;i++)
        {
            if(subspace[i])
            {
                dimensionality++;
            }
        }
        m_eps.add(varEps.getEps(dimensionality));
    }
    
    public String toString()
    {
        String result="";
        
        result+="Full-Dimensionality: "+m_dimensions+"\n";
        result+="File-name:"+m_file+"\n";
        result+="min-Value:"+m_minValue+"\n";
        result+="max-Value:"+m_maxValue+"\n";
        result+="DB-Size:"+m_dbSize+"\n \n";
        
        result+="Concepts: \n";
        // Indexes m_eps, m_minpoints and m_objcounts with the subspace index, so each of them
        // needs at least as many entries as m_subspaces.
        for(int i=0;i<m_subspaces.size();i++)
        {
            result+="Dimensions:";
            for(int j=0;j<m_subspaces.get(i).length;j++)
            {
                if(m_subspaces.get(i)[j])
                    result+=j+" ";
            }
            result+="\tEpsilon: "+m_eps.get(i);
            result+="\tMinPoints: "+m_minpoints.get(i)+"\n";
            result+="Number of Points in the Clusters: ";
            for(Integer points:m_objcounts.get(i))
            {
                result+=points+"  ";
            }
            result+="\n";
        }
        
        return result;
    }
    
    public void writeLog()
    {
        try {
            // Writes to the name that setFile derived, so setFile has to be called first.
            LogFile log= new LogFile(m_logFile);
            log.appendLine(toString());
            log.closeLogFile();
            log.finalize();
        } catch (IOException e) {
            e.printStackTrace();
            // The failure is only reported on the console and standard error; callers cannot tell
            // that no log was written.
            System.err.print("LogFile kann nicht erzeugt werden!");
        }
    }
    
    public void writeXML(String file)
    {

        XMLOutputFactory factory=XMLOutputFactory.newInstance();
        // try-with-resources closes the file stream even if writing fails. This is needed because
        // closing an XMLStreamWriter does not close the stream under it.
        try (FileOutputStream out=new FileOutputStream(file))
        {
            XMLStreamWriter writer=factory.createXMLStreamWriter(out);
            writer.writeStartDocument();
            writer.writeStartElement("experiment");
            writer.writeAttribute("name","GeneratorParameters");
            writer.writeStartElement("data");
            writer.writeAttribute("file",m_file);
            writer.writeAttribute("minValue",Double.toString(m_minValue));
            writer.writeAttribute("maxValue",Double.toString(m_maxValue));
            writer.writeAttribute("dimensions", Integer.toString(m_dimensions));
            writer.writeAttribute("dbSize",Integer.toString(m_dbSize));
            writer.writeEndElement();
            writer.writeStartElement("logfile");
            // Drops the last four characters of the data file name and appends ".txt", so
            // "data.bin" becomes "data.txt". This is not the same name as m_logFile.
            writer.writeAttribute("file",m_file.substring(0,(m_file.length()-4))+".txt");
            writer.writeAttribute("console", "1");
            writer.writeEndElement();
            writer.writeStartElement("VariableEpsilon");
            writer.writeAttribute("method",Integer.toString(varEpsMethod));
            writer.writeAttribute("startEps",Double.toString(varEpsStartEps));
            writer.writeAttribute("startDim", Integer.toString(varEpsStartDim));
            writer.writeEndElement();
            for(int concept=0;concept<m_subspaces.size();concept++)
            {
                writer.writeStartElement("Concept");
                // The epsilon attribute is always written empty; values in m_eps are not written.
                writer.writeAttribute("epsilon","");
                writer.writeAttribute("minpoints",Integer.toString(m_minpoints.get(concept)));
                for(int dimension=0;dimension<m_subspaces.get(concept).length;dimension++)
                {
                    if(m_subspaces.get(concept)[dimension])
                    {
                        // Writes one seed element per true entry of the subspace, so
                        // {false,true,true} gives seeds for dimensions 1 and 2.
                        writer.writeStartElement("seed");
                        writer.writeAttribute("dimension",Integer.toString(dimension));
                        writer.writeEndElement();
                    }
                }
                for(int cluster=0;cluster<m_objcounts.get(concept).size();cluster++)
                {
                    writer.writeStartElement("ConceptCluster");
                    // Each cluster is written as a share of the database: 150 points out of 1000
                    // gives 0.15 before formatting. The double casts keep the division from
                    // truncating to 0.
                    writer.writeAttribute("Points", FormatTools.formatFixUp2(((double)m_objcounts.get(concept).get(cluster)/(double)m_dbSize)));
                    writer.writeEndElement();
                }
                writer.writeEndElement();
            }
            writer.writeEndElement();
            writer.writeEndDocument();
            writer.flush();
            writer.close();
            
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (XMLStreamException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
