package com.lanvebex.catvbtjbase;

import com.lanvebex.catjsystem.CATXMLNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Indexes the type definitions of one XSD schema by name so that a single type can be serialized
 * later together with the types it depends on.
 */
public class CATVBTXSDParser {

	private Hashtable _types = new Hashtable();
	private Hashtable _namespaces = new Hashtable();
	private Vector _xsdImports = new Vector();
	private CATXMLNode _schemaNode;
	private String _ownPrefix = "";
	private String _ownNamespace = "";
	private String _searchedType ="";
	
	//If there is a locally defined complex type, the meta element has to be removed from the definition
	private CATXMLNode _currentComplexType = null;

	//The nodes already written by resolveType, each written once
	private Vector _resolvedNodes = new Vector();

	
	//Constructor
	public CATVBTXSDParser(String iOrigin, String filePath) throws FileNotFoundException {
		// The ".xsd" suffix is added only when neither the lower-case nor the upper-case form is
		// already there.
		if(!filePath.endsWith(".xsd") && !filePath.endsWith(".XSD")){
			filePath += ".xsd";
		}
		StringBuffer path = new StringBuffer("resources" + File.separator + "xsd" + File.separator);
		path.append(filePath);
		FileReader fr = CATVBTFileLoader.readFileFromRTV(iOrigin, path.toString());
		if (fr != null) {
			CATXMLNode node = CATXMLNode.createNode( fr );
			if(node != null) getChildForNode(node,null);
		}else {
			// The message carries the name after the suffix was added, without the resources
			// folder prefix.
			throw new FileNotFoundException(filePath);
		}
		
	}
	
	//Constructor
	public CATVBTXSDParser(String xsd) {
			CATXMLNode node = CATXMLNode.createNode(new StringReader(xsd));
			if(node != null) getChildForNode(node,null);
	}
	
	//Visitor pattern for the shcema definition
	private void getChildForNode(CATXMLNode node, CATXMLNode parent) {
		String nodeTag = node.getTag();
		CATXMLNode outerComplexType = _currentComplexType;
		//several actions depending on the node tag
		if(nodeTag.endsWith("schema")) {
			_schemaNode = node;
			// The schema node is changed in place, so every later serialization declares the "xs"
			// prefix.
			node.setAttr("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
			//Extract namespaces and their prefixes
			_ownNamespace = node.getAttr("targetNamespace", "");
			Enumeration suffixes = node.getAttributeNames();
			while(suffixes.hasMoreElements()) {
				String suffix = (String)suffixes.nextElement();
				if(suffix.indexOf("xmlns:") == 0) {
					String namespace = node.getAttr(suffix, "");
					String prefix = suffix.substring("xmlns:".length(), suffix.length());
					// When several prefixes map to the target namespace, the last one enumerated
					// wins.
					if(namespace.equals(_ownNamespace)) {
						_ownPrefix = prefix;
					}
					_namespaces.put(prefix, node.getAttr(suffix, ""));
				}
			}
		}else if(nodeTag.endsWith("import")) {
			_xsdImports.addElement(node);
		}else if(nodeTag.endsWith("element")) {
			String elemName = node.getAttr("name","");
			if(!elemName.equals("")) {
				//Remove meta node if any as there was a local complex type
				if(_currentComplexType != null) {
					// The meta element has to follow its complex type, because the name is
					// compared with the complex type that is open at that moment.
					if(elemName.equals(_currentComplexType.getAttr("name","")+"Meta")) {
						parent.removeNode(node);
					}
				}
				if(node.getAttr("type", "").equals("")) {
					Enumeration nodeChildren = node.getChildren();
					while(nodeChildren.hasMoreElements()) {
						CATXMLNode nodeChild = (CATXMLNode)nodeChildren.nextElement();
						if(nodeChild.getTag().endsWith("complexType")) {
							//This complex type does not have a name
							nodeChild.setAttr("name", elemName);
							_types.put(elemName, nodeChild);
							break;
						}
					}
				}else {
					//This element definition has a type. Store it.
					_types.put(elemName, node);
				}
			}
		}else if(nodeTag.endsWith("complexType")) {
			String name = node.getAttr("name","");
			//Try to find the type by parent element if name attribute is missing
			if(name.equals("") && parent.getTag().equals("element")) {
				String elemName = parent.getAttr("name","");
				name = elemName;
				node.setAttr("name", elemName);
			}
			_types.put(name, node);
			//Remember that we're handling a local complex type
			_currentComplexType = node;
		}else if(nodeTag.endsWith("simpleType")) {
			String elemName = node.getAttr("name","");
			_types.put(elemName, node);
		}
		
		//iterate for children
		Enumeration children = node.getChildren();
		while(children.hasMoreElements()) {
			CATXMLNode nodeChild = (CATXMLNode)children.nextElement();
			// Recursion is depth first, and the complex type recorded for a child is given back to
			// the enclosing one when that child returns.
			getChildForNode(nodeChild,node);
		}
		
		//Stop remembering that we're handling a local complex type
		_currentComplexType = outerComplexType;
		
		//Reset the declaration context
		_searchedType = "";
	}
	
	
	//return the type and its dependent types
	private String resolveType(CATXMLNode o_typeNode) {

		if(_schemaNode == null) {
			return "";
		}

		if(o_typeNode == null) {
			return "";
		}
		
		String serializedSchemaNode = _schemaNode.toString(false, "");
		
		// The schema is serialized without children, so its self-closing end is cut off to leave
		// an open tag; the matching close tag is appended at the end.
		int index = serializedSchemaNode.indexOf("/>");
		if(index > 0) {
			String leftPart = serializedSchemaNode.substring(0, index);
			serializedSchemaNode = leftPart + ">\n";
		}

		StringBuffer retVal = new StringBuffer(serializedSchemaNode);
		
		Enumeration elems= _xsdImports.elements();
		while (elems.hasMoreElements()) {
			CATXMLNode node = (CATXMLNode)elems.nextElement();
			retVal.append(node.toString(true, "") + "\n");
		}
		
		retVal.append(o_typeNode.toString(true, " "));
		_resolvedNodes.removeAllElements();
		determineDepedencies(retVal, o_typeNode);
		retVal.append("</"+ _schemaNode.getTag()+">\n");
		return retVal.toString();
	}
	
	//determine the dependent types for an XSD node
	private void determineDepedencies(StringBuffer memo, CATXMLNode node) {
		_resolvedNodes.addElement(node);
		//into subElements ?
		String refName = node.getAttr("ref", "");
		if(!refName.equals("")) {
			CATXMLNode type = (CATXMLNode)_types.get(refName);
			if(type == null) {
				Enumeration prefixes = _namespaces.keys();
				String arrayType = "";
				while(prefixes.hasMoreElements()) {
					String pref = (String)prefixes.nextElement();
					// The "arrayType" attribute is tried with each known prefix first and without
					// a prefix last; the first non-empty value is used.
					arrayType = node.getAttr(pref + ":arrayType", "");
					if(!arrayType.equals(""))
						break;
				}
				if(arrayType.equals("")) {
					arrayType = node.getAttr("arrayType", "");
				}
				
				if(!arrayType.equals("")) {
					int pos = arrayType.indexOf("[]");
					if(pos > 0) {
						String theType = arrayType.substring(0,pos);
						int prefPos = theType.indexOf(":");
						if(prefPos > 0 && prefPos+1 < theType.length()) {
							// For example, "tns:Item[]" gives "tns:Item" and then "Item"; the bare
							// name is looked up first and the prefixed name second.
							String arrayName = theType.substring(prefPos+1, theType.length());
							CATXMLNode arrayTypeNode = (CATXMLNode)_types.get(arrayName);
							if(arrayTypeNode != null && !_resolvedNodes.contains(arrayTypeNode)) {
								memo.append(arrayTypeNode.toString(true,"")+"\n");
								determineDepedencies(memo, arrayTypeNode);
							}else {
								arrayTypeNode = (CATXMLNode)_types.get(theType);
								if(arrayTypeNode != null && !_resolvedNodes.contains(arrayTypeNode)) {
									memo.append(arrayTypeNode.toString(true,"")+"\n");
									determineDepedencies(memo, arrayTypeNode);
								}
							}
						}
					}
				}
			}else if(!_resolvedNodes.contains(type)) {
				memo.append(type.toString(true,"")+"\n");
				determineDepedencies(memo, type);
			}
		}else if(node.getTag().endsWith("element")) {
			String typeName = node.getAttr("type","");
			if(!typeName.equals("")) {
				CATXMLNode type = (CATXMLNode)_types.get(typeName);
				if(type != null && !_resolvedNodes.contains(type)) {
					memo.append(type.toString(true,"")+"\n");
					determineDepedencies(memo, type);
				}
			}
		
		}
		Enumeration children = node.getChildren();
		while(children.hasMoreElements()) {
			CATXMLNode nodeChild = (CATXMLNode)children.nextElement();
			determineDepedencies(memo, nodeChild);
		}
	}
	
	/**
	 * Get the String representation of an XSD type
	 * @param typeName The name of the type for which the XSD String should be retrieved
	 * @return the type definition including all related subelements
	 */
	public String getXSDType(String typeName) {
		_searchedType = typeName;
		CATXMLNode node = (CATXMLNode)_types.get(typeName);
		if(node == null) {
			// As a fallback the name is qualified with the schema's own prefix, for example
			// "tns:Order".
			node = (CATXMLNode)_types.get(_ownPrefix + ":" + typeName);
		}
		return resolveType(node);
	}

	/**
	 * Get the first available child element tag for a type. The returned arry is null when the type does not exist or has now children for further exploration.
	 * @param typeName The name for which the new node should be found.
	 * @return an array of child element tags.
	 */
	public String[] getFirstElementChildNamesForType(String typeName) {
		
		CATXMLNode node = (CATXMLNode)_types.get(typeName);
		return getFirstElementChildNamesForNode(node);
	}
	
	private String[] getFirstElementChildNamesForNode(CATXMLNode node) {
		if(node == null) {
			return null;
		}
		Enumeration children = node.getChildren();
		Vector namesVector = new Vector();
		while(children.hasMoreElements()) {
			CATXMLNode child = (CATXMLNode)children.nextElement();
			//Search for the first type of node having elements
			String tag = child.getTag();
			if(tag.endsWith("element")) {
				// The name can be null when a child element has only a ref.
				namesVector.addElement(child.getAttr("name",null));
			}
		}
		if(namesVector.size() == 0) {
			// The children are followed downward in turn until one of them has elements.
			children = node.getChildren();
			while(children.hasMoreElements()) {
				String[] names = getFirstElementChildNamesForNode((CATXMLNode)children.nextElement());
				if(names != null) return names;
			}
			return null;
		}
		String [] namesArray = new String[namesVector.size()];
		namesVector.copyInto(namesArray);
		return namesArray;
	}
	
	/**
	 * Returns an Enuemration of all available XSD type names
	 * @return an Enumeration of Strings.
	 */
	public Enumeration getAllTypeNames() {
		// Contains names created by the parser, including anonymous types and possibly the empty
		// string.
		return _types.keys();
	}

}
