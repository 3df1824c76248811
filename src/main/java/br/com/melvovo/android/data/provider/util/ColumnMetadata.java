/*
 * Describes a table column by its type, position and name, and holds the shared "codigo" column
 * name.
 */
package br.com.melvovo.android.data.provider.util;

public interface ColumnMetadata {
    String getType();
    int getIndex();
    String getName();

    public static final String CODIGO = "codigo";
}
