package com.lanvebex.catvbtjbase;

import com.lanvebex.catjsystem.catjsymonitor.CATIMonitorListener;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Classe qui sert d'ecouteur pour le scrutateur de processus
 * 
 */
public class CATVBTMonitorListener implements CATIMonitorListener
{
    private String outputFileName = null;

    /**
     * Line numbering starts after the first message. For example A, B, C are written as "A", "1:
     * B", "2: C".
     */
    private int lineCount = 0;
    private PrintWriter pw = null;
    private boolean isActive = false;

    /**
     * constructeur de la classe, initialise le nom de fichier d'ecriture
     * 
     * @param OutputFileName
     *            correspond au nom du fichier de sauvegarde
     */
    public CATVBTMonitorListener(String OutputFileName)
    {
        outputFileName = OutputFileName; // Recuperation le nom du fichier de sauvegarde
    }


    /**
     * Redefinition de l'interface CATIMonitorListener
     * 
     * @param Msg
     *            correspond au message a afficher
     */
    public void writeToClient(String Msg)
    {
        // Writes before activate, or after deactivate, are silently dropped.
        if (!isActive()) return;
        // Locks so lines from concurrent callers keep their numbers and don't interleave.
        synchronized (this)
        {
            if (lineCount == 0)
            {
                // No line break is added; callers must put in their own newlines.
                pw.print(Msg);
            } else
            {
                StringBuffer line = new StringBuffer();
                line.append(lineCount);
                line.append(": ");
                line.append(Msg);
                pw.print(line.toString());
            }
            // Flushed on every write so the file stays current even if the listener is never
            // deactivated.
            pw.flush();
            lineCount++;
        }
    }


    /**
     * ouvre le flux pour l'ecriture de l'ecouteur
     */
    public void activate()
    {
        if (isActive()) return;
        try
        {
            // Opens in append mode, so old output is kept across sessions; lineCount is not reset.
            FileOutputStream fStream = new FileOutputStream(outputFileName, true); // ajout par defaut
            pw = new PrintWriter(fStream);
            isActive = true;
        } catch (Exception e)
        {
            // On failure the listener stays inactive and later writes are ignored.
            e.printStackTrace();
        }
    }


    /**
     * ferme le flux de l'ecouteur
     */
    public void deactivate()
    {
        if (!isActive()) return;
        pw.close();
        isActive = false;
    }


    /**
     * @return TRUE si le flux d'ecriture de l'ecouteur est en cours, sinon FALSE
     */
    public boolean isActive()
    {
        return isActive;
    }

}
