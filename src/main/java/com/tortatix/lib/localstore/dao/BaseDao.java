/*
 * Shared entity DAO contract; NoteDBStore treats positive updateItem results as success.
 */
package com.tortatix.lib.localstore.dao;

import java.util.List;

public interface BaseDao<T> {

    void insertItem(T obj);

    void insertItems(List<T> objs);

    void deleteItem(T obj);

    int updateItem(T obj);

}
