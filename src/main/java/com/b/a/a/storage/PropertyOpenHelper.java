/*
 * Opens dubproperties.db at schema version 3 and lets PreferenceStore define the `_properties`
 * table; any version change drops that table and recreates it empty, discarding saved settings.
 */
package com.b.a.a.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PropertyOpenHelper extends SQLiteOpenHelper
{
  final PreferenceStore store;

  public PropertyOpenHelper(PreferenceStore store,Context context)
  {
    super(context, "dubproperties.db", null, 3);
    this.store = store;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    PreferenceStore.createTable(db);
  
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    db.execSQL("DROP TABLE IF EXISTS `_properties`");
    PreferenceStore.createTable(db);
  }

}
