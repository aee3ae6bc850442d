package cn.bratevik.crud;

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
 * 实现 Rest CRUD 基本操作
 *
 * @param <Rep> Repository 类型
 * @param <T> 实体类 类型
 * @param <ID> 实体 ID 字段类型
 * @param <Input> Post 实参
 */
public class BaseService<Rep extends CrudRepository<T, ID>, T extends Copyer<T>, ID, Input> {

    /**
     * Global callbacks shared by every service; each default changes nothing, and each runs before
     * the matching protected method of the subclass.
     */
    public interface Hook {

        default boolean onFindById(Object entity) {
            return true;
        }

        default void onCreating(Object input) {
        }

        default void onUpdating(Object entity, Object input) {
        }

        default void onSaving(Object entity, Object input) {
        }

        default void onSaved(Object entity, Object input) {
        }

        default void onDeleting(Object entity) {
        }

        default void onDeleted(Object entity) {
        }
    }

    /**
     * Static, so one hook serves all services no matter which instance registered it.
     */
    private static Hook hook = null;

    /**
     * 注册全局钩子对象
     *
     * @param hook 钩子对象
     */
    public void registerHook(Hook hook) {
        // Only one registration is allowed; a second call throws even with the same object.
        if (BaseService.hook != null) {
            throw new IllegalStateException("Hook 已经被注册过了");
        }
        BaseService.hook = Objects.requireNonNull(hook);
    }

    private Rep repository;

    private final Class<T> domainClass;

    @SuppressWarnings("unchecked")
    public BaseService() {
        // Requires a subclass that extends BaseService directly with concrete type arguments,
        // otherwise the casts fail at construction; index 1 is T.
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        domainClass = (Class<T>) types[1];
    }

    @Autowired
    public void setRepository(Rep repository) {
        this.repository = repository;
    }

    public Rep repository() {
        return repository;
    }

    /**
     * 获取实体类
     *
     * @param id 实体 ID
     * @return 实体类
     */
    public Optional<T> optional(ID id) {
        // An entity counts as absent when the hook rejects it or its Del flag is set.
        return repository.findById(id).filter(d -> {
            if (hook != null && !hook.onFindById(d)) {
                return false;
            }
            return !(d instanceof Del del) || !del.isDeleted();
        });
    }

    /**
     * 获取实体类，没有则返回 null
     *
     * @param id 实体 ID
     * @return 实体类 或 null
     */
    public T nullable(ID id) {
        return optional(id).orElse(null);
    }

    /**
     * 获取实体类，没有则抛错
     *
     * @param id 实体 ID
     * @return 实体类
     */
    public T require(ID id) {
        // Message example: "No User: 5".
        return optional(id).orElseThrow(() -> new DataNotFoundException("No " + domainClass.getSimpleName() + ": " + id));
    }

    /*
     * 获取实体类，该接口用于自定义用于保存的实体来源
     *
     * @param input 实参，即前端提交的数据
     * @return 实体类，为空则由 ID 获取实体类，ID 也为空则新建实体类
     */
    protected T forSaveByKeyValue(Input input) {
        return null;
    }

    /**
     * 当 @see forSaveByKeyValue 返回非 null 值后且与 ID 获取的实体类 不相等时，方法体将被执行
     *
     * @param input 实参
     * @return 异常信息
     */
    protected String keyValueExistsTip(Input input) {
        return "键值已存在";
    }


    protected T newInstance() {
        try {
            return domainClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 保存/修改 Entity
     *
     * @param input 实参，即前端提交的数据
     * @return 保存后的实体类
     */
    @Transactional
    public Saved<T> save(Input input) {
        // A non-null key lookup takes precedence over the ID in input.
        T old = null, entity = forSaveByKeyValue(input);
        if (entity == null) {
            if (input instanceof Identifier<?> identifier && identifier.getId() != null) {
                // 只有修改时才获取原始实体类
                entity = require((ID) identifier.getId());
                // Snapshot taken before input is copied in, so old keeps the stored values.
                old = entity.copy();
            } else {
                entity = newInstance();
            }
        } else {
            // Rejects a key match that belongs to another row; a create with a null ID that finds
            // entity 7 throws, while input ID 7 finding entity 7 proceeds as an update.
            if (input instanceof Identifier<?> iid && entity instanceof Identifier<?> did
                    && !Objects.equals(iid.getId(), did.getId())) {
                throw new KeyExistsException(keyValueExistsTip(input));
            }
            old = entity.copy();
        }

        // A non-null old marks an update; onUpdating still sees stored values since input is
        // copied afterwards.
        if (old != null) {
            if (hook != null) {
                hook.onUpdating(entity, input);
            }
            onUpdating(entity, input);
        } else {
            if (hook != null) {
                hook.onCreating(input);
            }
            onCreating(input);
        }

        // Copies every matching property, nulls included, so onSaving can override what came from
        // input.
        BeanUtils.copyProperties(input, entity);
        if (hook != null) {
            hook.onSaving(entity, input);
        }
        onSaving(entity, input);

        // Keep the returned instance; save may return a different object than the one passed.
        entity = repository.save(entity);

        // Runs inside the transaction, so a runtime exception here rolls back the save.
        if (hook != null) {
            hook.onSaved(entity, input);
        }
        onSaved(entity, input);

        return new Saved<>(old, entity);
    }

    /**
     * 自定义新建实体类时赋值
     *
     * @param input 实参，即前端提交的数据
     */
    protected void onCreating(Input input) {
    }

    /**
     * 自定义修改实体时赋值
     *
     * @param entity 旧实体类
     * @param input  实参，即前端提交的数据
     */
    protected void onUpdating(T entity, Input input) {
    }

    /**
     * 自定义保存/修改实体时的统一赋值（onCreating/onUpdating 之后）
     *
     * @param entity 新/旧实体类
     * @param input  实参，即前端提交的数据
     */
    protected void onSaving(T entity, Input input) {
    }

    /**
     * 自定义保存实体完成后的操作
     *
     * @param entity 实体
     * @param input  实参
     */
    protected void onSaved(T entity, Input input) {

    }

    /**
     * 删除实体
     *
     * @param id 实体 ID
     * @return 被删除的实体
     */
    @Transactional
    public T delete(ID id) {
        // Unlike optional, neither the hook filter nor the deleted flag applies here, so an
        // already soft-deleted row is flagged again and returned.
        var opt = repository.findById(id);
        if (opt.isEmpty()) {
            // A missing ID returns null rather than throwing.
            return null;
        }
        T entity = opt.get();
        if (hook != null) {
            hook.onDeleting(entity);
        }
        onDeleting(entity);

        // Del entities are kept and flagged; others are removed.
        if (entity instanceof Del del) { // 添加了 deleted 字段
            del.setDeleted(true);
            repository.save(entity);
        } else {
            repository.delete(entity);
        }

        if (hook != null) {
            hook.onDeleted(entity);
        }
        onDeleted(entity);

        return entity;
    }

    /**
     * 自定义删除实体时的操作
     *
     * @param entity 实体
     */
    protected void onDeleting(T entity) {
    }

    /**
     * 自定义删除实体完成后的操作
     *
     * @param entity 实体
     */
    protected void onDeleted(T entity) {
    }
}
