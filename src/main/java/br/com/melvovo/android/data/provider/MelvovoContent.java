/*
 * Defines the SQLite schema and content URIs for two tables, melvovoTracking and melvovoPackages,
 * served under one content provider authority. Each nested holder pairs a Columns enum with static
 * helpers that create the table, migrate it by schema version and bulk-insert rows. The enum's
 * constant order fixes both PROJECTION and the cursor indexes returned by getIndex.
 * getBulkInsertString and bindValuesInBulkInsert must be used as a pair: the first yields a
 * statement with positional placeholders, and the second fills them from ContentValues in the same
 * column order. No state is kept; everything is static constants and static methods.
 */
package br.com.melvovo.android.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import br.com.melvovo.android.data.provider.util.ColumnMetadata;

/**
 * Its constructor is private and each nested subclass hides its own, so these types act only as
 * namespaces for constants and static helpers and cannot be instantiated.
 */
public abstract class MelvovoContent {

    public static final Uri CONTENT_URI = Uri.parse("content://br.com.melvovo.android.provider.MelvovoProvider");

    /**
     * Holder for the melvovoTracking table; its bulk insert leaves _id out so SQLite assigns it.
     */
    public static final class MelvovoTracking extends MelvovoContent {

        /**
         * Used both as the SQL table name and as the URI path segment, so renaming it changes both
         * the schema and the URIs.
         */
        public static final String TABLE_NAME = "melvovoTracking";

        public static final Uri CONTENT_URI = Uri.parse(MelvovoContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * MIME type for a single row, built on the platform's vnd.android.cursor.item base; the
         * directory type below uses the vnd.android.cursor.dir base for a set of rows.
         */
        public static final String TYPE_ELEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/melvovo-muambatortracking";

        public static final String TYPE_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/melvovo-muambatortracking";

        private static final String LOG_TAG = MelvovoTracking.class.getSimpleName();

        /**
         * Appends the argument as one more path segment without encoding, so "XY123" gives
         * ".../melvovoTracking/XY123". A value containing "/" would add extra segments.
         */
        public static Uri packageUri(String pack) {
            return Uri.parse(CONTENT_URI + "/" + pack);
        }

        /**
         * Lists every column in enum order, so in a cursor queried with this projection, column i
         * is the Columns constant whose ordinal, and thus getIndex, is i. Adding a column means
         * adding it here and in the enum at the same position.
         */
        public static final String[] PROJECTION = new String[]{
                MelvovoTracking.Columns.ID.getName(),
                MelvovoTracking.Columns.CODIGO.getName(),
                MelvovoTracking.Columns.DATAHORA.getName(),
                MelvovoTracking.Columns.DATAHORA_TEXT.getName(),
                MelvovoTracking.Columns.LOCAL.getName(),
                MelvovoTracking.Columns.SITUACAO.getName(),
                MelvovoTracking.Columns.STATUS.getName(),
                MelvovoTracking.Columns.ICONE.getName(),
                MelvovoTracking.Columns.ICONE_COLOR.getName(),
                MelvovoTracking.Columns.SHA1.getName(),
        };

        /**
         * Each constant carries its SQL column name and declared type, and createTable and the
         * insert helpers read them instead of literals. getIndex returns the ordinal, so
         * reordering constants changes cursor indexes.
         */
        public enum Columns implements ColumnMetadata {

            ID("_id", "integer"),

            CODIGO("codigo", "text"),

            DATAHORA("datahora", "integer"),

            DATAHORA_TEXT("datahora_text", "text"),

            LOCAL("local", "text"),

            SITUACAO("situacao", "text"),

            STATUS("status", "text"),

            ICONE("icone", "text"),

            ICONE_COLOR("icone_color", "integer"),

            SHA1("sha1", "text");

            private final String mName;

            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }
        }

        /**
         * Runs one CREATE TABLE, then three CREATE INDEX statements; the first yields "CREATE
         * TABLE melvovoTracking (_id integer, codigo text, datahora integer, ..., sha1 text,
         * PRIMARY KEY (_id));". Neither statement uses IF NOT EXISTS, so SQLite rejects them if
         * the table exists; call this on a fresh database or after the drop in upgradeTable.
         */
        public static void createTable(SQLiteDatabase db) {

            final StringBuilder sql = new StringBuilder();

            sql.append("CREATE TABLE ").append(TABLE_NAME).append(" (");

            // Declaring _id as integer with a single-column PRIMARY KEY makes it SQLite's rowid
            // alias, so a row inserted without _id gets the next rowid automatically.
            sql.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ")
                    .append(Columns.CODIGO.getName()).append(" ").append(Columns.CODIGO.getType()).append(", ")
                    .append(Columns.DATAHORA.getName()).append(" ").append(Columns.DATAHORA.getType()).append(", ")
                    .append(Columns.DATAHORA_TEXT.getName()).append(" ").append(Columns.DATAHORA_TEXT.getType()).append(", ")
                    .append(Columns.LOCAL.getName()).append(" ").append(Columns.LOCAL.getType()).append(", ")
                    .append(Columns.SITUACAO.getName()).append(" ").append(Columns.SITUACAO.getType()).append(", ")
                    .append(Columns.STATUS.getName()).append(" ").append(Columns.STATUS.getType()).append(", ")
                    .append(Columns.ICONE.getName()).append(" ").append(Columns.ICONE.getType()).append(", ")
                    .append(Columns.ICONE_COLOR.getName()).append(" ").append(Columns.ICONE_COLOR.getType()).append(", ")
                    .append(Columns.SHA1.getName()).append(" ").append(Columns.SHA1.getType()).append(", ")
                    .append("PRIMARY KEY (").append(Columns.ID.getName()).append(")");

            sql.append(");");

            db.execSQL(sql.toString());

            // Index names are the table name plus a suffix, such as "melvovoTracking_codigo".
            // They must stay unique within the database.
            db.execSQL("CREATE INDEX " + TABLE_NAME + "_codigo on " + TABLE_NAME + "(" + Columns.CODIGO.getName() + ");");

            db.execSQL("CREATE INDEX " + TABLE_NAME + "_datahora on " + TABLE_NAME + "(" + Columns.DATAHORA.getName() + ");");

            db.execSQL("CREATE INDEX " + TABLE_NAME + "_datahora_text on " + TABLE_NAME + "(" + Columns.DATAHORA_TEXT.getName() + ");");

        }

        /**
         * Only a database older than version 1 is changed: the table is dropped and rebuilt, and
         * its rows are lost. Any oldVersion of 1 or more, such as 1 to 2, leaves this table
         * untouched.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(db);
            }
        }

        /**
         * Nine columns and nine placeholders, with _id excluded so SQLite assigns it. The column
         * order here is the order bindValuesInBulkInsert binds in, so both must change together.
         */
        static String getBulkInsertString() {
            return "INSERT OR REPLACE INTO " + TABLE_NAME + " ( " +

                    Columns.CODIGO.getName() + ", " +
                    Columns.DATAHORA.getName() + ", " +
                    Columns.DATAHORA_TEXT.getName() + ", " +
                    Columns.LOCAL.getName() + ", " +
                    Columns.SITUACAO.getName() + ", " +
                    Columns.STATUS.getName() + ", " +
                    Columns.ICONE.getName() + ", " +
                    Columns.ICONE_COLOR.getName() + ", " +
                    Columns.SHA1.getName() + " " +

                    ") VALUES (" +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Fills placeholders 1 through 9 in getBulkInsertString's order. Text fields that are
         * absent or null are bound as empty text, because bindString does not accept null.
         * datahora and icone_color are unboxed from getAsLong, so values must hold both, as
         * numbers or as strings convertible to long; otherwise a NullPointerException is thrown.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {

            // SQLite parameter indexes start at 1, and each bind advances this counter, so the
            // order of the bind calls is the column order.
            int index = 1;

            stmt.bindString(index++, values.getAsString(Columns.CODIGO.getName()) != null ?
                    values.getAsString(Columns.CODIGO.getName()) : "");

            stmt.bindLong(index++, values.getAsLong(Columns.DATAHORA.getName()));

            stmt.bindString(index++, values.getAsString(Columns.DATAHORA_TEXT.getName()) != null ?
                    values.getAsString(Columns.DATAHORA_TEXT.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.LOCAL.getName()) != null ?
                    values.getAsString(Columns.LOCAL.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.SITUACAO.getName()) != null ?
                    values.getAsString(Columns.SITUACAO.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.STATUS.getName()) != null ?
                    values.getAsString(Columns.STATUS.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.ICONE.getName()) != null ?
                    values.getAsString(Columns.ICONE.getName()) : "");

            stmt.bindLong(index++, values.getAsLong(Columns.ICONE_COLOR.getName()));

            stmt.bindString(index++, values.getAsString(Columns.SHA1.getName()) != null ?
                    values.getAsString(Columns.SHA1.getName()) : "");
        }

        /**
         * Private, so the holder cannot be instantiated outside MelvovoContent; only its static
         * members are used.
         */
        private MelvovoTracking() {
        }
    }

    /**
     * Holder for the melvovoPackages table. Unlike the tracking table, its bulk insert supplies
     * _id, and the table has a mark_delete column added in schema version 2.
     */
    public static final class MelvovoPackages extends MelvovoContent {

        public static final String TABLE_NAME = "melvovoPackages";

        public static final Uri CONTENT_URI = Uri.parse(MelvovoContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_ELEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/melvovo-muambatorpackages";

        public static final String TYPE_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/melvovo-muambatorpackages";

        /**
         * Appends the code unencoded as a path segment, so "XY123" gives
         * ".../melvovoPackages/XY123".
         */
        public static Uri packageUri(String code) {
            return Uri.parse(CONTENT_URI + "/" + code);
        }

        private static final String LOG_TAG = MelvovoPackages.class.getSimpleName();

        /**
         * Follows the same enum-order rule as the tracking projection; mark_delete comes last,
         * matching its ordinal 18.
         */
        public static final String[] PROJECTION = new String[]{
                MelvovoPackages.Columns.ID.getName(),
                MelvovoPackages.Columns.CODIGO.getName(),
                MelvovoPackages.Columns.ENTREGUE.getName(),
                MelvovoPackages.Columns.MARCADO_COMO_ENTREGUE.getName(),
                MelvovoPackages.Columns.ARQUIVADO.getName(),
                MelvovoPackages.Columns.TRIBUTADO.getName(),
                MelvovoPackages.Columns.TAGS.getName(),
                MelvovoPackages.Columns.PAIS_ORIGEM.getName(),
                MelvovoPackages.Columns.SIGLA_PAIS_ORIGEM.getName(),
                MelvovoPackages.Columns.CARRIER.getName(),
                MelvovoPackages.Columns.ULTIMO_DATAHORA.getName(),
                MelvovoPackages.Columns.ULTIMO_DATAHORA_TEXT.getName(),
                MelvovoPackages.Columns.ULTIMO_LOCAL.getName(),
                MelvovoPackages.Columns.ULTIMO_SITUACAO.getName(),
                MelvovoPackages.Columns.ULTIMO_STATUS.getName(),
                MelvovoPackages.Columns.ULTIMO_ICONE.getName(),
                MelvovoPackages.Columns.ULTIMO_ICONE_COLOR.getName(),
                MelvovoPackages.Columns.ULTIMO_SHA1.getName(),
                MelvovoPackages.Columns.MARK_DELETE.getName()
        };

        public enum Columns implements ColumnMetadata {

            ID("_id", "integer"),

            CODIGO("codigo", "text"),

            ENTREGUE("entregue", "integer"),

            MARCADO_COMO_ENTREGUE("marcado_como_entregue", "integer"),

            ARQUIVADO("arquivado", "integer"),

            TRIBUTADO("tributado", "integer"),

            TAGS("tags", "text"),

            PAIS_ORIGEM("pais_origem", "text"),

            SIGLA_PAIS_ORIGEM("sigla_pais_origem", "text"),

            CARRIER("carrier", "text"),

            ULTIMO_DATAHORA("ultimo_datahora", "integer"),

            ULTIMO_DATAHORA_TEXT("ultimo_datahora_text", "text"),

            ULTIMO_LOCAL("ultimo_local", "text"),

            ULTIMO_SITUACAO("ultimo_situacao", "text"),

            ULTIMO_STATUS("ultimo_status", "text"),

            ULTIMO_ICONE("ultimo_icone", "text"),

            ULTIMO_ICONE_COLOR("ultimo_icone_color", "integer"),

            ULTIMO_SHA1("ultimo_sha1", "text"),

            /**
             * The last constant, so a column added after it must also go at the end of PROJECTION
             * to keep getIndex in step with cursor positions.
             */
            MARK_DELETE("mark_delete", "integer");

            private final String mName;

            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }
        }

        /**
         * Builds the packages table the same way, declaring "mark_delete integer DEFAULT 0", then
         * adds four non-unique indexes on codigo, entregue, marcado_como_entregue and arquivado. A
         * table built here already has mark_delete, so a version-0 database rebuilt by
         * upgradeTable needs no ALTER.
         */
        public static void createTable(SQLiteDatabase db) {

            final StringBuilder sql = new StringBuilder();

            sql.append("CREATE TABLE ").append(TABLE_NAME).append(" (");

            sql.append(Columns.ID.getName()).append(" ").append(Columns.ID.getType()).append(", ")
                    .append(Columns.CODIGO.getName()).append(" ").append(Columns.CODIGO.getType()).append(", ")
                    .append(Columns.ENTREGUE.getName()).append(" ").append(Columns.ENTREGUE.getType()).append(", ")
                    .append(Columns.MARCADO_COMO_ENTREGUE.getName()).append(" ").append(Columns.MARCADO_COMO_ENTREGUE.getType()).append(", ")
                    .append(Columns.ARQUIVADO.getName()).append(" ").append(Columns.ARQUIVADO.getType()).append(", ")
                    .append(Columns.TRIBUTADO.getName()).append(" ").append(Columns.TRIBUTADO.getType()).append(", ")
                    .append(Columns.TAGS.getName()).append(" ").append(Columns.TAGS.getType()).append(", ")
                    .append(Columns.PAIS_ORIGEM.getName()).append(" ").append(Columns.PAIS_ORIGEM.getType()).append(", ")
                    .append(Columns.SIGLA_PAIS_ORIGEM.getName()).append(" ").append(Columns.SIGLA_PAIS_ORIGEM.getType()).append(", ")
                    .append(Columns.CARRIER.getName()).append(" ").append(Columns.CARRIER.getType()).append(", ")
                    .append(Columns.ULTIMO_DATAHORA.getName()).append(" ").append(Columns.ULTIMO_DATAHORA.getType()).append(", ")
                    .append(Columns.ULTIMO_DATAHORA_TEXT.getName()).append(" ").append(Columns.ULTIMO_DATAHORA_TEXT.getType()).append(", ")
                    .append(Columns.ULTIMO_LOCAL.getName()).append(" ").append(Columns.ULTIMO_LOCAL.getType()).append(", ")
                    .append(Columns.ULTIMO_SITUACAO.getName()).append(" ").append(Columns.ULTIMO_SITUACAO.getType()).append(", ")
                    .append(Columns.ULTIMO_STATUS.getName()).append(" ").append(Columns.ULTIMO_STATUS.getType()).append(", ")
                    .append(Columns.ULTIMO_ICONE.getName()).append(" ").append(Columns.ULTIMO_ICONE.getType()).append(", ")
                    .append(Columns.ULTIMO_ICONE_COLOR.getName()).append(" ").append(Columns.ULTIMO_ICONE_COLOR.getType()).append(", ")
                    .append(Columns.ULTIMO_SHA1.getName()).append(" ").append(Columns.ULTIMO_SHA1.getType()).append(", ")
                    .append(Columns.MARK_DELETE.getName()).append(" ").append(Columns.MARK_DELETE.getType()).append(" DEFAULT 0").append(", ")
                    .append("PRIMARY KEY (").append(Columns.ID.getName()).append(")");

            sql.append(");");

            db.execSQL(sql.toString());

            db.execSQL("CREATE INDEX " + TABLE_NAME + "_codigo on " + TABLE_NAME + "(" + Columns.CODIGO.getName() + ");");

            db.execSQL("CREATE INDEX " + TABLE_NAME + "_entregue on " + TABLE_NAME + "(" + Columns.ENTREGUE.getName() + ");");

            db.execSQL("CREATE INDEX " + TABLE_NAME + "_marcado_como_entregue on " + TABLE_NAME + "(" + Columns.MARCADO_COMO_ENTREGUE.getName() + ");");

            db.execSQL("CREATE INDEX " + TABLE_NAME + "_arquivado on " + TABLE_NAME + "(" + Columns.ARQUIVADO.getName() + ");");

        }

        /**
         * Takes one branch by oldVersion. Below 1, the table is dropped and rebuilt with every
         * column; exactly 1 keeps the rows and adds mark_delete; 2 or more changes nothing. For
         * example, 0 to 2 takes only the rebuild path, because createTable already includes
         * mark_delete.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

            if (oldVersion < 1) {

                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                createTable(db);

            } else if (oldVersion < 2) {

                // The column is added with "DEFAULT 0", as in createTable, so rows inserted later
                // without it (the bulk insert) get 0 too.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.MARK_DELETE.getName() + " " + Columns.MARK_DELETE.getType() + " DEFAULT 0");

                // Sets every old row to 0, the value new tables give by default.
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + Columns.MARK_DELETE.getName() + " = 0");

            }
        }

        /**
         * Plain INSERT with 18 columns and 18 placeholders, including _id and omitting
         * mark_delete. A row whose _id already exists violates the primary key rather than
         * replacing the old row. Keep the column list in the same order as bindValuesInBulkInsert.
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( " +

                    Columns.ID.getName() + ", " +
                    Columns.CODIGO.getName() + ", " +
                    Columns.ENTREGUE.getName() + ", " +
                    Columns.MARCADO_COMO_ENTREGUE.getName() + ", " +
                    Columns.ARQUIVADO.getName() + ", " +
                    Columns.TRIBUTADO.getName() + ", " +
                    Columns.TAGS.getName() + ", " +
                    Columns.PAIS_ORIGEM.getName() + ", " +
                    Columns.SIGLA_PAIS_ORIGEM.getName() + ", " +
                    Columns.CARRIER.getName() + ", " +
                    Columns.ULTIMO_DATAHORA.getName() + ", " +
                    Columns.ULTIMO_DATAHORA_TEXT.getName() + ", " +
                    Columns.ULTIMO_LOCAL.getName() + ", " +
                    Columns.ULTIMO_SITUACAO.getName() + ", " +
                    Columns.ULTIMO_STATUS.getName() + ", " +
                    Columns.ULTIMO_ICONE.getName() + ", " +
                    Columns.ULTIMO_ICONE_COLOR.getName() + ", " +
                    Columns.ULTIMO_SHA1.getName() + " " +

                    ") VALUES (" +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds placeholders 1 through 18 in getBulkInsertString's order. Text fields fall back to
         * empty text when absent or null. The seven integer fields (_id, entregue,
         * marcado_como_entregue, arquivado, tributado, ultimo_datahora, ultimo_icone_color) are
         * unboxed from getAsLong and must be present, or a NullPointerException is thrown.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {

            int index = 1;

            // _id comes from the caller rather than from SQLite, so the supplied value becomes the
            // row's rowid.
            stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));

            stmt.bindString(index++, values.getAsString(Columns.CODIGO.getName()) != null ?
                    values.getAsString(Columns.CODIGO.getName()) : "");

            stmt.bindLong(index++, values.getAsLong(Columns.ENTREGUE.getName()));

            stmt.bindLong(index++, values.getAsLong(Columns.MARCADO_COMO_ENTREGUE.getName()));

            stmt.bindLong(index++, values.getAsLong(Columns.ARQUIVADO.getName()));

            stmt.bindLong(index++, values.getAsLong(Columns.TRIBUTADO.getName()));

            stmt.bindString(index++, values.getAsString(Columns.TAGS.getName()) != null ?
                    values.getAsString(Columns.TAGS.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.PAIS_ORIGEM.getName()) != null ?
                    values.getAsString(Columns.PAIS_ORIGEM.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.SIGLA_PAIS_ORIGEM.getName()) != null ?
                    values.getAsString(Columns.SIGLA_PAIS_ORIGEM.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.CARRIER.getName()) != null ?
                    values.getAsString(Columns.CARRIER.getName()) : "");

            stmt.bindLong(index++, values.getAsLong(Columns.ULTIMO_DATAHORA.getName()));

            stmt.bindString(index++, values.getAsString(Columns.ULTIMO_DATAHORA_TEXT.getName()) != null ?
                    values.getAsString(Columns.ULTIMO_DATAHORA_TEXT.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.ULTIMO_LOCAL.getName()) != null ?
                    values.getAsString(Columns.ULTIMO_LOCAL.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.ULTIMO_SITUACAO.getName()) != null ?
                    values.getAsString(Columns.ULTIMO_SITUACAO.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.ULTIMO_STATUS.getName()) != null ?
                    values.getAsString(Columns.ULTIMO_STATUS.getName()) : "");

            stmt.bindString(index++, values.getAsString(Columns.ULTIMO_ICONE.getName()) != null ?
                    values.getAsString(Columns.ULTIMO_ICONE.getName()) : "");

            stmt.bindLong(index++, values.getAsLong(Columns.ULTIMO_ICONE_COLOR.getName()));

            stmt.bindString(index++, values.getAsString(Columns.ULTIMO_SHA1.getName()) != null ?
                    values.getAsString(Columns.ULTIMO_SHA1.getName()) : "");
        }

        /**
         * Private, like the tracking holder's, so this class is only a namespace for its static
         * members.
         */
        private MelvovoPackages() {
        }
    }

    /**
     * Private, yet the nested subclasses can still reach it through their implicit super() calls,
     * which is what lets them extend this class.
     */
    private MelvovoContent() {
    }
}
