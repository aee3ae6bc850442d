/*
 * Boots a JPA application for the tests, with auditing and with repositories declared inside this
 * class. It defines two sets of services: ItemService and TagService on
 * cn.bratevik.crud.BaseService, sharing one global hook, and ItemService2 and TagService2 on
 * cn.bratevik.crud.service.BaseService, where each service chains its own hooks. Tests compare
 * CALLS against exact sequences and set auditor to choose the user recorded on saves.
 */
package cn.bratevik.crud;

import cn.bratevik.crud.entity.IdAD;
import cn.bratevik.crud.entity.IdDelAD;
import cn.bratevik.crud.service.ServiceHook;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.domain.AuditorAware;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Service;

/**
 * An application as it joins the library: entities, repositories, inputs, services and the static
 * hooks, registered once at start. Every hook and callback writes its step to CALLS.
 */
@SpringBootApplication
@EnableJpaAuditing
@EnableJpaRepositories(considerNestedRepositories = true)
public class TestApp {

    /**
     * Shared by all services in this class; each test class empties it before every test.
     */
    public static final List<String> CALLS = new ArrayList<>();

    /**
     * Mutable and static; a test that changes it must restore "tester", because the auditing bean
     * reads it at each save.
     */
    public static String auditor = "tester";

    @Bean
    AuditorAware<String> auditorAware() {
        // The lambda reads auditor when auditing asks, not when the bean is built, so a change
        // takes effect on the next save.
        return () -> Optional.of(auditor);
    }

    @Entity
    @Getter
    @Setter
    public static class Item extends IdDelAD<Long, Item> {
        private String name;
        private String note;
    }

    @Entity
    @Getter
    @Setter
    public static class Tag extends IdAD<Long, Tag> {
        private String name;
    }

    public interface ItemRepository extends CrudRepository<Item, Long> {
        /**
         * A derived query returning a single entity: it serves as the key lookup and fails if two
         * rows share a name, which is why the tests keep names unique.
         */
        Item findByName(String name);
    }

    public interface TagRepository extends CrudRepository<Tag, Long> {
        Tag findByName(String name);
    }

    @Getter
    @Setter
    public static class ItemInput extends IdInput<Long> {
        private String name;
        private String note;

        public static ItemInput of(Long id, String name, String note) {
            ItemInput input = new ItemInput();
            input.setId(id);
            input.setName(name);
            input.setNote(note);
            return input;
        }
    }

    /** Has an id but is no Identifier, so only idNames keeps it off the entity. */
    @Getter
    @Setter
    public static class TagInput {
        private Long id;
        private String name;
    }

    /** The global hook of cn.bratevik.crud.BaseService; it hides rows named "hidden". */
    static class RecordingHook implements BaseService.Hook {
        @Override
        public boolean onFindById(Object entity) {
            // Only an Item named exactly "hidden" is rejected; any other entity, Tag included,
            // passes.
            return !(entity instanceof Item item && "hidden".equals(item.getName()));
        }

        @Override
        public void onCreating(Object input) {
            // This hook's onCreating receives only the input, since no entity is passed to it at
            // this step.
            CALLS.add("hook.creating");
        }

        @Override
        public void onUpdating(Object entity, Object input) {
            CALLS.add("hook.updating");
        }

        @Override
        public void onSaving(Object entity, Object input) {
            CALLS.add("hook.saving");
        }

        @Override
        public void onSaved(Object entity, Object input) {
            CALLS.add("hook.saved");
        }

        @Override
        public void onDeleting(Object entity) {
            CALLS.add("hook.deleting");
        }

        @Override
        public void onDeleted(Object entity) {
            CALLS.add("hook.deleted");
        }
    }

    /** One of the two chained hooks of cn.bratevik.crud.service.BaseService; hides rows named "hidden" + name. */
    record NamedHook(String name) implements ServiceHook {
        @Override
        public boolean onFindById(Object entity) {
            // NamedHook("h1") hides an Item named "hiddenh1", and "h2" hides "hiddenh2".
            return !(entity instanceof Item item && ("hidden" + name).equals(item.getName()));
        }

        /**
         * Only creating, saved and deleted are recorded, so the other steps add nothing to CALLS.
         */
        @Override
        public void onCreating(Object entity, Object input) {
            CALLS.add(name + ".creating");
        }

        @Override
        public void onSaved(Object entity, Object input) {
            CALLS.add(name + ".saved");
        }

        @Override
        public void onDeleted(Object entity) {
            CALLS.add(name + ".deleted");
        }
    }

    @Service
    public static class ItemService extends BaseService<ItemRepository, Item, Long, ItemInput> {

        @PostConstruct
        void registerHooks() {
            // Registration is global, so this call at start-up is the one allowed; a later one
            // from any service throws.
            registerHook(new RecordingHook());
        }

        @Override
        protected Item forSaveByKeyValue(ItemInput input) {
            // The key lookup: it returns the row with the same name, or null when there is none.
            return repository().findByName(input.getName());
        }

        @Override
        protected String keyValueExistsTip(ItemInput input) {
            return "name exists: " + input.getName();
        }

        @Override
        protected void onCreating(ItemInput input) {
            CALLS.add("creating");
        }

        @Override
        protected void onUpdating(Item entity, ItemInput input) {
            // Runs before the input is applied, so this logs the note already stored.
            CALLS.add("updating " + entity.getNote());
        }

        @Override
        protected void onSaving(Item entity, ItemInput input) {
            CALLS.add("saving " + entity.getNote());
        }

        @Override
        protected void onSaved(Item entity, ItemInput input) {
            CALLS.add("saved");
            // Throws after the entity is saved so that tests can see the save rolled back.
            if ("boom".equals(input.getNote())) {
                throw new IllegalStateException("boom");
            }
        }

        @Override
        protected void onDeleted(Item entity) {
            CALLS.add("deleted");
        }
    }

    @Service
    public static class TagService extends BaseService<TagRepository, Tag, Long, TagInput> {
    }

    @Service
    public static class ItemService2 extends cn.bratevik.crud.service.BaseService<ItemRepository, Item, Long, ItemInput> {

        @PostConstruct
        void registerHooks() {
            // Each registration chains onto the previous one, so h1 runs before h2 at every step.
            registerHook(new NamedHook("h1"));
            registerHook(new NamedHook("h2"));
        }

        @Override
        protected Item forSaveByKeyValue(ItemInput input) {
            return repository().findByName(input.getName());
        }

        @Override
        protected String keyValueExistsTip(ItemInput input) {
            return "name exists: " + input.getName();
        }

        @Override
        protected void onCreating(Item entity, ItemInput input) {
            // This onCreating gets the new entity as well as the input, so it logs "creating
            // Item".
            CALLS.add("creating " + entity.getClass().getSimpleName());
        }

        @Override
        protected void onSaved(Item entity, ItemInput input) {
            CALLS.add("saved");
            if ("boom".equals(input.getNote())) {
                throw new IllegalStateException("boom");
            }
        }
    }

    @Service
    public static class TagService2 extends cn.bratevik.crud.service.BaseService<TagRepository, Tag, Long, TagInput> {

        /**
         * A key lookup with no keyValueExistsTip: a name match wins over the input's id, and that
         * row is updated.
         */
        @Override
        protected Tag forSaveByKeyValue(TagInput input) {
            return repository().findByName(input.getName());
        }
    }
}
