/*
 * Describes one table by its name, primary key and key type, with a growing list of its foreign
 * keys.
 */
package cn.com.quaralio.etl;

import java.util.ArrayList;
import java.util.List;

public class Table {
    String name;
    String primaryKey;
    String primaryKeyType;
    List<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();

    public Table(String name, String primaryKey, String primaryKeyType) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.primaryKeyType = primaryKeyType;
    }

    /**
     * Two tables are equal when their classes and names match; the key fields and foreign keys are
     * not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Table table = (Table) o;

        if (!name.equals(table.name)) return false;

        return true;
    }

    /**
     * Appends in call order and keeps duplicates.
     */
    public void addForeignKey(ForeignKey key) {
        foreignKeys.add(key);
    }
}
