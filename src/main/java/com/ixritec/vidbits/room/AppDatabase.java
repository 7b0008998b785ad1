package com.ixritec.vidbits.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ixritec.vidbits.R;

public abstract class AppDatabase extends RoomDatabase {

    public static AppDatabase instance;

    public abstract FavoriteDao favoriteDao();


    /**
     * The database is built once, on the first call, and that instance is reused afterwards.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The file name comes from the app_name string, so changing that resource opens a new,
            // empty database.
            // Built on the application's context, since the instance outlives any screen.
            RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, context.getString(R.string.app_name));
            builder.allowMainThreadQueries();
            builder.fallbackToDestructiveMigration();
            instance = builder.build();
        }
        return instance;
    }

}
