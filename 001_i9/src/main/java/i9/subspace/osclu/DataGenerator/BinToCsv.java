/*
 * Converts binary data sets read through DBStorage into comma-separated text with one line per
 * instance, ending in the class value; main runs the conversion on five numbered files in a fixed
 * folder.
 */
package i9.subspace.osclu.DataGenerator;

import i9.data.core.DBStorage;
import i9.subspace.osclu.Tools.LogFile;

import java.io.File;
import java.io.IOException;

import weka.core.Instance;
import weka.core.Instances;

public class BinToCsv {
    public static void convert(String originalFile,String newFile)
    {
        DBStorage dbstorage=new DBStorage(new File(originalFile));
        dbstorage.setDataSet(dbstorage.loadStructure());
        System.out.println(dbstorage.getDataSet());
        dbstorage.getDataSet().setClassIndex(dbstorage.getDataSet().getNumDimensions());
        Instances instances=dbstorage.getDataSet();
        LogFile log=null;
        try
        {
            log=new LogFile(newFile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // If the output cannot be opened, the whole JVM stops with status -1.
            System.exit(-1);
        }
        for(int i=0;i<instances.numInstances();i++)
        {
            Instance inst=instances.instance(i);
            String line="";
            for(int d=0;d<dbstorage.getDataSet().getNumDimensions();d++)
                line+=Double.toString(inst.value(d))+" , ";
            line+=inst.classValue();
            try
            {
                log.appendLine(line);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                System.exit(-1);
            }
        }
        log.finalize();
    }
    
    public static void main(String[] args) 
    {
        int runs=5;
        // i runs from 1 to runs, giving files with the suffixes _1 to _5.
        for(int i=1;i<(runs+1);i++)
        {
            String path="C:\\Dokumente und Einstellungen\\user\\Desktop\\Daten_OSCLU\\iris\\";
            String name="iris_"+Integer.toString(i);
            String originalFile=path+name+".bin";
            String newFile=path+name+".csv";
            convert(originalFile,newFile);
        }
    }
}
