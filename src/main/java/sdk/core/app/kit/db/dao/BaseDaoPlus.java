package sdk.core.app.kit.db.dao;

import org.greenrobot.greendao.AbstractDao;

/**
 * Base of the table helpers; the subclass sets dao from the DaoSession.
 */
public class BaseDaoPlus<T> {

    protected AbstractDao<T, Long> dao;

    public BaseDaoPlus() {
    }

    /** Inserts the entity, or updates its row when it has a key. */
    public void save(T t) {
        dao.save(t);
    }
}
