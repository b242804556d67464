// Stand-in for LitePal (org.litepal, not served by any registry): the entry points the app calls,
// on android.database.sqlite with one database file "litepal.db".
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.HashSet;
import java.util.Set;

public final class LitePal {
    private static SQLiteOpenHelper helper;
    static final Set<String> tables = new HashSet<>();

    private LitePal() {}

    public static void initialize(Context context) {
        tables.clear();
        // The file name and version are fixed and the schema callbacks do nothing, unlike LitePal,
        // which takes both from litepal.xml.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override public void onCreate(SQLiteDatabase db) {}
            @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        };
    }

    static SQLiteDatabase db() {
        if (helper == null) throw new IllegalStateException("LitePal.initialize was not called");
        return helper.getWritableDatabase();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }
}
