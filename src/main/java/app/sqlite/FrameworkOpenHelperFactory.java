/*
 * Creates a FrameworkSQLiteOpenHelper from a configuration, passing its fields a to e in order.
 */
package app.sqlite;

public final class FrameworkOpenHelperFactory implements g1.h_2.c_2 {
   @Override
   public g1.h_2 a(g1.h_2.b_2 configuration) {
      return new FrameworkSQLiteOpenHelper(configuration.a, configuration.b, configuration.c, configuration.d, configuration.e);
   }
}
