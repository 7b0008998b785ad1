/*
 * Room database backed by a single `favorite` table. createOpenHelper() hands RoomOpenHelper a
 * delegate that creates, drops and validates that table at schema version 1 and passes lifecycle
 * events on to registered callbacks. The helper it returns comes from the configuration's factory.
 * The invalidation tracker watches only `favorite`. favoriteDao() lazily builds one
 * FavoriteDaoImpl that every caller shares. clearAllTables() empties the table in a transaction,
 * then checkpoints and vacuums the file.
 */
package com.ixritec.vidbits.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so the unlocked read in favoriteDao() sees a fully built DAO that another thread
  // published under the lock.
  private volatile FavoriteDao dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version given to the helper. The first string passed after the delegate
    // is the same hash that createAllTables() writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Primitive fields map to NOT NULL columns and String fields to nullable TEXT. Any change
        // here must also be made in the column map in onValidateSchema(), or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` INTEGER NOT NULL, `code` TEXT, `type` INTEGER NOT NULL, `title` TEXT, `no_of_image` TEXT, `data_html` TEXT, `zip_link` TEXT, `zip_link_preview` TEXT, `template_json` TEXT, `category` TEXT, `premium` INTEGER NOT NULL, `created` INTEGER NOT NULL, `views` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room keeps the identity hash in room_master_table so that later opens can compare it
        // against the expected schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for that fixed id, so running this again overwrites
        // the row instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2dfd292564c53cfe6bdac74a2b5fd6dd')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only `favorite` exists, so a destructive rebuild loses every stored row. Each callback
        // then hears onDestructiveMigration with the same database handle.
        _db.execSQL("DROP TABLE IF EXISTS `favorite`");
        // The callback list may be null when none were registered. The size is read once before
        // the loop.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the invalidation tracker is set up and before callbacks run,
        // so both see an open database.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of `favorite`. Each Column gives the name, type affinity, not-null flag
        // and primary-key position. Only id has a nonzero position, and no column has a default.
        final HashMap<String, TableInfo.Column> _columnsFavorite = new HashMap<String, TableInfo.Column>(13);
        _columnsFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFavorite.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, 1));
        _columnsFavorite.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsFavorite.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsFavorite.put("no_of_image", new TableInfo.Column("no_of_image", "TEXT", false, 0, null, 1));
        _columnsFavorite.put("data_html", new TableInfo.Column("data_html", "TEXT", false, 0, null, 1));
        _columnsFavorite.put("zip_link", new TableInfo.Column("zip_link", "TEXT", false, 0, null, 1));
        _columnsFavorite.put("zip_link_preview", new TableInfo.Column("zip_link_preview", "TEXT", false, 0, null, 1));
        _columnsFavorite.put("template_json", new TableInfo.Column("template_json", "TEXT", false, 0, null, 1));
        _columnsFavorite.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
        _columnsFavorite.put("premium", new TableInfo.Column("premium", "INTEGER", true, 0, null, 1));
        _columnsFavorite.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsFavorite.put("views", new TableInfo.Column("views", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorite = new TableInfo("favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite);
        // Reads the table as it actually exists in the file. Any difference in columns, foreign
        // keys or indices fails validation with a message that lists the expected shape and the
        // found shape.
        final TableInfo _existingFavorite = TableInfo.read(_db, "favorite");
        if (! _infoFavorite.equals(_existingFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "favorite(com.ixritec.vidbits.room.entity.Favorite).\n"
                  + " Expected:\n" + _infoFavorite + "\n"
                  + " Found:\n" + _existingFavorite);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2dfd292564c53cfe6bdac74a2b5fd6dd", "a86c4f90ae3bce08c6030823e9c0e738");
    // The SQLite helper configuration carries the context, the database name and the
    // RoomOpenHelper callback. The factory taken from the configuration decides which concrete
    // helper is built.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, the tracker observes changes to `favorite` only.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorite");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO declares no type converters, because getDependencies() returns an empty list.
    _typeConvertersMap.put(FavoriteDao.class, FavoriteDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Room skips this guard when main-thread queries are allowed, as they are on the builder in
    // getInstance().
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The delete runs inside the transaction, so a failure rolls it back and leaves the rows in
      // place.
      _db.execSQL("DELETE FROM `favorite`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, folding the write-ahead log into the main
      // file. VACUUM runs only when no outer transaction is still open, because SQLite refuses to
      // vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavoriteDao favoriteDao() {
    // Double-checked locking. The fast path skips synchronization once the DAO exists, and the
    // second null check under the lock stops two threads from each creating one.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new FavoriteDaoImpl(this);
        }
        return dao;
      }
    }
  }
}
