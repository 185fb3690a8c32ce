package migration;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

/**
 * Default bodies for MigrationListener callbacks.
 */
public abstract class MigrationCallbacks {
   // Default implementation does nothing beyond the null check.
   public static void notifyDatabase(MigrationListener listener, SupportSQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
   }

   // Connections backed by a database are forwarded to the database callback.
   public static void notifyConnection(MigrationListener listener, SQLiteConnection connection) {
      Intrinsics.checkNotNullParameter(connection, "connection");
      // Only t0.a_2 connections reach the listener. For any other connection nothing happens, and
      // the listener is never dereferenced.
      if (connection instanceof androidx.sqlite.driver.SupportSQLiteConnection) {
         listener.onDatabase(((androidx.sqlite.driver.SupportSQLiteConnection) connection).getDb());
      }

   }
}
