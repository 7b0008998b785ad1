/*
 * Implements FavoriteDao against the `favorite` table of the RoomDatabase it is given. The
 * constructor builds two adapters once; each holds its SQL and binds a Favorite's fields to
 * placeholders. insert() and delete() run those adapters inside a transaction. getAll() and
 * exists() take a pooled RoomSQLiteQuery, read the cursor, and close the cursor and release the
 * statement in finally. Field order and types here must match the table created in
 * AppDatabase_Impl.
 */
package com.ixritec.vidbits.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixritec.vidbits.room.entity.Favorite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteDaoImpl implements FavoriteDao {
  private final RoomDatabase database;

  // Built once per DAO, so every insert goes through the same adapter and the same SQL.
  private final EntityInsertionAdapter<Favorite> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Favorite> deletionAdapter;

  public FavoriteDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Favorite>(database) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes inserting an id that is already stored fail with a constraint
        // error and leaves the stored row unchanged. Callers can test with exists() first. The
        // column list fixes the placeholder order used in bind().
        return "INSERT OR ABORT INTO `favorite` (`id`,`code`,`type`,`title`,`no_of_image`,`data_html`,`zip_link`,`zip_link_preview`,`template_json`,`category`,`premium`,`created`,`views`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        // Placeholders are 1-based and follow the column list. For example, a Favorite with a null
        // title gets NULL at index 4.
        stmt.bindLong(1, value.getId());
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        stmt.bindLong(3, value.getType());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getNoOfImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNoOfImage());
        }
        if (value.getDataHtml() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDataHtml());
        }
        if (value.getZipLink() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getZipLink());
        }
        if (value.getZipLinkPreview() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getZipLinkPreview());
        }
        if (value.getTemplateJson() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTemplateJson());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCategory());
        }
        final int _tmp;
        // SQLite has no boolean type, so premium is stored as 1 or 0. getAll() turns any nonzero
        // value back into true.
        _tmp = value.isPremium() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        stmt.bindLong(12, value.getCreated());
        stmt.bindLong(13, value.getViews());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Favorite>(database) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so every other field of the passed Favorite is ignored.
        // When no row has that id, nothing is deleted and no error is raised.
        return "DELETE FROM `favorite` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(Favorite favorite) {
    // Rejects this blocking call when it is made from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // setTransactionSuccessful() is reached only if the write did not throw, while endTransaction() in finally runs on both paths.
    try {
      // If the insert throws, for example on a duplicate id, setTransactionSuccessful() is skipped
      // and endTransaction() rolls the write back before the exception reaches the caller.
      insertionAdapter.insert(favorite);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(Favorite model) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle() reports how many rows it deleted, but that count is dropped here.
      deletionAdapter.handle(model);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Favorite> getAll() {
    // SQLite table names ignore case, so "Favorite" reaches the same table as `favorite`.
    final String _sql = "select * from Favorite";
    // Taken from a shared pool with zero arguments, and released in finally so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so the column order of select
      // * does not matter. A missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfNoOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "no_of_image");
      final int _cursorIndexOfDataHtml = CursorUtil.getColumnIndexOrThrow(_cursor, "data_html");
      final int _cursorIndexOfZipLink = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_link");
      final int _cursorIndexOfZipLinkPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_link_preview");
      final int _cursorIndexOfTemplateJson = CursorUtil.getColumnIndexOrThrow(_cursor, "template_json");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      // Sized to the row count. An empty table gives an empty list, never null.
      final List<Favorite> _result = new ArrayList<Favorite>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Favorite _item;
        _item = new Favorite();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpCode;
        // The isNull check keeps SQL NULL as a Java null. The same pattern is repeated for every
        // TEXT column.
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        _item.setCode(_tmpCode);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpNo_of_image;
        if (_cursor.isNull(_cursorIndexOfNoOfImage)) {
          _tmpNo_of_image = null;
        } else {
          _tmpNo_of_image = _cursor.getString(_cursorIndexOfNoOfImage);
        }
        _item.setNoOfImage(_tmpNo_of_image);
        final String _tmpData_html;
        if (_cursor.isNull(_cursorIndexOfDataHtml)) {
          _tmpData_html = null;
        } else {
          _tmpData_html = _cursor.getString(_cursorIndexOfDataHtml);
        }
        _item.setDataHtml(_tmpData_html);
        final String _tmpZip_link;
        if (_cursor.isNull(_cursorIndexOfZipLink)) {
          _tmpZip_link = null;
        } else {
          _tmpZip_link = _cursor.getString(_cursorIndexOfZipLink);
        }
        _item.setZipLink(_tmpZip_link);
        final String _tmpZip_link_preview;
        if (_cursor.isNull(_cursorIndexOfZipLinkPreview)) {
          _tmpZip_link_preview = null;
        } else {
          _tmpZip_link_preview = _cursor.getString(_cursorIndexOfZipLinkPreview);
        }
        _item.setZipLinkPreview(_tmpZip_link_preview);
        final String _tmpTemplate_json;
        if (_cursor.isNull(_cursorIndexOfTemplateJson)) {
          _tmpTemplate_json = null;
        } else {
          _tmpTemplate_json = _cursor.getString(_cursorIndexOfTemplateJson);
        }
        _item.setTemplateJson(_tmpTemplate_json);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final boolean _tmpPremium;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPremium);
        // Any nonzero value means premium, so 1 gives true and 0 gives false.
        _tmpPremium = _tmp != 0;
        _item.setPremium(_tmpPremium);
        final int _tmpCreated;
        _tmpCreated = _cursor.getInt(_cursorIndexOfCreated);
        _item.setCreated(_tmpCreated);
        final int _tmpViews;
        _tmpViews = _cursor.getInt(_cursorIndexOfViews);
        _item.setViews(_tmpViews);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int exists(int id) {
    // EXISTS always yields exactly one row holding 1 or 0. For example, if id 7 is stored,
    // exists(7) returns 1.
    final String _sql = "SELECT EXISTS (SELECT 1 FROM Favorite WHERE id=?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // Returns 0 if the cursor has no row, so the method never throws for a missing id.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Read by AppDatabase_Impl.getRequiredTypeConverters(). The empty list means this DAO needs no
  // type converters.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
