/*
 * Runs the scenarios of BaseServiceTest against cn.bratevik.crud.service.BaseService through
 * ItemService2 and TagService2. Here each service has its own chain of two hooks, h1 then h2,
 * instead of one global hook, and absent rows raise NotExistsException. Names end in "2" so they
 * do not clash with rows saved by the other test classes, since findByName expects unique names.
 */
package cn.bratevik.crud.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.bratevik.crud.Saved;
import cn.bratevik.crud.TestApp;
import cn.bratevik.crud.TestApp.Item;
import cn.bratevik.crud.TestApp.ItemInput;
import cn.bratevik.crud.TestApp.ItemRepository;
import cn.bratevik.crud.TestApp.ItemService2;
import cn.bratevik.crud.TestApp.Tag;
import cn.bratevik.crud.TestApp.TagInput;
import cn.bratevik.crud.TestApp.TagRepository;
import cn.bratevik.crud.TestApp.TagService2;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ServiceBaseServiceTest {

    @Autowired
    ItemService2 items;

    @Autowired
    ItemRepository itemRepository;

    @Autowired
    TagService2 tags;

    @Autowired
    TagRepository tagRepository;

    @BeforeEach
    void clear() {
        TestApp.CALLS.clear();
    }

    @Test
    void createUpdateFindDeleteThroughBothChainedHooks() {
        Long id = items.save(ItemInput.of(null, "crud2", "a")).getEntity().getId();
        // The name differs from "crud2", so no key match; the row is found by id, and getOld keeps
        // note "a".
        Saved<Item> saved = items.save(ItemInput.of(id, "renamed2", "b")); // no key match: found by id
        assertEquals("a", saved.getOld().getNote());
        assertEquals("b", itemRepository.findById(id).orElseThrow().getNote());
        assertEquals("b", items.require(id).getNote());

        assertEquals(id, items.delete(id).getId());
        // The row remains with its flag set, but lookups no longer return it.
        assertThat(itemRepository.findById(id).orElseThrow().isDeleted()).isTrue();
        assertNull(items.nullable(id));

        // Trace: the create logs h1, h2, then the service's creating Item, followed by the three
        // saved entries. The update logs only saved entries, since neither NamedHook nor
        // ItemService2 records updating or saving. The delete logs only h1.deleted and h2.deleted,
        // since ItemService2 does not override onDeleted.
        assertEquals(List.of("h1.creating", "h2.creating", "creating Item", "h1.saved", "h2.saved", "saved",
                "h1.saved", "h2.saved", "saved", "h1.deleted", "h2.deleted"), TestApp.CALLS);
    }

    @Test
    void rowsRejectedByEitherHookSoftDeletedOrUnknownAreAbsent() {
        Long deleted = items.save(ItemInput.of(null, "gone2", null)).getEntity().getId();
        items.delete(deleted);
        Long hidden1 = items.save(ItemInput.of(null, "hiddenh1", null)).getEntity().getId();
        Long hidden2 = items.save(ItemInput.of(null, "hiddenh2", null)).getEntity().getId();

        // "hiddenh1" is rejected only by h1 and "hiddenh2" only by h2; because ServiceHooks needs
        // both hooks to accept, either rejection hides the row.
        for (Long id : List.of(deleted, hidden1, hidden2, 999L)) {
            assertThat(items.optional(id)).isEmpty();
            assertEquals("No Item: " + id,
                    assertThrows(NotExistsException.class, () -> items.require(id)).getMessage());
        }
        // An unknown id on update fails instead of creating a row.
        assertThrows(NotExistsException.class, () -> items.save(ItemInput.of(999L, "x", null)));
    }

    @Test
    void keyLookupRejectsAnotherRowsKeyAndInputCannotChangeTheKey() {
        Long id = items.save(ItemInput.of(null, "key2", "a")).getEntity().getId();
        assertEquals("name exists: key2", assertThrows(KeyExistsException.class,
                () -> items.save(ItemInput.of(null, "key2", "b"))).getMessage());
        // Same id and same key: the lookup returns this row, so the save is an update.
        assertEquals("c", items.save(ItemInput.of(id, "key2", "c")).getEntity().getNote());

        Tag tag = new Tag();
        tag.setName("key");
        Long tagId = tagRepository.save(tag).getId();
        TagInput input = new TagInput();
        // The id matches no tag, but the name "key" matches the saved tag, so the save updates
        // that tag and returns its id, tagId.
        input.setId(tagId + 100);
        input.setName("key");
        assertEquals(tagId, tags.save(input).getEntity().getId());
    }

    @Test
    void exceptionInOnSavedRollsTheSaveBack() {
        Long id = items.save(ItemInput.of(null, "rollback2", "a")).getEntity().getId();
        // onSaved throws after the write, and the stored note stays "a", so the save was rolled
        // back.
        assertThrows(IllegalStateException.class, () -> items.save(ItemInput.of(id, "rollback2", "boom")));
        assertEquals("a", itemRepository.findById(id).orElseThrow().getNote());
    }

    @Test
    void deleteRemovesOtherEntitiesAndGivesNullForUnknownIds() {
        Tag tag = new Tag();
        tag.setName("del2");
        Long tagId = tagRepository.save(tag).getId();
        assertEquals(tagId, tags.delete(tagId).getId());
        assertThat(tagRepository.findById(tagId)).isEmpty();
        // For an unknown id, delete returns null rather than throwing.
        assertNull(tags.delete(999L));
    }
}
