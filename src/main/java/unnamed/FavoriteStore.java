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
    if (this.database == null || !this.database.isOpen()) {
      this.database = this.helper.getWritableDatabase();
    }
  }
  public final long addFavorite(String str, String dom, String kor, String str2, String podezd, String comment, String date, String summary, String add1, String add2) {
    ContentValues contentValues = favoriteValues(str, dom, kor, str2, podezd, comment, date, summary, add1, add2);
    return this.database.insert("favorite", null, contentValues);
  }

  public final long addSetting(String str1, String str2, String str3, String str4) {
    ContentValues contentValues = settingValues(str1, str2, str3, str4);
    return this.database.insert("settings", null, contentValues);
  }

  public final long addSettingValue(String city, String order, String value1, String value2) {
    ContentValues contentValues = settingValueValues(city, order, value1, value2);
    return this.database.insert("settings_value", null, contentValues);
  }

  public final boolean updateSettingValue(long id, String city, String order, String value1, String value2) {
    ContentValues values = settingValueValues(city, order, value1, value2);
    return this.database.update("settings_value", values, "_id=" + id, null) > 0;
  }

  public final boolean deleteSetting(String id) {
    return this.database.delete("settings", id, null) > 0;
  }

  public final boolean deleteAllSettingValues() {
    return this.database.delete("settings_value", null, null) > 0;
  }

  public final Cursor querySettings(String city) {
    return this.database.query("settings", new String[] { "_id", "name", "value1", "value2", "value3" }, city, null, null, null, "_id DESC");
  }

  public final Cursor querySettingValues(String city) {
    return this.database.query("settings_value", new String[] { "_id", "city", "id_option", "value1", "value2" }, city, null, null, null, "_id DESC");
  }

  public static ContentValues favoriteValues(String str, String dom, String kor, String str2, String podezd, String comment, String date, String summary, String add1, String add2) {
    ContentValues result = new ContentValues();

    result.put("street", str);
    result.put("dom", dom);
    result.put("korpus", kor);
    result.put("stroenie", str2);
    result.put("podezd", podezd);
    result.put("comment", comment);
    result.put("date", date);
    result.put("summary", summary);
    result.put("id_street", add1);
    result.put("id_org", add2);

    return result;
  }

  public static ContentValues settingValues(String str, String str2, String str3, String str4) {
    ContentValues result = new ContentValues();

    result.put("name", str);
    result.put("value1", str2);
    result.put("value2", str3);
    result.put("value3", str4);

    return result;
  }

  private static ContentValues settingValueValues(String city, String order, String value1, String value2) {
    ContentValues values = new ContentValues();

    values.put("city", city);
    values.put("id_option", order);
    values.put("value1", value1);
    values.put("value2", value2);

    return values;
  }
}
