/*
 * Opens the cache database at schema version 3 for LocalCache and lets it define the table; on any
 * version change the table is dropped and recreated empty, so cached entries are discarded rather
 * than migrated.
 */
package com.b.a.a.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CacheOpenHelper extends SQLiteOpenHelper
{
  final LocalCache cache;

  public CacheOpenHelper(LocalCache cache, Context context)
  {
    super(context, LocalCache.databaseName, null, 3);
    this.cache = cache;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    cache.createTable(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    db.execSQL("DROP TABLE IF EXISTS " + LocalCache.tableName);
    cache.createTable(db);
  }

}
