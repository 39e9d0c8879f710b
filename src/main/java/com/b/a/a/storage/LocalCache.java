/*
 * Keeps byte blobs in one SQLite table keyed by string, each row stamped with its insertion time
 * and an optional text tag, behind a lazily created singleton. The constructor opens the database,
 * ensures the table, reads the size limit, precompiles the lookup, insert and delete statements,
 * then purges expired rows; the other methods reuse those statements. String values are turned
 * into bytes and back through putBytes and getBytes. getBytes also records the row's creation time
 * and tag in fields, so getCreated, getLastModified and getLastUpdated describe only the entry
 * read last.
 */
package com.b.a.a.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.norsarix.loader.Constants;
import com.net.http.app.AppContext;
import com.b.a.tracking.AbstractStore;

public class LocalCache extends AbstractStore
{
  private static LocalCache instance;
  private SQLiteDatabase database;
  private SQLiteStatement existsStatement;
  private SQLiteStatement insertStatement;
  private SQLiteStatement deleteExpiredStatement;
  private SQLiteStatement deleteByKeyStatement;
  /**
   * Age limit for entries: 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
   */
  private static long expiryMillis = 1000 * 60 * 60 * 24;
  /**
   * Running total of stored value bytes; recomputed by updateSize after deletes and purges, and
   * increased in place by putBytes after each insert.
   */
  private long currentSize;
  /**
   * Limit from SQLiteDatabase.getMaximumSize that putBytes compares currentSize plus the new value
   * length against.
   */
  private long maxSize;
  /**
   * Filled by getBytes from the row read last; getValue resets both first, so a miss through
   * getValue leaves 0 and null.
   */
  private long created;
  private String lastModified;
  /**
   * Set by a forced refresh; 0 makes every entry count as expired.
   */
  private long lastUpdated = Long.MAX_VALUE;
  
  static String databaseName = "dubcache.db";
  static String tableName = "`_cache`";

  private LocalCache()
  {
    // The helper gets this instance so its onCreate and onUpgrade can call createTable.
    database = new CacheOpenHelper(this,AppContext.context).getWritableDatabase();
    try
    {
      database.beginTransaction();

      // IF NOT EXISTS makes this harmless when the helper has just created the table.
      createTable(database);
      maxSize = database.getMaximumSize();
   
      existsStatement = database.compileStatement("SELECT `_id` FROM " + tableName + " WHERE `_key`=?");
      // Values follow column order: id (NULL lets SQLite assign it), key, creation time, tag,
      // value blob.
      insertStatement = database.compileStatement("INSERT INTO " + tableName + " VALUES (NULL,?,?,?,?)");
      deleteExpiredStatement = database.compileStatement("DELETE FROM " + tableName + " WHERE `_created`<?");
      deleteByKeyStatement = database.compileStatement("DELETE FROM " + tableName + " WHERE `_key`=?");
      database.setTransactionSuccessful();
    }
    finally
    {
      database.endTransaction();
    }
    // Purges entries older than one day and sets currentSize, which putBytes needs before its
    // first size check.
    setTimeout(expiryMillis);
  }

  @Override
  public void storeValue(String key, String category, String value)
  {
    if (key != null && value != null)
    {
      try
      {
        putBytes(key, category, value.getBytes(Constants.charsetName));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }    
  }
  
  public static LocalCache getInstance()
  {
    if (instance == null)
    {
      instance = new LocalCache();
    }
    return instance;
  }
  
  private void closeCursor(Cursor cursor)
  {
    if (cursor != null)
    {
      cursor.close();
    }
  }

  /**
   * Package-private so CacheOpenHelper can call it from onCreate and onUpgrade.
   */
  void createTable(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (`_id` INTEGER PRIMARY KEY, " + "`_key` INTEGER, " + "`_created` INTEGER, "
               + "`_lastmodified` TEXT, " + "`_value` BLOB)");
  }

  private void updateSize()
  {
    SQLiteStatement sqlStatement = null;
    try
    {
      // LENGTH of a blob counts its bytes, so the sum is the total size of all stored values.
      sqlStatement = database.compileStatement("SELECT SUM(LENGTH(`_value`)) FROM " + tableName);
      currentSize = sqlStatement.simpleQueryForLong();
    }
    finally
    {
      sqlStatement.close();
    }
  }

  @Override
  public String getValue(String key)
  {
    String retString = null;
    created = 0L;
    lastModified = null;
    byte[] bytes = getBytes(key);
    if (bytes != null)
    {
      try
      {
        retString = new String(bytes, Constants.charsetName);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return retString;
  }

  @Override
  public void setTimeout(long expireTime)
  {
    // Deletes rows created before now minus expireTime; with the one-day default, anything stored
    // more than 86,400,000 ms ago goes. The argument is not kept, so later purges pass their own
    // age.
    deleteExpiredStatement.bindLong(1, System.currentTimeMillis() - expireTime);
    deleteExpiredStatement.execute();
    deleteExpiredStatement.clearBindings();
    updateSize();
  }

  @Override
  public void putValue(String key, String value)
  {
    if (key != null && value != null)
    {
      try
      {
        putBytes(key, null, value.getBytes(Constants.charsetName));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void putBytes(String key, String category, byte[] value)
  {
    // Inserts only when the value fits: with currentSize 900, a 200-byte value and maxSize 1000,
    // 1100 is not below 1000, so nothing is written and expired rows are purged instead, dropping
    // this value.
    if (currentSize + value.length < maxSize)
    {
      // Deleting first keeps one row per key; deleteKey also recomputes currentSize before the new
      // length is added.
      if (hasKey(key))
      {
        deleteKey(key);
      }
      insertStatement.bindString(1, key);
      insertStatement.bindLong(2, System.currentTimeMillis());
      // last modified
      if (category != null)
      {
        insertStatement.bindString(3, category);
      }
      else
      {
        insertStatement.bindNull(3);
      }
      insertStatement.bindBlob(4, value);

      insertStatement.execute();
      insertStatement.clearBindings();
      currentSize += value.length;
    }
    else
    {
      setTimeout(expiryMillis);
    }
  }

  // need to call getValue or getBytes to populate
  public long getCreated()
  {
    return created;
  }

  @Override
  public byte[] getBytes(String key)
  {
    Cursor cursor = null;
    byte[] retBytes = null;
        
    try
    {
      // The key is bound as a parameter; only the first matching row is read.
      cursor = database.rawQuery("SELECT `_value`,`_created`,`_lastmodified` FROM " + tableName + " WHERE `_key`=?",
                                 new String[] { key });
      if (cursor.moveToNext())
      {
        retBytes = cursor.getBlob(0);
        created = cursor.getLong(1);
        lastModified = cursor.getString(2);

      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      
    }
    finally
    {
      closeCursor(cursor);
    }

    return retBytes;
  }

  public String getLastModified()
  {
    return lastModified;
  }

  public boolean hasKey(String key)
  {
    // simpleQueryForString throws SQLiteDoneException when no row matches; that and a NULL id both
    // give false.
    boolean retVal = true;
    existsStatement.bindString(1, key);
    try
    {
      if (existsStatement.simpleQueryForString() == null)
      {
        retVal = false;
      }
    }
    catch (SQLiteDoneException e)
    {
      retVal = false;
    }
    existsStatement.clearBindings();
    return retVal;
  }

  public void deleteKey(String key)
  {
    deleteByKeyStatement.bindString(1, key);
    deleteByKeyStatement.execute();
    deleteByKeyStatement.clearBindings();
    updateSize();
  }

  public void store(String key, String contentType, java.io.InputStream is)
  {
    putStream(key, contentType, is);
  }

  public byte[] load(String key)
  {
    return getBytes(key);
  }

  public byte[] get(String key)
  {
    return getBytes(key);
  }

  public byte[] getEntry(String key)
  {
    return getBytes(key);
  }

  /**
   * Returns the category stored with the entry read last, since putBytes keeps it in the
   * `_lastmodified` column.
   */
  public String getContentType()
  {
    return getLastModified();
  }

  /**
   * When the entry read last was stored, or the time of a forced refresh if that is earlier.
   */
  public long getLastUpdated()
  {
    // Example: an entry created at 5000 with lastUpdated still at Long.MAX_VALUE gives 5000; after
    // setLastUpdated(0) it gives 0.
    return Math.min(created, lastUpdated);
  }

  public void setLastUpdated(long lastUpdated)
  {
    this.lastUpdated = lastUpdated;
  }
}
