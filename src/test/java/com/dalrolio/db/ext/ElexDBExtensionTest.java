/*
 * Exercises the database functions through the AIR host, passing each call a one-element JSON
 * array that holds an object of SQL text and the values bound to it. Before each test the seeds
 * table is created if needed, emptied and given two rows, so every test starts from id 1 wheat and
 * id 2 corn even if the table already existed. Results come back as JSON text: findOne as an array
 * of the first row's columns in keys order or null, findAll as an array of such arrays.
 */
package com.dalrolio.db.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import air.HaydayForAd.AirHost;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database functions, called by name on the extension's context as the AIR host calls them. */
@RunWith(RobolectricTestRunner.class)
public class ElexDBExtensionTest {
	private final AirHost host = new AirHost();

	@Before
	public void createTableWithTwoRows() throws Exception {
		call("createTable", "{table_name: 'seeds', create_sql: 'CREATE TABLE IF NOT EXISTS seeds (id INTEGER, name TEXT)'}");
		call("deleteOne", "{delete_sql: 'DELETE FROM seeds', condition_values: []}");
		call("addOne", "{table_name: 'seeds', add_sql: 'INSERT INTO seeds VALUES (?, ?)', condition_values: ['1', 'wheat']}");
		call("addOne", "{table_name: 'seeds', add_sql: 'INSERT INTO seeds VALUES (?, ?)', condition_values: ['2', 'corn']}");
	}

	/**
	 * The host takes the whole argument list as JSON text, so the object is wrapped in brackets to
	 * become the function's single argument.
	 */
	private String call(String function, String object) throws Exception {
		return host.call(ElexDBExtension.class.getName(), function, "[" + object + "]");
	}

	/**
	 * Ordering by id fixes the expected text, and the tests show each column returned as a string,
	 * id 1 as "1".
	 */
	private String findAll() throws Exception {
		return call("findAll", "{findall_sql: 'SELECT * FROM seeds ORDER BY id', condition_values: [], keys: ['id', 'name']}");
	}

	@Test
	public void createTableRunsTheCreate() throws Exception {
		call("createTable", "{table_name: 'barns', create_sql: 'CREATE TABLE barns (size INTEGER)'}");
		assertEquals("[\"barns\"]", call("findOne",
				"{find_sql: 'SELECT name FROM sqlite_master WHERE name = ?', condition_values: ['barns'], keys: ['name']}"));
	}

	@Test
	public void addOneInsertsWithTheValues() throws Exception {
		assertEquals("[[\"1\", \"wheat\"], [\"2\", \"corn\"]]", findAll());
	}

	@Test
	public void updateOneChangesTheMatchingRow() throws Exception {
		call("updateOne", "{update_sql: 'UPDATE seeds SET name = ? WHERE id = ?', condition_values: ['rice', '2']}");
		assertEquals("[[\"1\", \"wheat\"], [\"2\", \"rice\"]]", findAll());
	}

	@Test
	public void deleteOneRemovesTheMatchingRow() throws Exception {
		call("deleteOne", "{delete_sql: 'DELETE FROM seeds WHERE id = ?', condition_values: ['1']}");
		assertEquals("[[\"2\", \"corn\"]]", findAll());
	}

	@Test
	public void findOneGivesTheFirstRowInKeysOrderOrNull() throws Exception {
		// With keys name then id, the first row of the descending query is id 2 corn, so it comes
		// back as ["corn", "2"]: columns follow keys, not table order.
		assertEquals("[\"corn\", \"2\"]", call("findOne",
				"{find_sql: 'SELECT * FROM seeds WHERE id > ? ORDER BY id DESC', condition_values: ['0'], keys: ['name', 'id']}"));
		// No row has the name rice, so the host gives the text null.
		assertEquals("null", call("findOne",
				"{find_sql: 'SELECT * FROM seeds WHERE name = ?', condition_values: ['rice'], keys: ['id']}"));
	}

	@Test
	public void findAllGivesNoRowsAsAnEmptyArray() throws Exception {
		assertEquals("[]", call("findAll",
				"{findall_sql: 'SELECT * FROM seeds WHERE id = ?', condition_values: ['9'], keys: ['id']}"));
	}

	@Test
	public void getTableStateReadsTheBookkeepingRow() throws Exception {
		// Emptying the bookkeeping table first keeps the lookup from meeting an earlier row for
		// seeds.
		call("deleteOne", "{delete_sql: 'DELETE FROM elex_farm_table', condition_values: []}");
		call("addOne", "{table_name: 'elex_farm_table', add_sql: 'INSERT INTO elex_farm_table (tname, trow_count) VALUES (?, ?)', condition_values: ['seeds', '2']}");
		// The insert sets only tname and trow_count, seeds and 2; the "0" between them is whatever
		// the table gives the column the insert leaves out.
		assertEquals("[\"seeds\", \"0\", \"2\"]", call("getTableState", "{table_name: 'seeds'}"));
		// A table with no bookkeeping row gives null.
		assertEquals("null", call("getTableState", "{table_name: 'barns'}"));
	}

	@Test
	public void aMissingPropertyGivesNull() throws Exception {
		// Calling the function object directly, not through host.call, shows the raw Java null;
		// with condition_values absent the function gives null instead of throwing.
		FREContext context = host.context(ElexDBExtension.class.getName());
		assertNull(context.getFunctions().get("findOne").call(context,
				AirHost.arguments(new JSONArray("[{find_sql: 'SELECT 1', keys: []}]"))));
	}
}
