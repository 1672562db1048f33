/*
 * Wires the schema of a two-table store of workspaces and their expressions. g registers the
 * expression and workspace table names. h builds an open callback whose hooks create, drop and
 * check those tables, then hands it through a builder to config.c to get the helper. p reports the
 * converter classes needed by each DAO's generated class. The create hook records an identity hash
 * in room_master_table that equals the first hash string given to the callback.
 */
package us.evveno.android.db;

import dao.ExpressionDao;
import dao.ExpressionDao_Impl;
import dao.WorkspaceDao;
import dao.WorkspaceDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m0.o_2;
import m0.w_2;

import o0.e_2;

import q0.i_2;
import q0.j_2;

public final class CalcDatabase_Impl extends CalcDatabase {

    @Override
    protected o_2 g() {
        // No shadow tables or views, so both maps start empty; the two names passed match the
        // tables created in a.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new o_2(this, shadowTablesMap, viewTables, "expression", "workspace");
    }

    @Override
    protected j_2 h(m0.f_2 config) {
        w_2 _openCallback = new w_2(config, new w_2.b_2(1) {
            @Override
            public void a(i_2 _db) {
                // workspace_id is indexed, but the expected foreign-key sets below are empty, so
                // deleting a workspace removes none of its expressions at the database level.
                _db.p("CREATE TABLE IF NOT EXISTS `expression` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workspace_id` INTEGER NOT NULL, `text` TEXT, `offsetX` REAL NOT NULL, `position` INTEGER NOT NULL, `selection` INTEGER NOT NULL)");
                _db.p("CREATE INDEX IF NOT EXISTS `index_expression_workspace_id` ON `expression` (`workspace_id`)");
                _db.p("CREATE TABLE IF NOT EXISTS `workspace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `settings` TEXT, `offsetY` REAL NOT NULL, `position` INTEGER NOT NULL, `selection` INTEGER NOT NULL, `modified` INTEGER NOT NULL)");
                _db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 holds a hash equal to the first string passed to w_2 below,
                // so the two have to be changed together whenever a CREATE statement changes.
                _db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd4d5026b521c8ec71d7780c9bdec97d9')");
            }

            @Override
            public void b(i_2 _db) {
                // IF EXISTS makes this harmless on a database that lacks the tables; each entry in
                // h then gets b(_db).
                _db.p("DROP TABLE IF EXISTS `expression`");
                _db.p("DROP TABLE IF EXISTS `workspace`");
                // h may be null, so each loop over it checks for null first.
                if (CalcDatabase_Impl.this.h != null) {
                    int _size = CalcDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        CalcDatabase_Impl.this.h.get(_i).b(_db);
                    }
                }
            }

            @Override
            public void c(i_2 _db) {
                if (CalcDatabase_Impl.this.h != null) {
                    int _size = CalcDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        CalcDatabase_Impl.this.h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(i_2 _db) {
                // The connection is stored in field a before v and the h callbacks run, so they
                // all see this open database.
                CalcDatabase_Impl.this.a = _db;
                CalcDatabase_Impl.this.v(_db);
                if (CalcDatabase_Impl.this.h != null) {
                    int _size = CalcDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        CalcDatabase_Impl.this.h.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void e(i_2 _db) {
            }

            @Override
            public void f(i_2 _db) {
                o0.b_2.a(_db);
            }

            @Override
            public w_2.c_2 g(i_2 _db) {
                // The boolean in each entry is true exactly for the columns declared NOT NULL in
                // a, and the 1 in fourth place appears only on id, the primary key; the values
                // have to match the CREATE statement column by column.
                final HashMap<String, e_2.a_2> _columnsExpression = new HashMap<String, e_2.a_2>(6);
                _columnsExpression.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsExpression.put("workspace_id", new e_2.a_2("workspace_id", "INTEGER", true, 0, null, 1));
                _columnsExpression.put("text", new e_2.a_2("text", "TEXT", false, 0, null, 1));
                _columnsExpression.put("offsetX", new e_2.a_2("offsetX", "REAL", true, 0, null, 1));
                _columnsExpression.put("position", new e_2.a_2("position", "INTEGER", true, 0, null, 1));
                _columnsExpression.put("selection", new e_2.a_2("selection", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysExpression = new HashSet<>(0);
                final HashSet<e_2.e_3> _indicesExpression = new HashSet<e_2.e_3>(1);
                _indicesExpression.add(new e_2.e_3("index_expression_workspace_id", false, Arrays.asList("workspace_id"), Arrays.asList("ASC")));
                final e_2 _infoExpression = new e_2("expression", _columnsExpression, _foreignKeysExpression, _indicesExpression);
                // e_2.a reads the live table description from the open database; any difference
                // from the expected description returns false with both printed in the message.
                final e_2 _existingExpression = e_2.a(_db, "expression");
                if (!_infoExpression.equals(_existingExpression)) {
                    return new w_2.c_2(false, "expression(us.evveno.android.db.ExpressionData).\n"
                            + " Expected:\n" + _infoExpression + "\n"
                            + " Found:\n" + _existingExpression);
                }
                // The workspace check follows the same pattern, with seven columns and no indices;
                // it runs only when the expression table has already matched.
                final HashMap<String, e_2.a_2> _columnsWorkspace = new HashMap<String, e_2.a_2>(7);
                _columnsWorkspace.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsWorkspace.put("name", new e_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsWorkspace.put("settings", new e_2.a_2("settings", "TEXT", false, 0, null, 1));
                _columnsWorkspace.put("offsetY", new e_2.a_2("offsetY", "REAL", true, 0, null, 1));
                _columnsWorkspace.put("position", new e_2.a_2("position", "INTEGER", true, 0, null, 1));
                _columnsWorkspace.put("selection", new e_2.a_2("selection", "INTEGER", true, 0, null, 1));
                _columnsWorkspace.put("modified", new e_2.a_2("modified", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysWorkspace = new HashSet<>(0);
                final HashSet<e_2.e_3> _indicesWorkspace = new HashSet<e_2.e_3>(0);
                final e_2 _infoWorkspace = new e_2("workspace", _columnsWorkspace, _foreignKeysWorkspace, _indicesWorkspace);
                final e_2 _existingWorkspace = e_2.a(_db, "workspace");
                if (!_infoWorkspace.equals(_existingWorkspace)) {
                    return new w_2.c_2(false, "workspace(us.evveno.android.db.WorkspaceData).\n"
                            + " Expected:\n" + _infoWorkspace + "\n"
                            + " Found:\n" + _existingWorkspace);
                }
                // Reached only when both tables equal their expected descriptions.
                return new w_2.c_2(true, null);
            }
        }, "d4d5026b521c8ec71d7780c9bdec97d9", "c8ac0eb9eb160fc7021cf441ca6ce43d");
        // The helper configuration takes config's a and b fields plus the open callback, and
        // config.c then creates the helper from it.
        final j_2.b_2 _sqliteConfig = j_2.b_2.a(config.a).c(config.b).b(_openCallback).a();
        final j_2 _helper = config.c.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<n0.a_2> j(Map autoMigrationSpecs) {
        // Returns an empty list; the autoMigrationSpecs map is never read.
        return Arrays.<n0.a_2>asList();
    }

    @Override
    public Set o() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> p() {
        // Maps each DAO interface to the converter list reported by its generated class, one entry
        // for each of the two DAOs.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ExpressionDao.class, ExpressionDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(WorkspaceDao.class, WorkspaceDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
