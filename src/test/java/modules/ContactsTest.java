/*
 * Checks the contacts module's five queries and QueryUtil's public lookups against three seeded
 * contacts. Ann Lee has phones, emails, an address, a company, group 9 and a photo. Bo Chen has
 * only a name, and Cy Wu has a name and group 9. Each test gets a fresh Engine, seed and module
 * from the @Before method. call expects exactly one answer and parses its JSON, and names flattens
 * an answer into one comparable string.
 */
package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrobex.dvcontacts.QueryUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Engine;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Each row's mimetype is this prefix plus its kind. The JSON uses single quotes, which
     * org.json accepts.
     */
    private static final String ITEM = "{'mimetype':'vnd.android.cursor.item/";
    /**
     * The tests rely on Ann, Bo and Cy getting raw contact ids 1, 2 and 3 in this insertion order.
     */
    private static final String SEED = "[[" + ITEM + "name','data1':'Ann Lee'},"
            + ITEM + "phone_v2','data1':'111','data2':'2'}," + ITEM + "phone_v2','data1':'222','data2':'0','data3':'Boat'},"
            + ITEM + "email_v2','data1':'ann@home','data2':'1'}," + ITEM + "email_v2','data1':'ann@work','data2':'2'},"
            + ITEM + "postal-address_v2','data2':'1','data4':'1 Road','data7':'Xi’an','data9':'710000','data10':'China'},"
            + ITEM + "organization','data1':'Acme','data4':'Cook'}," + ITEM + "group_membership','data1':'9'},"
            + ITEM + "photo','data15':'iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=='}],"
            + "[" + ITEM + "name','data1':'Bo Chen'}],"
            + "[" + ITEM + "name','data1':'Cy Wu'}," + ITEM + "group_membership','data1':'9'}]]";

    private Engine engine;
    private UZModule module;

    @Before
    public void seed() throws Exception {
        engine = new Engine();
        engine.seed(SEED);
        module = engine.load("com.dorrobex.dvcontacts.DVContacts");
    }

    private JSONObject call(String method, String params) throws Exception {
        List<String> answers = engine.call(module, method, params);
        assertEquals(1, answers.size());
        // An answer line is the method, success or error, then the JSON, so cutting at the first
        // '{' leaves only the JSON.
        return new JSONObject(answers.get(0).substring(answers.get(0).indexOf('{')));
    }

    private String names(JSONObject answer) throws Exception {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < answer.getJSONArray("contacts").length(); i++) {
            names.append(answer.getJSONArray("contacts").getJSONObject(i).getString("fullName")).append(';');
        }
        // For queryAll this gives "Ann Lee;Bo Chen;Cy Wu;3": each fullName followed by ';', then
        // the total.
        return names + "" + answer.getInt("total");
    }

    @Test
    public void allContactsCarryTheirDetails() throws Exception {
        JSONObject answer = call("queryAll", "{}");
        assertEquals("Ann Lee;Bo Chen;Cy Wu;3", names(answer));
        JSONObject ann = answer.getJSONArray("contacts").getJSONObject(0);
        // The phone with data2 2 gets a fixed label as its key. The one with data2 0 uses its
        // data3 text, "Boat", instead.
        assertEquals("[{\"手机\":\"111\"},{\"Boat\":\"222\"}]", ann.getJSONArray("phones").toString());
        assertEquals("[{\"家庭\":\"ann@home\"},{\"工作\":\"ann@work\"}]", ann.getJSONArray("emails").toString());
        assertEquals("{\"家庭\":{\"Country\":\"China\",\"City\":\"Xi’an\",\"Street\":\"1 Road\",\"ZIP\":\"710000\"}}",
                ann.getJSONArray("address").get(0).toString());
        assertEquals("Acme Cook", ann.getString("company") + " " + ann.getString("title"));
        // A seeded photo comes back as the path of a non-empty file. Bo, who has no photo row,
        // gets a null image.
        assertTrue(new File(ann.getString("image")).length() > 0);
        assertTrue(answer.getJSONArray("contacts").getJSONObject(1).isNull("image"));
    }

    @Test
    public void contactsById() throws Exception {
        assertEquals("Cy Wu;3", names(call("queryByIds", "{'ids':[3]}")));
        // An empty id list yields a single error answer rather than an empty contact list.
        assertEquals(List.of("queryByIds error {\"status\":false} {\"msg\":\"has no data\"}"),
                engine.call(module, "queryByIds", "{'ids':[]}"));
    }

    @Test
    public void contactsByPage() throws Exception {
        // With count 2 the three contacts make 2 pages. pageIndex 1 returns only Cy Wu, so pages
        // are counted from 0, while total still counts all 3.
        JSONObject answer = call("queryByPage", "{'count':2,'pageIndex':1}");
        assertEquals("Cy Wu;3", names(answer));
        assertEquals(2, answer.getInt("pages"));
    }

    @Test
    public void contactsByKeyword() throws Exception {
        // The keyword matches part of a name regardless of case, and total counts only the
        // matches.
        assertEquals("Bo Chen;1", names(call("queryByKey", "{'keyword':'chen'}")));
        // An empty keyword answers the no-data error.
        assertEquals(List.of("queryByKey error {\"status\":false} {\"msg\":\"has no data\"}"),
                engine.call(module, "queryByKey", "{'keyword':''}"));
    }

    @Test
    public void contactsOfAGroup() throws Exception {
        assertEquals("Ann Lee;Cy Wu;2", names(call("queryByGroup", "{'groupId':9}")));
        // Leaving out groupId answers the same no-data error.
        assertEquals(List.of("queryByGroup error {\"status\":false} {\"msg\":\"has no data\"}"),
                engine.call(module, "queryByGroup", "{}"));
    }

    @Test
    public void publicQueries() throws Exception {
        assertEquals("Bo Chen", QueryUtil.queryById(engine.app, "2").getString("fullName"));
        assertEquals("2", QueryUtil.queryByKeyWord(engine.app, "bo chen").getString("id"));
        // queryByKeyWord matches "bo chen" regardless of case but returns null for "bo", unlike
        // queryByKey's partial match.
        assertNull(QueryUtil.queryByKeyWord(engine.app, "bo"));
    }
}
