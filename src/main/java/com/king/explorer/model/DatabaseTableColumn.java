package com.king.explorer.model;

/**
 * A column of a table, as PRAGMA table_info gives it; pk is 0 outside the primary key, else the
 * column's place in it, from 1.
 */
public class DatabaseTableColumn {

    private String name;
    private String type;
    private int pk;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }
}
