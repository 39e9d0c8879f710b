/*
 * Stores string settings as key/value rows in a `_properties` SQLite table behind a lazily
 * created, synchronized singleton. Each operation asks the helper for the writable database and
 * compiles, runs and closes its own statement instead of keeping compiled ones. Writes call hasKey
 * to choose between UPDATE and INSERT, and a null value deletes the key instead. Read failures
 * come back as null or false; the short-named methods at the end forward to getValue, putValue,
 * deleteKey, putTable and getTable.
 */
package com.b.a.a.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.net.http.app.AppContext;
import com.b.a.tracking.AbstractStore;

public class PreferenceStore extends AbstractStore
{
  private static PreferenceStore instance;
  private PropertyOpenHelper helper;

  private PreferenceStore()
  {
    helper = new PropertyOpenHelper(this, AppContext.context.getApplicationContext());
    // Opening the writable database runs the helper's onCreate or onUpgrade when needed;
    // createTable then ensures the table either way.
    SQLiteDatabase db = helper.getWritableDatabase();
    try
    {
      db.beginTransaction();
      createTable(db);
      db.setTransactionSuccessful();
    }
    finally
    {
      db.endTransaction();
    }

  }

  /**
   * Static so PropertyOpenHelper can call it from onCreate and onUpgrade; IF NOT EXISTS lets it
   * run again on every construction.
   */
  static void createTable(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE IF NOT EXISTS `_properties` (" + "`_id` INTEGER PRIMARY KEY, " + "`_key` TEXT,"
               + "`_value` TEXT)");
  }

  /**
   * Synchronized so concurrent first calls build just one instance and one helper.
   */
  public synchronized static PreferenceStore getInstance()
  {
    if (instance == null)
    {
      instance = new PreferenceStore();
    }
    return instance;
  }

  @Override
  public String getValue(String key)
  {
    String retValue = null;
    if (key != null)
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      try
      {
        SQLiteStatement stmt = db.compileStatement("SELECT `_value` FROM `_properties` WHERE `_key`=?");
        try
        {
          stmt.bindString(1, key);
          // simpleQueryForString throws SQLiteDoneException when no row has the key; the empty
          // catch below turns that into a null result.
          retValue = stmt.simpleQueryForString();
        }
        finally
        {
          stmt.close();
        }
      }
      catch (SQLiteDoneException e)
      {
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return retValue;
  }

  
  /**
   * Category is not stored. A null key does nothing, a null value deletes the key, otherwise the
   * row is updated or inserted depending on hasKey.
   */
  @Override
  public synchronized void storeValue(String key, String category, String value)
  {
    //ignore category

    if (key != null)
    {
      if (value == null)
      {
        this.deleteKey(key);
      }
      else
      {
        // hasKey and the write are separate statements; because storeValue and putValue are both
        // synchronized on this instance, two writers here cannot both see the key as missing and
        // insert it twice.
        if (this.hasKey(key))
        {
          // update
          SQLiteDatabase db = helper.getWritableDatabase();
          try
          {
            SQLiteStatement statement = db.compileStatement("UPDATE `_properties` SET `_value`=? WHERE `_key`=?");
            try
            {
              statement.bindString(1, value);
              statement.bindString(2, key);
              statement.execute();
            }
            finally
            {
              statement.close();
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        else
        {
          // insert
          SQLiteDatabase db = helper.getWritableDatabase();
          try
          {
            // NULL for the id column lets SQLite assign it; the remaining values are key then
            // value.
            SQLiteStatement insertStmt = db.compileStatement("INSERT INTO `_properties` VALUES (NULL,?,?)");
            try
            {
              insertStmt.bindString(1, key);
              insertStmt.bindString(2, value);
              insertStmt.executeInsert();
            }
            finally
            {
              insertStmt.close();
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  
/**
 * Same steps as storeValue without a category: null key ignored, null value deletes, otherwise
 * update or insert.
 */
@Override
public synchronized void putValue(String key, String value)
{
  if (key != null)
  {
    if (value == null)
    {
      this.deleteKey(key);
    }
    else
    {
      if (this.hasKey(key))
      {
        // update
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
          SQLiteStatement statement = db.compileStatement("UPDATE `_properties` SET `_value`=? WHERE `_key`=?");
          try
          {
            statement.bindString(1, value);
            statement.bindString(2, key);
            statement.execute();
          }
          finally
          {
            statement.close();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        // insert
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
          SQLiteStatement insertStmt = db.compileStatement("INSERT INTO `_properties` VALUES (NULL,?,?)");
          try
          {
            insertStmt.bindString(1, key);
            insertStmt.bindString(2, value);
            insertStmt.executeInsert();
          }
          finally
          {
            insertStmt.close();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  }

  public boolean hasKey(String key)
  {
    boolean retValue = false;
    SQLiteDatabase db = helper.getWritableDatabase();
    try
    {

      SQLiteStatement stmt = db.compileStatement("SELECT `_id` FROM `_properties` WHERE `_key`=?");
      try
      {
        stmt.bindString(1, key);
        // True only when a row with the key exists; no row throws SQLiteDoneException, caught
        // below, leaving false.
        retValue = stmt.simpleQueryForString() == null ? false : true;
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLiteDoneException e)
    {
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return retValue;
  }

  /**
   * Deletes every row matching the key, so duplicates are cleared as well; errors are printed and
   * ignored.
   */
  public void deleteKey(String key)
  {
    SQLiteDatabase db = helper.getWritableDatabase();
    try
    {
      SQLiteStatement stmt = db.compileStatement("DELETE FROM `_properties` WHERE `_key`=?");
      try
      {
        stmt.bindString(1, key);
        stmt.execute();
      }
      finally
      {
        stmt.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Alternate names that all read through getValue.
   */
  public String getString(String key)
  {
    return getValue(key);
  }

  public String get(String key)
  {
    return getValue(key);
  }

  public String read(String key)
  {
    return getValue(key);
  }

  /**
   * Alternate names that all write through putValue, so a null value deletes the key.
   */
  public void putString(String key, String value)
  {
    putValue(key, value);
  }

  public void put(String key, String value)
  {
    putValue(key, value);
  }

  public void setString(String key, String value)
  {
    putValue(key, value);
  }

  public void setValue(String key, String value)
  {
    putValue(key, value);
  }

  public void set(String key, String value)
  {
    putValue(key, value);
  }

  public void save(String key, String value)
  {
    putValue(key, value);
  }

  /**
   * setTable and getObject forward to putTable and getTable inherited from AbstractStore.
   */
  public void setTable(String key, java.util.Hashtable map)
  {
    putTable(key, map);
  }

  public java.util.Hashtable getObject(String key)
  {
    return getTable(key);
  }

  /**
   * Both forward to deleteKey.
   */
  public void remove(String key)
  {
    deleteKey(key);
  }

  public void removeValue(String key)
  {
    deleteKey(key);
  }
}
