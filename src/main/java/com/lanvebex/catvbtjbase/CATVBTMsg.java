package com.lanvebex.catvbtjbase;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;

/**
 * Cette classe permet de gerer les fichiers NLS sous JAVA.
 * 
 */
public class CATVBTMsg
{
    /**
     * constructeur prive : classe utilitaire a methodes statiques.
     */
    private CATVBTMsg()
    {}

    private static Properties nls = null;

    // L'idee sera de faire dans le demarrage du programme un CATVBTMsg.addNLSFile("Nom du fichier
    // sans les .CATNls"):
    // Et dans les fichiers source il faut mettre les clefs pour chercher les fichiers appropries,
    // ajouter les champs dans les fichiers de messages .CATNls,
    // puis creer les repertoires anglais et frances pour pouvoir selon l'os utiliser les bonnes
    // ressources.
    private static Vector ListOfFiles = new Vector();


    /**
     * cette methode retourne le message associe a la cle indiquee dans le fichier gere
     * 
     * @param msgId
     *            correspond a la cle du message recherche
     * @return retourne le message associe a msgId
     */
    public static String get(String msgId)
    {
        // Missing keys come back as "!key!" so gaps can be seen in the UI instead of failing.
        String def = "!" + msgId + "!";
        if (nls == null) return def;
        String msg = nls.getProperty(msgId, def);
        // Strips the catalog wrapping: "\"Hello\";" becomes "Hello".
        if (msg.startsWith("\"") && msg.endsWith("\";")) msg = msg.substring(1, msg.length() - 2);
        return msg;
    }


    /**
     * cette methode retourne le message associe a la cle indiquee dans le fichier gere ainsi que la
     * concatenation du message msg.
     * 
     * @param msgId
     *            correspond a la cle du message recherche
     * @param msg
     *            correspond au message a afficher
     * @return retourne le message associe a msgId ainsi que le message msg
     */
    public static String get(String msgId, String msg)
    {
        String message = CATVBTMsg.get(msgId);
        int indice = message.indexOf("{0}", 0);
        while (indice > -1)
        {
            // Each "{0}" is replaced by a space and then msg. For example "Open{0}" with "x" gives
            // "Open x".
            message = message.substring(0, indice) + " " + msg + message.substring(indice + 3);
            // The search resumes past the inserted text, so a "{0}" inside msg is not replaced
            // again.
            indice = message.indexOf("{0}", indice + 1 + msg.length());
        }

        return message;
    }


    /**
     * methode de gestion des fichiers NLS, en effet cette methode permet de charger les fichiers
     * NLS sans conter de la surcharge de clef et ce recuperer les valeurs des messages par rapport a
     * une autre liste de fichier.
     * 
     * @param fileNLS
     *            Nom du fichier NLS qui sera ajoute a la liste des fichiers pour les messages spe.
     */
    // ###################################################################################
    // Ajout de fichier a nls
    // parametre fileNLS correspond au nom de fichier a ajouter sans l'extension .CATNls
    // ###################################################################################

    public static void addNLSFile(String fileNLS)
    {
        // Each file name loads at most once; it is recorded before loading, so a failed load is
        // not retried.
        if (ListOfFiles.indexOf(fileNLS) == -1)
        {
            ListOfFiles.addElement(fileNLS);

            // Regarde les ressources
            String languageFull = java.util.Locale.getDefault().getDisplayLanguage(java.util.Locale.ENGLISH);

            FileInputStream nlsFileStream;
            try
            {
                URL base = CATVBTPluginUtilities.getServerInstallationPath(); // Installation Du Serveur
                URL url;
                File file;

                // English catalogs sit directly under resources/msgcatalog; other languages use a
                // subfolder named by their English display name.
                if (languageFull.equals("English") == true)
                { // English -> resources/msgcatalog
                    url = new URL(base, "resources/msgcatalog/" + fileNLS + ".CATNls");
                    file = new File(Platform.resolve(url).getFile());
                } else
                {
                    // other language -> resources/msgcatalog/<langue>
                    url = new URL(base, "resources/msgcatalog/" + languageFull + "/" + fileNLS + ".CATNls");
                    file = new File(Platform.resolve(url).getFile());
                    // Falls back to the English catalog when no translation exists.
                    if (!file.exists())
                    {
                        url = new URL(base, "resources/msgcatalog/" + fileNLS + ".CATNls"); // English faute de traduction
                        file = new File(Platform.resolve(url).getFile());
                    }
                }

                if (nls == null)
                {
                    // pas encore de proprietes chargees
                    nls = new Properties();
                }

                nlsFileStream = new FileInputStream(file);
                // Every file loads into the same Properties, so a key repeated in a later file
                // overwrites the earlier value.
                nls.load(nlsFileStream);
                nlsFileStream.close();
            } catch (Exception e)
            {
                // Any failure, including a bad URL or a missing file, becomes an unchecked
                // MissingResourceException.
                throw new MissingResourceException("Message file:" + fileNLS + ".CATNls not Found", "CATVBTMsg", "");
            }
        }
    }
}
