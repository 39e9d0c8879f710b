/*
 * Sports news module config. ModuleBase reads the SportsNewsModule child of the wrapped root node
 * and picks its 1.0 version node.
 */
package com.school.app.module;

import com.school.model.ConfigNode;
import com.school.model.DataNode;

public class SportsNewsModule extends ModuleBase
{
   public SportsNewsModule (DataNode rootNode)
   {
      super (rootNode == null ? null : ConfigNode.wrap (rootNode));
   }

   // overrides

   protected String[] getVersions ()
   {
      return versions;
   }

   protected String getName ()
   {
      return moduleName;
   }

   // data members

   static public String[] versions = {"1.0",};
   /**
    * This key, not displayName, selects the config child.
    */
   static public String moduleName = "SportsNewsModule";
   static public String rootVcName = "SportsRootVC";
   static public String displayName = "Sports";
}
