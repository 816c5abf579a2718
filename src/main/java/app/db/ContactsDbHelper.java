/*
 * Opens the contacts SQLite database and creates tables by name on demand through a static helper;
 * onCreate and onUpgrade do nothing, so no table exists until createTable is called.
 */
package app.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ContactsDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ContactsDB";
	private static final int DATABASE_VERSION = 1;

	public ContactsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static void createTable(SQLiteDatabase db, String tableName) {
		String columns = "(_id integer primary key autoincrement,"
				+ "ContactID text,"
				+ "PreferredPhone text);";
		// tableName is concatenated into the SQL unquoted, so it must be a valid identifier; "if
		// not exists" makes repeated calls for one name harmless.
		String CREATE_TABLE = "create table if not exists " + tableName + " " + columns;
		try {
			db.execSQL(CREATE_TABLE);
		} catch (SQLException e) {
			Log.e("ContactsDBHelper", "Where was an exception while creating a table in DB");
			// Rethrown after logging so the caller still sees the failure.
			throw e;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
