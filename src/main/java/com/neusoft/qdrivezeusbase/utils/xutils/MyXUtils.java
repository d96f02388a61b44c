/*
 * Initializes xUtils and holds the single database manager for the database named by DB_NAME at
 * version 1. initXUtils must run with the Application before any database helper is used. It sets
 * up xUtils first and then opens the database into the static field that getDbManager returns.
 */
package com.neusoft.qdrivezeusbase.utils.xutils;

import android.app.Application;
import android.view.View;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MyXUtils {
    /**
     * Null until initDB succeeds, and stays null if x.getDb throws, because the exception is only
     * printed.
     */
    private static DbManager db;
    private static final String DB_NAME = "Q_DRIVE_DB";
    private static final int DB_VERSION = 1;

    public static void initViewInject(View view) {
        x.view().inject(view);
    }

    public static void initViewInject(Object obj, View view) {
        x.view().inject(obj, view);
    }

    /**
     * 初始化xUtils及数据库
     */
    public static void initXUtils(Application application) {
        x.Ext.init(application);
        x.Ext.setDebug(false);
        initDB();
    }

    /**
     * 初始化数据库
     */
    private static void initDB() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION)
                .setAllowTransaction(true)
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
        try {
            db = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private, so only classes in this package, such as MyDBXUtils, reach the manager; it
     * returns null before initXUtils.
     */
    static DbManager getDbManager() {
        return db;
    }
}
