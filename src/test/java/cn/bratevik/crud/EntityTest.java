/*
 * Spring Boot tests of the entity and input base classes: id and version generation, JPA audit
 * fields filled from TestApp.auditor, the JSON date format of entities and BaseVO, and Bean
 * Validation of the id in IdInput.
 */
package cn.bratevik.crud;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.bratevik.crud.TestApp.Item;
import cn.bratevik.crud.TestApp.ItemInput;
import cn.bratevik.crud.TestApp.ItemRepository;
import cn.bratevik.crud.TestApp.ItemService;
import cn.bratevik.crud.TestApp.Tag;
import cn.bratevik.crud.TestApp.TagRepository;
import cn.bratevik.crud.model.BaseVO;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.validation.Validator;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class EntityTest {

    @Autowired
    ItemService items;

    @Autowired
    ItemRepository itemRepository;

    @Autowired
    TagRepository tagRepository;

    @Autowired
    ObjectMapper objectMapper;

    @Autowired
    Validator validator;

    @Test
    void idVersionAndAuditFieldsAreFilledOnSave() {
        Tag tag = new Tag();
        // A Tag with no fields set still gets a generated id when saved.
        assertNotNull(tagRepository.save(tag).getId());

        // auditorAware reads this static on every save, so the create is recorded as alice and
        // both updates as bob; it is set back to "tester" before any assertion can fail, so later
        // tests see the default.
        TestApp.auditor = "alice";
        Long id = items.save(ItemInput.of(null, "audit", "a")).getEntity().getId();
        TestApp.auditor = "bob";
        items.save(ItemInput.of(id, "audit", "b"));
        items.save(ItemInput.of(id, "audit", "c"));
        TestApp.auditor = "tester";

        Item item = itemRepository.findById(id).orElseThrow();
        // One create and two updates: version goes 0, 1, 2. createBy keeps the creator, while
        // updateBy takes the auditor of the last update.
        assertEquals(2, item.getVersion());
        assertEquals("alice", item.getCreateBy());
        assertEquals("bob", item.getUpdateBy());
        assertNotNull(item.getDateCreated());
        assertThat(item.getLastUpdated()).isAfterOrEqualTo(item.getDateCreated());
    }

    @Test
    void datesRenderInMinutesAtGmt8() throws Exception {
        Item item = new Item();
        // Date(0) is midnight UTC, 08:00 at GMT+8; 90_000 ms is 1 min 30 s, and with minute
        // precision that shows as 08:01, since seconds are dropped, not rounded.
        item.setDateCreated(new Date(0));
        item.setLastUpdated(new Date(90_000));
        String json = objectMapper.writeValueAsString(item);
        assertThat(json).contains("\"dateCreated\":\"1970-01-01 08:00\"", "\"lastUpdated\":\"1970-01-01 08:01\"");

        BaseVO vo = new BaseVO();
        vo.setDateCreated(new Date(0));
        vo.setLastUpdated(new Date(90_000));
        json = objectMapper.writeValueAsString(vo);
        assertThat(json).contains("\"dateCreated\":\"1970-01-01 08:00\"", "\"lastUpdated\":\"1970-01-01 08:01\"");
    }

    @Test
    void negativeIdIsAViolation() {
        // Only a negative id is a violation: null, meaning create, and a positive id both pass.
        assertThat(validator.validate(ItemInput.of(-1L, "x", null))).hasSize(1);
        assertThat(validator.validate(ItemInput.of(null, "x", null))).isEmpty();
        assertThat(validator.validate(ItemInput.of(5L, "x", null))).isEmpty();
    }
}
