/*
 * Implements generic create, read, update and delete over a Spring Data repository for a
 * subclass-bound entity type. Lookups pass each found entity through a process-wide static hook
 * and hide soft-deleted Del entities. save picks a new, identified or business-key-matched entity,
 * runs hook callbacks before the subclass's own, copies input properties onto it and saves it.
 * delete flags Del entities as deleted and removes the rest.
 */
package cn.bratevik.crud.service;

import cn.bratevik.crud.Copyer;
import cn.bratevik.crud.Identifier;
import cn.bratevik.crud.Saved;
import cn.bratevik.crud.entity.Del;

import jakarta.transaction.Transactional;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.repository.CrudRepository;

/**
 * Needed for the casts of the resolved type argument and of the input's id to ID.
 */
@SuppressWarnings("unchecked")
public class BaseService<Rep extends CrudRepository<T, ID>, T extends Copyer<T>, ID, Input> {

    /**
     * Static, so one hook chain is shared by every service instance; a null argument is rejected.
     */
    private static ServiceHook hook = null;
    public static void registerHook(ServiceHook srvHook) {
        // A second registration wraps the existing hook and the new one together in ServiceHooks.
        if(hook != null) {
            BaseService.hook = new ServiceHooks(hook, Objects.requireNonNull(srvHook));
        } else {
            BaseService.hook = Objects.requireNonNull(srvHook);
        }
    }

    private Rep repository;
    private final Class<T> domainClass;

    public BaseService() {
        // Only works for a direct subclass with concrete type arguments; index 1 is T, since index
        // 0 is Rep. Otherwise the ParameterizedType cast fails.
        final Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        this.domainClass = (Class<T>) types[1];
    }

    /**
     * Setter injection, so the repository is null while the constructor runs.
     */
    @Autowired
    public void setRepository(Rep rep) {
        this.repository = rep;
    }

    public Rep repository() {
        return repository;
    }

    /**
     * An entity counts as missing if the hook vetoes it or it is a soft-deleted Del.
     */
    public Optional<T> optional(ID id) {
        return repository.findById(id).filter(d -> {
            if(hook != null && !hook.onFindById(d)) {
                return false;
            }
            if(d instanceof Del del && del.isDeleted()) {
                return false;
            }
            return true;
        });
    }

    public T nullable(ID id) {
        return optional(id).orElse(null);
    }

    public T require(ID id) {
        // Message example: "No User: 5"; also thrown for soft-deleted or vetoed rows.
        return optional(id).orElseThrow(() -> new NotExistsException("No " + domainClass.getSimpleName() + ": " + id));
    }

    /**
     * Default null disables business-key matching; subclasses return the entity whose key matches
     * the input.
     */
    protected T forSaveByKeyValue(Input input) {
        return null;
    }

    protected String keyValueExistsTip(Input input) {
        return "键值已存在";
    }

    /**
     * Requires a no-argument constructor on the entity class.
     */
    protected T newInstance() {
        try {
            return domainClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Transactional
    public Saved<T> save(Input input) {
        T old = null, entity = forSaveByKeyValue(input);
        if(entity == null) {
            // An update by id; require throws if the row is missing, and the copy preserves the
            // pre-change state for Saved.
            if(input instanceof Identifier<?> identifier && identifier.getId() != null) {
                old = (entity = require((ID) identifier.getId())).copy();
            } else {
                entity = newInstance();
            }
        } else {
            // 存在键值对应的数据，但非业务键值的主键，与传入的主键不一致，则认为存在键值冲突
            if(input instanceof Identifier<?> iid && entity instanceof Identifier<?> did && ! Objects.equals(iid.getId(), did.getId())) {
                throw new KeyExistsException(keyValueExistsTip(input));
            }
            old = entity.copy();
        }
        if(old != null) { // update
            if(hook != null) {
                hook.onUpdating(entity, input);
            }
            onUpdating(entity, input);
        } else {
            if(hook != null) {
                hook.onCreating(entity, input);
            }
            onCreating(entity, input);
        }
        // Copies every same-named property, nulls included, except those named by idNames(), so
        // the input cannot change the primary key.
        BeanUtils.copyProperties(input, entity, idNames());
        if(hook != null) {
            hook.onSaving(entity, input);
        }
        onSaving(entity, input);
        // Keeps the instance returned by save, which may differ from the one passed in.
        entity = repository.save(entity);
        if(hook != null) {
            hook.onSaved(entity, input);
        }
        onSaved(entity, input);
        return new Saved<>(old, entity);
    }

    /**
     * Override when the key property has another name, so copyProperties skips it.
     */
    public String[] idNames() {
        return new String[] { "id" };
    }

    protected void onCreating(T entity, Input input) {}

    protected void onUpdating(T entity, Input input) {}

    protected void onSaving(T entity, Input input) {}

    protected void onSaved(T entity, Input input) {}

    @Transactional
    public T delete(ID id) {
        // Plain findById: neither the hook filter nor the deleted flag applies, so an already
        // soft-deleted row is flagged again and its callbacks rerun.
        Optional<T> opt = repository.findById(id);
        if(opt.isEmpty()) {
            return null; // No Data
        }
        T entity = opt.get();
        if(hook != null) {
            hook.onDeleting(entity);
        }
        onDeleting(entity);
        // Del rows stay stored; optional() hides them afterwards.
        if(entity instanceof Del del) {
            del.setDeleted(true);
            repository.save(entity);
        } else {
            repository.delete(entity);
        }
        if(hook != null) {
            hook.onDeleted(entity);
        }
        onDeleted(entity);
        // Returns the removed or flagged entity, or null when no row had that id.
        return entity;
    }

    protected void onDeleting(T entity) {}

    protected void onDeleted(T entity) {}

}
