/*
 * Config for one numbered web module instance. The number selects a child of the wrapped root
 * DataNode, and the version node beneath it is resolved on first request and cached, mirroring
 * ModuleBase outside its class hierarchy.
 */
package com.school.app.module;

import com.school.model.ConfigNode;
import com.school.model.DataNode;

public class WebModuleInstance
{
   public WebModuleInstance (DataNode rootNode,
                             int instanceNum)
   {
      m_instanceNum = instanceNum;
      // m_instanceNum must be set before this line because getName appends it; instance 2 looks up
      // WebModule2.
      m_rootNode = (rootNode == null ? null : ConfigNode.wrap (rootNode).child (getName ()));
   }

   private ConfigNode resolveVersion ()
   {
      ConfigNode result = null;

      if (m_rootNode != null)
      {
         String[] versions = getVersions ();
         ConfigNode versionsNode = m_rootNode.child ("versions");
         if (versionsNode != null)
         {
            // With only 1.0 listed, the loop yields that node or null; without a versions child,
            // the instance node itself is used.
            for (int i = versions.length - 1; i >= 0; i--)
            {
               result = versionsNode.child (versions [i]);
               if (result != null)
                  break;
            }
         }
         else
            result = m_rootNode;
      }

      return result;
   }

   public String[] getVersions ()
   {
      return versions;
   }

   public String getName ()
   {
      return moduleName + m_instanceNum;
   }

   public int getInstanceNumber ()
   {
      return m_instanceNum;
   }

   public ConfigNode getVersionNode ()
   {
      // A null result is not cached, so later calls search again.
      if (m_versionNode == null)
         m_versionNode = resolveVersion ();

      return m_versionNode;
   }

   // data members

   private int m_instanceNum;
   private ConfigNode m_rootNode;
   private ConfigNode m_versionNode;

   static public String[] versions = {"1.0",};
   static public String moduleName = "WebModule";
   static public String rootVcName = "WebRootVC";
   static public String displayName = "Web";

   // other names callers use for the version node
   public ConfigNode getConfig ()
   {
      return getVersionNode ();
   }

   public ConfigNode getNode ()
   {
      return getVersionNode ();
   }

   public ConfigNode getInstanceNode ()
   {
      return getVersionNode ();
   }
}
