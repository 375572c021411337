// Stand-in for the company's server: one table row as the app's V2 sync format carries it (table number,
// key header, column values by property number, child rows). The server holds its data in these and
// records what the app sends in them.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Row
{
	// Table numbers: the ordinals of the app's SyncBase.Table enum.
	public static final int ADDRESS = 1, DEFAULT_POD_TYPE = 4, DEFAULT_STATUS_TYPE = 5, FREE_TEXT_MESSAGE = 6, HUB = 7, LOG_DATA = 8, POSITION = 9,
			RESOURCE = 10, RESOURCE_STATUS_LOG = 11, SHIPMENT = 12, SHIPMENT_PACKAGE = 19, SHIPMENT_POD = 22,
			SHIPMENT_STATUS = 27, SHIPMENT_STATUS_LOG = 28, VEHICLE = 31, DATA_CHANGE = 32, SETTING = 33, ATTACHMENT = 38;

	public final int table;
	/** The header: the app's own identity id, office id, server id (XXX_Id), extra data and confirmed flag. */
	public int identityId, officeId, id, extraData;
	public boolean confirmed;
	/** Column values by property number: String, Integer, Boolean, BigDecimal, java.util.Date, byte[] or null. */
	public final Map<Integer, Object> columns = new TreeMap<>();
	public final List<Row> children = new ArrayList<>();
	/** When the server last changed this row or a child of it (server clock, ms); 0 for rows it did not keep. */
	long changed;

	public Row(int table)
	{
		this.table = table;
	}

	public Object get(int property)
	{
		return columns.get(property);
	}

	public Row set(int property, Object value)
	{
		columns.put(property, value);
		return this;
	}

	public Row add(Row child)
	{
		children.add(child);
		return this;
	}

	public List<Row> children(int table)
	{
		List<Row> result = new ArrayList<>();
		for (Row child : children)
			if (child.table == table)
				result.add(child);
		return result;
	}

	Row copy()
	{
		Row row = new Row(table);
		row.identityId = identityId;
		row.officeId = officeId;
		row.id = id;
		row.extraData = extraData;
		row.confirmed = confirmed;
		row.columns.putAll(columns);
		row.changed = changed;
		for (Row child : children)
			row.children.add(child.copy());
		return row;
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder("table " + table + " id " + id + " identity " + identityId + " " + columns);
		for (Row child : children)
			text.append("\n  ").append(child.toString().replace("\n", "\n  "));
		return text.toString();
	}
}
