/*
 * Base class for app modules. It takes a wrapped root config node, keeps the child named by the
 * subclass's getName, and lazily resolves the version node that getVersionNode and each alias
 * getter return. Subclasses supply getName and getVersions, and the last listed version is tried
 * first.
 */
package com.school.app.module;

import com.school.model.ConfigNode;

abstract class ModuleBase
{
   protected ModuleBase (ConfigNode rootNode)
   {
      // getName runs here, inside the superclass constructor, so subclasses return static fields,
      // which are initialized before any instance is built.
      m_rootNode = (rootNode == null ? null : rootNode.child (getName ()));
   }

   // picks the newest supported version node, or the root node when no versions are listed
   private ConfigNode resolveVersion ()
   {
      ConfigNode result = null;

      if (m_rootNode != null)
      {
         String[] versions = getVersions ();
         ConfigNode versionsNode = m_rootNode.child ("versions");
         if (versionsNode != null)
         {
            // Searches from the end of the list: for 1.0, 2.0 it tries 2.0, then 1.0. If neither
            // exists the result stays null, and an empty list also gives null.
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

   // overrides

   abstract protected String[] getVersions ();

   abstract protected String getName ();

   public ConfigNode getVersionNode ()
   {
      // A null result is not cached, so resolution reruns on later calls until a version node is
      // found.
      if (m_versionNode == null)
         m_versionNode = resolveVersion ();

      return m_versionNode;
   }

   public ConfigNode getRootNode ()
   {
      return m_rootNode;
   }

   private ConfigNode m_rootNode;
   private ConfigNode m_versionNode;

   // other names callers use for the version node
   public ConfigNode getConfig ()
   {
      return getVersionNode ();
   }

   public ConfigNode getNode ()
   {
      return getVersionNode ();
   }

   public ConfigNode getRoot ()
   {
      return getVersionNode ();
   }

   public ConfigNode getModuleConfig ()
   {
      return getVersionNode ();
   }

   public ConfigNode getElement ()
   {
      return getVersionNode ();
   }

   public ConfigNode get ()
   {
      return getVersionNode ();
   }

   public ConfigNode getCurrent ()
   {
      return getVersionNode ();
   }

   public ConfigNode getSettings ()
   {
      return getVersionNode ();
   }

   public ConfigNode getSettingsStore ()
   {
      return getVersionNode ();
   }

   public ConfigNode getContainer ()
   {
      return getVersionNode ();
   }

   public ConfigNode getConfigNode ()
   {
      return getVersionNode ();
   }

   public ConfigNode getInstanceNode ()
   {
      return getVersionNode ();
   }
}
