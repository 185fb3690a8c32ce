/*
 * Represents one schema upgrade from startVersion to endVersion. A subclass overrides whichever
 * migrate overload matches how it is run. The connection overload falls back to the database
 * overload when the connection wraps a SupportSQLiteDatabase. An overload that is left
 * unoverridden throws NotImplementedError.
 */
package migration;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.NotImplementedError;
import kotlin.jvm.internal.Intrinsics;

public abstract class Migration {
   public final int startVersion;
   public final int endVersion;

   public Migration(int startVersion, int endVersion) {
      this.startVersion = startVersion;
      this.endVersion = endVersion;
   }

   public void migrate(SupportSQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      throw new NotImplementedError("Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.");
   }

   // Only connections wrapping a database can fall back to the database-based migration.
   public void migrate(SQLiteConnection connection) {
      Intrinsics.checkNotNullParameter(connection, "connection");
      if (!(connection instanceof androidx.sqlite.driver.SupportSQLiteConnection)) {
         throw new NotImplementedError("Migration functionality with a provided SQLiteDriver requires overriding the migrate(SQLiteConnection) function.");
      } else {
         // Unwraps the database, so a subclass that only overrides the database overload still
         // works on wrapped connections.
         this.migrate(((androidx.sqlite.driver.SupportSQLiteConnection) connection).getDb());
      }
   }
}
