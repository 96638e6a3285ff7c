/*
 * Subclass of MyApplication that keeps a static reference to the running instance. It fills the
 * inherited workDao, userDao, eduDao and projectDao fields from a DataHelper obtained through
 * OpenHelperManager.
 */
package com.soldetia.oka;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;

import java.sql.SQLException;

public final class MyApplication_
    extends MyApplication
{

    /**
     * Set in onCreate, so getInstance returns null before then unless setForTesting supplied an
     * instance.
     */
    private static MyApplication INSTANCE_;
    private DataHelper dataHelper_;

    public static MyApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(MyApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        // The DAOs are created before super.onCreate, so MyApplication's own onCreate can already
        // use them.
        init_();
        super.onCreate();
    }

    private void init_() {
        dataHelper_ = ((DataHelper) OpenHelperManager.getHelper(this, DataHelper.class));
        // Each DAO is created in its own try block, so one failure is logged and leaves just that
        // field unassigned while the others are still created.
        try {
            workDao = RuntimeExceptionDao.createDao(dataHelper_.getConnectionSource(), WorkExp.class);
        } catch (SQLException e) {
            Log.e("MyApplication_", "Could not create DAO workDao", e);
        }
        try {
            userDao = RuntimeExceptionDao.createDao(dataHelper_.getConnectionSource(), User.class);
        } catch (SQLException e) {
            Log.e("MyApplication_", "Could not create DAO userDao", e);
        }
        try {
            eduDao = RuntimeExceptionDao.createDao(dataHelper_.getConnectionSource(), EduExp.class);
        } catch (SQLException e) {
            Log.e("MyApplication_", "Could not create DAO eduDao", e);
        }
        try {
            projectDao = RuntimeExceptionDao.createDao(dataHelper_.getConnectionSource(), ProjectExp.class);
        } catch (SQLException e) {
            Log.e("MyApplication_", "Could not create DAO projectDao", e);
        }
    }
}
