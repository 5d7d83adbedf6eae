/*
 * Creates and upgrades the app's SQLite database, opened under the name and schema version passed
 * in the constructor. onCreate builds four tables. The favorite and history tables share one
 * layout of address fields plus date and summary. The settings and settings_value tables hold
 * name/value rows. On a version change, onUpgrade drops favorite and history and reruns onCreate,
 * which recreates them. Because settings and settings_value are not dropped and every create uses
 * IF NOT EXISTS, those two tables keep their rows.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppDatabaseHelper extends SQLiteOpenHelper {
  public AppDatabaseHelper(Context context) {
    // Raising the version argument from 17 makes SQLiteOpenHelper call onUpgrade on devices that
    // hold an older database file.
    super(context, "applicationt4data", null, 17);
  }

  public void onCreate(SQLiteDatabase database) {
    Log.d(getClass().getName(), "onCreate(SQLiteDatabase database)");
    database.execSQL("create table IF NOT EXISTS favorite (_id integer primary key autoincrement, street text not null, dom text not null, korpus text, stroenie text, podezd text,comment text, date text not null,summary text not null, id_street text, id_org text);");
    database.execSQL("create table IF NOT EXISTS history (_id integer primary key autoincrement, street text not null, dom text not null, korpus text, stroenie text, podezd text,comment text, date text not null,summary text not null, id_street text, id_org text );");
    database.execSQL("create table IF NOT EXISTS settings (_id integer primary key autoincrement, name text not null, value1 text not null,value2 text,value3 text);");
    database.execSQL("create table IF NOT EXISTS settings_value (_id integer primary key autoincrement, city text not null, id_option text not null,value1 text,value2 text);");
  }

  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Log.w(AppDatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
    database.execSQL("DROP TABLE IF EXISTS favorite");
    database.execSQL("DROP TABLE IF EXISTS history");
    onCreate(database);
  }
}
