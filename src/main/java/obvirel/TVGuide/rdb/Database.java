/*
 * Room database whose only DAO is the reminders DAO from getRemindDao.
 */
package obvirel.TVGuide.rdb;

import androidx.room.RoomDatabase;

import remind.RemindDao;

public abstract class Database extends RoomDatabase {
    public abstract RemindDao getRemindDao();
}
