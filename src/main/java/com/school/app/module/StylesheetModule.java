/*
 * Stylesheet config with no versions listed, read from the Stylesheet child of the wrapped root.
 * ModuleBase returns that child when it has no versions node.
 */
package com.school.app.module;

import com.school.model.ConfigNode;
import com.school.model.DataNode;

public class StylesheetModule extends ModuleBase
{
   public StylesheetModule (DataNode rootNode)
   {
      super (rootNode == null ? null : ConfigNode.wrap (rootNode));
   }

   // overrides

   protected String[] getVersions ()
   {
      // The list is empty, so a versions child makes resolution yield null.
      return versions;
   }

   protected String getName ()
   {
      return moduleName;
   }

   // data members

   static public String[] versions = {};
   static public String moduleName = "Stylesheet";
   static public String rootVcName = "StylesheetRootVC";
   static public String displayName = "Stylesheet";
}
