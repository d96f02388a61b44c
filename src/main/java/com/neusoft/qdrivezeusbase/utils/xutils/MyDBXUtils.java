/*
 * Static helpers over the xUtils database manager held by MyXUtils: insert one model or a list,
 * run a Selector, and delete or update rows of a table class matched by a WhereBuilder. Every
 * method catches DbException, prints it, and turns it into false or null, so callers read outcomes
 * from return values rather than exceptions.
 */
package com.neusoft.qdrivezeusbase.utils.xutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class MyDBXUtils {
    /**
     * Wraps the single model in a list so both overloads go through saveBindingId; true means the
     * save threw no DbException.
     */
    public static boolean dbAdd(Object model) {
        ArrayList models = new ArrayList();
        models.add(model);
        try {
            MyXUtils.getDbManager().saveBindingId(models);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean dbAdd(ArrayList models) {
        try {
            MyXUtils.getDbManager().saveBindingId(models);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static DbManager getDbManager() {
        return MyXUtils.getDbManager();
    }

    /**
     * @param selector 查询条件
     * @return 查询结果，无结果时为null
     */
    public static List dbFind(Selector selector) {
        List result;
        try {
            result = selector.findAll();
            // An empty result is turned into null, so callers test only for null whether the query
            // found nothing or failed.
            if (result != null && result.size() != 0) {
            } else {
                result = null;
            }
            return result;
        } catch (DbException e) {
            e.printStackTrace();
            result = null;
            return result;
        }
    }

    /**
     * @param cls    表名
     * @param builder builder.where("updateTime",">",times);
     */
    public static boolean dbDelete(WhereBuilder builder, Class cls) {
        try {
            // Reads every row of cls first; an empty table counts as success without calling
            // delete, so true does not mean any rows were removed.
            List list = MyXUtils.getDbManager().findAll(cls);
            if (list != null && list.size() != 0) {
                MyXUtils.getDbManager().delete(cls, builder);
                return true;
            } else {
                return true;

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * @param cls    表名
     * @param builder builder.where("updateTime",">",times);
     * @param map    数据格式：key为列名,value为更新后的值
     */
    public static boolean dbUpdate(WhereBuilder builder, Class cls, HashMap<String, String> map) {

        try {
            // Unlike dbDelete, an empty table returns false here.
            List list = MyXUtils.getDbManager().findAll(cls);
            if (list != null && list.size() != 0) {
                // Each map entry becomes one KeyValue in the map's iteration order; for example
                // {status=1, name=x} yields two column assignments applied to every row matching
                // builder. Values are always passed as strings.
                KeyValue[] kvs = new KeyValue[map.size()];
                Iterator iterator = map.keySet().iterator();
                int i = 0;
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = map.get(key);
                    kvs[i] = new KeyValue(key, value);
                    i++;
                }
                MyXUtils.getDbManager().update(cls, builder, kvs);

                return true;
            } else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }
}
