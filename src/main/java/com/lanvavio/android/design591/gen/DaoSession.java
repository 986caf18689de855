/*
 * Holds the single AdDialogEntityDao for one greenDAO session, built from the config DaoMaster
 * registered. The config is cloned so each session gets its own identity scope, then the DAO is
 * registered by entity class for the session's generic entity methods.
 */
package com.lanvavio.android.design591.gen;

import com.lanvavio.android.design591.entity.AdDialogEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig adDialogEntityDaoConfig;

    private final AdDialogEntityDao adDialogEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>  daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache separate from other sessions sharing the
        // master's config map.
        adDialogEntityDaoConfig = daoConfigMap.get(AdDialogEntityDao.class).clone();
        adDialogEntityDaoConfig.initIdentityScope(type);

        adDialogEntityDao = new AdDialogEntityDao(adDialogEntityDaoConfig, this);

        // Lets the session's generic insert, load and delete calls find this DAO from an
        // AdDialogEntity's class.
        registerDao(AdDialogEntity.class, adDialogEntityDao);
    }
    
    public AdDialogEntityDao getAdDialogEntityDao() {
        return adDialogEntityDao;
    }

}
