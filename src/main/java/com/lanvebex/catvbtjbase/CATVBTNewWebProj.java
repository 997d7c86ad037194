/*
 * Creates, as a workbench action, a web project and a shared enterprise application project in
 * folders under the system temporary directory and registers them in the workspace. run makes the
 * web project's folders and, only when no project of that name exists, creates it with natures,
 * classpath, output folder and four descriptor files from the get methods. It then either builds
 * the enterprise application project with three META-INF files naming the web module, or, if that
 * project exists, calls updateApplicationXML to add a module to its application.xml. printNode and
 * normalize write the changed DOM tree back as text.
 */
package com.lanvebex.catvbtjbase;

import com.lanvebex.catvbteclipse.CATVBTJavaDocLocations;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CATVBTNewWebProj implements org.eclipse.ui.IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow window;
    private ISelection selection;

	
    public CATVBTNewWebProj () {
        super () ;
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(IAction)
     */
    public void run (IAction action) {
		
		// Constantes de chemin et de nom du projet
        String lProjectPath = new String (System.getProperty ("java.io.tmpdir") + "/testnewproj") ;
        String lProjectName = new String ("testnewproj") ;
        // The project lives outside the workspace folder; this on-disk folder is the same one
        // later registered as a source entry by its workspace path /testnewproj/source.
        String projectPathSource = lProjectPath + "/source" ;

        // Creation de repertoires
		File newDir = new File (projectPathSource) ;
		// The folders are made on every run, before the existence check, so they are there even
		// when the project is not created again; mkdirs on an existing folder just returns false.
		newDir.mkdirs () ;
		newDir = new File (lProjectPath + "/webApplication/WEB-INF/classes") ;
		newDir.mkdirs () ;
		newDir = new File (lProjectPath + "/webApplication/WEB-INF/lib") ;
		newDir.mkdirs () ;

        // aide pour la creation d'une ressource IProject...
        NullProgressMonitor monitor = new NullProgressMonitor () ;

        // recherche du projet
        IProject lProject = ResourcesPlugin.getWorkspace().getRoot().getProject(lProjectName);

        // Everything in this block is skipped when a project named testnewproj is already in the
        // workspace; the enterprise application step below still runs.
        if (!lProject.exists()) {
            // il faut creer le nouveau projet...
            IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(lProjectName);
            // Points the project at the temporary folder rather than the default workspace
            // location, so the folders made above become its contents.
            description.setLocation(new Path(lProjectPath));

            try {
                // The sub-monitors report to a NullProgressMonitor, so no progress is shown while
                // the project is built.
                lProject.create(description, new SubProgressMonitor (monitor,1));
                if (!lProject.isOpen()) {
                    lProject.open(new SubProgressMonitor(monitor,1));

                    String[] newNatures = new String[2];
                    newNatures[0] = "com.ibm.etools.j2ee.WebNature";
                    newNatures[1] = "org.eclipse.jdt.core.javanature";

                    // The natures are set on the same description used for create and applied
                    // through setDescription once the project is open; this is reached only when
                    // the project was not already open after create.
                    description.setNatureIds(newNatures);
                    lProject.setDescription(description, monitor);
                }

            } catch (CoreException e) {
                // A failure here is printed, and nothing more is made for a project that may not
                // exist.
                System.out.println (e.toString()) ;
                // Returning here also skips the enterprise application step, so it is not built on
                // a run where the web project could not be created.
                return ;
            }
            
            // projet cree : ajout de classpath ...
            IJavaProject javaProject = JavaCore.create(lProject);

            try {
                javaProject.getRawClasspath();
                // Modification de la liste des entrees du classpath
                // Ajout de rt.jar et de j2ee.jar (Websphere)
                IClasspathEntry[] lListeClassPathOut = new IClasspathEntry[6];
                // Les adresses disponibles sont prises dans deux paths Java :
                // - WAS_PLUGIDIR .. progect => Properties => Java Build path => Variables
                // - SERVERJDK_PLUGIDIR .. Windows => Préférence => Java => Installed JREs
                //                         => ... jre ... => Edit => ... jre ... => runtime classpath
				lListeClassPathOut[0] =
                    JavaCore.newVariableEntry(
                        new Path ("SERVERJDK_PLUGINDIR/jre/lib/rt.jar"),
                        new Path ("SERVERJDK_PLUGINDIR/src.jar"),
                        new Path ("src")
                    );
                // Javadoc pour la JRE * si elle est renseignee,
				// on utilise celle-ci *
	            try {
                    // A Javadoc location is recorded for the JRE_LIB path only when none is set
                    // yet, so a location chosen earlier is kept; any failure here is ignored and
                    // the classpath work goes on.
                    Path pathDedie = new Path ("JRE_LIB") ;
                    if (CATVBTJavaDocLocations.getLibraryJavadocLocation (pathDedie) == null) {
                        // On stocke par defaut la documentation de Sun
                        try {
                            CATVBTJavaDocLocations.setLibraryJavadocLocation (
                                pathDedie,
                                new java.net.URL ("http://java.sun.com/j2se/1.3/docs/api/")
                            ) ;
						} catch (Exception e) {} ;
                    }
                } catch (Exception e) {} ;
                // These four entries are classpath variable paths with no source attachment; the
                // variable must be defined in the workspace for each jar to resolve.
                lListeClassPathOut[1] = 
                    JavaCore.newVariableEntry(
                        new Path ("WAS_PLUGINDIR/lib/j2ee.jar"),
                        null,
                        null
                    );
                lListeClassPathOut[2] = 
                    JavaCore.newVariableEntry(
                        new Path ("WAS_PLUGINDIR/lib/webcontainer.jar"),
                        null,
                        null
                    );
                lListeClassPathOut[3] = 
                    JavaCore.newVariableEntry(
                        new Path ("WAS_PLUGINDIR/lib/ivjejb35.jar"),
                        null,
                        null
                    );
                lListeClassPathOut[4] = 
                    JavaCore.newVariableEntry(
                        new Path ("WAS_PLUGINDIR/lib/websphere.jar"),
                        null,
                        null
                    );                    
                // Repertoire des sources java
                lListeClassPathOut[5] =
                    JavaCore.newSourceEntry (new Path ("/" + lProjectName + "/source")) ;
                // All six array slots must be filled before this call, since each is a classpath
                // entry.
                javaProject.setRawClasspath(lListeClassPathOut, monitor);

                // classpath complete : ajout de la localisation du repertoire destination ...
                String lPathSortie =
                    new String ("/" + lProjectName + "/webApplication/WEB-INF/classes");
                // The output folder is the WEB-INF/classes folder made on disk at the start of
                // run, given by its workspace path, so compiled classes land inside the web
                // application tree.
                javaProject.setOutputLocation(new Path(lPathSortie), monitor);
                // repertoire destination : cree *****
                // Creation de fichiers *

                IFile ibmwebebndXMI = lProject.getFile (new Path ("/webApplication/WEB-INF/ibm-web-bnd.xmi"));
                IFile ibmwebextXMI = lProject.getFile (new Path ("/webApplication/WEB-INF/ibm-web-ext.xmi"));
                IFile webXML = lProject.getFile (new Path ("/webApplication/WEB-INF/web.xml")) ;
                IFile websettingsFile = lProject.getFile (new Path (".websettings")) ;
                // The four files are created in this order inside one try, so if one create fails,
                // for instance because the file already exists, the later ones are not made; force
                // true lets create go ahead when the workspace is out of sync with the disk.
                try {
                    ibmwebebndXMI.create (getBndXmi(), true, monitor);
                    ibmwebextXMI.create (getExtXmi(), true, monitor);
                    webXML.create (getWebXml (lProjectName), true, monitor) ;
                    websettingsFile.create (getWebSettings (lProjectName), true, monitor) ;
                } catch (CoreException e) {
                    System.out.println (e.toString()) ;
                }
            } catch (JavaModelException e) {
                System.out.println (e.toString()) ;
            }

		}

		
		
		// Creation d'un DefaultEAr dans le dossier temporaire (java.io.tmpdir)/DefaultEAR
        String lDefaultEArName = new String ("DefaultEAR") ;
        // The enterprise application project has a fixed name and folder, so one such project is
        // shared by every run rather than made per web project.
        String lDefaultEArPath = new String (System.getProperty ("java.io.tmpdir") + "/DefaultEAR") ;
        IProject lDefaultEAr = ResourcesPlugin.getWorkspace().getRoot().getProject(lDefaultEArName);

        // A missing project is built with its three META-INF files; an existing one only gets a
        // module for the web project added to its application.xml.
        if (!lDefaultEAr.exists ()) {
            // il faut creer le nouveau projet...
            // Creation du repertoire META-INF
            newDir = new File (lDefaultEArPath + "/META-INF") ;
            newDir.mkdirs () ;
            
            // Ajout fichiers similaires au webproject
            IProjectDescription description = 
				ResourcesPlugin.getWorkspace().newProjectDescription(lDefaultEArName);
            description.setLocation (new Path(lDefaultEArPath));
		
            try {
                lDefaultEAr.create(description, new SubProgressMonitor (monitor,1));
                if (!lDefaultEAr.isOpen()) {
                    lDefaultEAr.open(new SubProgressMonitor(monitor,1));

                    String[] newNatures = new String[1];
                    newNatures[0] = "com.ibm.etools.j2ee.EARNature";
                    
					description.setNatureIds(newNatures);
                    lDefaultEAr.setDescription (description, monitor);
                }

            } catch (CoreException e) {
                System.out.println (e.toString()) ;
                // On failure the method ends here with no META-INF files written.
                return ;
            }
            
            // On ajoute les fichiers .modulemaps, application.xml et ibm-application-ext.xmi
            IFile mappingXMIFile = lDefaultEAr.getFile (new Path ("/META-INF/.modulemaps"));
            IFile anApplicationXMLFile =
                lDefaultEAr.getFile (new Path ("/META-INF/application.xml"));
            IFile anApplicationIbmExtXMLFile = 
                lDefaultEAr.getFile (new Path ("/META-INF/ibm-application-ext.xmi"));
            
            try {
                // The web project's name is passed to all three generators; getIbmExtXmi writes it
                // as the absolutePath attribute.
                mappingXMIFile.create (getModuleXmi (lProjectName), true, monitor);
                anApplicationXMLFile.create (getApplicationXml (lProjectName), true, monitor) ; 
                anApplicationIbmExtXMLFile.create (getIbmExtXmi (lProjectName), true, monitor) ; 
            } catch (CoreException e) {
                System.out.println (e.toString()) ;
            }

        } else {
			// Cas ou DefaultEAr existe deja *
			updateApplicationXML (
                lDefaultEAr.getFile (new Path ("/META-INF/application.xml")), lProjectName
            );
		}

    }
    
	

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged (IAction action, ISelection selection)
    {

    }


	/* Flux précisant que le flux utilisé est le flux retourné par *
	 * la méthode getBndXmi () */
	protected InputStream getBndXmi () {

		// Builds fixed binding text that refers to the WebApp id given to the web-app element by
		// getWebXml, and returns it as a new byte stream on each call, so every caller reads its
		// own stream from the start.
		StringBuffer sb = new StringBuffer ();
		// Creation du fichier <ibm-web-bnd.xmi> (dans webApplication/WEB-INF)
		sb.append ("<webappbnd:WebAppBinding xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:webappbnd=\"webappbnd.xmi\" xmlns:webapplication=\"webapplication.xmi\" xmi:id=\"WebAppBinding_1\" virtualHostName=\"default_host\">\n") ;
		sb.append ("<webapp href=\"WEB-INF/web.xml#WebApp\"/>\n") ;
		sb.append ("</webappbnd:WebAppBinding>") ;
		
		InputStream lResultat = null;

		lResultat =
			new ByteArrayInputStream (sb.toString().getBytes());

		return lResultat ;
	}
	
	/**
	 * Returns fixed extension settings, such as a reload interval of 3 and an error page of
	 * error.jsp, linked to the same WebApp id in web.xml as the binding file.
	 */
	protected InputStream getExtXmi () {

        StringBuffer sb = new StringBuffer ();
		
		sb.append ("<webappext:WebAppExtension xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:webappext=\"webappext.xmi\" xmlns:webapplication=\"webapplication.xmi\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmi:id=\"WebAppExtension_1\"\n") ;
		sb.append ("reloadInterval=\"3\"\n") ;
		sb.append ("reloadingEnabled=\"true\"\n") ;
		sb.append ("defaultErrorPage=\"error.jsp\"\n") ;
		sb.append ("additionalClassPath=\"\"\n") ;
		sb.append ("fileServingEnabled=\"true\"\n") ;
		sb.append ("directoryBrowsingEnabled=\"false\"\n") ;
		sb.append ("serveServletsByClassnameEnabled=\"true\">\n") ;
		sb.append ("<webApp href=\"WEB-INF/web.xml#WebApp\"/>\n") ;
		sb.append ("</webappext:WebAppExtension>\n") ;

		InputStream lResultat = null;
		lResultat =
			new ByteArrayInputStream (sb.toString().getBytes());
		return lResultat ;	
	}
	
	/* Le <display-name> contient le nom du projet */
	/* Le fichier web.xml est un fichier XML...*/
	protected InputStream getWebXml (String anProjName) {
		StringBuffer sb = new StringBuffer ();
		sb.append ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n") ;
		sb.append (
            "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\" \"http://java.sun.com/j2ee/dtds/web-app_2_2.dtd\">\n"
        ) ;
		// The id WebApp is the target of the href in both the binding and the extension files, so
		// it must stay in step with them.
		sb.append ("<web-app id=\"WebApp\">\n") ;
		sb.append ("<display-name>") ;
        // The project name is inserted as is, without escaping, so it must hold no XML special
        // characters for the result to parse.
        sb.append (anProjName) ;
        sb.append ("</display-name>\n") ;
		// Six fixed welcome files are written, the same for any project name.
		sb.append ("<welcome-file-list>\n") ;
		sb.append ("<welcome-file>index.html</welcome-file>\n") ;
		sb.append ("<welcome-file>index.htm</welcome-file>\n") ;
		sb.append ("<welcome-file>index.jsp</welcome-file>\n") ;
		sb.append ("<welcome-file>default.html</welcome-file>\n") ;
		sb.append ("<welcome-file>default.htm</welcome-file>\n") ;
		sb.append ("<welcome-file>default.jsp</welcome-file>\n") ;
		sb.append ("</welcome-file-list>\n") ;
		sb.append ("</web-app>\n") ;

		InputStream lResultat = null;
		lResultat =
			new ByteArrayInputStream (sb.toString().getBytes());
		return lResultat ;	
	
	}
    
    /* Contenu du fichier .websettings (context-root = nom du projet) */
    protected InputStream getWebSettings (String anProjectName) {

        // The context root equals the project name, matching the context-root written into
        // application.xml by getApplicationXml and by updateApplicationXML.
        StringBuffer sb = new StringBuffer ();
		sb.append ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n") ;
		sb.append ("<websettings>\n") ;
		sb.append ("<context-root>") ;
        sb.append (anProjectName) ;
        sb.append ("</context-root>\n") ;    
        sb.append ("</websettings>\n") ;    
		InputStream lResultat = null;
		lResultat =
			new ByteArrayInputStream (sb.toString().getBytes());
		return lResultat ;	

	}

	/* Contenu du fichier META-INF/.modulemaps du DefaultEAR */
    protected InputStream getModuleXmi (String anProjectName) {
		
        // Maps the workspace project named by the argument to the module WebModule_1 of
        // application.xml; for testnewproj the mappings element gets projectName="testnewproj".
        StringBuffer sb = new StringBuffer ();
		
		
        sb.append ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n") ;
        sb.append ("<modulemap:EARProjectMap xmi:version=\"2.0\"") ;
        sb.append (" xmlns:xmi=\"http://www.omg.org/XMI\"") ;
        sb.append (" xmlns:modulemap=\"modulemap.xmi\"") ;
        sb.append (" xmlns:application=\"application.xmi\"") ;
        sb.append (" xmi:id=\"EARProjectMap_1\">\n") ;
        sb.append ("<mappings xmi:id=\"ModuleMapping_1\" projectName=\"") ;
        sb.append (anProjectName) ;
        sb.append ("\">\n") ;
        sb.append ("<module xmi:type=\"application:WebModule\" href=\"META-INF/application.xml#WebModule_1\"/>\n") ;
        sb.append ("</mappings>\n") ;
        sb.append ("</modulemap:EARProjectMap>\n") ;

		InputStream lResultat = null;
		lResultat =
			new ByteArrayInputStream (sb.toString().getBytes());
		return lResultat ;	
	}
    
	protected InputStream getApplicationXml (String anProjName) {
		
        // Writes a single module whose web-uri is the project name plus .war and whose context
        // root is the bare name; for testnewproj that gives testnewproj.war and testnewproj.
        StringBuffer sb = new StringBuffer ();

		sb.append ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n") ;
        sb.append ("<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN\" \"http://java.sun.com/j2ee/dtds/application_1_2.dtd\">\n") ;
        sb.append ("<application id=\"Application_ID\">\n") ;
        sb.append ("<display-name>DefaultEAR</display-name>\n") ;
        // WebModule_1 is the id the other two META-INF files refer to, and the one that
        // updateApplicationXML's numbering follows on from when it counts existing modules.
        sb.append ("<module id=\"WebModule_1\">\n") ;
        sb.append ("<web>\n") ;
        sb.append ("<web-uri>") ;
		sb.append (anProjName) ;
		sb.append (".war") ;
		sb.append ("</web-uri>\n") ;
        sb.append ("<context-root>") ;
		sb.append (anProjName) ;
		sb.append ("</context-root></web>\n") ;
        sb.append ("</module>\n") ;
        sb.append ("</application>\n") ;

        InputStream lResultat = null;
		lResultat =
			new ByteArrayInputStream (sb.toString().getBytes());
		return lResultat ;	

	}
	
	/**
	 * The value it receives from run is the project name, which is written into absolutePath
	 * unchanged.
	 */
	protected InputStream getIbmExtXmi (String anAbsolutePath) {

		StringBuffer sb = new StringBuffer ();
		
		sb.append ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n") ;
		sb.append ("<applicationext:ApplicationExtension xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:applicationext=\"applicationext.xmi\" xmlns:application=\"application.xmi\" xmi:id=\"Application_ID_Ext\">\n") ;
        sb.append ("<moduleExtensions xmi:type=\"applicationext:WebModuleExtension\" xmi:id=\"WebModule_1_Ext\" absolutePath=\"") ;
        sb.append (anAbsolutePath) ;
        sb.append ("\">\n") ;
        sb.append ("<module xmi:type=\"application:WebModule\" href=\"META-INF/application.xml#WebModule_1\"/>\n") ;
        sb.append ("</moduleExtensions>\n") ;
        sb.append ("<application href=\"META-INF/application.xml#Application_ID\"/>\n") ;
		sb.append ("</applicationext:ApplicationExtension>\n") ;

		InputStream lResultat = null;
		lResultat =
			new ByteArrayInputStream (sb.toString().getBytes());
		return lResultat ;	
	}
    
    /**
     * Parses the existing application.xml, appends a module element for the web project unless one
     * is already there, and writes the tree straight to the file's filesystem location rather than
     * through the workspace API, then refreshes the file.
     */
    protected void updateApplicationXML (IFile anApplicationFile, String anProjName) {
        // Parsage XML du fichier Application XML
        DocumentBuilder documentBuilder = null ;
        Document document = null ;
        InputStream pis = null ;
		
        try {
            // If the contents cannot be read, the stack trace is printed and pis stays null, so
            // the method then does nothing.
            pis = anApplicationFile.getContents () ;
        } catch (Exception e) {
            e.printStackTrace () ;
        }
		
		// Si aucune information n'a pu etre recuperee ... on s'arrete la
        if (pis != null) {
		
			InputSource

				is = new InputSource (pis) ;
            try {
                // Namespace awareness is on and validation off, so the DOCTYPE is kept as a node
                // for printNode while its DTD is not checked.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance () ;
                dbf.setNamespaceAware (true) ;
                dbf.setValidating (false) ;
                // pas de resolution des entites externes
                dbf.setFeature ("http://xml.org/sax/features/external-general-entities", false) ;
                dbf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false) ;
                dbf.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) ;
                dbf.setExpandEntityReferences (false) ;
                documentBuilder = dbf.newDocumentBuilder () ;
            } catch (Exception e) {
                e.printStackTrace () ;
            }

	        if (documentBuilder != null) {
                try {
                    // A parse failure leaves document null; the checks below then skip the update,
                    // and the input stream is still closed at the end.
                    document =
                        documentBuilder.parse (is) ;
                } catch (Exception e) {
                    e.printStackTrace () ;
                }

                // parsing effectue ; un module deja present pour ce projet n'est pas ajoute
                boolean dejaPresent = false ;
                // A module counts as present when any web-uri text, trimmed, equals the project
                // name plus .war; for testnewproj a web-uri of " testnewproj.war " matches, so
                // running twice adds no second entry.
                NodeList listeUri = (document != null) ? document.getElementsByTagName ("web-uri") : null ;
                for (int i = 0; listeUri != null && i < listeUri.getLength (); i++)
                    dejaPresent |= (anProjName + ".war").equals (listeUri.item (i).getTextContent ().trim ()) ;
                if (document != null && !dejaPresent) {
                    // sauvegarde de la racine
					Element racine = document.getDocumentElement() ;

                    // compte du nombre de module
					NodeList listeModule = racine.getElementsByTagName("module") ;
					// Modules are counted before the new one is appended, and getElementsByTagName
					// searches all descendants; with the one module getApplicationXml writes, the
					// count is 1 and the new id becomes WebModule_2.
					int nombreModule = listeModule.getLength() ;
					
					
					// <module>
					Element nouveauModule =
						racine.getOwnerDocument().createElement("module") ;
					// The module is appended as the root's last child, after any existing modules
					// and other elements.
					racine.appendChild (nouveauModule) ;
                    
                    // attribut
					nouveauModule.setAttribute (
                        "id", 
                        new StringBuffer ("WebModule_").append (
                            new Integer (nombreModule + 1)
                        ).toString()
                    ) ;
					// <web>
					Element webModule =
						racine.getOwnerDocument().createElement("web") ;
					nouveauModule.appendChild (webModule) ;
					
					// <web-uri>
					webModule.appendChild (
						racine.getOwnerDocument().createElement("web-uri")
					) ;
					// getLastChild is the web-uri element appended just above, so the text
					// testnewproj.war, for the default name, lands inside it.
					webModule.getLastChild ().appendChild (racine.getOwnerDocument().createTextNode (anProjName + ".war")) ;
					
					//<context-root>
					Element webModuleContextRoot =
						racine.getOwnerDocument().createElement("context-root") ;
					// The new module mirrors the one getApplicationXml writes: web holding
					// web-uri, then context-root.
					webModule.appendChild (
						webModuleContextRoot
					) ;
					webModuleContextRoot.appendChild (
						racine.getOwnerDocument().createTextNode (anProjName)
					) ;

					// enregistrement de l'arbre XML
					PrintWriter fluxSortie = null ;
                    FileOutputStream fluxFichierSortie = null ;
					
					// Writing through java.io bypasses the workspace, so the file is refreshed once
					// it is closed.
					File output =
						new File (anApplicationFile.getLocation().toString()) ;
					try {
						fluxFichierSortie = new FileOutputStream (output) ;
						fluxSortie = new PrintWriter (fluxFichierSortie) ;
					} catch (Exception e) { System.out.println (e.toString()) ; }

					if (fluxSortie != null) {
 						// Only document, document type, element and text nodes are written by
 						// printNode; other node types in the parsed file are dropped.
 						printNode (document, fluxSortie);
 						fluxSortie.flush () ;
					}

                    try {
                        fluxSortie.close () ;
                        fluxFichierSortie.close () ;
                        // DEPTH_ZERO limits the refresh to this file alone, and a null progress
                        // monitor is passed.
                        anApplicationFile.refreshLocal (IResource.DEPTH_ZERO, null) ;
                    } catch (Exception e) { System.out.println (e.toString()) ; }
				}
			}
			
			// The input stream is closed here whether or not the tree was rewritten.
			try {
				pis.close () ;
			} catch (Exception e) { System.out.println (e.toString()) ; }
	
		}
	}

	/**
	 * Ecrit l'arbre DOM sous forme XML dans le flux donne.
	 */
	private static void printNode (Node node, PrintWriter out) {
		// Writes the node and then, recursively, its children depth-first in document order; a
		// null node writes nothing.
		if (node == null)
			return;

		int type = node.getNodeType();
		switch (type) {
			// document node
			case Node.DOCUMENT_NODE:
				{
					// The declaration is written fresh rather than copied, so it names UTF-8
					// whatever the source file declared.
					out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++)
							printNode (children.item(i), out);
					}
					break;
				}

			// document type node (DOCTYPE sans sous-ensemble interne)
			case Node.DOCUMENT_TYPE_NODE:
				{
					DocumentType doctype = (DocumentType)node;
					out.print("<!DOCTYPE " + doctype.getName());
					// A public id gives PUBLIC "id" followed by the system id; a system id alone
					// gives SYSTEM "id"; with neither, only <!DOCTYPE name> is written.
					if (doctype.getPublicId() != null)
						out.print(" PUBLIC \"" + doctype.getPublicId() + "\"");
					else if (doctype.getSystemId() != null)
						out.print(" SYSTEM");
					if (doctype.getSystemId() != null)
						out.print(" \"" + doctype.getSystemId() + "\"");
					out.println(">");
					break;
				}

			// element node
			case Node.ELEMENT_NODE:
				{
					out.print('<');
					out.print(node.getNodeName());
					// Attributes are written in the order the map returns them, which need not be
					// their order in the source file, with values escaped through normalize.
					NamedNodeMap attrs = node.getAttributes();
					if (attrs != null) {
						int len = attrs.getLength();
						for (int i = 0; i < len; i++) {
							Attr attr = (Attr)attrs.item(i);
							out.print(' ');
							out.print(attr.getNodeName());
							out.print("=\"");
							out.print(normalize(attr.getNodeValue()));
							out.print('"');
						}
					}
					// An element with no children is written in short form, for example
					// <web-uri/>; otherwise its children follow and a matching end tag closes it.
					if (!node.hasChildNodes()) {
						out.print("/>");
					}
					else {
						out.print('>');
						NodeList children = node.getChildNodes();
						if (children != null) {
							int len = children.getLength();
							for (int i = 0; i < len; i++) {
								printNode (children.item(i), out);
							}
						}
						out.print("</");
						out.print(node.getNodeName());
						out.print(">");
					}
					break;
				}

			// text node
			case Node.TEXT_NODE:
				{
					// Text is escaped on output because the DOM holds it unescaped; for example
					// R&D is written as R&amp;D.
					out.print(normalize(node.getNodeValue()));
					break;
				}

		}
    }

	/**
	 * Normalize the given string.
	 */
	private static String normalize(String s) {
		StringBuffer str = new StringBuffer();

		// A null string is treated as length 0, so it yields an empty result rather than failing.
		int len = (s != null) ? s.length() : 0;

		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);

			// Escapes the five XML special characters so text and attribute values stay well
			// formed; for example a<b becomes a&lt;b.
			switch (ch) {
				case '<':
					{

						str.append("&lt;");
						break;
					}

				case '>':
					{

						str.append("&gt;");
						break;
					}

				case '&':
					{

						str.append("&amp;");
						break;
					}

				case '"':
					{

						str.append("&quot;");
						break;
					}

				case '\'':
					{

						str.append("&apos;");
						break;
					}

				default:
					{

						str.append(ch);
					}

			}

		}

		return (str.toString());
	}
	

}
