/*
 * Spring Boot tests of cn.bratevik.crud.BaseService through ItemService and TagService from
 * TestApp: create, update by id or by key, the three lookup styles, soft and hard delete, hook
 * order and rollback. Nothing rolls rows back between tests, so each test uses names of its own
 * and takes ids from what save returns. ItemService looks rows up with findByName, which expects
 * at most one row per name.
 */
package cn.bratevik.crud;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.bratevik.crud.TestApp.Item;
import cn.bratevik.crud.TestApp.ItemInput;
import cn.bratevik.crud.TestApp.ItemRepository;
import cn.bratevik.crud.TestApp.ItemService;
import cn.bratevik.crud.TestApp.Tag;
import cn.bratevik.crud.TestApp.TagRepository;
import cn.bratevik.crud.TestApp.TagService;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class BaseServiceTest {

    @Autowired
    ItemService items;

    @Autowired
    ItemRepository itemRepository;

    @Autowired
    TagService tags;

    @Autowired
    TagRepository tagRepository;

    @BeforeEach
    void clear() {
        // CALLS is static and collects entries from every service, so it must be emptied for exact
        // order checks to see only this test's calls.
        TestApp.CALLS.clear();
    }

    @Test
    void createUpdateFindDelete() {
        Long id = items.save(ItemInput.of(null, "crud", "a")).getEntity().getId();
        assertEquals("a", itemRepository.findById(id).orElseThrow().getNote());

        // The name differs from the stored "crud", so the key lookup finds nothing and the row is
        // loaded by id; getOld is the snapshot taken before the input was applied, still holding
        // note "a".
        Saved<Item> saved = items.save(ItemInput.of(id, "renamed", "b")); // no key match: found by id
        assertEquals("a", saved.getOld().getNote());
        assertEquals("b", itemRepository.findById(id).orElseThrow().getNote());
        assertEquals("b", items.require(id).getNote());

        items.delete(id);
        // Item is soft-deleted, so its row still exists, yet nullable reports it as absent.
        assertNull(items.nullable(id));
    }

    @Test
    void softDeletedHookRejectedAndUnknownRowsAreAbsent() {
        Long deleted = items.save(ItemInput.of(null, "gone", null)).getEntity().getId();
        items.delete(deleted);
        Long hidden = items.save(ItemInput.of(null, "hidden", null)).getEntity().getId();

        // Three kinds of absent row: soft-deleted, rejected by RecordingHook because its name is
        // "hidden", and an id that no save produced. optional, nullable and require must agree on
        // each, and require's message is "No Item: " followed by the id.
        for (Long id : List.of(deleted, hidden, 999L)) {
            assertThat(items.optional(id)).isEmpty();
            assertNull(items.nullable(id));
            assertEquals("No Item: " + id,
                    assertThrows(DataNotFoundException.class, () -> items.require(id)).getMessage());
        }
        // An update whose id matches no row fails rather than creating a new row.
        assertThrows(DataNotFoundException.class, () -> items.save(ItemInput.of(999L, "x", null)));
    }

    @Test
    void keyLookupRejectsAnotherRowsKeyAndUpdatesTheSameRow() {
        Long id = items.save(ItemInput.of(null, "key", "a")).getEntity().getId();

        // With a null id the input is a create, but the key lookup finds another row named "key",
        // so save throws with the text from keyValueExistsTip.
        assertEquals("name exists: key", assertThrows(KeyExistsException.class,
                () -> items.save(ItemInput.of(null, "key", "b"))).getMessage());

        // Here the key lookup finds the very row named by the id, which counts as an update; one
        // update moves version from 0 to 1.
        Saved<Item> saved = items.save(ItemInput.of(id, "key", "c"));
        assertEquals("a", saved.getOld().getNote());
        assertEquals("c", itemRepository.findById(id).orElseThrow().getNote());
        assertEquals(1, itemRepository.findById(id).orElseThrow().getVersion());
    }

    @Test
    void hookRunsBeforeEachCallbackInOrder() {
        Long id = items.save(ItemInput.of(null, "order", "a")).getEntity().getId();
        items.save(ItemInput.of(id, "order", "b"));
        // Trace: on create, each global hook step runs just before the matching service callback.
        // On update, onUpdating still sees the stored note "a", while onSaving sees "b", so the
        // input is applied between those two steps.
        assertEquals(List.of("hook.creating", "creating", "hook.saving", "saving a", "hook.saved", "saved",
                "hook.updating", "updating a", "hook.saving", "saving b", "hook.saved", "saved"), TestApp.CALLS);
    }

    @Test
    void exceptionInOnSavedRollsTheSaveBack() {
        Long id = items.save(ItemInput.of(null, "rollback", "a")).getEntity().getId();
        // onSaved throws for note "boom" after the write, yet the stored note is still "a", so the
        // write and onSaved share one transaction that rolls back.
        assertThrows(IllegalStateException.class, () -> items.save(ItemInput.of(id, "rollback", "boom")));
        assertEquals("a", itemRepository.findById(id).orElseThrow().getNote());
    }

    @Test
    void deleteFlagsDelEntitiesAndRemovesOthers() {
        Long itemId = items.save(ItemInput.of(null, "del", null)).getEntity().getId();
        // Item extends IdDelAD, so delete only flags the row; delete returns the entity it
        // handled.
        assertEquals(itemId, items.delete(itemId).getId());
        assertThat(itemRepository.findById(itemId).orElseThrow().isDeleted()).isTrue();

        Tag tag = new Tag();
        tag.setName("del");
        Long tagId = tagRepository.save(tag).getId();
        // Tag extends IdAD, so its row is removed outright.
        assertEquals(tagId, tags.delete(tagId).getId());
        assertThat(tagRepository.findById(tagId)).isEmpty();
        // the one hook registered by ItemService serves TagService too
        assertThat(TestApp.CALLS).containsSubsequence("hook.deleting", "hook.deleted", "hook.deleting", "hook.deleted");

        // Deleting an unknown id returns null instead of throwing.
        assertNull(tags.delete(999L));
    }

    @Test
    void secondHookRegistrationIsRefused() {
        // ItemService already registered its hook at start-up, and one hook serves every service,
        // so any further registration throws.
        assertThrows(IllegalStateException.class, () -> tags.registerHook(new BaseService.Hook() { }));
    }
}
