package com.lanvebex.catvbteclipse;

import java.util.Enumeration;
import java.util.Vector;

/**
*  This class allow simple manipulation of a java method as well
*  as comparison with another java method
*/
public class JavaMethodHandler {

  //
  // Constructor
  //-------------
  /**
  *  Constructor that allow to define every part of a method
  *  @param iReturnType The return type
  *  @param iName The method name
  *  @param iParameterTypes The parameters type (array of string)
  *  @param iParameterNames The parameters name (array of string)
  *  @param iExceptions The exception throws (array of string)
  *  @param iVisibility The method visibility ("public", "private" ,...)
  */
  public JavaMethodHandler(String iReturnType,String iName, String[] iParameterTypes, String[] iParameterNames, String[] iExceptions, String iVisibility)
  {
    _returnType = iReturnType;
    _name = iName;
    _parameterTypes = iParameterTypes;
    _parameterNames = iParameterNames;
    _exceptions = iExceptions;
    _visibility = iVisibility;

    // A null visibility becomes "public"; the other fields are kept as given and may be null,
    // which makes equals throw when _name or _returnType is null.
    if (iVisibility == null)
      _visibility = "public";
  }

  //
  // Public methods
  //----------------
  /**
  *  Add one statement to the method.
  *  This statement is put after the previous
  *  @param iStatement the statement
  */
  public void addStatement(String iStatement)
  {
    // No separator or newline is added; callers supply their own, which indentBlock relies on to
    // place tabs.
    _body.append(iStatement);
  }

  /**
  * Declare a variable (with or without initialisation)
  * if the variable is already declared in the method,
  * it will be automatically renamed
  * @param iType the type of the variable
  * @param iName the name of the variable
  * @param iInitialisation the initial value of the variable (nullable)
  * @return Return the real name of the variable (may have been altered)
  */
  public String declareVariable(String iType, String iName, String iInitialisation)
  {
    // When variable already exists
    if (variableAlreadyDefined(iName) == true)
    {
      // Rename the variable
      iName = iName + _declaredVariable.size() + 1;
    }

    // Add the variable to the declared
    _declaredVariable.addElement(iName);

    String lEndOfLine = ";\n";

    // Add initialisation if any
    if ((iInitialisation != null) && ((iInitialisation.equals("")) == false))
    {
      lEndOfLine = " = " + iInitialisation + ";\n";
    }

    // Add declaration to body
    _body.append(iType + " " + iName + lEndOfLine);

    // Callers must use this returned name, since it may differ from iName.
    return iName;
  }

  /**
  *  Check if a variable name has already been defined in the method
  *  @param iVariable The variable name to check
  *  @return true if the variable is defined
  *  @return false if variable doesn't exists
  */
  public boolean variableAlreadyDefined(String iVariable)
  {
    // Matching is exact and case-sensitive; only names declared through declareVariable are known
    // here.
    Enumeration lVar = _declaredVariable.elements();

    while (lVar.hasMoreElements())
    {
      String lCur = (String) lVar.nextElement();
      if (lCur.equals(iVariable) == true)
      {
        return true;
      }
    }

    return false;
  }

  /**
  * Test the equality of two methods.
  * @param iComparer The method to compare
  * @return true if method match
  * @return false otherwise
  */
  public boolean equals(JavaMethodHandler iComparer)
  {
    // Check the method name
    if ((_name.equals(iComparer.getName())) == false)
    {
      return false;
    }

    // Check the visibility
    if ((_visibility.equals(iComparer.getVisibility())) == false)
    {
      return false;
    }

    // Check the return type
    if ((_returnType.equals(iComparer.getReturnType())) == false)
    {
      return false;
    }

    // Check the parameters names
    if ((isArrayEquals(_parameterNames, iComparer.getParameterNames())) == false)
    {
      return false;
    }

    // Check the parameters types
    if ((isArrayEquals(_parameterTypes, iComparer.getParameterTypes())) == false)
    {
      return false;
    }

    // Check the exceptions
    if ((isArrayEquals(_exceptions, iComparer.getExceptions())) == false)
    {
      return false;
    }

    return true;
  }

  //
  // Accessors
  //-----------
  public String getVisibility()
  {
    return _visibility;
  }

  public String getName()
  {
    return _name;
  }

  public String[] getParameterTypes()
  {
    return _parameterTypes;
  }

  public String[] getParameterNames()
  {
    return _parameterNames;
  }

  public String[] getExceptions()
  {
    return _exceptions;
  }

  public String getReturnType()
  {
    return _returnType;
  }

  public String getBody()
  {
     // Indentation works on a copy, so _body stays as written and each call gives the same text.
     return indentBlock(new StringBuffer(_body.toString())).toString();
  }

  //
  // Private methods
  //-----------------
  private boolean isArrayEquals(String[] iArray1, String[] iArray2)
  {
    // Same array -> OK
    if (iArray1 == iArray2)
    {
      return true;
    }

    // One is null but not the other
    if ((iArray1 == null) || (iArray2 == null))
    {
      return false;
    }

    // Both are not null -> check size
    if (iArray1 != null && iArray2 != null)
    {
      // Order matters: equal arrays need the same entries in the same positions; a null entry in
      // iArray1 throws.
      if(iArray1.length != iArray2.length)
        return false;

      for (int i=0 ; i < iArray1.length ; i++)
      {
        if (iArray1[i].equals(iArray2[i]) == false)
          return false;
      }
    }

    return true;
  }

  /**
   * This routine can do the following operations to a Java method body:
   * 1.) Add indentation using tabs.
   */
  private StringBuffer indentBlock(StringBuffer iMethodBody)
  {
    // Lines start two tabs deep, e.g. a statement after one '{' gets three tabs.
    int nbTab = 2;

    String lWorkString = iMethodBody.toString();
    // The loop bound is re-read from lWorkString, refreshed after each insertion, because tabs are
    // inserted into the buffer being scanned; the inserted tabs are then stepped over as ordinary
    // characters.
    for (int i=0;i<lWorkString.length();i++)
    {
      if (iMethodBody.charAt(i) == '{')
        nbTab ++;
      if (iMethodBody.charAt(i) == '}')
      {
        nbTab --;
        // A closing brace is shifted one position left over the tab that the preceding newline
        // inserted, so the brace ends one indent level shallower; a '}' at index 0 would throw.
        iMethodBody.setCharAt(i-1,'}');
        iMethodBody.setCharAt(i,' ');
      }

      if (iMethodBody.charAt(i) == '\n')
      {
          int lCpt = 0;
          while (lCpt < nbTab)
          {
            iMethodBody.insert(i+1,"\t");
            lCpt++;
          }

          lWorkString = iMethodBody.toString();
       }
    }
    return iMethodBody;
  }

  //
  // Internal Data
  //---------------
  StringBuffer _body    = new StringBuffer();

  private String    _returnType;
  private String    _name;
  private String    _visibility;
  private String[]  _parameterNames;
  private String[]  _parameterTypes;
  private String[]  _exceptions;

  Vector  _declaredVariable = new Vector();
}
