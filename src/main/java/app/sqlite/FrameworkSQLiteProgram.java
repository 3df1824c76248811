/*
 * Adapts binding calls to an Android SQLiteProgram, forwarding each one to the matching bind
 * method and close to the program's own close.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import g1.i_2;

public class FrameworkSQLiteProgram implements i_2 {
   public final SQLiteProgram delegate;

   public FrameworkSQLiteProgram(SQLiteProgram delegate) {
      this.delegate = delegate;
   }

   /**
    * As with SQLiteProgram, bind indexes start at 1.
    */
   @Override
   public void K(int index, double value) {
      this.delegate.bindDouble(index, value);
   }

   @Override
   public void K0(int index) {
      this.delegate.bindNull(index);
   }

   @Override
   public void close() {
      this.delegate.close();
   }

   @Override
   public void e0(int index, long value) {
      this.delegate.bindLong(index, value);
   }

   @Override
   public void m0(int index, byte[] value) {
      this.delegate.bindBlob(index, value);
   }

   @Override
   public void x(int index, String value) {
      this.delegate.bindString(index, value);
   }
}
