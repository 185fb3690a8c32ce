/*
 * Receives the migration target as either a database or a connection.
 */
package migration;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;

public interface MigrationListener {
   void onDatabase(SupportSQLiteDatabase db);

   void onConnection(SQLiteConnection connection);
}
