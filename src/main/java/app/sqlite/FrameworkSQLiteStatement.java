/*
 * Adds statement execution to the binding adapter, keeping the same object typed as an
 * SQLiteStatement.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import g1.k_2;

public final class FrameworkSQLiteStatement extends app.sqlite.FrameworkSQLiteProgram implements k_2 {
   public final SQLiteStatement statement;

   public FrameworkSQLiteStatement(SQLiteStatement delegate) {
      super(delegate);
      statement = delegate;
   }

   @Override
   public int C() {
      // Returns the number of rows changed.
      return this.statement.executeUpdateDelete();
   }

   @Override
   public long j1() {
      // Returns the new row id, or -1 if the insert failed.
      return this.statement.executeInsert();
   }
}
