package br.com.cyrerel.inquire.entity;

import java.io.Serializable;

import br.com.cyrerel.inquire.GsonBuilderAndroid;

/**
 * Base of every entity: the local database id, which is null (or not positive) until the entity
 * is stored, and its JSON form.
 */
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = -2735120361487524176L;

    protected Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * True for null and for an entity that has no stored id yet.
     */
    public static boolean isEmpty(BaseEntity entity) {
        return entity == null || entity.getId() == null || entity.getId() <= 0;
    }

    public String toJson() {
        return GsonBuilderAndroid.formatDate().toJson(this);
    }

    /**
     * A null text gives null.
     */
    public static <T> T fromJson(String json, Class<T> classe) {
        return GsonBuilderAndroid.formatDate().fromJson(json, classe);
    }
}
