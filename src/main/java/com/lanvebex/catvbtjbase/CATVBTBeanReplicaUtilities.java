package com.lanvebex.catvbtjbase;

import com.lanvebex.catjsystem.catjsyreplica.AttributeDef;
import com.lanvebex.catjsystem.catjsyreplica.AttributeDefList;
import com.lanvebex.catjsystem.catjsyreplica.AttributeType;
import com.lanvebex.catjsystem.catjsyreplica.ClassDef;
import com.lanvebex.catjsystem.catjsyreplica.Property;
import com.lanvebex.catjsystem.catjsyreplica.PropertyField;
import com.lanvebex.catjsystem.catjsyreplica.Replica;
import com.lanvebex.catjsystem.catjsyreplica.ValueType;
import com.lanvebex.catvbteclipse.JavaMethodHandler;
import com.lanvebex.catvbteclipse.JavaRessourceHandler;
import com.lanvebex.catvbtjbase.exception.CATVBTInvalidPrerequisitesException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class gathers the treatments on beans and replicas
 */
public class CATVBTBeanReplicaUtilities {
	
	/**
	 * No one has to instantiate this class. <br>
	 * This class is just used as single static utilities
	 */
	protected CATVBTBeanReplicaUtilities() {
		// nothing to initialize here
	}		

	/**
	 * Builds a bean from a given replica in a given package<br>
	 * Generates setters and getters of the bean.
	 * @param project: the current project
	 * @param source: the root where the bean will be 
	 * @param sourceFolder: the parent folder of the bean (sources)
	 * @param packageName: not used
	 * @param beanClass: the Bean will have the name of the class from the replica
	 * @param replica 
	 */
	public static void buildBeanFromReplica(IProject project, String source, String sourceFolder, String packageName, 
									 String beanClass, Replica replica) {
		JavaRessourceHandler Handler =new JavaRessourceHandler();
	   	IPath Path= new Path(source);
	   	Path = Path.append(sourceFolder).append("src");
	   	// Dots become file separators, so "a.b.C" gives the relative file "a/b/C.java" under
	   	// source/sourceFolder/src.
	   	String BeanName = beanClass.replace('.',java.io.File.separatorChar) + ".java";
	   	IFile IbeanFile = project.getFile(Path.append(BeanName)); 
	   	// The Java file is loaded first, so the fields and accessors below are added to whatever
	   	// it already holds.
	   	Handler.loadJava(IbeanFile,true);
	   	//get the all attributs from Replica

		ClassDef classDef2 = replica.getClasses().getItem(beanClass);
		// If the replica has no class with this name, no members are generated, but the file is
		// still saved below.
		if (classDef2 != null)
		{
			AttributeDefList attributsList = classDef2.getAttributes();
			int attributeCount = attributsList.getCount();
			for (int i=0; i < attributeCount; i++)
			{
				AttributeDef onAttribute = attributsList.getItem(i);
				AttributeType typeReplica = onAttribute.getAttributeType();
				String typeClass = null;
				// A relationship attribute is typed by its target class name, not by a primitive
				// type mapping.
				if (typeReplica == AttributeType.Relationship){
					boolean FoundIt = false;
                   
					Property[] onProperty = onAttribute.getProperties ();
					int propIndex = 0;
					
					// the target class of the relationship is held by the "Targets" property
					while( ( FoundIt == false) &&
           	             (propIndex < onProperty.length ))
					{
						if (onProperty[propIndex].getPropertyName().equals("Targets")){
						FoundIt = true;
						PropertyField[] FieldList = onProperty[propIndex].getPropertyFields ();
						// A type is taken only from a Targets property that has exactly one field
						// named "Tgts", and from the first entry of that field's array; otherwise
						// typeClass stays null.
						if ( (FieldList.length == 1) && (FieldList[0].getName().equals("Tgts")))
							typeClass = ((String[])FieldList[0].getValue ())[0];
						}
					// The loop stops at the first Targets property, or after checking every
					// property.
					propIndex++;	
					}
				}
				else{
		        typeClass = getReplicaAttributeType(typeReplica);
				}
				
			String	AttributName = onAttribute.getName();
			// Every attribute gets a field, even if typeClass is still null here.
			Handler.createField(typeClass,AttributName);

		   JavaMethodHandler GetBeanTypeClassMethod =null;
			GetBeanTypeClassMethod =new JavaMethodHandler(typeClass,
					"get" + AttributName,null,null,null,"public");

			String TheGet = "\t"	+ "return "+ AttributName + ";" + "\n"  ;

			GetBeanTypeClassMethod.addStatement(TheGet);
			// An existing getter is kept, so a hand-written body is never overwritten.
			if(!Handler.methodExists("get" + AttributName, null))
				Handler.setMethod(GetBeanTypeClassMethod);
			JavaMethodHandler SetBeanTypeClassMethod =null;
			SetBeanTypeClassMethod =new JavaMethodHandler("void",
					"set" + AttributName,new String[]{typeClass},new String[] {"arg0"},null,"public");
			String TheSet = "\t"	+ AttributName + " = arg0;" + "\n"  ;
			SetBeanTypeClassMethod.addStatement(TheSet);
			// The setter check matches on name and parameter type, so an overload taking another
			// type does not stop this setter from being added.
			if(!Handler.methodExists("set" + AttributName, new String[]{typeClass}))
				Handler.setMethod(SetBeanTypeClassMethod);
			}
		}//end getting attributs	

		//save the bean
		Handler.saveJava();

}

/**
 * Builds a replica from a given bean <br> 
 * @param beanClass
 * @param replica
 * @param project
 * @param flgForceReload whether the class loader has to reload its classes first
 * @return the class definition of the bean, or null on failure
 */
public static ClassDef buildReplicaFromBean( String beanClass, Replica replica, 
				IProject project, boolean flgForceReload)
{
	// If the class is already defined in the replica it is returned unchanged. This also ends the
	// recursion on classes that refer to each other.
	ClassDef classDef = replica.getClasses().getItem(beanClass);
	if (classDef != null)
	{
		return classDef;
	}
	CATVBTClassLoader destloader = null;
	try{
		destloader = CATVBTClassLoader.getClassLoader(project);	
		// optionally force the class loader to reload its classes
		if ( flgForceReload )
		{
			// Reloading first makes introspection see the current compiled bean classes rather
			// than cached ones.
			destloader.forceReloadOfURLClasses();
		}
	}
	catch( CATVBTInvalidPrerequisitesException exception)
	{
		exception.printStackTrace();
		return null;
	}

	try {
		// create class definition
		classDef = replica.createClassDef(beanClass);

		//get the information of the Bean
		BeanInfo info = Introspector.getBeanInfo(destloader.loadClass(beanClass));

		PropertyDescriptor pd[] = null;
		pd = info.getPropertyDescriptors();
		AttributeDef attribut;
		for (int i = 0; i < pd.length; ++i)
		{
			String AttributName = pd[i].getName();
			Class aType = pd[i].getPropertyType();
			// Properties with no property type are skipped; these include indexed-only properties.
			if (aType == null)
				continue;
			String AttributTypeString = aType.getName();

           //add all attributs from the Bean in the $Replica structure.
			// only class != java.lang.Class
			if(( AttributName.equals("class"))&&(AttributTypeString.equals("java.lang.Class")))
				continue;
			// Any type name outside the primitive and String mapping becomes a Relationship.
			AttributeType AttributType = getReplicaAttributeType(AttributTypeString);
			attribut = new AttributeDef(AttributName,AttributType);
			Property Property = new Property("ppty");
			PropertyField field = new PropertyField("accessor", ValueType.Boolean, false);
			// Each attribute is marked with an "accessor" property set to true.
			field.setValue(new Boolean(true));
			Property.addField(field);
			attribut.addProperty(Property);
			classDef.getAttributes().add(attribut);

			if( AttributType == AttributeType.Relationship)
			{
				attribut.setCompositionMode(false);
				// create class definition if necessary
				buildReplicaFromBean(AttributTypeString,replica,project,false);
                // add the Property
				Property TgtProperty = new Property("Targets");
				PropertyField TgtsField = new PropertyField("Tgts",
						ValueType.String,true);
				// The target is stored as a one-element array holding the fully qualified name,
				// which is the same shape buildBeanFromReplica reads back.
				TgtsField.setValue(new String[] {AttributTypeString});
				TgtProperty.addField(TgtsField);
				attribut.addProperty(TgtProperty);
			}
		}
		return classDef;
	} catch (IntrospectionException e) {
		e.printStackTrace();
		return null;
	} catch (java.lang.ClassNotFoundException e2)
	{
		e2.printStackTrace();
		return null;
	}
	catch(Exception e3)
	{
		// Any other failure, including those from creating the replica class definition, gives
		// null.
		e3.printStackTrace();
		return null;
	}
}



	/**
	 * Returns the good replica attribute type given an attribute type from a class
	 * @param AttributTypeString
	 * @return AttributeType
	 */

	public static AttributeType getReplicaAttributeType(String AttributTypeString)
	{
		AttributeType AttributType;
		// Both the short and the qualified String names map to String. Other types are matched
		// only by their exact primitive keyword.
		if (AttributTypeString.equals("String")		||
			AttributTypeString.equals("java.lang.String"))
			AttributType = AttributeType.String;
		else if (AttributTypeString.equals("Binary"))
			AttributType = AttributeType.Binary;
		else if (AttributTypeString.equals("int"))
			AttributType = AttributeType.Integer;
		else if (AttributTypeString.equals("float"))
			AttributType = AttributeType.Float;
		else if (AttributTypeString.equals("short"))
			AttributType = AttributeType.Short;
		else if (AttributTypeString.equals("double"))
			AttributType = AttributeType.Binary;
		else if (AttributTypeString.equals("boolean"))
			AttributType = AttributeType.Boolean;
		else
			AttributType = AttributeType.Relationship;
		return AttributType;
}	
			
/**
 * Returns the good class attribute type given an attribute type from a replica
 * @param replicaType
 * @return String 
 */
	public static String  getReplicaAttributeType(AttributeType replicaType)
	{
		String AttributTypeString ;
		if (replicaType == AttributeType.String)
			AttributTypeString ="java.lang.String";
		else if   (replicaType == AttributeType.Double)
			AttributTypeString = "double";
		else if  (replicaType == AttributeType.Binary)
			AttributTypeString = "double";
		else if  (replicaType == AttributeType.Integer)
			AttributTypeString ="int";
		else if  (replicaType == AttributeType.Float)
			AttributTypeString = "float";
		else if  (replicaType == AttributeType.Short)
			AttributTypeString ="short";
		else if  (replicaType == AttributeType.Boolean)
			AttributTypeString = "boolean";
		else AttributTypeString = "void";

		return AttributTypeString;
	}
  
}
