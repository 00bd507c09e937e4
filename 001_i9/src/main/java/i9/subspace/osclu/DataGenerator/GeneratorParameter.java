/*
 * Loads one parameter XML through ReadParametersXML and writes copies of it that differ only in
 * database size and data file name. The same DataGenParams object is overwritten before each
 * writeXML call.
 */
package i9.subspace.osclu.DataGenerator;

/**
 * writes parameter files for an experiment group which varies the database size
 *
 */

public class GeneratorParameter
{
    private DataGenParams m_params;
    
    public GeneratorParameter(String originalFile)
    {
        ReadParametersXML xml=new ReadParametersXML();
        xml.loadParameters(originalFile,"");
        m_params=xml.datagen_params;
    }
    
    private void expGroup(String newPath,int start,int end,int steps)
    {
        int i=0;
        int curDBSize=start;
        // The check runs before the size is updated, so the last size written is the first one to
        // reach end. With 1000, 10000 and 500 that writes 1000 through 10000, which is 19 files.
        while(curDBSize<end)
        {
            curDBSize=start+i*steps;
            m_params.m_dbSize=curDBSize;
            m_params.m_file=newPath+"db="+Integer.toString(curDBSize)+".bin";
            m_params.writeXML(newPath+"db="+Integer.toString(curDBSize)+".xml");
            i++;
        }
    }
    
    public static void main(String[] args) 
    {
        String originalFile="T:\\users\\user\\Experimente\\OCLU\\dbsize\\1\\test.xml";
        String newPath="//fileserver.example/inf9/Tmp/users/user/Experimente/OCLU/dbsize/1/";
        int start=1000;
        int end=10000;
        int steps=500;
        GeneratorParameter writer=new GeneratorParameter(originalFile);
        writer.expGroup(newPath, start, end, steps);
    }
}
