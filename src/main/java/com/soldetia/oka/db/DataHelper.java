/*
 * Opens the app's local SQLite database through ORMLite and, when the database file is first
 * created, builds one table for each entity class listed in onCreate. Other code reaches these
 * tables through DAOs bound to this helper, such as the notification receiver's message DAO.
 */
package com.soldetia.oka.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "oka.db";
    /**
     * SQLiteOpenHelper compares this number with the one stored in the database file and calls
     * onUpgrade when it is higher. It is read only when the constructor runs, so changing it after
     * a helper exists has no effect on that helper.
     */
    public static int DATABASE_VERSION = 1;

    Context context;

    public DataHelper(Context context) {
        // Passing null as the cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // The two try blocks catch different exceptions with the same simple name: the inner one
        // handles ORMLite's checked java.sql.SQLException, and the outer one handles Android's
        // runtime SQLException, which is why that one is written fully qualified.
        try {
            Log.e(DataHelper.class.getName(), "开始创建数据库");
            try {
                // If any createTable call throws, the tables after it in this list and initData
                // are skipped, because control jumps straight to the inner catch.
                TableUtils.createTable(connectionSource, User.class);
                TableUtils.createTable(connectionSource, SortModel.class);
                TableUtils.createTable(connectionSource, JobType.class);
                TableUtils.createTable(connectionSource, EduExp.class);
                TableUtils.createTable(connectionSource, WorkExp.class);
                TableUtils.createTable(connectionSource, ProjectExp.class);
                TableUtils.createTable(connectionSource, Industry.class);
                TableUtils.createTable(connectionSource, Salary.class);
                TableUtils.createTable(connectionSource, SearchRecord.class);
                TableUtils.createTable(connectionSource, NotifyMsg.class);
                initData();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.e(DataHelper.class.getName(), "创建数据库成功");
        } catch (android.database.SQLException e) {
            Log.e(DataHelper.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }
    }

    private void initData() {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only prints a line; no tables are altered or recreated when the version rises.
        System.out.println("onUpgrade()...");

    }

    @Override
    public void close() {
        super.close();

    }
}
