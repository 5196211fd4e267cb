/*
 * Abstract contract for turning cursor rows into objects of type T and for turning objects back
 * into ContentValues.
 */
package cn.gartatia.video.live.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {

	public abstract T buildOld(Cursor cursor);

	public abstract T build(Cursor cursor);

	public abstract ContentValues deconstruct(T t);

}
