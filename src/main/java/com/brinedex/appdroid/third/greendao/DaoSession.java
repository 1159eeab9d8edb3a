/*
 * Built by DaoMaster.newSession from its config map. For each of the four entities, the
 * constructor clones that DAO's config, gives the clone its own identity scope of the chosen type,
 * creates the DAO on it and registers it under the entity class, so generic session calls on an
 * entity reach the right DAO. The getters return those same four DAO objects for the session's
 * whole life.
 */
package com.brinedex.appdroid.third.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * The app's DAO session: holds one DAO per entity.
 */
public class DaoSession extends AbstractDaoSession {

    private final de.greenrobot.dao.internal.DaoConfig userInfoDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig searchRecordDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig friendEntityDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig groupEntityDaoConfig;

    private final UserInfoDao userInfoDao;
    private final SearchRecordDao searchRecordDao;
    private final FriendEntityDao friendEntityDao;
    private final GroupEntityDao groupEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, de.greenrobot.dao.internal.DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; for a DAO class that DaoMaster did not register, get returns null and clone
        // then throws.
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        searchRecordDaoConfig = daoConfigMap.get(SearchRecordDao.class).clone();
        searchRecordDaoConfig.initIdentityScope(type);

        friendEntityDaoConfig = daoConfigMap.get(FriendEntityDao.class).clone();
        friendEntityDaoConfig.initIdentityScope(type);

        groupEntityDaoConfig = daoConfigMap.get(GroupEntityDao.class).clone();
        groupEntityDaoConfig.initIdentityScope(type);

        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        searchRecordDao = new SearchRecordDao(searchRecordDaoConfig, this);
        friendEntityDao = new FriendEntityDao(friendEntityDaoConfig, this);
        groupEntityDao = new GroupEntityDao(groupEntityDaoConfig, this);

        // AppUserInfo is the entity class that UserInfoDao handles, so objects of that class are
        // routed to it.
        registerDao(AppUserInfo.class, userInfoDao);
        registerDao(SearchRecord.class, searchRecordDao);
        registerDao(FriendEntity.class, friendEntityDao);
        registerDao(GroupEntity.class, groupEntityDao);
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public SearchRecordDao getSearchRecordDao() {
        return searchRecordDao;
    }

    public FriendEntityDao getFriendEntityDao() {
        return friendEntityDao;
    }

    public GroupEntityDao getGroupEntityDao() {
        return groupEntityDao;
    }

}
