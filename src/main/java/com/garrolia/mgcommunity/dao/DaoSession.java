/*
 * A greenDAO session that owns one DAO for BeautyPush and one for MyPost, both sharing this
 * session's database. Each DAO gets its own copy of its config from the map, so its identity scope
 * belongs to this session.
 */
package com.garrolia.mgcommunity.dao;

import android.database.sqlite.SQLiteDatabase;

import com.garrolia.mgcommunity.model.BeautyPush;
import com.garrolia.mgcommunity.model.MyPost;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig beautyPushDaoConfig;
    private final DaoConfig myPostDaoConfig;

    private final BeautyPushDao beautyPushDao;
    private final MyPostDao myPostDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must contain a config for each DAO class. Cloning it keeps the identity scope
        // set up here separate from other sessions built from the same map.
        beautyPushDaoConfig = daoConfigMap.get(BeautyPushDao.class).clone();
        beautyPushDaoConfig.initIdentityScope(type);

        myPostDaoConfig = daoConfigMap.get(MyPostDao.class).clone();
        myPostDaoConfig.initIdentityScope(type);

        beautyPushDao = new BeautyPushDao(beautyPushDaoConfig, this);
        myPostDao = new MyPostDao(myPostDaoConfig, this);

        // Registering the DAOs under their entity classes lets the session's generic entity
        // operations find the right DAO.
        registerDao(BeautyPush.class, beautyPushDao);
        registerDao(MyPost.class, myPostDao);
    }
    
    /**
     * Empties both identity caches so later loads go back to the database. The rows stored in the
     * database are not touched.
     */
    public void clear() {
        beautyPushDaoConfig.getIdentityScope().clear();
        myPostDaoConfig.getIdentityScope().clear();
    }

    public BeautyPushDao getBeautyPushDao() {
        return beautyPushDao;
    }

    public MyPostDao getMyPostDao() {
        return myPostDao;
    }

}
