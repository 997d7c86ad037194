package com.lanvebex.catvbtjbase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/* The library file is located in the project:
 *  - ToolsData
 *  +-+-> Eclipse *directory*
 *	  +---> WACCustomBeans.xml *XML file*
 * */

public class CATBLUICustomBeansLibrary {
	
	/**
	 * This object is to manage the custom beans file.
	 * 
	 * It keeps in a DOM XML form the full names of the custom beans.
	 */
	
	/**
	 * Constructor. Creates the library file if it doesn't exist, then reads it.
	 * @param project The project whose directory holds the library file.
	 */
	public CATBLUICustomBeansLibrary(IProject project){
		// The path is joined with the platform's file separator.
		String wksPath = CATVBTPluginUtilities.getProjectPath(project);
		String wksFileName = 
			wksPath+File.separator+customBeansLibraryFilePath+File.separator+customBeansLibraryFileName;
		customBeansLibraryFile = new File(wksFileName);
    	  // A missing file is created holding only an empty root element, so that the read below
    	  // always has a file to parse.
    	  if ( !customBeansLibraryFile.exists() ) {
      	// We create a new XML file
    	  	createFileFromScratch();
          } // end  !exists file
    	   // Read XML DOC from File
           readLibraryFromFile();
    	}  
	
	/**
	 * Name of the library file and its directory, relative to the project
	 */
	private String customBeansLibraryFileName = "WACCustomBeans.xml";
	private String customBeansLibraryFilePath = "ToolsData"+File.separator+"Eclipse";
	
	private Document document;

  	
	private static String TAG_ROOT_ELEMENT = "beans";
  	private static String TAG_BEAN_ELEMENT = "bean";
  	private static String TAG_BEAN_NAME = "FullName";
  	private File customBeansLibraryFile = null;
  	
  /** 
   * Adds a bean to the library, unless it is already there, and saves the file
   * @param bean the full name of the bean
   */	  
  	public void addBean(String bean){
      // Duplicates are never stored: a name already present leaves both the document and the file
      // untouched.
      if ( findBean( bean ) ) {
          return;
          } 
          Element beanElement = null;
       beanElement = this.document.createElement(TAG_BEAN_ELEMENT);
     
       // The attribute name must match TAG_BEAN_NAME, which findBean and getCustomBeans read back.
       beanElement.setAttribute("FullName", bean);
        
       Element d = this.document.getDocumentElement();
       d.appendChild(beanElement);
        // Every successful add rewrites the whole file at once.
        saveLibraryToFile();
                  
    }
  	
  	/**
  	 * Tells whether a bean with the given full name is in the library
  	 */
  	public boolean findBean(String bean) {
    	 // The search is linear over all bean elements, and the match is exact and case-sensitive.
    	 NodeList customBeans = this.document.getElementsByTagName(TAG_BEAN_ELEMENT);
    	 Node nodebean = null;
    	 int nblbeans = customBeans.getLength();
    	 for(int i=0;i<nblbeans;i++) {
    		 // Bean elements without a FullName attribute are skipped and never match.
    		 nodebean = customBeans.item(i).getAttributes().getNamedItem(TAG_BEAN_NAME);
    		 if (nodebean != null){
    			 if ( nodebean.getNodeValue().equals(bean)){
    				 return true;
    			 }
    		 }
    	 }
    	  return false;
    }
  	
  	/**
  	 * Returns the FullName values in document order, leaving out bean elements that have no
  	 * FullName attribute; an empty library gives an empty Vector.
  	 */
  	public Vector getCustomBeans(){
    	 Vector result=new Vector();
    	 NodeList customBeans = this.document.getElementsByTagName(TAG_BEAN_ELEMENT);
    	 Node beanNode = null;
    	 int max = customBeans.getLength ();
    	 for(int i=0;i<max;i++) {	 
    		 beanNode = customBeans.item(i).getAttributes().getNamedItem(TAG_BEAN_NAME);
    		 if (beanNode != null) {
    			 result.addElement(beanNode.getNodeValue());
    		 }
    	 }	  
    	 return result;
      }
  	/**
  	 * Reads a file and create the XML doc structure
  	 */
    public void readLibraryFromFile(){
        try {
         //Creating a XML document builder
         DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
         // reject DOCTYPE declarations so that no external entity gets resolved
         dFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
     	  DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
    	 //Parsing the XML file     
     	  // On a parse or I/O error the exception is only printed, and the document keeps its
     	  // previous value, which may be null.
     	  this.document = dBuilder.parse(new FileInputStream(customBeansLibraryFile));
      } catch (SAXException sxe) {
         // Error generated during parsing)
         Exception  x = sxe;
         // A SAXException can wrap the exception that caused it, and that inner exception is the
         // one printed when present.
         if (sxe.getException() != null)
              x = sxe.getException();
         x.printStackTrace();

      } catch (ParserConfigurationException pce) {
         // Parser with specified options can't be built
         pce.printStackTrace();

      } catch (IOException ioe) {
         // I/O error
         ioe.printStackTrace();
      }
    }
     


    /**
     * Writes the XML document into the library file
     */
    public void saveLibraryToFile(){
      try {
	         //Serialize the document into the file
	         TransformerFactory transformerfactory = TransformerFactory.newInstance();
	         Transformer transformer = transformerfactory.newTransformer();
	         DOMSource src=new DOMSource(this.document);
	         StreamResult result=new StreamResult(customBeansLibraryFile);  
	         // The file is overwritten with the whole document. Errors are only printed, so
	         // callers get no sign that the save failed.
	         transformer.transform(src, result);
      } catch (TransformerConfigurationException tce) {
    	  tce.printStackTrace();
      }
      catch (TransformerException te) {
    	  te.printStackTrace();
      }   
    }
    
    
    
    /**
     * Creates a new XML document holding only the root element
     * and saves it into the library file
     */
    private void createFileFromScratch() {
        try {
           //Creating a XML document builder
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

        //Creates a new DOM Document instance.
        this.document = builder.newDocument();

        //Create the root element
       Element root = document.createElement(TAG_ROOT_ELEMENT);
       // The root element must exist before saving, because addBean appends new beans to the
       // document element.
       document.appendChild(root);

       //Normalise the document
       document.getDocumentElement().normalize();
       saveLibraryToFile();
     } catch (ParserConfigurationException e) {
        e.printStackTrace();
     }
      
    }

}
