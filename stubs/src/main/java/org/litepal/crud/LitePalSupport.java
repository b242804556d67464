// Stand-in for LitePal's LitePalSupport (org.litepal.crud, not served by any registry): the base class
// of row classes; keeps the row id and saves the row.
package org.litepal.crud;

import org.litepal.FluentQuery;

public class LitePalSupport {
    protected long id;

    /** Inserts the row, or updates it by id once it has been stored. */
    public boolean save() {
        return new FluentQuery().saveRow(this);
    }

    /** Updates the rows matching the conditions (selection, then bind values) in place, else inserts. */
    public boolean saveOrUpdate(String... conditions) {
        return new FluentQuery().where(conditions).saveRow(this);
    }
}
