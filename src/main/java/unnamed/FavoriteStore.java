/*
 * Thin data-access layer over the tables that AppDatabaseHelper creates. Callers must set helper
 * and call refresh before any insert, update, delete or query, since each of those uses the
 * database field directly. Inserts return the new row id, or -1 when SQLiteDatabase.insert fails.
 * Update and delete methods return true only when at least one row changed. The static builders
 * turn the arguments into ContentValues keyed by column name.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class FavoriteStore {
	public FavoriteStore(Context context){
		 this.context = context;
	 }
	public Context context;
	 public SQLiteDatabase database;
	 public AppDatabaseHelper helper;

  /** Reopens the database if it was closed. */
  public final void refresh() {
    // Covers both the first call, while database is still null, and a database that was closed
    // elsewhere; an already open database is reused unchanged.
    if (this.database == null || !this.database.isOpen()) {
      this.database = this.helper.getWritableDatabase();
    }
  }
  public final long addFavorite(String street, String dom, String korpus, String stroenie, String podezd, String comment, String date, String summary, String id_street, String id_org) {
    ContentValues contentValues = favoriteValues(street, dom, korpus, stroenie, podezd, comment, date, summary, id_street, id_org);
    // Fails with -1 when a not null column, such as street, dom, date or summary, is given null.
    return this.database.insert("favorite", null, contentValues);
  }

  public final long addSetting(String name, String value1, String value2, String value3) {
    ContentValues contentValues = settingValues(name, value1, value2, value3);
    return this.database.insert("settings", null, contentValues);
  }

  public final long addSettingValue(String city, String id_option, String value1, String value2) {
    ContentValues contentValues = settingValueValues(city, id_option, value1, value2);
    return this.database.insert("settings_value", null, contentValues);
  }

  public final boolean updateSettingValue(long id, String city, String id_option, String value1, String value2) {
    ContentValues values = settingValueValues(city, id_option, value1, value2);
    // Because id is a long, the where clause is built by concatenation; for example, id 7 gives
    // "_id=7". The result is true only if that row existed.
    return this.database.update("settings_value", values, "_id=" + id, null) > 0;
  }

  /**
   * where is passed as raw SQL with no bound arguments, and a null where deletes every row in
   * settings.
   */
  public final boolean deleteSetting(String where) {
    return this.database.delete("settings", where, null) > 0;
  }

  public final boolean deleteAllSettingValues() {
    return this.database.delete("settings_value", null, null) > 0;
  }

  public final Cursor querySettings(String where) {
    // Autoincrement ids only grow, so ordering by _id DESC puts the most recently inserted row
    // first. The caller must close the returned cursor.
    return this.database.query("settings", new String[] { "_id", "name", "value1", "value2", "value3" }, where, null, null, null, "_id DESC");
  }

  public final Cursor querySettingValues(String where) {
    return this.database.query("settings_value", new String[] { "_id", "city", "id_option", "value1", "value2" }, where, null, null, null, "_id DESC");
  }

  public static ContentValues favoriteValues(String street, String dom, String korpus, String stroenie, String podezd, String comment, String date, String summary, String id_street, String id_org) {
    ContentValues result = new ContentValues();

    result.put("street", street);
    result.put("dom", dom);
    result.put("korpus", korpus);
    result.put("stroenie", stroenie);
    result.put("podezd", podezd);
    result.put("comment", comment);
    result.put("date", date);
    result.put("summary", summary);
    result.put("id_street", id_street);
    result.put("id_org", id_org);

    return result;
  }

  public static ContentValues settingValues(String name, String value1, String value2, String value3) {
    ContentValues result = new ContentValues();

    result.put("name", name);
    result.put("value1", value1);
    result.put("value2", value2);
    result.put("value3", value3);

    return result;
  }

  private static ContentValues settingValueValues(String city, String id_option, String value1, String value2) {
    ContentValues values = new ContentValues();

    values.put("city", city);
    values.put("id_option", id_option);
    values.put("value1", value1);
    values.put("value2", value2);

    return values;
  }
}
