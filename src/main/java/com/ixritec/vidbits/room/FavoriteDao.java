package com.ixritec.vidbits.room;

import com.ixritec.vidbits.room.entity.Favorite;

import java.util.List;

/**
 * Favorites are keyed by id alone: insert fails on an id already stored, and delete matches on id
 * only.
 */
public interface FavoriteDao {

    // Returns 1 when a favorite with the given id is stored, otherwise 0.
    int exists(int id);

    List<Favorite> getAll();

    void insert(Favorite favorite);

    void delete(Favorite model);


}
